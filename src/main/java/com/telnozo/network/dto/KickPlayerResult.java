/*
 * Describes a kick from a room or desk. The constructor leaves arGameDeskID null, so callers fill
 * that public field themselves; nToUserID comes last among the parameters.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class KickPlayerResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public int nResult;
	public int nToUserID; // 被踢出玩家
	public int nFromUserID; // 踢出玩家的人 (房主，或者管理员)
	
	public int nRoomID; // 踢出房间
	public int nGameDeskID; // if > 0, 下棋被踢出
	public int[] arGameDeskID; // 防作弊情况，踢出几个棋桌的下棋资格

	public KickPlayerResult(int nResult, int nFromUserID, int nRoomID, int nGameDeskID, int nToUserID) {
		this.nResult = nResult;
		this.nRoomID = nRoomID;
		this.nFromUserID = nFromUserID;
		this.nGameDeskID = nGameDeskID;
		this.nToUserID = nToUserID;
	}
	

}
