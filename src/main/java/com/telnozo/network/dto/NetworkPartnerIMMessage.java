/*
 * Serializable carrier for one instant message: an int type, the sender's user ID and nick, a
 * session ID and the text. The constructor sets all five fields, and each has a matching getter
 * and setter.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class NetworkPartnerIMMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private int nMsgType;
	private int nFromUserID;
	private int nSessionID;
	private  String strMsg;
	private String strFromUserNick;
	
	/**
	 * Both strings keep the references passed in, including null.
	 */
	public NetworkPartnerIMMessage(int nMsgType,int nFromUserID,int nSessionID,String strMsg,String strFromUserNick)
	{
		this.nMsgType=nMsgType;
		this.nFromUserID=nFromUserID;
		this.nSessionID=nSessionID;
		this.strMsg=strMsg;
		this.strFromUserNick=strFromUserNick;
	}

	/**
	 * Accessor for strFromUserNick. Its name drops the str prefix, as does setFromUserNick.
	 */
	public String getFromUserNick()
	{
		return this.strFromUserNick;
	}
	
	public String getStrMsg() {
		return strMsg;
	}

	public int getnFromUserID() {
		return nFromUserID;
	}

	public int getnMsgType() {
		return nMsgType;
	}

	public int getnSessionID() {
		return nSessionID;
	}

	public void setFromUserNick(String strFromUserNick) {
		this.strFromUserNick = strFromUserNick;
	}

	public void setStrMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	public void setnFromUserID(int nFromUserID) {
		this.nFromUserID = nFromUserID;
	}

	public void setnMsgType(int nMsgType) {
		this.nMsgType = nMsgType;
	}

	public void setnSessionID(int nSessionID) {
		this.nSessionID = nSessionID;
	}
	
	
}
