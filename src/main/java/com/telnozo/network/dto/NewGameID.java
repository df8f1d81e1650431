/*
 * Holder with public int fields and a desk-ID array, read and written directly without accessors.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class NewGameID implements Serializable {
	private static final long serialVersionUID = 1L;
	public int nResult;
	public int nRoomID;
	public int nUserID;
	public int nGameID;
	
	public int[] arGameDeskID;
	

	/**
	 * Argument order is result, user, room, game, which differs from the field order. arGameDeskID
	 * is left null.
	 */
	public NewGameID(int nResult,int nUserID,int nRoomID,int nGameID) {
		super();
		this.nResult=nResult;
		this.nRoomID=nRoomID;
		this.nUserID=nUserID;
		this.nGameID=nGameID;
	}
	
	
}
