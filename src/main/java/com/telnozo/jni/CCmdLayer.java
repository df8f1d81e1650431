/*
 * Exposes a networked game client as Java methods whose bodies are native, so each call goes
 * through JNI, and calling one before its library is linked throws UnsatisfiedLinkError. Init
 * receives an IWYInterface along with server type and version, and Connect takes a host and port.
 * The cmd_ methods return void, and many share a stem with an On...Ret method declared in
 * IWYInterface, such as cmd_GetFriendList and OnGetFriendListRet. The Get, Is and time-conversion
 * methods hand a value straight back to the caller instead.
 */
package com.telnozo.jni;

import com.telnozo.jni.common.GameDeskInfo;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.jni.common.GamePlayerInfo;
import com.telnozo.jni.common.GameRoomInfo;
import com.telnozo.jni.common.UserInfo;

public class CCmdLayer {
	/**
	 * In Java only the getter and setter below read or write this field; Init takes its own
	 * IWYInterface argument, so the object stored here and the one given to Init are the same only
	 * if the caller passes the same instance to both.
	 */
	private IWYInterface wyi;

	public IWYInterface getWyi() {
		return wyi;
	}

	public void setWyi(IWYInterface wyi) {
		this.wyi = wyi;
	}

	/**
	 * The boolean result is the only setup outcome Java sees from this call; appServerType and
	 * appVersion are the same shorts the three login variants take first.
	 */
	public native boolean Init(short appServerType, short appVersion,
			IWYInterface wyi);

	public native boolean Connect(String Host, int Port);

	public native void CheckHello();

	public native void Disconnect();

	public native void cmd_GameKickOffPlayer(int nGameID, int nPlayerID,
			int nPos);

	public native void cmd_GetFriendList(int nUserID);

	public native void cmd_GetBlackList(int nUserID);

	public native void cmd_GetGameViewPlayer(int nGameID, int nPos);

	public native void cmd_Resgin(int nGameID);

	public native void cmd_JoinFourPlayerGame(int nUserID, int nGameID,
			int nPlayerCount, int nTeam);

	public native void cmd_CreateFourPlayerGame(int nUserID, int nGameType,
			int nSecond);

	public native void cmd_GetMyFourPlayerGame();

	/**
	 * Board coordinates travel as a short array here, the same parameter types that
	 * IWYInterface.OnCountWithResult receives.
	 */
	public native void cmd_CountWithResult(int nGameID, int nRes,
			short coord[]);

	public native void cmd_AgreeCountResult(int nGameID, int nUserID,
			int nRet, int reviewstep, int nFlag);

	/**
	 * The coordinate count is passed as its own int rather than as an array.
	 */
	public native void cmd_AskAgreeCountResult(int nGameID, int nTeamID,
			int nCoordCount, int nReviewStep);

	public native void cmd_EndFuPan();

	public native void cmd_NotifyForceCount();

	public native void cmd_StartFuPan();

	public native void cmd_AskResetPassword(String sAccount);

	public native void cmd_ResetPassword(String sAccount, String sReason,
			String sConfirmCode);

	public native void cmd_ExitMatch(int nUserID);

	public native void cmd_AcceptStartIM(boolean RetCode, int nUserID,
			boolean FriendOnly, int nGameID, String sNickName);

	public native void cmd_AskStartIM(int nUserID, int SessionID,
			boolean FriendOnly, int DeskID, String TargetHead);

	public native void cmd_ExitIM(int nUserID);

	public native void cmd_SendIMMsg(int SenderID, int RecverID,
			int MsgType, String Msg);

	public native void cmd_GetConfig();

	public native void cmd_BoradcastNotefication(int GameClass, int ToUserLevel,
			String Title, String Content);

	/**
	 * The three login forms share their first four and last four parameters and differ only in the
	 * credential between them: a String userkey here, a byte[] hpwd in cmd_Login_HashPassword and
	 * a String sessionkey in cmd_Login_Session.
	 */
	public native void cmd_Login(short appServerType, short appVersion,
			int userid, int sessionid, String userkey, String userver,
			int clienttype, int vcode, int bucklekey_0);

	public native void cmd_Login_HashPassword(short appServerType,
			short appVersion, int userid, int sessionid, byte[] hpwd,
			String userver, int clienttype, int vcode, int bucklekey_0);

	public native void cmd_Login_Session(short appServerType,
			short appVersion, int userid, int sessionid, String sessionkey,
			String userver, int clienttype, int vcode, int bucklekey_0);

	public native void cmd_UpdateUserNick(int nUserID, String sNickName);

