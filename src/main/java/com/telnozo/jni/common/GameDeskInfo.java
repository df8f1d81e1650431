/*
 * Describes one game table: room, desk and game ids, handicap, step, status, flags, a tag and an
 * array of DeskPlayerInfo seats. The getters read players by fixed index: those named black use 0
 * and 2, and those named white use 1 and 3. Any ...2 white getter therefore needs at least four
 * non-null entries. Level getters clamp negative levels to 0, while star getters return the stored
 * value. The seat checks test whether a user id is positive.
 */
package com.telnozo.jni.common;

import java.io.Serializable;

public class GameDeskInfo implements Serializable{
	public static final long serialVersionUID = 1L;
	
	
	public int nRoomID;
	public int nGameDeskID;//桌子号
	public int nRangziNumber;//让子数目
	public int nCurrentStep;//当前步数
	public int nGameStartTime;//游戏开始时间(这里可笼统用时间戳，便于显示时间）
	public int nViewPlayerCount;//观众人数
	public int nGameStatus;//(gGameStatus)游戏状态
	public int nGameID;//游戏ID
	public int nPlayerCount;//玩家数(目前玩家位置数总是4，占坐标为1,空缺为0)
	public int nOwnerUserID;//房主ID
	public int nFourPlayGameFlag;//是否4人围棋标志
	public int nGamePin;//是否密码房间
	public String strGameDeskInfoTag;//对桌子的自定义标签
	public DeskPlayerInfo[] arDeskPlayerInfo;
	
	/**
	 * The no-arg constructor leaves arDeskPlayerInfo null, so every player getter throws
	 * NullPointerException until the field is assigned.
	 */
	public GameDeskInfo() {
		super();
	}
	
	/**
	 * The array is stored as given, and its length is not checked here; a shorter array makes the
	 * higher-index getters throw ArrayIndexOutOfBoundsException.
	 */
	public GameDeskInfo(int nRoomID, int nGameDeskID, int nRangziNumber,
			int nCurrentStep, int nGameStartTime, int nViewPlayerCount,
			int nGameStatus, int nGameID, int nPlayerCount, int nOwnerUserID,
			int nFourPlayGameFlag, int nGamePin, String strGameDeskInfoTag,
			DeskPlayerInfo[] arDeskPlayerInfo) {
		super();
		this.nRoomID = nRoomID;
		this.nGameDeskID = nGameDeskID;
		this.nRangziNumber = nRangziNumber;
		this.nCurrentStep = nCurrentStep;
		this.nGameStartTime = nGameStartTime;
		this.nViewPlayerCount = nViewPlayerCount;
		this.nGameStatus = nGameStatus;
		this.nGameID = nGameID;
		this.nPlayerCount = nPlayerCount;
		this.nOwnerUserID = nOwnerUserID;
		this.nFourPlayGameFlag = nFourPlayGameFlag;
		this.nGamePin = nGamePin;
		this.strGameDeskInfoTag = strGameDeskInfoTag;
		this.arDeskPlayerInfo = arDeskPlayerInfo;
	}
	
	/**
	 * The plain variants read index 0; each matching ...2 variant reads index 2.
	 */
	public int getnBlackUserID() {
		return arDeskPlayerInfo[0].nUserID;
	}
	public int getnBlackUserID2() {
		return arDeskPlayerInfo[2].nUserID;
	}
	public int getnBlackUserScore() {
		return arDeskPlayerInfo[0].nUserScore;
	}
	public int getnBlackUserScore2() {
		return arDeskPlayerInfo[2].nUserScore;
	}
	public boolean getnBlackFemale() {
		return arDeskPlayerInfo[0].nFemale;
	}
	public boolean getnBlackFemale2() {
		return arDeskPlayerInfo[2].nFemale;
	}
	public String getStrBlackNick() {
		return arDeskPlayerInfo[0].strNick;
	}
	public String getStrBlackNick2() {
		return arDeskPlayerInfo[2].strNick;
	}
	public String getBlackAvatarUrl() {
		return arDeskPlayerInfo[0].strAvatarURL;
	}
	public String getBlackAvatarUrl2() {
		return arDeskPlayerInfo[2].strAvatarURL;
	}
	public String getWhiteAvatarUrl() {
		return arDeskPlayerInfo[1].strAvatarURL;
	}
	public String getWhiteAvatarUrl2() {
		return arDeskPlayerInfo[3].strAvatarURL;
	}

