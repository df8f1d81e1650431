/*
 * Holds one room's settings as plain public fields, filled either all at once by the
 * sixteen-argument constructor or one by one after the no-argument constructor. It is
 * Serializable, so its set of fields is part of the stored or transmitted form. Callers can read
 * and write the fields directly or go through the getters and setters, which exist for only some
 * of the fields.
 */
package com.telnozo.jni.common;

import java.io.Serializable;

public class GameRoomInfo implements Serializable{

	/**
	 * Kept fixed at 1, so a change to the class does not by itself alter the stream identifier
	 * that serialized copies are checked against.
	 */
	public static final long serialVersionUID = 1L;

	/**
	 * Leaves every int at 0, both strings null and bFull false until setters or direct field
	 * writes fill them.
	 */
	public GameRoomInfo()
	{
		
	}
	
	/**
	 * Copies each argument into the field of the same name. Nearly all of the parameters are int,
	 * so two swapped positional values still compile and go silently into the wrong fields;
	 * callers must follow this parameter order exactly.
	 */
	public GameRoomInfo(int nRoomID,int nRoomIP,int nRoomPort,int nRoomType,
			int nBoardSize,int nRangziNumber,int nRoomPlayerCount,int nRoomMaxGameCostTime,
			int nRoomMaxDisconnTime,String strRoomName,String strRoomNameEng,int nMinScoreLimit,
			int nMaxScoreLimit,boolean bFull,int nTimeoutTimes,int nFourPlayGameFlag)
	{
		this.nRoomID=nRoomID;
		this.nRoomIP=nRoomIP;
		this.nRoomPort=nRoomPort;
		this.nRoomType = nRoomType;
		this.nBoardSize=nBoardSize;
		this.nRangziNumber=nRangziNumber;
		this.nRoomPlayerCount=nRoomPlayerCount;
		this.nRoomMaxGameCostTime=nRoomMaxGameCostTime;
		this.nRoomMaxDisconnTime=nRoomMaxDisconnTime;
		this.strRoomName=strRoomName;
		this.strRoomNameEng=strRoomNameEng;
		this.nMinScoreLimit=nMinScoreLimit;
		this.nMaxScoreLimit=nMaxScoreLimit;
		this.bFull=bFull;
		this.nTimeoutTimes=nTimeoutTimes;
		this.nFourPlayGameFlag=nFourPlayGameFlag;
	}


	public int nRoomID;
	/**
	 * Kept as an int; this class does no conversion or formatting of it.
	 */
	public int nRoomIP;
	public int nRoomPort;
	public int nRoomType;
	public int nBoardSize;
	public int nRangziNumber;
	public int nRoomPlayerCount;
	public int nRoomMaxGameCostTime;
	public int nRoomMaxDisconnTime;
	public String strRoomName;
	public String strRoomNameEng;
	/**
	 * The score limits, bFull, nTimeoutTimes and nFourPlayGameFlag have no setter, so they change
	 * only through the constructor or direct field writes. nTimeoutTimes and nFourPlayGameFlag
	 * also have no getter.
	 */
	public int nMinScoreLimit;
	public int nMaxScoreLimit;
	public boolean bFull;
	public int nTimeoutTimes;
	public int nFourPlayGameFlag;
	
	public String getStrRoomName() {
		return strRoomName;
	}
	public String getStrRoomNameEng() {
		return strRoomNameEng;
	}
	public int getnBoardSize() {
		return nBoardSize;
	}
	public int getnMaxScoreLimit() {
		return nMaxScoreLimit;
	}
	public int getnMinScoreLimit() {
		return nMinScoreLimit;
	}
	public int getnRangziNumber() {
		return nRangziNumber;
	}
	public int getnRoomID() {
		return nRoomID;
	}
	public int getnRoomIP() {
		return nRoomIP;
	}
	public int getnRoomMaxDisconnTime() {
		return nRoomMaxDisconnTime;
	}
	public int getnRoomMaxGameCostTime() {
		return nRoomMaxGameCostTime;
	}
	public int getnRoomPlayerCount() {
		return nRoomPlayerCount;
	}
	public int getnRoomPort() {
		return nRoomPort;
	}
	public int getnRoomType() {
		return nRoomType;
	}
	/**
	 * Named isFull rather than getbFull, so bean-style tools see a boolean property called full.
	 */
	public boolean isFull() {
		return bFull;
	}
	public void setStrRoomName(String strRoomName) {
		this.strRoomName = strRoomName;
	}
	public void setStrRoomNameEng(String strRoomNameEng) {
		this.strRoomNameEng = strRoomNameEng;
	}
	public void setnBoardSize(int nBoardSize) {
		this.nBoardSize = nBoardSize;
	}
	public void setnRangziNumber(int nRangziNumber) {
		this.nRangziNumber = nRangziNumber;
	}
	public void setnRoomID(int nRoomID) {
		this.nRoomID = nRoomID;
	}
	public void setnRoomIP(int nRoomIP) {
		this.nRoomIP = nRoomIP;
	}
	public void setnRoomMaxDisconnTime(int nRoomMaxDisconnTime) {
		this.nRoomMaxDisconnTime = nRoomMaxDisconnTime;
	}
	public void setnRoomMaxGameCostTime(int nRoomMaxGameCostTime) {
		this.nRoomMaxGameCostTime = nRoomMaxGameCostTime;
	}
	public void setnRoomPlayerCount(int nRoomPlayerCount) {
		this.nRoomPlayerCount = nRoomPlayerCount;
	}
	public void setnRoomPort(int nRoomPort) {
		this.nRoomPort = nRoomPort;
	}
	public void setnRoomType(int nRoomType) {
		this.nRoomType = nRoomType;
	}

	
}
