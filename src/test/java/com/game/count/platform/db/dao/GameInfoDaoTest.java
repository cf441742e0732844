/*
 * Checks that the event store T_GameInfoDao keeps, finds, pages and deletes rows, and that the
 * general BaseDao helpers count, select and delete on the same table ("dataInfoTable"). Each test
 * gives the GameCountPlatform singleton the application context before it builds the DAO. The
 * platform is reset after each test.
 */
package com.game.count.platform.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.game.count.platform.GameCountPlatform;
import com.game.count.platform.TestSupport;
import com.game.count.platform.bean.GameInfoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameInfoDaoTest {
	private T_GameInfoDao dao;

	@Before
	public void setUp() {
		GameCountPlatform.getInstance().setContext(RuntimeEnvironment.getApplication());
		dao = new T_GameInfoDao(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.resetPlatform();
	}

	private void insert(String id, String time) {
		// A null id lets the database assign one; the app id is always "7" and the context is the
		// event id plus "|ctx", so a row's context shows which insert made it.
		dao.insertEvent(new GameInfoBean(null, "7", id, id + "|ctx", time));
	}

	@Test
	public void eventsAreStoredFoundAndDeletedByIdAndTime() {
		insert("OnStart", "100");
		insert("OnStart", "101");
		GameInfoBean found = dao.queryEvent("OnStart", "101");
		assertEquals("OnStart|ctx", found.getEventContext());
		assertEquals("7", found.getAppId());
		// Ids follow insertion order from 1, so the second insert ("101") gets "2".
		assertEquals("2", found.getId());
		// A time that no row has gives null, not an exception.
		assertNull(dao.queryEvent("OnStart", "102"));
		dao.deleteEvent("OnStart", "100");
		// Deleting by id and time removes only the "100" row, leaving the "101" one.
		assertEquals(1, dao.selectALL().size());
		assertEquals("101", dao.selectGameInfoList().get(0).getEventTime());
	}

	@Test
	public void topTwentyAndDeleteAll() {
		for (int i = 0; i < 25; i++) {
			insert("E" + i, String.valueOf(i));
		}
		// Of the 25 rows, E0 to E24, selectTop20 returns only 20.
		assertEquals(20, dao.selectTop20().size());
		dao.delTop20();
		// delTop20 removes the first twenty inserted (E0 to E19), so E20 becomes the first of the
		// five left.
		assertEquals(5, dao.selectALL().size());
		assertEquals("E20", dao.selectALL().get(0).getEventId());
		dao.deleteAllData();
		assertTrue(dao.selectALL().isEmpty());
	}

	@Test
	public void baseDaoQueries() {
		BaseDao base = new BaseDao(RuntimeEnvironment.getApplication());
		// On an empty table the maximum id reads 0.
		assertEquals(0, base.selectMaxId("dataInfoTable", "Id"));
		insert("A", "1");
		insert("B", "2");
		insert("C", "3");
		assertEquals(3, base.selectFormCount("dataInfoTable"));
		// A table that does not exist counts 0 instead of failing.
		assertEquals(0, base.selectFormCount("noSuchTable"));
		assertEquals(3, base.selectMaxId("dataInfoTable", "Id"));
		assertTrue(base.isExistByField("dataInfoTable", "EventId", "B"));
		assertFalse(base.isExistByField("dataInfoTable", "EventId", "Z"));
		// Only "C", with time "3", matches EventTime>"2".
		assertEquals("C", base.<String>selectForObject((c, n) -> c.getString(c.getColumnIndex("EventId")),
				"dataInfoTable", null, "EventTime>?", new String[] { "2" }, null, null, null, null));
		// "A" and "B" match EventTime<"3", so the list has 2 entries.
		assertEquals(2, base.<String>selectForList((c, n) -> c.getString(0), "dataInfoTable", new String[] { "EventId" },
				"EventTime<?", new String[] { "3" }, null, null, null, null).size());
		assertEquals(3, base.<String>selectForAll((c, n) -> c.getString(0), "dataInfoTable", new String[] { "EventId" }).size());
		// The id list "1,3" removes A and C and leaves B.
		base.deleteForObject("dataInfoTable", "1,3");
		assertEquals(1, base.selectFormCount("dataInfoTable"));
		base.deleteTable("dataInfoTable");
		// A missing table also counts 0, so this count holds whether deleteTable empties the table
		// or drops it.
		assertEquals(0, base.selectFormCount("dataInfoTable"));
	}
}
