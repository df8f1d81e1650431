/*
 * Reply announcing a game start that holds a room ID, desk ID, black and white user IDs and an
 * nRangziNumber, besides the result code. It extends NetworkSimpleReplyInfo and keeps its own copy
 * of the result. The constructor and setnResult write to both the parent's field and this one.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class NetworkServerNotifyGameStartInfo extends NetworkSimpleReplyInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Shadows the parent's private nResult. Both get the constructor value, and the setter
	 * overridden below updates both copies, so inherited isSuccess reads the same value.
	 */
	private int nResult;
	private int nRoomID;
	private int nGameDeskID;
	private int nBlackUserID;
	private int nWhiteUserID;
	private int nRangziNumber;
	
	public NetworkServerNotifyGameStartInfo(int nResult,int nRoomID,int nGameDeskID,int nBlackUserID,int nWhiteUserID,int nRangziNumber) 
	{
		// super(nResult) must come first by Java rules. The next line then fills the shadowing
		// field.
		super(nResult);
		this.nResult=nResult;
		this.nRoomID=nRoomID;
		this.nGameDeskID=nGameDeskID;
		this.nBlackUserID=nBlackUserID;
		this.nWhiteUserID=nWhiteUserID;
		this.nRangziNumber=nRangziNumber;
	}

	public int getnBlackUserID() {
		return nBlackUserID;
	}


	public int getnGameDeskID() {
		return nGameDeskID;
	}


	public int getnRangziNumber() {
		return nRangziNumber;
	}
	/**
	 * Reads this class's copy. Code holding the object through a NetworkSimpleReplyInfo reference
	 * still reaches this override.
	 */
	@Override
	public int getnResult() {
		return nResult;
	}
	public int getnRoomID() {
		return nRoomID;
	}

	public int getnWhiteUserID() {
		return nWhiteUserID;
	}

	public void setnBlackUserID(int nBlackUserID) {
		this.nBlackUserID = nBlackUserID;
	}

	public void setnGameDeskID(int nGameDeskID) {
		this.nGameDeskID = nGameDeskID;
	}
	public void setnRangziNumber(int nRangziNumber) {
		this.nRangziNumber = nRangziNumber;
	}
	@Override
	public void setnResult(int nResult) {
		super.setnResult(nResult);
		this.nResult = nResult;
	}
	public void setnRoomID(int nRoomID) {
		this.nRoomID = nRoomID;
	}

	public void setnWhiteUserID(int nWhiteUserID) {
		this.nWhiteUserID = nWhiteUserID;
	}
	
	
	
	
	
}