	public native void cmd_ChangePasword(int nUserID, String sKey,
			String sNewKey);

	/**
	 * The password and mobile number are passed as plain Strings; IWYInterface declares
	 * OnRegisterUser with a returncode and an int id under the matching stem.
	 */
	public native void cmd_register(int userType, String usernick,
			String userver, String esql, String imei, boolean esqli,
			String userpwd, String mobile);

	public native void cmd_CheckRedirect(short game, short version);

	public native void cmd_CheckUser(String userkey, int userid,
			int flag);

	public native void cmd_CltGetNewGameID(int gametype, int BCSession);

	public native void cmd_CompleteProfile(int nUserID, int nSex,
			String uNickName, String uName, String uCity, String uPhone,
			boolean uIsPhone, String addr, String sign);

	public native void cmd_ConfirmGameStarted();

	public native void cmd_GetCurrentGame();

	public native void cmd_GetGameInfo(int id, int gameid, int version);

	public native void cmd_GetGameSimpleInfo(int nGameID);

	public native void cmd_GetNews(int gametype, int lines, String version,
			int issiter);

	public native void cmd_GetUserProfile(int uid);

	public native void cmd_GoMove(int id, int coord, int color);

	public native void cmd_JudgeTerminateGame(int gamecode, int reason,
			int left, int top);

	public native void cmd_ListGameRoom(int game);

	public native void cmd_ListRoomGameDesk();

	public native void cmd_ListRoomPlayer();

	/**
	 * The watch flag and the position are passed together, and cmd_PlayerAcceptInvite takes the
	 * same pair.
	 */
	public native void cmd_SitDownDesk(boolean watch, int game, int deskid,
			int position);

	public native void cmd_InviteOtherPlayer(int game, int deskid,
			boolean plf, int userid, String msg);

	public native void cmd_PlayerAcceptInvite(boolean ans, int game,
			boolean plf, int deskid, String msg, boolean watch, int position);

	public native void cmd_PlayerAcceptAddFriend(boolean answ, int userid,
			boolean friendOnly, int deskid, String msg);

	public native void cmd_AskAddFriend(int userid, int game,
			boolean friendOnly, int deskid, String answhead);

	public native void cmd_UserEnterRoom(int userid, int ver, int maxLevel);

	public native void cmd_UserExitRoom(int nUserID);

	public native void cmd_AddBlackList(int nUserID, int nTargetID);

	public native void cmd_DeleteBlackList(int nUserID, int nTargetID);

	public native void cmd_DeleteFriend(int nUserID, int nTargetID);

	/**
	 * Unlike the cmd_ requests, this method and the Get and Is methods after it return their value
	 * directly to the caller.
	 */
	public native int GetLastHelloTime();

	public native boolean IAmJudge();

	public native void cmd_ApplyJudgeHelp(String sHelpMessage,
			int nGameTimerID);

	public native void cmd_AllowRepend(boolean agree, int color);

	public native void cmd_AskRepend(int color);

	public native void cmd_AskPeace();

	public native void cmd_AgreePeace(boolean agree);

	public native void cmd_AskStartCount();

	public native void cmd_AgreeStartCount(boolean agree);

	/**
	 * Returns the same GameInfo type that IWYInterface.OnGetGameInfoRet delivers.
	 */
	public native GameInfo GetCurGameInfo();

	public native boolean IsMyFriend(int nUserID);

	public native boolean IsMyBlack(int nUserID);

	public native void SetChatShieldUser(int nUserID, boolean yes);

	public native boolean IsChatShieldUser(int nUserID);

	/**
	 * Friend, black, room-player and view-player lists all come back as GamePlayerInfo arrays,
	 * while the matching IWYInterface callbacks such as OnGetFriendListRet carry only an int code.
	 */
	public native GamePlayerInfo[] GetMyFriendList();

	public native GamePlayerInfo[] GetMyBlackList();

	public native GameRoomInfo[] GetGameRoomList();

	public native GameDeskInfo[] GetCurRoomDeskList();

	public native GamePlayerInfo[] GetCurRoomPlayerList();

	public native int GetMyUserID();

	public native UserInfo GetCurLoginUserInfo();

	public native void SetUseProxy(boolean blUseProxy);

	public native boolean IsUseProxy();

	public native String GetSessionKey();

	public native int GetSystemFlag();

	public native GamePlayerInfo[] GetGameViewPlayers();

	/**
	 * Both conversions take and return a plain int, and no time unit is fixed by the Java
	 * declarations.
	 */
	public native int localTimeToServerTime(int localTime);

	public native int serverTimeToLocalTime(int loaclTime);

}
