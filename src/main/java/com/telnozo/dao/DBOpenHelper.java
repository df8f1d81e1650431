/*
 * Creates the local SQLite database with a chat-message table and a game-history table, and
 * recreates the message table when the schema version rises. Both DAO classes build this helper
 * and reach the same database file through it.
 */
package com.telnozo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "telnozo_android.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on devices that already hold a
	 * database file at an older version.
	 */
	private static final int VERSION = 2;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table tbl_im_messages_new(" + " ID INTEGER primary key autoincrement,"
				+ " LOGTIME TIMESTAMP default (datetime('now', 'localtime'))," + " SESSIONID INTEGER,"
				+ " USERID INTEGER," + " FLG_FROM_TO INTEGER," + " MESSAGE NVARCHAR(255)" + ")");

		// ID is the autoincrement key that the game-history DAO uses for deleting rows and marking
		// uploads.
		db.execSQL("create table tbl_game_history(" + " ID INTEGER primary key autoincrement," + " strDate VARCHAR(10),"
				+ " blackPlayer NVARCHAR(30)," + " whitePlayer NVARCHAR(30)," + " gameResult INTEGER,"
				+ " sgf VARCHAR(128)," + " desc NVARCHAR(255)," + " mode INTEGER" + ","
				+ " myChessColor INTEGER, requestLevel INTEGER, rangziNumber INTEGER, rule INTEGER" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table tbl_im_messages");
		db.execSQL("create table tbl_im_messages_new(" + " ID INTEGER primary key autoincrement,"
				+ " LOGTIME TIMESTAMP default (datetime('now', 'localtime'))," + " SESSIONID INTEGER,"
				+ " USERID INTEGER," + " FLG_FROM_TO INTEGER," + " MESSAGE NVARCHAR(255)" + ")");
	}
}
