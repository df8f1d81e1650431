/*
 * Carries a four-player game reply as public fields set by the constructor, which takes nGamePin
 * before arGameDeskID, unlike the field order, and keeps the array by reference.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class FourPlayerGameInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public int nResult;
	public int nRoomID;
	public int nGameDeskID;
	public int nPosIndex;
	public int nGameID;
	public int nOpenFlag;
	public int[] arGameDeskID;
	public int nGamePin;

	public FourPlayerGameInfo(int nResult, int nRoomID, int nGameDeskID, int nPosIndex, int nGameID, int nOpenFlag,
			int nGamePin, int[] arGameDeskID) {
		this.nResult = nResult;
		this.nRoomID = nRoomID;
		this.nGameDeskID = nGameDeskID;
		this.nPosIndex = nPosIndex;
		this.nGameID = nGameID;
		this.nOpenFlag = nOpenFlag;
		this.nGamePin = nGamePin;
		this.arGameDeskID = arGameDeskID;
	}

}
