/*
 * Saves and reads chat messages in tbl_im_messages_new, keyed by session. insert leaves LOGTIME to
 * the column default, and both find and getAllMessages parse that stored text back into a Date
 * with one shared formatter. getAllMessages first uses getCount to trim old rows from a session
 * that has grown past its cap, then loads what remains and keeps only messages the entity reports
 * as recent.
 */
package com.telnozo.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnozo.entity.IMMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class IMMessageDAO {

	private static final String COL_ID = "ID";
	private static final String COL_LOGTIME = "LOGTIME";
	private static final String COL_SESSIONID = "SESSIONID";
	private static final String COL_USERID = "USERID";
	private static final String COL_FLGFROMTO = "FLG_FROM_TO";
	private static final String COL_MESSAGE = "MESSAGE";

	private DBOpenHelper helper;
	private SQLiteDatabase db;

	public IMMessageDAO(Context context) {
		helper = new DBOpenHelper(context);
	}

	public void insert(IMMessage message) {

		db = helper.getWritableDatabase();
		// LOGTIME is omitted so SQLite fills it with the local time at insert, in the text form
		// that the formatter below parses.
		db.execSQL("insert into" + " tbl_im_messages_new(SESSIONID, USERID, FLG_FROM_TO, MESSAGE) "
				+ " values(?, ?,?,?)",
				new Object[] { message.getSessionID(), message.getUserId(), message.getFromUserID(), message.getMessage() });
	}

	/**
	 * This formatter is static and shared by every instance; SimpleDateFormat keeps mutable state,
	 * so parses running at the same time on several threads can interfere.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");

	public IMMessage find(int id) {
		db = helper.getWritableDatabase();
		String sql = "select * from tbl_im_messages_new where id = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
		if (cursor.moveToNext()) {
			Date d = null;
            try {
				// If parsing fails, the stack trace is printed and the message is built with a
				// null date.
				d = format.parse(cursor.getString(cursor.getColumnIndex(COL_LOGTIME)));
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int sessionID = cursor.getInt(cursor.getColumnIndex(COL_SESSIONID));
			int userId = cursor.getInt(cursor.getColumnIndex(COL_USERID));
			int flgFromTo = cursor.getInt(cursor.getColumnIndex(COL_FLGFROMTO));
			String message = cursor.getString(cursor.getColumnIndex(COL_MESSAGE));		
			// The cursor is closed on both the found and the not-found path before returning.
			cursor.close();
			return new IMMessage(id, sessionID, d,  userId, flgFromTo, message);
		}

		cursor.close();
		return null;
	}
		
	public void delete(Integer...ids) {
		// With no ids nothing runs; otherwise one placeholder is added per id, so three ids give
		// "?,?,?" once the trailing comma is removed.
		if(ids.length > 0) {			
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ids.length; i++) {
				sb.append("?,");
			}
			
			sb.deleteCharAt(sb.length()-1);
			db = helper.getWritableDatabase();
			String sql = "delete from tbl_im_messages_new where id in (" + sb.toString() + ")";
			db.execSQL(sql, (Object[])ids);
		}
	}
	
	public int getCount(int sessionID) {
		int result = 0;
		db = helper.getWritableDatabase();
		String sql = "select count(id) from tbl_im_messages_new where SESSIONID = ?";
		Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(sessionID)});
		if (cursor.moveToNext()) {
			// A count query always returns one row, so a session with no messages reads as 0.
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	public int getMinId(int sessionID) {
		int result = 0;
		db = helper.getWritableDatabase();
		String sql = "select min(id) from tbl_im_messages_new where SESSIONID = ?";
		Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(sessionID)});
		if (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}
		
	//消息数超出上限时清理旧消息，再取出该会话的所有近期消息
	public ArrayList<IMMessage> getAllMessages(int sessionID) {

		int count = getCount(sessionID);
		// Sessions with IDs above 256 are capped at 100 messages, all others at 400.
		int clip = sessionID > 256 ? 100 : 400;
		if (count <= clip) {
			// do nothing
		} else {
			String sql = "delete from tbl_im_messages_new where id in "
					+ " (select id from tbl_im_messages_new where SESSIONID = ? order by id limit " + (count-clip/2) + ")";
			db = helper.getWritableDatabase();
			db.execSQL(sql, new String[] { String.valueOf(sessionID) });
		}
		
		ArrayList<IMMessage> messages = new ArrayList<IMMessage>();

		db = helper.getWritableDatabase();
		
		String sql = "select * from tbl_im_messages_new where SESSIONID = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(sessionID) });
		
		while (cursor.moveToNext()) {
			Date d = null;
            try {
				d = format.parse(cursor.getString(cursor.getColumnIndex(COL_LOGTIME)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			int id = cursor.getInt(cursor.getColumnIndex(COL_ID));
			int userId = cursor.getInt(cursor.getColumnIndex(COL_USERID));
			int flgFromTo = cursor.getInt(cursor.getColumnIndex(COL_FLGFROMTO));
			String message = cursor.getString(cursor.getColumnIndex(COL_MESSAGE));
			IMMessage msg = new IMMessage(id, sessionID, d, userId, flgFromTo, message);
			// Messages that fail the entity's recency test stay in the table but are not returned.
			if(msg.IsRecentMsg())
			{
				messages.add(msg);
			}
		}
		
		cursor.close();
		return messages;
	}
}
