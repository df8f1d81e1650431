/*
 * Stores, lists and removes game records in tbl_game_history, using the mode column as an upload
 * flag. getAll returns rows with mode at or above zero, getAllUpload returns only mode 0, and
 * updateSucAllUploads sets mode to a large negative value so a row drops out of both lists while
 * staying in the table. Each method fetches the database from the shared helper, runs its
 * statement and then calls close.
 */
package com.telnozo.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnozo.entity.GameHistory;
import com.telnozo.util.FileHelper;

import java.util.ArrayList;

public class GameHistoryDAO {
	/**
	 * These names must match the columns in DBOpenHelper's create statement, because
	 * getColumnIndex looks values up by these strings.
	 */
	private static final String COL_ID = "ID";
	private static final String COL_STRDATE = "strDate";
	private static final String COL_BLACK_PLAYER = "blackPlayer";
	private static final String COL_WHITE_PLAYER = "whitePlayer";
	private static final String COL_GAME_RESULT = "gameResult";
	private static final String COL_SGF = "sgf";
	private static final String COL_DESC = "desc";
	private static final String COL_MODE = "mode";
	private static final String COL_MY_CHESS_COLOR = "myChessColor";
	private static final String COL_REQ_LEVEL = "requestLevel";
	private static final String COL_RANGZI_NUM = "rangziNumber";
	private static final String COL_RULE = "rule";
	
	
	/**
	 * Reassigned from the helper on every call rather than held between calls.
	 */
	private SQLiteDatabase db;
	private DBOpenHelper helper;
	private Context context;
	
	public GameHistoryDAO(Context context) {
		this.context = context;
		helper = new DBOpenHelper(this.context);
	}

	public void insert(GameHistory gameHistory) {

		db = helper.getWritableDatabase();
		// Values bind to the placeholders in column order; the myChessColor slot always receives
		// -1 rather than a value from the record.
		db.execSQL("insert into" + " tbl_game_history(strDate, blackPlayer, whitePlayer,"
				+ " gameResult, sgf, desc, mode, myChessColor, requestLevel, rangziNumber, rule) " + " values(?,?,?,?,?,?,?,?,?,?,?)", new Object[] {
				gameHistory.getStrDate(), gameHistory.getBlackPlayer(), gameHistory.getWhitePlayer(),
				gameHistory.getGameResult(), gameHistory.getSgf(), gameHistory.getDesc(), gameHistory.getMode(), -1, gameHistory.getRequestLevel(), gameHistory.getRangziNumber(),gameHistory.getRule() });
		close();
	}

	public ArrayList<GameHistory> getAll() {
		ArrayList<GameHistory> gameHistories = new ArrayList<GameHistory>();
		db = helper.getWritableDatabase();
		// strDate is text, so newest-first order holds only when dates are written in a
		// fixed-width, year-first form.
		String sql = "select * from tbl_game_history where mode >= 0 order by strDate desc";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		while (cursor.moveToNext()) {
			// Each value is read by column name, so the constructor's argument order, not the
			// table's column order, decides which field gets which value.
			gameHistories.add(new GameHistory(cursor.getInt(cursor.getColumnIndex(COL_ID)), cursor.getString(cursor
					.getColumnIndex(COL_STRDATE)), cursor.getString(cursor.getColumnIndex(COL_BLACK_PLAYER)), cursor
					.getString(cursor.getColumnIndex(COL_WHITE_PLAYER)), cursor.getInt(cursor
					.getColumnIndex(COL_GAME_RESULT)), cursor.getString(cursor.getColumnIndex(COL_SGF)), cursor
					.getString(cursor.getColumnIndex(COL_DESC)), cursor.getInt(cursor.getColumnIndex(COL_MODE)), cursor.getInt(cursor.getColumnIndex(COL_MY_CHESS_COLOR)), 
					cursor.getInt(cursor.getColumnIndex(COL_REQ_LEVEL)), cursor.getInt(cursor.getColumnIndex(COL_RANGZI_NUM)), cursor.getInt(cursor.getColumnIndex(COL_RULE))));
		}

		cursor.close();
		close();
		return gameHistories;
	}
	
	public void updateSucAllUploads(ArrayList<GameHistory> ghs) {
		db = helper.getWritableDatabase();
		// One update runs per record on the same handle; an empty list leaves the table unchanged.
		for (int i = 0; i < ghs.size(); i++) {
			GameHistory gh = ghs.get(i);
			// 将已上传的记录的mode置为-99999999
			db.execSQL("update  tbl_game_history set mode=-99999999 where ID=?",
					new Object[] { gh.getId() });
		}
		close();
	}

	public ArrayList<GameHistory> getAllUpload() {
		ArrayList<GameHistory> gameHistories = new ArrayList<GameHistory>();
		db = helper.getWritableDatabase();
		// Rows already marked by updateSucAllUploads are negative and are skipped here.
		String sql = "select * from tbl_game_history where mode==0 order by strDate desc";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		while (cursor.moveToNext()) {
			gameHistories.add(new GameHistory(cursor.getInt(cursor.getColumnIndex(COL_ID)), cursor.getString(cursor
					.getColumnIndex(COL_STRDATE)), cursor.getString(cursor.getColumnIndex(COL_BLACK_PLAYER)), cursor
					.getString(cursor.getColumnIndex(COL_WHITE_PLAYER)), cursor.getInt(cursor
					.getColumnIndex(COL_GAME_RESULT)), cursor.getString(cursor.getColumnIndex(COL_SGF)), cursor
					.getString(cursor.getColumnIndex(COL_DESC)), cursor.getInt(cursor.getColumnIndex(COL_MODE)), cursor.getInt(cursor.getColumnIndex(COL_MY_CHESS_COLOR)), 
					cursor.getInt(cursor.getColumnIndex(COL_REQ_LEVEL)), cursor.getInt(cursor.getColumnIndex(COL_RANGZI_NUM)), cursor.getInt(cursor.getColumnIndex(COL_RULE))));
		}

		cursor.close();
		close();
		return gameHistories;
	}
	
	public void delete(int id) {
		db = helper.getWritableDatabase();
		// The id is bound as text, and SQLite converts it to match the integer key column before
		// comparing.
		db.execSQL(
				"delete from tbl_game_history where id = ?",
				new String[] { String.format("%d", id) });
		close();
	}

	public void delete(String sgf) {
		db = helper.getWritableDatabase();
		db.execSQL(
				"delete from tbl_game_history where sgf = ?",
				new String[] { sgf });
		// The row is deleted first, then FileHelper removes the file named by the same sgf string.
		FileHelper.deleteFile(sgf);
		close();
	}
	
	public void close() {
	}
}
