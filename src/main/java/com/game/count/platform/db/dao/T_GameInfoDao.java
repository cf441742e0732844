/*
 * Stores game events in dataInfoTable and reads them back as GameInfoBean objects, using the
 * helper inherited from BaseDao. setParame maps the five named columns of the current row onto a
 * bean, and the list queries build on it. Every method opens the database with getWritableDatabase
 * and closes it in finally, so the next call reopens it through the helper. selectTop20 and
 * delTop20 each take up to 20 rows with a bare LIMIT and no ORDER BY, so SQLite decides which rows
 * those are.
 */
package com.game.count.platform.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.game.count.platform.bean.GameInfoBean;

import java.util.ArrayList;

public class T_GameInfoDao extends BaseDao{

	public T_GameInfoDao(Context mContext) {
		super(mContext);
	}
	
	/*
	 * 将Cursor中的游戏信息设置到新建的gameInfoBean中
	 * @param cursor
	 * @return
	 */
    private GameInfoBean setParame(Cursor cursor) {

		// All five column names must be in the result set, because getColumnIndex gives -1 for an
		// unknown name.
		GameInfoBean gameInfoBean = new GameInfoBean();

		gameInfoBean
				.setId(cursor.getString(cursor.getColumnIndex("Id")));
		gameInfoBean
				.setAppId(cursor.getString(cursor.getColumnIndex("AppId")));
		gameInfoBean.setEventId(cursor.getString(cursor
				.getColumnIndex("EventId")));
		gameInfoBean.setEventContext(cursor.getString(cursor
				.getColumnIndex("EventContext")));
		gameInfoBean.setEventTime(cursor.getString(cursor
				.getColumnIndex("EventTime")));
		return gameInfoBean;
	}
    
	//*************************业务操作方法********************************//	
	/*
	 * 插入游戏事件信息
	 * 
	 * @param gameInfoBean
	 */
    public void insertEvent(GameInfoBean gameInfoBean) {

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {

			ContentValues values = new ContentValues();
	        // Column names match the bean's fields one to one; a null field is stored as SQL NULL.
	        values.put("Id",gameInfoBean.getId());
	        values.put("AppId",gameInfoBean.getAppId());
	        values.put("EventId",gameInfoBean.getEventId());
	        values.put("EventContext",gameInfoBean.getEventContext());
	        values.put("EventTime",gameInfoBean.getEventTime());
	      
	        // SQLiteDatabase.insert returns -1 for a failed row instead of throwing, so that kind
	        // of failure never reaches the catch block.
	        db.insert("dataInfoTable", null, values);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

	}
    
    /*
     * 查询游戏事件信息表中所有的数据
     * 
     * @return
     */
    public ArrayList<GameInfoBean> selectGameInfoList() {
    	// Gives the same result as selectALL; if reading fails partway, the beans read so far are
    	// still returned.
    	SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
    	ArrayList<GameInfoBean> mListBean = new ArrayList<GameInfoBean>();
		Cursor cursor = null;// 声明一个游标类
		try {
			String sql = "select * from dataInfoTable";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				mListBean.add(setParame(cursor));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			if (cursor != null) {
				cursor.close();
			}
		}
		return mListBean;
    }
    
    /*
	 * 查询游戏事件信息表中EventId为eventId和EventTime为eventTime的信息
	 * @param EventId
	 * @return
	 */
	public GameInfoBean queryEvent(String EventId, String EventTime) {

		GameInfoBean toGameBean = null;
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = null;

		try {
			
			// Both values are bound, so a row matches only when EventId and EventTime are exactly
			// equal as strings; with duplicates, only the first row is used.
			cursor = db.rawQuery("select * from dataInfoTable"
					+ " where EventId=? and EventTime=?", new String[] {
					EventId, EventTime });
			if (cursor == null) {
				return toGameBean;
			}

			// With no match, moveToNext fails and the first column read throws; the catch then
			// returns null, so null means either no match or a read error.
			cursor.moveToNext();
			toGameBean = new GameInfoBean();
			toGameBean.setId(cursor.getString(cursor
					.getColumnIndex("Id")));
			toGameBean.setAppId(cursor.getString(cursor
					.getColumnIndex("AppId")));
			toGameBean.setEventId(cursor.getString(cursor
					.getColumnIndex("EventId")));
			toGameBean
					.setEventContext(cursor.getString(cursor
							.getColumnIndex("EventContext")));
			toGameBean.setEventTime(cursor.getString(cursor
					.getColumnIndex("EventTime")));

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			db.close();
			if (cursor != null) {
				cursor.close();
			}
		}
		return toGameBean;
	}
	
	/*
	 * 删除游戏信息上传成功后的事件id
	 * 
	 * @param EventId
	 * @param EventTime
	 */
	public void deleteEvent(String EventId,String EventTime) {

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		
		try {			
			// Removes every row with this EventId and EventTime pair, not just one; an
			// SQLException is printed and the call returns normally.
			db
			.execSQL("delete from dataInfoTable where EventId=? and EventTime=?", new String[] { EventId,EventTime });
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		
	}
	
	/*
	 * 删除所有数据
	 */
	public void deleteAllData() {

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		
		try {		
			db
			.execSQL("delete from dataInfoTable");
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		
	}
	
	
	/*
	 * 删除游戏记录表里面的前20条数据
	 */
	public void delTop20() {

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try {

			// The subquery picks up to 20 Ids with no ORDER BY, so SQLite's row order decides
			// which rows go; with fewer than 20 rows, all of them are deleted.
			String sql = "delete from dataInfoTable where Id in (select Id from dataInfoTable limit 20)";
			db.execSQL(sql);
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		
	}
	
	/*
	 * 查询游戏记录表里面的前20条数据
	 */
	public ArrayList<GameInfoBean> selectTop20() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ArrayList<GameInfoBean> mListBean = new ArrayList<GameInfoBean>();
		Cursor cursor = null;// 声明一个游标类
		try {
			// Gives up to 20 rows in SQLite's order; an empty table gives an empty list.
			String sql = "select * from dataInfoTable limit 20";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				mListBean.add(setParame(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		
		return mListBean;
	}
	
	
    /*
    * 查询保存信息表里的所有数据
    * @return
    */
	public ArrayList<GameInfoBean> selectALL() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ArrayList<GameInfoBean> mListBean = new ArrayList<GameInfoBean>();
		Cursor cursor = null;// 声明一个游标类
		try {
			// Never returns null: an empty table, or a query that fails before any row, gives an
			// empty list.
			String sql = "select * from dataInfoTable";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				mListBean.add(setParame(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return mListBean;
	}
	
}
