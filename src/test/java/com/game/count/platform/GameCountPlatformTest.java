/*
 * Robolectric tests of the analytics singleton against a test HTTP server. Each test starts the
 * server and a platform with SdkDebug on, then drives the public event calls or the test screen's
 * buttons. It waits for the request tasks and checks which event ids arrived, whether each request
 * was signed, the r parameter and the rows left in gamedata.db. An empty table after sending shows
 * that every event was confirmed. tearDown cancels the platform's timer and drops the singleton,
 * so the next test gets a fresh one.
 */
package com.game.count.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.game.count.platform.bean.GameInfoBean;
import com.game.count.platform.cons.Urls;
import com.game.count.platform.db.dao.T_GameInfoDao;
import com.platform.sdklib.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInHttpServer;

@RunWith(RobolectricTestRunner.class)
public class GameCountPlatformTest {
	private StandInHttpServer server;
	private Activity activity;
	private GameCountPlatform platform;

	@Before
	public void setUp() throws Exception {
		server = new StandInHttpServer().start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		platform = GameCountPlatform.getInstance();
		platform.SdkDebug(true);
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.resetPlatform();
		server.stop();
	}

	/** The event ids that the server received, from each request's data. */
	private List<String> eventsReceived() {
		List<String> events = new ArrayList<String>();
		for (StandInHttpServer.Request request : server.received) {
			String data = request.params.get("data");
			// The event id is read from the third character of data up to the first '|'; for
			// example, data of the form xxInit|ch|... yields Init.
			events.add(data.substring(2, data.indexOf('|')));
		}
		return events;
	}

	private List<GameInfoBean> rows() {
		return new T_GameInfoDao(activity).selectALL();
	}

	private void awaitReceived(int count, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Polls every 50 ms until count requests have arrived or the time is up, and does not fail
		// on timeout; the assertions after it do. drain then runs the finished tasks' callbacks.
		while (server.received.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		TestSupport.drain();
	}

	@Test
	public void testScreenButtonsReportEachEvent() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A drain after each press makes the requests arrive in press order, which the expected
		// event list depends on.
		for (int id : new int[] { R.id.initBtn, R.id.OnStarBtn, R.id.CreateAccountBtn, R.id.AccountSetBtn, R.id.OnEndBtn }) {
			main.findViewById(id).performClick();
			TestSupport.drain();
		}
		assertEquals(List.of("Init", "OnStart", "CreateAccount", "OnAccountSet", "OnEnd"), eventsReceived());
		for (StandInHttpServer.Request request : server.received) {
			assertTrue(request.toString(), request.signed);
			assertEquals("1000", request.params.get("appId"));
		}
		// The third request comes from the CreateAccount button and must carry nz123456 as one of
		// its fields.
		assertTrue(server.received.get(2).params.get("data").contains("|nz123456|"));
		assertTrue(rows().isEmpty());
	}

	@Test
	public void initWithEmptyAppIdShowsToastAndReportsNothing() throws Exception {
		// An empty appId stops Init, so OnStart afterwards neither sends a request nor stores a
		// row, and only the toast appears.
		platform.Init(activity, "", "10086", "1.0");
		platform.OnStart();
		TestSupport.drain();
		assertEquals("AppId为空", ShadowToast.getTextOfLatestToast());
		assertTrue(server.received.isEmpty());
		assertTrue(rows().isEmpty());
	}

	@Test
	public void everyEventIsPostedSignedAndItsRowDeleted() throws Exception {
		platform.Init(activity, "7", "ch", "2.0");
		platform.OnStart();
		platform.OnEnd();
		platform.CreateAccount("acc", "name");
		platform.OnAccountSet("role", 3, "rn", new double[] { 1.5, 2 }, new int[] { 4, 5 });
		platform.OnLevelSet(4);
		platform.OnReward(1, 2.5, "why");
		platform.OnChargeRequest("req", "item", 6.0, 1, 2);
		platform.OnChargeFinished("req", 1);
		platform.OnUseItem("sword", 1, "c1", "use", 0);
		platform.OnPurchase("g1", 2, 3.0, 1, 10, "attr");
		platform.OnTaskBegin("t1", "main", 5);
		platform.OnTaskCompleted("t1", 2, "lost");
		platform.OnMissionIDSet("m");
		platform.OnMissionBegin("m1", "now", 5);
		platform.OnMissionCompleted("m1", 1, "");
		platform.OnEvent("buy", new String[] { "k1", "k2" }, new String[] { "v1", "v2" }, 2);
		platform.OnEvent("open", Collections.singletonMap("k", "v"));
		TestSupport.drain();
		List<String> events = eventsReceived();
		assertEquals(List.of("Init", "OnStart", "OnEnd", "CreateAccount", "OnAccountSet", "OnLevelSet", "OnReward",
				"OnChargeRequest", "OnChargeFinished", "OnUse", "OnPurchase", "OnTaskBegin", "OnTaskCompleted",
				"OnMissionIDSet", "OnMissionBegin", "OnMissionCompleted", "OnEvent", "OnEvent"), events);
		for (StandInHttpServer.Request request : server.received) {
			assertTrue(request.toString(), request.signed);
			assertEquals("1", request.params.get("r"));
		}
		String accountSet = server.received.get(4).params.get("data");
		// OnAccountSet interleaves each int with its double: {4,5} and {1.5,2} end as
		// |4|1.5|5|2.0, with the 2 written as a double.
		assertTrue(accountSet, accountSet.endsWith("|4|1.5|5|2.0\"]"));
		// Index 12 is OnTaskCompleted, whose data ends with the reason written twice.
		assertTrue(server.received.get(12).params.get("data").endsWith("|t1|2|lost|lost\"]"));
		// Index 17 is the map form of OnEvent, which writes the event name followed by 1.
		assertTrue(server.received.get(17).params.get("data").contains("|open|1|"));
		// Same id and time as the first OnEvent: only one row was stored, and it is gone.
		assertTrue(rows().isEmpty());
	}

