/*
 * Holds the state of one board game as a serializable value object. It covers the black and white
 * players with their scores and records, a second player per side for four-player games, clock and
 * step counters, and a short array that records moves. Every field is public, so callers can read
 * or write it directly or through the getter and setter pairs, which do nothing beyond return and
 * assign. The no-argument constructor sets starting values and allocates the move array. The long
 * constructor copies in a complete snapshot, keeping the passed array by reference.
 */
package com.telnozo.jni.common;

import java.io.Serializable;

/**
 * Implements Serializable so a whole instance can be written with Java object serialization. Every
 * field is a primitive, a String or a short array, so no custom serialization code is needed.
 */
public class GameInfo implements Serializable {
	/**
	 * 游戏信息
	 */
	public static final long serialVersionUID = 1L;
	/**
	 * Starts at 0 in the no-argument constructor. In the long constructor this value arrives late
	 * in the argument list, after nGameStatus, not first.
	 */
	public int nGameID;
	public int nGameRoomID;
	public int nGameDeskID;
	/**
	 * Start of the black-side player fields. The white-side block below mirrors them one for one,
	 * and the four-player section adds a second copy of each side.
	 */
	public int nBlackUserID;
	public int nBlackUserScore;
	/**
	 * Despite the n prefix this is a boolean, and its getter uses the get prefix rather than is.
	 */
	public boolean nBlackFemale;
	public int nBlackPlayCount;
	public int nBlackWinCount;
	public int nBlackLoseCount;
	public int nBlackDrawCount;
	public int nWhiteUserID;
	public int nWhiteUserScore;
	public boolean nWhiteFemale;
	public int nWhitePlayCount;
	public int nWhiteWinCount;
	public int nWhiteLoseCount;
	public int nWhiteDrawCount;
	public int nRangZiNumber;
	public int nBlackCostTime;
	public int nWhiteCostTime;
	public int nCurStepBeginTime;
	public int nNextMoveColor;
	public int nCurrentStep;
	/**
	 * The no-argument constructor fills this with a new array of WYMacro.MAX_STEP entries, all 0.
	 * The long constructor and setArAllStepInfo keep whatever array they are given, null included.
	 */
	public short[] arAllStepInfo;

	/**
	 * Each side starts at 3 in the no-argument constructor. The long constructor accepts any
	 * value.
	 */
	public int nBlackDuMiaoRemainTimes;
	public int nWhiteDuMiaoRemainTimes;
	public int nGameStatus;

	public String strBlackEmail;
	public String strBlackNick;// 黑子用户昵称

	public String strWhiteEmail;
	public String strWhiteNick;// 白子用户昵称

	public String getStrBlackEmail() {
		return strBlackEmail;
	}

	public String getStrBlackNick() {
		return strBlackNick;
	}

	/**
	 * Reads the second black player's nickname, a four-player field that is declared further down
	 * the class.
	 */
	public String getStrBlackNick2() {
		return strBlackNick2;
	}

	public String getStrWhiteEmail() {
		return strWhiteEmail;
	}

	public String getStrWhiteNick() {
		return strWhiteNick;
	}

	public String getStrWhiteNick2() {
		return strWhiteNick2;
	}

	public int getnBlackCostTime() {
		return nBlackCostTime;
	}

	public int getnBlackDrawCount() {
		return nBlackDrawCount;
	}

	public int getnBlackDuMiaoRemainTimes() {
		return nBlackDuMiaoRemainTimes;
	}

	public boolean getnBlackFemale() {
		return nBlackFemale;
	}

	public int getnBlackLoseCount() {
		return nBlackLoseCount;
	}

	public int getnBlackPlayCount() {
		return nBlackPlayCount;
	}

	public int getnBlackUserID() {
		return nBlackUserID;
	}

	public int getnBlackUserScore() {
		return nBlackUserScore;
	}

	public int getnBlackWinCount() {
		return nBlackWinCount;
	}

	/**
	 * Returns 0 for objects built with the no-argument constructor, because that constructor does
	 * not set nBoardSize.
	 */
	public int getnBoardSize() {
		return nBoardSize;
	}

