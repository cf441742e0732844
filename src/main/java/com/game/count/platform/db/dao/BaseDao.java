/*
 * Shared SQLite helpers for DAO subclasses. Each instance builds its own DBOpenHelper over a
 * DatabaseContext made from the platform singleton's context, not from the context passed to the
 * constructor. The methods open the database through that helper, run one statement or query, and
 * close their cursors. Row reading is delegated to a RowMapper, while the count, existence and max
 * helpers read the first column or a named alias directly.
 */
package com.game.count.platform.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.game.count.platform.GameCountPlatform;
import com.game.count.platform.db.DBOpenHelper;
import com.game.count.platform.db.DatabaseContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础方法
 */
public class BaseDao {
	
	// 数据库帮助
	DatabaseContext dbContext = new DatabaseContext(GameCountPlatform.getInstance().getContext());
	/**
	 * This is not the shared getInstace helper: each DAO gets its own, built over dbContext.
	 */
	protected DBOpenHelper dbOpenHelper = new DBOpenHelper(dbContext);
	Context mContext;
	
	public BaseDao(Context mContext) {
		this.mContext = mContext;
	}
	/**
	 * mapRow is called with the cursor already on a row; rowNum is 1 from the list methods and the
	 * total row count from selectForObject, not a running index.
	 */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int rowNum);
	}
	/**
	 * 获得读写
	 * 
	 * @param writable
	 * @return
	 */
	protected SQLiteDatabase getDb(boolean writable) {
		SQLiteDatabase db = null;
		if (writable) {
			db = dbOpenHelper.getWritableDatabase();
		} else {
			db = dbOpenHelper.getReadableDatabase();
		}
		return db;
	}
	/**
	 * 删除对象
	 * 
	 * @param tableName
	 * @param ids
	 */
	protected void deleteForObject(String tableName, String ids) {
		StringBuilder sb = new StringBuilder();
		// ids is inserted as raw text in the IN list, so ids "3,5" gives "delete from T where  Id
		// in (3,5)"; it must be a list the SQL parser accepts.
		sb.append("delete from ").append(tableName).append(" where ").append(" Id ").append(" in ").append("(").append(ids).append(")");
		getDb(false).execSQL(sb.toString());
	}
	/**
	 * 查询对象
	 * 
	 * @param tableName
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @return
	 */
	protected <T> List<T> selectForList(RowMapper<T> rowMapper, String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		List<T> resultList = new ArrayList<T>();
		SQLiteDatabase db = getDb(false);
		// The finally block closes the cursor even when the mapper throws partway through.
		Cursor cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				resultList.add(rowMapper.mapRow(cursor, 1));
			}
		} finally {
			cursor.close();
		}
		return resultList;
	}
	protected <T> T selectForObject(RowMapper<T> rowMapper, String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		T result = null;
		SQLiteDatabase db = getDb(false);
		Cursor cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		try {
			// Only the first row is mapped, and an empty result returns null.
			if (cursor.moveToFirst()) {
				result = rowMapper.mapRow(cursor, cursor.getCount());
			}
		} finally {
			cursor.close();
		}
		return result;
	}
	/**
	 * 查询对象
	 * 
	 * @param tableName
	 * @param columns
	 * @return
	 */
	protected <T> List<T> selectForAll(RowMapper<T> rowMapper, String tableName,
			String[] columns) {
		List<T> resultList = new ArrayList<T>();
		SQLiteDatabase db = getDb(false);
		Cursor cursor = db.query(tableName, columns, null, null, null, null,
				null, null);
		try {
			while (cursor.moveToNext()) {
				// A row the mapper turns into null is skipped; the mapper runs twice per row, so
				// it must not move the cursor.
				if(rowMapper.mapRow(cursor, 1) != null){
				resultList.add(rowMapper.mapRow(cursor, 1));
				}
			}
		} finally {
			cursor.close();
		}
		return resultList;
	}
	
	/**
	 * 判断指定的表中指定列值的记录是存在
	 * 
	 * @param tableName
	 * @param fieldName
	 * @param fieldValue
	 * @return 是否存在
	 */
	protected boolean isExistByField(String tableName, String fieldName, String fieldValue) {
		StringBuilder sb = new StringBuilder();
		// Table and field names go into the SQL text and only the value is bound;
		// ("T","EventId","7") runs SELECT COUNT(*) FROM T WHERE EventId=? with "7" bound.
		sb.append("SELECT COUNT(*) FROM ").append(tableName).append(" WHERE ").append(fieldName).append("=?");
		return isExistBySQL(sb.toString(), new String[] { fieldValue });
	}
	
	/*
	 * 判断查询查询出记录是否大于0
	 * @param sql
	 * @param params
	 * @return boolean
	 */
	protected boolean isExistBySQL(String sql, String[] params) {
		boolean result = false;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, params);
		try {
			// Reads the first column of the first row; with a COUNT query 0 gives false and 2
			// gives true, and no rows at all also gives false.
			if (cursor.moveToNext()) {
				if (cursor.getInt(0) > 0) {
					result = true;
				}
			}
		} finally {
			cursor.close();
		}
		return result;
	}
	
	/*
	 * 数据库操作删除表中所有数据
	 * @param tableName
	 */
	public void deleteTable(String tableName) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.execSQL("delete from "+tableName);
       
    }
	
	/*
	 * 数据库操作查询表中最后一条记录的更新时间
	 * @param tableName
	 * @return
	 */
	public String selectLastUpdateTime(String tableName) {
		// Counting the rows first lets an empty table return null without running the LastUpdate
		// query.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from " + tableName, null);
		Cursor lastCursor = null;
		String lastUpdateTime = null;
		int count = cursor.getCount();
		cursor.close();
		if (count > 0) {
			try {
				// order by id desc limit 0,1 means offset 0 and one row, so only the row with the
				// highest id is read.
				lastCursor = db.rawQuery("select LastUpdate from " + tableName
						+ " order by id desc limit 0,1", null);
			} catch (Exception e) {
			}
			// A failed LastUpdate query leaves lastCursor null and gives null, as an empty table.
			while (lastCursor != null && lastCursor.moveToNext()) {
				lastUpdateTime = lastCursor.getString(lastCursor
						.getColumnIndex("LastUpdate"));
			}

			if (lastCursor != null) {
				lastCursor.close();
			}
			return lastUpdateTime;
		} else {

			return lastUpdateTime;

		}
	}
	
	public String selectLastUpdateTimeOther(String tableName) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Same lookup on a LastUpdateTime column, but with no empty-table check and no error
		// handling; an empty table still gives null because the loop never runs.
		Cursor cursor = db.rawQuery("select LastUpdateTime from " + tableName
				+ " order by id desc limit 0,1", null);
		String lastUpdateTime = null;
		while (cursor.moveToNext()) {
			lastUpdateTime = cursor.getString(cursor
					.getColumnIndex("LastUpdateTime"));
		}
		cursor.close();
		return lastUpdateTime;
	}
	
	/*
	 * 查询表中记录数
	 * @param tableName
	 * @return
	 */
	public int selectFormCount(String tableName)
	{
		int count=0;
		Cursor cursor=null;
		
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		try
		{
			// Any failure is printed and leaves count at 0, so 0 means either an empty table or
			// one that could not be counted.
			cursor=db.rawQuery("SELECT COUNT(*) FROM "+tableName, null);
			
			if(cursor.moveToNext())
			{
				count=cursor.getInt(0);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				cursor.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return count;
	}
	
	/**
	 * 查询表中的最大id
	 *  @param tableName,String idname(id)
	  */
	public long selectMaxId(String tableName,String idname) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

		String sql = "select max(" + idname + ") AS maxId from " + tableName;
		// MAX returns one row even for an empty table, so moveToNext succeeds and the value is
		// read through the maxId alias.
		Cursor cursor = db.rawQuery(sql, null);
		long maxId=0;
		try {
			if (cursor.moveToNext()) {
				maxId =cursor.getLong(cursor.getColumnIndex("maxId"));
			}
		} finally {
			cursor.close();
		}
		return maxId;

	}
}