	@Test
	public void badSignatureKeepsTheRowAndTheReplysDelayReplaysIt() throws Exception {
		// With another secret the platform rejects the server's replies, so the Init row is kept.
		// With delay 1 in the reply, the test expects the identical data to be sent a second time
		// within 5 s while the row still stays.
		server.secret = "another secret";
		server.delay = 1;
		platform.Init(activity, "7", "ch", "2.0");
		TestSupport.drain();
		server.delay = 0;
		assertEquals(1, rows().size());
		awaitReceived(2, 5000);
		assertEquals(List.of("Init", "Init"), eventsReceived());
		assertEquals(server.received.get(0).params.get("data"), server.received.get(1).params.get("data"));
		assertEquals(1, rows().size());
	}

	@Test
	public void emptyEventMapSendsNothing() throws Exception {
		platform.Init(activity, "7", "ch", "2.0");
		// An event with zero pairs sends no request, so only Init reaches the server.
		platform.OnEvent("none", new String[0], new String[0], 0);
		TestSupport.drain();
		assertEquals(List.of("Init"), eventsReceived());
	}

	@Test
	public void nothingIsSentBeforeInit() throws Exception {
		// setContext without Init gives the platform a context only, and the calls after it send
		// and store nothing.
		platform.setContext(activity);
		platform.OnStart();
		platform.CreateAccount("acc", "name");
		platform.OnEvent("e", Collections.singletonMap("k", "v"));
		TestSupport.drain();
		assertTrue(server.received.isEmpty());
		assertTrue(rows().isEmpty());
	}

	@Test
	public void timerReplaysStoredRowsEachWithItsOwnAge() throws Exception {
		platform.setContext(activity);
		// Event times are stored as text seconds since the epoch; here the two rows are 600 s and
		// 30 s old.
		long now = System.currentTimeMillis() / 1000;
		T_GameInfoDao dao = new T_GameInfoDao(activity);
		dao.insertEvent(new GameInfoBean(null, "7", "Old", "Old|ch", String.valueOf(now - 600)));
		dao.insertEvent(new GameInfoBean(null, "7", "Fresh", "Fresh|ch", String.valueOf(now - 30)));
		// Init sends only its own event at once; the stored rows go out later from the timer,
		// within 15 s, in insertion order.
		platform.Init(activity, "7", "ch", "2.0");
		TestSupport.drain();
		assertEquals(List.of("Init"), eventsReceived());
		awaitReceived(3, 15000);
		assertEquals(List.of("Init", "Old", "Fresh"), eventsReceived());
		// The row 600 s old is sent with r=0 and the one 30 s old with r=1, while events sent as
		// they happen carry r=1.
		assertEquals("0", server.received.get(1).params.get("r"));
		assertEquals("1", server.received.get(2).params.get("r"));
		assertTrue(server.received.get(1).signed);
		assertTrue(rows().isEmpty());
	}

	@Test
	public void switchesChooseTheEndpointAndTheDebugOutput() throws Exception {
		platform.SdkDebug(false);
		platform.Init(activity, "7", "ch", "2.0");
		// Init with debug off picks the online endpoint, and switching debug on after Init changes
		// BASE_LOGIN_URL at once.
		assertEquals(Urls.ONLINE_LOG_URL, platform.BASE_LOGIN_URL);
		platform.SdkDebug(true);
		assertEquals(Urls.DEBUG_LOG_URL, platform.BASE_LOGIN_URL);

		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true, "UTF-8"));
		try {
			// debugLog decides whether events are printed: while it is off OnLevelSet prints no
			// GameCount line, and while it is on the line starts with the event id and the channel
			// given to Init.
			platform.debugLog(false);
			platform.OnLevelSet(1);
			String quiet = captured.toString("UTF-8");
			platform.debugLog(true);
			platform.OnLevelSet(2);
			assertFalse(quiet, quiet.contains("GameCount: OnLevelSet"));
			assertTrue(captured.toString("UTF-8").contains("GameCount: OnLevelSet|ch||"));
		} finally {
			System.setOut(out);
			// Printing is switched off again so later tests start without it.
			platform.debugLog(false);
		}
	}

	@Test
	public void fileHelpersWriteAndReadBack() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		String path = new File(dir, "a.txt").getPath();
		// Non-ASCII text and a newline must come back unchanged.
		platform.writeString2File("第一行\nline two", path);
		assertEquals("第一行\nline two", platform.readFile2String(path));
		File missing = new File(dir, "missing.txt");
		// A missing file in an existing folder reads as "" and is created, while a file in a
		// folder that does not exist gives null.
		assertEquals("", platform.readFile2String(missing.getPath()));
		assertTrue(missing.exists());
		assertNull(platform.readFile2String(new File(dir, "none/b.txt")));
	}
}