	/**
	 * A negative stored level such as -1 is reported as 0, while a level of 5 passes through
	 * unchanged.
	 */
	public int getBlackUserLevel() {
	    return (arDeskPlayerInfo[0].nUser_Level < 0 ? 0 : arDeskPlayerInfo[0].nUser_Level);
	}
	
	public int getBlackUserLevel2() {
		return (arDeskPlayerInfo[2].nUser_Level < 0 ? 0 : arDeskPlayerInfo[2].nUser_Level);
	}
	
	/**
	 * Unlike the level, the star count is not clamped, so a negative value reaches the caller as
	 * stored.
	 */
	public int getBlackUserStar() {
	    return arDeskPlayerInfo[0].nUser_Star;
	}
	
	public int getBlackUserStar2() {
		return arDeskPlayerInfo[2].nUser_Star;
	}

	
	/**
	 * The plain white variants read index 1, and each ...2 variant reads index 3.
	 */
	public int getnWhiteUserID() {
		return arDeskPlayerInfo[1].nUserID;
	}
	public int getnWhiteUserID2() {
		return arDeskPlayerInfo[3].nUserID;
	}
	public int getnWhiteUserScore() {
		return arDeskPlayerInfo[1].nUserScore;
	}
	public int getnWhiteUserScore2() {
		return arDeskPlayerInfo[3].nUserScore;
	}
	public boolean getnWhiteFemale() {
		return arDeskPlayerInfo[1].nFemale;
	}
	public boolean getnWhiteFemale2() {
		return arDeskPlayerInfo[3].nFemale;
	}
	public String getStrWhiteNick() {
		return arDeskPlayerInfo[1].strNick;
	}
	public String getStrWhiteNick2() {
		return arDeskPlayerInfo[3].strNick;
	}
	
	public int getWhiteUserLevel() {
	    return (arDeskPlayerInfo[1].nUser_Level < 0 ? 0 : arDeskPlayerInfo[1].nUser_Level);
	}
	
	public int getWhiteUserLevel2() {
		return (arDeskPlayerInfo[3].nUser_Level < 0 ? 0 : arDeskPlayerInfo[3].nUser_Level);
	}
	
	public int getWhiteUserStar() {
	    return arDeskPlayerInfo[1].nUser_Star;
	}
	
	public int getWhiteUserStar2() {
		return arDeskPlayerInfo[3].nUser_Star;
	}

	/**
	 * The left seat is judged by the player at index 1 (or 3 for ...2), and the right seat by
	 * index 0 (or 2). A user id of 0 or below counts as empty.
	 */
	public boolean isLeftSeatInUse() {
		return this.getnWhiteUserID() > 0;
	}

	public boolean isLeftSeatInUse2() {
		return this.getnWhiteUserID2() > 0;
	}
	
	public boolean isRightSeatInUse() {
		return this.getnBlackUserID() > 0;
	}
	
	public boolean isRightSeatInUse2() {
		return this.getnBlackUserID2() > 0;
	}
	public int getnCurrentStep() {
		return nCurrentStep;
	}

	public int getnGameDeskID() {
		return nGameDeskID;
	}
	
	public int getnGameID() {
		return nGameID;
	}

	public int getnRoomID() {
		return nRoomID;
	}

	

	/**
	 * These setters overwrite only the stored number; the player array and the other ids are left
	 * untouched.
	 */
	public void setnCurrentStep(int nCurrentStep) {
		this.nCurrentStep = nCurrentStep;
	}

	public void setnGameDeskID(int nGameDeskID) {
		this.nGameDeskID = nGameDeskID;
	}

	public void setnRoomID(int nRoomID) {
		this.nRoomID = nRoomID;
	}

	
}