	public int getnCurStepBeginTime() {
		return nCurStepBeginTime;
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

	public int getnGameRoomID() {
		return nGameRoomID;
	}

	/**
	 * nGameStartTime is also left at 0 by the no-argument constructor.
	 */
	public int getnGameStartTime() {
		return nGameStartTime;
	}

	public int getnGameStatus() {
		return nGameStatus;
	}

	public int getnGameType() {
		return nGameType;
	}

	public int getnNextMoveColor() {
		return nNextMoveColor;
	}

	public int getnRangZiNumber() {
		return nRangZiNumber;
	}

	public int getnWhiteCostTime() {
		return nWhiteCostTime;
	}

	public int getnWhiteDrawCount() {
		return nWhiteDrawCount;
	}

	public int getnWhiteDuMiaoRemainTimes() {
		return nWhiteDuMiaoRemainTimes;
	}

	public boolean getnWhiteFemale() {
		return nWhiteFemale;
	}

	public int getnWhiteLoseCount() {
		return nWhiteLoseCount;
	}

	public int getnWhitePlayCount() {
		return nWhitePlayCount;
	}

	public int getnWhiteUserID() {
		return nWhiteUserID;
	}

	public int getnWhiteUserScore() {
		return nWhiteUserScore;
	}

	public int getnWhiteWinCount() {
		return nWhiteWinCount;
	}

	public void setStrBlackEmail(String strBlackEmail) {
		this.strBlackEmail = strBlackEmail;
	}

	public void setStrBlackNick(String strBlackNick) {
		this.strBlackNick = strBlackNick;
	}

	public void setStrWhiteEmail(String strWhiteEmail) {
		this.strWhiteEmail = strWhiteEmail;
	}

	public void setStrWhiteNick(String strWhiteNick) {
		this.strWhiteNick = strWhiteNick;
	}

	public void setnBlackCostTime(int nBlackCostTime) {
		this.nBlackCostTime = nBlackCostTime;
	}

	public void setnBlackDrawCount(int nBlackDrawCount) {
		this.nBlackDrawCount = nBlackDrawCount;
	}

	public void setnBlackFemale(boolean nBlackFemale) {
		this.nBlackFemale = nBlackFemale;
	}

	public void setnBlackLoseCount(int nBlackLoseCount) {
		this.nBlackLoseCount = nBlackLoseCount;
	}

	public void setnBlackPlayCount(int nBlackPlayCount) {
		this.nBlackPlayCount = nBlackPlayCount;
	}

	public void setnBlackUserID(int nBlackUserID) {
		this.nBlackUserID = nBlackUserID;
	}

	public void setnBlackUserScore(int nBlackUserScore) {
		this.nBlackUserScore = nBlackUserScore;
	}

	public void setnBlackWinCount(int nBlackWinCount) {
		this.nBlackWinCount = nBlackWinCount;
	}

	public void setnBoardSize(int nBoardSize) {
		this.nBoardSize = nBoardSize;
	}

	public void setnCurStepBeginTime(int nCurStepBeginTime) {
		this.nCurStepBeginTime = nCurStepBeginTime;
	}

	public void setnCurrentStep(int nCurrentStep) {
		this.nCurrentStep = nCurrentStep;
	}

	public void setnGameDeskID(int nGameDeskID) {
		this.nGameDeskID = nGameDeskID;
	}

	public void setnGameRoomID(int nGameRoomID) {
		this.nGameRoomID = nGameRoomID;
	}

	public void setnGameStartTime(int nGameStartTime) {
		this.nGameStartTime = nGameStartTime;
	}

	public void setnGameType(int nGameType) {
		this.nGameType = nGameType;
	}

	public void setnNextMoveColor(int nNextMoveColor) {
		this.nNextMoveColor = nNextMoveColor;
	}

	public void setnRangZiNumber(int nRangZiNumber) {
		this.nRangZiNumber = nRangZiNumber;
	}

	public void setnWhiteCostTime(int nWhiteCostTime) {
		this.nWhiteCostTime = nWhiteCostTime;
	}

	public void setnWhiteDrawCount(int nWhiteDrawCount) {
		this.nWhiteDrawCount = nWhiteDrawCount;
	}

	public void setnWhiteFemale(boolean nWhiteFemale) {
		this.nWhiteFemale = nWhiteFemale;
	}

	public void setnWhiteLoseCount(int nWhiteLoseCount) {
		this.nWhiteLoseCount = nWhiteLoseCount;
	}

	public void setnWhitePlayCount(int nWhitePlayCount) {
		this.nWhitePlayCount = nWhitePlayCount;
	}

	public void setnWhiteUserID(int nWhiteUserID) {
		this.nWhiteUserID = nWhiteUserID;
	}

	public void setnWhiteUserScore(int nWhiteUserScore) {
		this.nWhiteUserScore = nWhiteUserScore;
	}

	public void setnWhiteWinCount(int nWhiteWinCount) {
		this.nWhiteWinCount = nWhiteWinCount;
	}

	/**
	 * These fields are declared after the accessors that use them. Java resolves field names
	 * across the whole class body, so their position does not affect the getters and setters
	 * above.
	 */
	public int nGameType;
	public boolean bInForceCountProcess;
	public int nGameStartTime;
	public int nBoardSize;

	// 4人局额外配置
	public int nBlackUserID2;
	public String strBlackEmail2;
	public String strBlackNick2;
	public int nBlackUserScore2;
	public boolean nBlackFemale2;
	public int nBlackPlayCount2;
	public int nBlackWinCount2;
	public int nBlackLoseCount2;
	public int nBlackDrawCount2;
	// 玩家信息
	public int nWhiteUserID2;
	public String strWhiteEmail2;
	public String strWhiteNick2;
	/**
	 * Has no access modifier, so it is visible only inside this package. Code in other packages
	 * reads it through getnWhiteUserScore2.
	 */
	int nWhiteUserScore2;
	public boolean nWhiteFemale2;
	public int nWhitePlayCount2;
	public int nWhiteWinCount2;
	public int nWhiteLoseCount2;
	public int nWhiteDrawCount2;
	// 棋局归属玩家
	public int nOwnerUserID;
	// 标识该棋局是不是一个4人局
	public int nFourPlayGameFlag;
	// 标识该棋局是不是与机器人对弈
	public int nPlayWithRobertFlag;

	/**
	 * These four getters cover part of the four-player block. The other second-player values are
	 * read through their public fields.
	 */
	public int getnBlackUserScore2() {
		return nBlackUserScore2;
	}

	public int getnWhiteUserScore2() {
		return nWhiteUserScore2;
	}

	public int getnBlackUserID2() {
		return nBlackUserID2;
	}

	public int getnWhiteUserID2() {
		return nWhiteUserID2;
	}

	// 该局面的读秒超时次数
	public int nBlackDuMiaoTimeoutTimes;

	public int nWhiteDuMiaoTimeoutTimes;

	// 游戏结束时间
	public int nGameEndTime;

	// 围观人数
	public int nViewPlayerCount;

	// 黑方悔棋次数
	public int nBlackRependCount;

	// 白方悔棋次数
	public int nWhiteRependCount;

	// 黑方求和次数
	public int nBlackAskPeaceCount;

	// 白方求和次数
	public int nWhiteAskPeaceCount;

	// 黑方头像
	public String strBlackAvatarURL;

	// 白方头像
	public String strWhiteAvatarURL;

	// 四人局用
	public String strBlackAvatarURL2;

	public String strWhiteAvatarURL2;

	/**
	 * Gives a fresh game its starting values. Fields not named here keep Java defaults: strings
	 * null, booleans false, and numbers 0. That includes the game type, board size, start time and
	 * all four-player fields.
	 */
	public GameInfo() {
		super();
		nGameID = 0;
		// The room ID starts at -1, unlike the other IDs, which start at 0. A check that compares
		// it with 0 will therefore not find an unset room.
		nGameRoomID = -1;
		nGameDeskID = 0;
		nBlackUserID = 0;
		nBlackUserScore = 0;
		nBlackFemale = false;
		nBlackPlayCount = 0;
		nBlackWinCount = 0;
		nBlackLoseCount = 0;
		nBlackDrawCount = 0;
		nWhiteUserID = 0;
		nWhiteUserScore = 0;
		nWhiteFemale = false;
		nWhitePlayCount = 0;
		nWhiteWinCount = 0;
		nWhiteLoseCount = 0;
		nWhiteDrawCount = 0;
		nRangZiNumber = 0;
		nBlackCostTime = 0;
		nWhiteCostTime = 0;
		nCurStepBeginTime = 0;
		nNextMoveColor = 0;
		nCurrentStep = 0;

		// Each slot of the new array is 0 until written, and its length fixes how many entries
		// fit.
		arAllStepInfo = new short[WYMacro.MAX_STEP];

		// Only these two fields, and the room ID, start at a nonzero value in this constructor.
		nBlackDuMiaoRemainTimes = 3;
		nWhiteDuMiaoRemainTimes = 3;
		nGameStatus = 0;
	}

	/**
	 * Copies every argument into the field of the same name. The argument order does not follow
	 * field declaration order, and many int parameters sit side by side, so a misplaced value in a
	 * call will not be caught at compile time.
	 */
	public GameInfo(int nGameRoomID, int nGameDeskID, int nBlackUserID,
			String strBlackEmail, String strBlackNick, int nBlackUserScore,
			boolean nBlackFemale, int nBlackPlayCount, int nBlackWinCount,
			int nBlackLoseCount, int nBlackDrawCount, int nWhiteUserID,
			String strWhiteEmail, String strWhiteNick, int nWhiteUserScore,
			boolean nWhiteFemale, int nWhitePlayCount, int nWhiteWinCount,
			int nWhiteLoseCount, int nWhiteDrawCount, int nGameType,
			boolean bInForceCountProcess, int nGameStartTime, int nRangZiNumber,
			int nBoardSize, int nBlackCostTime, int nWhiteCostTime,
			int nCurStepBeginTime, int nNextMoveColor, int nCurrentStep,
			int nBlackDuMiaoRemainTimes, int nWhiteDuMiaoRemainTimes,
			int nGameStatus, int nGameID, int nBlackUserID2,
			String strBlackEmail2, String strBlackNick2, int nBlackUserScore2,
			boolean nBlackFemale2, int nBlackPlayCount2, int nBlackWinCount2,
			int nBlackLoseCount2, int nBlackDrawCount2, int nWhiteUserID2,
			String strWhiteEmail2, String strWhiteNick2, int nWhiteUserScore2,
			boolean nWhiteFemale2, int nWhitePlayCount2, int nWhiteWinCount2,
			int nWhiteLoseCount2, int nWhiteDrawCount2, int nOwnerUserID,
			int nFourPlayGameFlag, int nPlayWithRobertFlag,
			int nBlackDuMiaoTimeoutTimes, int nWhiteDuMiaoTimeoutTimes,
			int nGameEndTime, int nViewPlayerCount, int nBlackRependCount,
			int nWhiteRependCount, int nBlackAskPeaceCount,
			int nWhiteAskPeaceCount, String strBlackAvatarURL,
			String strWhiteAvatarURL, String strBlackAvatarURL2,
			String strWhiteAvatarURL2, short[] arAllStepInfo) {
		super();

		this.nGameRoomID = nGameRoomID;
		this.nGameDeskID = nGameDeskID;
		this.nBlackUserID = nBlackUserID;
		this.strBlackEmail = strBlackEmail;
		this.strBlackNick = strBlackNick;
		this.nBlackUserScore = nBlackUserScore;
		this.nBlackFemale = nBlackFemale;
		this.nBlackPlayCount = nBlackPlayCount;
		this.nBlackWinCount = nBlackWinCount;
		this.nBlackLoseCount = nBlackLoseCount;
		this.nBlackDrawCount = nBlackDrawCount;
		this.nWhiteUserID = nWhiteUserID;
		this.strWhiteEmail = strWhiteEmail;
		this.strWhiteNick = strWhiteNick;
		this.nWhiteUserScore = nWhiteUserScore;
		this.nWhiteFemale = nWhiteFemale;
		this.nWhitePlayCount = nWhitePlayCount;
		this.nWhiteWinCount = nWhiteWinCount;
		this.nWhiteLoseCount = nWhiteLoseCount;
		this.nWhiteDrawCount = nWhiteDrawCount;
		this.nGameType = nGameType;
		this.bInForceCountProcess = bInForceCountProcess;
		this.nGameStartTime = nGameStartTime;
		this.nRangZiNumber = nRangZiNumber;
		this.nBoardSize = nBoardSize;
		this.nBlackCostTime = nBlackCostTime;
		this.nWhiteCostTime = nWhiteCostTime;
		this.nCurStepBeginTime = nCurStepBeginTime;
		this.nNextMoveColor = nNextMoveColor;
		this.nCurrentStep = nCurrentStep;
		// Stores the caller's array itself, not a copy. Later writes through either reference show
		// up in both this object and the caller's code.
		this.arAllStepInfo = arAllStepInfo;

		this.nBlackDuMiaoRemainTimes = nBlackDuMiaoRemainTimes;
		this.nWhiteDuMiaoRemainTimes = nWhiteDuMiaoRemainTimes;
		this.nGameStatus = nGameStatus;

		// Set after the game status even though it is the first field declared. Callers must pass
		// it in this late position.
		this.nGameID = nGameID;

		this.nBlackUserID2 = nBlackUserID2;
		this.strBlackEmail2 = strBlackEmail2;
		this.strBlackNick2 = strBlackNick2;
		this.nBlackUserScore2 = nBlackUserScore2;
		this.nBlackFemale2 = nBlackFemale2;
		this.nBlackPlayCount2 = nBlackPlayCount2;
		this.nBlackWinCount2 = nBlackWinCount2;
		this.nBlackLoseCount2 = nBlackLoseCount2;
		this.nBlackDrawCount2 = nBlackDrawCount2;
		// 玩家信息
		this.nWhiteUserID2 = nWhiteUserID2;
		this.strWhiteEmail2 = strWhiteEmail2;
		this.strWhiteNick2 = strWhiteNick2;
		this.nWhiteUserScore2 = nWhiteUserScore2;
		this.nWhiteFemale2 = nWhiteFemale2;
		this.nWhitePlayCount2 = nWhitePlayCount2;
		this.nWhiteWinCount2 = nWhiteWinCount2;
		this.nWhiteLoseCount2 = nWhiteLoseCount2;
		this.nWhiteDrawCount2 = nWhiteDrawCount2;

		this.nOwnerUserID = nOwnerUserID;
		this.nFourPlayGameFlag = nFourPlayGameFlag;
		this.nPlayWithRobertFlag = nPlayWithRobertFlag;

		this.nBlackDuMiaoTimeoutTimes = nBlackDuMiaoTimeoutTimes;
		this.nWhiteDuMiaoTimeoutTimes = nWhiteDuMiaoTimeoutTimes;
		this.nGameEndTime = nGameEndTime;
		this.nViewPlayerCount = nViewPlayerCount;
		this.nBlackRependCount = nBlackRependCount;
		this.nWhiteRependCount = nWhiteRependCount;
		this.nBlackAskPeaceCount = nBlackAskPeaceCount;
		this.nWhiteAskPeaceCount = nWhiteAskPeaceCount;
		this.strBlackAvatarURL = strBlackAvatarURL;
		this.strWhiteAvatarURL = strWhiteAvatarURL;
		this.strBlackAvatarURL2 = strBlackAvatarURL2;
		this.strWhiteAvatarURL2 = strWhiteAvatarURL2;

	}

	/**
	 * Returns the same array object the field holds. Changing its elements changes this game's
	 * move record.
	 */
	public short[] getArAllStepInfo() {
		return arAllStepInfo;

	}

	public void setArAllStepInfo(short[] arAllStepInfo) {
		this.arAllStepInfo = arAllStepInfo;
	}

	public boolean isbInForceCountProcess() {
		return bInForceCountProcess;
	}

	public void setbInForceCountProcess(boolean bInForceCountProcess) {
		this.bInForceCountProcess = bInForceCountProcess;
	}
}
