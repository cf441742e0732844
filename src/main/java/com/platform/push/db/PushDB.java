/*
 * Keeps the push service's state in SQLite: a table of scheduled notifications and a user table
 * that holds at most one row. Both tables are made when the database is first created. addPushData
 * writes a row and puts the generated id back into the PushData. query returns the rows in id
 * order. The user row is written in parts through saveUser, which updates the existing row or
 * inserts the first one.
 */
package com.platform.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The push service's store (push.db): the local notifications and the one push user, kept across
 * restarts of the service.
 */
public class PushDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "push.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PUSH_TABLE = "pushTable";
	private static final String USER_TABLE = "userTable";

	public PushDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + PUSH_TABLE + " (PushId INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "PushKey TEXT, Content TEXT, Time INTEGER)");
		db.execSQL("CREATE TABLE " + USER_TABLE + " (Ip TEXT, Port INTEGER, UserId TEXT, "
				+ "TickTime INTEGER, AppId TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stores the notification; the store gives it its id. */
	public void addPushData(PushData data) {
		ContentValues values = new ContentValues();
		values.put("PushKey", data.getKey());
		values.put("Content", data.getContent());
		values.put("Time", data.getTime());
		// insert returns the new row id, or -1 when it fails, and that value becomes the
		// notification's pushId, cast to int.
		data.setPushId((int) getWritableDatabase().insert(PUSH_TABLE, null, values));
	}

	public List<PushData> query() {
		List<PushData> list = new ArrayList<PushData>();
		// Sorting by PushId returns the notifications in the order they were added.
		Cursor cursor = getReadableDatabase().query(PUSH_TABLE, null, null, null, null, null, "PushId");
		try {
			while (cursor.moveToNext()) {
				PushData data = new PushData();
				data.setPushId(cursor.getInt(cursor.getColumnIndex("PushId")));
				data.setKey(cursor.getString(cursor.getColumnIndex("PushKey")));
				data.setContent(cursor.getString(cursor.getColumnIndex("Content")));
				data.setTime(cursor.getLong(cursor.getColumnIndex("Time")));
				list.add(data);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Removes every notification stored under that key, so duplicates of a key all go at once.
	 */
	public void deteleforKey(String key) {
		getWritableDatabase().delete(PUSH_TABLE, "PushKey=?", new String[] { key });
	}

	/** Keeps the push server's address, the heartbeat interval and the app id of the user. */
	public void initPush(String ip, int port, int tickTime, String appId) {
		ContentValues values = new ContentValues();
		values.put("Ip", ip);
		values.put("Port", port);
		values.put("TickTime", tickTime);
		values.put("AppId", appId);
		saveUser(values);
	}

	public void updateUserid(String userId) {
		ContentValues values = new ContentValues();
		values.put("UserId", userId);
		saveUser(values);
	}

	private void saveUser(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// An update with no where clause changes every row, so zero changed rows means the table
		// is empty and the first save inserts. Example: initPush followed by updateUserid leaves
		// one row, and the second call touches only UserId.
		if (db.update(USER_TABLE, values, null, null) == 0) {
			db.insert(USER_TABLE, null, values);
		}
	}

	/** The push user, or null before initPush or updateUserid. */
	public UserData getUserData() {
		Cursor cursor = getReadableDatabase().query(USER_TABLE, null, null, null, null, null, null);
		try {
			// An empty table gives null, and when rows exist only the first row is read.
			if (!cursor.moveToFirst()) {
				return null;
			}
			return new UserData(cursor.getString(cursor.getColumnIndex("Ip")),
					cursor.getInt(cursor.getColumnIndex("Port")),
					cursor.getString(cursor.getColumnIndex("UserId")),
					cursor.getInt(cursor.getColumnIndex("TickTime")),
					cursor.getString(cursor.getColumnIndex("AppId")));
		} finally {
			cursor.close();
		}
	}
}
