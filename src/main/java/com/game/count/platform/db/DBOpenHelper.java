/*
 * SQLite helper for the gamedata.db file at schema version 2. onCreate runs the DBTables statement
 * when the file is first created. getInstace lazily builds one shared helper from the platform
 * singleton's context.
 */
package com.game.count.platform.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.game.count.platform.GameCountPlatform;

public class DBOpenHelper extends SQLiteOpenHelper{
	
	 public static final String DATABASE_NAME = "gamedata.db";
	 public static final int DATABASE_VERSION = 2;
	 
	 private static DBOpenHelper instance=null;
	 
	 public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	 
	 public static DBOpenHelper getInstace(){
		 
		 // The singleton's context is read only on the first call; every later call returns that
		 // same helper.
		 if( instance == null)
		 {
			 instance = new DBOpenHelper(GameCountPlatform.getInstance().getContext());
		 }
		 
		 return instance;
	 }

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL(DBTables.GameInfoTable);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		
	}

}
