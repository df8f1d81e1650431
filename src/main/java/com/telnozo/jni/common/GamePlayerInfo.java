/*
 * Carries one user's profile, win and loss record, and session details (room, status, device,
 * language, network, current desk) as a serializable value object. Its public fields can be used
 * directly or through getters and setters that only return or assign. It can be built empty and
 * filled field by field, or filled at once by passing all twenty values to the full constructor.
 */
package com.telnozo.jni.common;

import java.io.Serializable;

public class GamePlayerInfo implements Serializable{
	/**
	 * 游戏用户信息
	 */
	public static final long serialVersionUID = 1L;
	public int nRoomID;// 所在房间号
	public int nUserID;
	public String strUserName;// 用户名
	public String strUserNick;// 用户昵称
	public String strUserEmail;// 用户Email
	/**
	 * strMobile and strAvatarURL have no getters or setters here and are reached as public fields.
	 */
	public String strMobile;// 手机号码
	public String strAvatarURL;// 头像URL
	/**
	 * A boolean despite the n prefix; its getter is getnFemale.
	 */
	public boolean nFemale;// 是否女性
	public int nUserScore;// 用户分数
	public int nPlayCount;// 参与对弈的总数
	public int nWinCount;// 赢棋次数
	public int nLoseCount;// 输棋次数
	public int nDrawCount;// 和棋次数
	/**
	 * Reached through getnUserLevel and setnUserLevel, whose names drop the underscore. nUser_Star
	 * works the same way through getnUserStar and setnUserStar.
	 */
	public int nUser_Level;// 用户等级
	public int nUser_Star;// 用户星级
	public int nStatus;// 用户状态
	public int nDeviceType;// 设备类型
	public int nLanguage;// 语言类型
	public int nNetworkType;// 网络类型
	public int nPlayingGameDeskID;// 正在玩的游戏棋局编号

	/**
	 * Leaves every field at its Java default: numbers 0, nFemale false and strings null. nRoomID
	 * is therefore 0, not a marker value.
	 */
	public GamePlayerInfo(){
		super();
	}
	
	/**
	 * The arguments follow the field declaration order one for one, so a call can be checked
	 * against the field list above.
	 */
	public GamePlayerInfo(int nRoomID, int nUserID, String strUserName,
			String strUserNick, String strUserEmail, String strMobile,
			String strAvatarURL, boolean nFemale, int nUserScore,
			int nPlayCount, int nWinCount, int nLoseCount, int nDrawCount,
			int nUser_Level, int nUser_Star, int nStatus, int nDeviceType,
			int nLanguage, int nNetworkType, int nPlayingGameDeskID) {
		super();
		this.nRoomID = nRoomID;
		this.nUserID = nUserID;
		this.strUserName = strUserName;
		this.strUserNick = strUserNick;
		this.strUserEmail = strUserEmail;
		this.strMobile = strMobile;
		this.strAvatarURL = strAvatarURL;
		this.nFemale = nFemale;
		this.nUserScore = nUserScore;
		this.nPlayCount = nPlayCount;
		this.nWinCount = nWinCount;
		this.nLoseCount = nLoseCount;
		this.nDrawCount = nDrawCount;
		this.nUser_Level = nUser_Level;
		this.nUser_Star = nUser_Star;
		this.nStatus = nStatus;
		this.nDeviceType = nDeviceType;
		this.nLanguage = nLanguage;
		this.nNetworkType = nNetworkType;
		this.nPlayingGameDeskID = nPlayingGameDeskID;
	}

	public String getStrUserEmail() {
		return strUserEmail;
	}

	public void setStrUserEmail(String strUserEmail) {
		this.strUserEmail = strUserEmail;
	}

	public String getStrUserName() {
		return strUserName;
	}

	public void setStrUserName(String strUserName) {
		this.strUserName = strUserName;
	}

	public String getStrUserNick() {
		return strUserNick;
	}

	public void setStrUserNick(String strUserNick) {
		this.strUserNick = strUserNick;
	}

	public int getnDeviceType() {
		return nDeviceType;
	}

	public void setnDeviceType(int nDeviceType) {
		this.nDeviceType = nDeviceType;
	}

	public int getnDrawCount() {
		return nDrawCount;
	}

	public void setnDrawCount(int nDrawCount) {
		this.nDrawCount = nDrawCount;
	}

	public boolean getnFemale() {
		return nFemale;
	}

	public void setnFemale(boolean nFemale) {
		this.nFemale = nFemale;
	}

	public int getnLanguage() {
		return nLanguage;
	}

	public void setnLanguage(int nLanguage) {
		this.nLanguage = nLanguage;
	}

	public int getnLoseCount() {
		return nLoseCount;
	}

	public void setnLoseCount(int nLoseCount) {
		this.nLoseCount = nLoseCount;
	}

	public int getnNetworkType() {
		return nNetworkType;
	}

	public void setnNetworkType(int nNetworkType) {
		this.nNetworkType = nNetworkType;
	}

	public int getnPlayCount() {
		return nPlayCount;
	}

	public void setnPlayCount(int nPlayCount) {
		this.nPlayCount = nPlayCount;
	}

	public int getnPlayingGameDeskID() {
		return nPlayingGameDeskID;
	}

	public void setnPlayingGameDeskID(int nPlayingGameDeskID) {
		this.nPlayingGameDeskID = nPlayingGameDeskID;
	}

	public int getnRoomID() {
		return nRoomID;
	}

	public void setnRoomID(int nRoomID) {
		this.nRoomID = nRoomID;
	}

	public int getnStatus() {
		return nStatus;
	}

	public void setnStatus(int nStatus) {
		this.nStatus = nStatus;
	}

	public int getnUserID() {
		return nUserID;
	}

	public void setnUserID(int nUserID) {
		this.nUserID = nUserID;
	}

	public int getnUserLevel() {
		return nUser_Level;
	}

	public void setnUserLevel(int nUser_Level) {
		this.nUser_Level = nUser_Level;
	}

	public int getnUserScore() {
		return nUserScore;
	}

	public void setnUserScore(int nUserScore) {
		this.nUserScore = nUserScore;
	}

	public int getnUserStar() {
		return nUser_Star;
	}

	public void setnUserStar(int nUser_Star) {
		this.nUser_Star = nUser_Star;
	}

	public int getnWinCount() {
		return nWinCount;
	}

	public void setnWinCount(int nWinCount) {
		this.nWinCount = nWinCount;
	}

}
