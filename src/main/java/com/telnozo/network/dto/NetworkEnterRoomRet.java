/*
 * Reply to entering a room: the result code goes to NetworkSimpleReplyInfo, and this class adds
 * the room id and the id of the desk the user already holds.
 */
package com.telnozo.network.dto;

public class NetworkEnterRoomRet extends NetworkSimpleReplyInfo {
	
	private static final long serialVersionUID = 1L;

	private int nRoomID;
	private int nExistGameDeskID;  // 当前玩的棋桌的ID (可能为0, 即还没有在别的棋桌下棋)

	public NetworkEnterRoomRet(int nResult, int nRoomID, int nExistGameDeskID) {
		super(nResult);
		this.setnRoomID(nRoomID);
		this.setnExistGameDeskID(nExistGameDeskID);
	}

	public int getnExistGameDeskID() {
		return nExistGameDeskID;
	}

	public int getnRoomID() {
		return nRoomID;
	}

	public void setnExistGameDeskID(int nExistGameDeskID) {
		this.nExistGameDeskID = nExistGameDeskID;
	}

	public void setnRoomID(int nRoomID) {
		this.nRoomID = nRoomID;
	}

}
