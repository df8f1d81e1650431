/*
 * Holds one chat message with its session, owner, sender, text and time; the short constructor
 * gives id 0 and stamps the current time. Recency compares the time's age with seven days in
 * milliseconds.
 */
package com.telnozo.entity;

import java.util.Date;

/** A server chat message as shown by NetworkChatActivity and kept by IMMessageDAO. */
public class IMMessage {
	// 只显示最近一周的消息
	private static final long RECENT_MILLIS = 7L * 24 * 3600 * 1000;

	private int id;
	private int sessionID;
	private Date logTime;
	private int userId;
	private int fromUserID;
	private String message;

	public IMMessage(int sessionID, int userId, int fromUserID, String message) {
		this(0, sessionID, new Date(), userId, fromUserID, message);
	}

	public IMMessage(int id, int sessionID, Date logTime, int userId, int fromUserID, String message) {
		this.id = id;
		this.sessionID = sessionID;
		this.logTime = logTime;
		this.userId = userId;
		this.fromUserID = fromUserID;
		this.message = message;
	}

	public int getSessionID() {
		return sessionID;
	}

	public int getUserId() {
		return userId;
	}

	public int getFromUserID() {
		return fromUserID;
	}

	public String getMessage() {
		return message;
	}

	public Date getLogTime() {
		return logTime;
	}

	public void setLogTime(Date logTime) {
		this.logTime = logTime;
	}

	/** A message without a time counts as recent. */
	public boolean IsRecentMsg() {
		// E.g. a message from eight days ago is 691,200,000 ms old, above 604,800,000, so it is
		// not recent; a time in the future gives a negative age and counts as recent.
		return logTime == null || System.currentTimeMillis() - logTime.getTime() < RECENT_MILLIS;
	}
}
