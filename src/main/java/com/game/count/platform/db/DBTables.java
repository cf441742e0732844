package com.game.count.platform.db;

/**
 * Table definitions of gamedata.db.
 */
public class DBTables {
	/** Event rows that wait for the server's confirmation; T_GameInfoDao reads and writes them. */
	public static final String GameInfoTable = "CREATE TABLE IF NOT EXISTS dataInfoTable ("
			+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, AppId TEXT, EventId TEXT, "
			+ "EventContext TEXT, EventTime TEXT)";
}
