/*
 * Declares the callbacks that an object handed to CCmdLayer.Init or setWyi must implement. Many
 * On...Ret methods share a stem with a CCmdLayer cmd_ request, while the OnEnemy, OnSvr and
 * OnNetworkFailed methods have no cmd_ request of the same stem. Every method is abstract and none
 * has a default body, so an implementer must supply all of them.
 */
package com.telnozo.jni;

import com.telnozo.jni.common.GameDeskInfo;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.jni.common.UserInfo;

public interface IWYInterface {

	public abstract void HaveCurrentGame(int returncode, int gameId);

	/**
	 * Compared with the parameters of cmd_AcceptStartIM, this callback adds a sessionID.
	 */
	public abstract void OnAcceptStartIM(boolean RetCode, int nUserID,
			int sessionID, int nGameID, boolean friendOnly, String sNickName);

	public abstract void OnAddBlackListRet(int RetCode);

	public abstract void OnAdmToPushWebADRet(int result);

	public abstract void OnAgreeCountResult(int returncode, int gameid,
			int totalik, int ten, int flag);

	public abstract void OnAgreePeace(boolean RetCode);

	public abstract void OnAgreeStartCount(boolean RetCode);

	/**
	 * OnAllowRepend and OnAllowRependRet take identical parameters, so an implementer can tell
	 * them apart only by which method is called.
	 */
	public abstract void OnAllowRepend(boolean RetCode, int step);

	public abstract void OnAllowRependRet(boolean RetCode, int step);

	public abstract void OnApplyJudgeHelpRet(int retCode);

	public abstract void OnAskAddFriend(int desk, int target, int source,
			boolean friendonly, String sNickName);

	public abstract void OnAskAgreeCountResult(int retCode, int nDeskId,
			int nDeadCount, int nReviewStep);

	public abstract void OnAskResetPasswordRet(int retCode);

	public abstract void OnAskStartIM(int nRetCode, int nUserID, int nGameID,
			boolean friendOnly, String sNickName);

	public abstract void OnAskStartIMRet(int nUserID);

	public abstract void OnBeInvited(int gamecode, int userid, int deskid,
			boolean plf, String nick);

	public abstract void OnChangePasswordRet(int retCode);

	public abstract void OnCheckRedirectRet(boolean validate, boolean support);

	public abstract void OnCheckUserRet(int returncode, int userid,
			String ssode, int session);

	public abstract void OnCltGetNewGameIDRet(int returncode, int gameId,
			int secondcount, int session);

	public abstract void OnCompleteProfileRet(int returncode);

	/**
	 * Mirrors the int, int and short array parameters of cmd_CountWithResult.
	 */
	public abstract void OnCountWithResult(int gameid, int result,
			short coord[]);

	public abstract void OnCreateFourPlayerGameRet(int ret, int blackuser,
			int whiteuser, int blackuser2, int whiteuser2, int gameid,
			int logkey);

	public abstract void OnDeleteBlackListRet(int RetCode);

	public abstract void OnDeleteFriendRet(int RetCode);

	public abstract void OnEndFuPanRet(int nRet);

	/**
	 * The peace and repend requests give color as a short, while OnEnemyExitMatch and
	 * OnEnemyResign give it as an int.
	 */
	public abstract void OnEnemyAskPeace(short color);

	public abstract void OnEnemyAskRepend(short color, int step);

	public abstract void OnEnemyAskStartCount(short count);

	public abstract void OnEnemyExitMatch(int color);

	public abstract void OnEnemyResign(int color);

	public abstract void OnExitIM(int nRetCode);

	/**
	 * Delivers a GameDeskInfo, the same element type CCmdLayer.GetCurRoomDeskList returns, and
	 * OnSitDownDeskRet delivers one too.
	 */
	public abstract void OnGameDeskInfoUpdate(GameDeskInfo desk);

	public abstract void OnGameKickOffPlayerRet(int nGameID, int retCode,
			int nSederID, int nReciverID, int nPos);

	public abstract void OnGameNotification(String sNoteName, String sNoteMsg);

	public abstract void OnGetBlackListRet(int RetCode);

	/**
	 * Carries only an int code and no list; CCmdLayer.GetMyFriendList is the Java call that
	 * returns a GamePlayerInfo array.
	 */
	public abstract void OnGetFriendListRet(int RetCode);

	public abstract void OnGetGameInfoRet(int retCode, int nUserID,
			GameInfo gm);

	public abstract void OnGetGameSimpleInfoRet(int nRetCode, int gameid,
			int gametype, int bsize, int b, int rule, int teton, int icont,
			short lastmove);

	public abstract void OnGetGameViewPlayerRet(int RetCode);

	/**
	 * The positions come as an int array next to the game code and log key.
	 */
	public abstract void OnGetMyFourPlayerGameRet(int ret, int gamecode,
			int logkey, int pos[]);

	public abstract void OnGetNewsRet(int returncode, int type, String news);

	public abstract void OnGetUserProfileRet(UserInfo ui);

	/**
	 * wMove is a short, the same coordinate type CWyGo.Move takes.
	 */
	public abstract void OnGoMove(short wMove, int gameID, int playerID,
			boolean newgame, int sequece);

	public abstract void OnGoMoveRet(int retcode);

	public abstract void OnIMMessage(int senderID, int recverID, int nSessionID,
			String nickname, String message);

	public abstract void OnIMMessageRet(int nRetCode);

	public abstract void OnJoinFourPlayerGameRet(int RetCode,
			int nSuccessCount, int nReserverCount, int nCapacity, int team);

	/**
	 * The three list replies each carry a single int, and the room, desk and player lists
	 * themselves are read through the CCmdLayer getters.
	 */
	public abstract void OnListGameDeskRet(int r);

	public abstract void OnListGameRoomRet(int r);

	public abstract void OnListPlayerRet(int r);

	public abstract void OnLoginRet(int r);

	/**
	 * Takes no arguments, so it reports no code or reason.
	 */
	public abstract void OnNetworkFailed();

	public abstract void OnNotifyForceCount();

	public abstract void OnNotifyRoomChanged(int retcode);

	public abstract void OnPlayerAcceptAddFriend(boolean friendonly,
			int deskid, int target, int nTeam, boolean success, String sNickName);
	
	public abstract void OnPlayerAcceptInvite(boolean retcode, int gamecode,
			int logkey, int deskid, boolean watch, String nickname);

	public abstract void OnRegisterUser(int returncode, int godid);

	public abstract void OnResetPasswordRet(int retCode);

	public abstract void OnSitDownDeskRet(int nRetCode, GameDeskInfo desk);

	public abstract void OnStartFuPanRet(int nRet);

	public abstract void OnSvrNotification(String sTitle, String sNoteContent);

	/**
	 * This end-of-game callback and the one for viewers below take different sets of six ints.
	 */
	public abstract void OnSvrNotifyGameEnd(int nGameID, int lastmove,
			int passcount, int resign, int gameoutoftime, int blackcap);

	public abstract void OnSvrNotifyGameEnd_ForView(int retcode, int id,
			int challangcount, int icont, int sitdown, int blackten);

	public abstract void OnSvrNotifyGameStartInfo(int nRetCode, int nDeskId,
			int bsize, int nHandicapCount, int nBlackRank, int nWhiteId,
			int nWhiteRank);

	public abstract void OnSvrPushAlert(String msg, int statecode);

	public abstract void OnSvrPushMsgOpenURL(int r, int deskid, String blackName,
			String blackColor, String whiteName);

	public abstract void OnSvrPushWebAD(String msg, int ret);

	public abstract void OnUpdateUserNickNameRet(int RetCode);

	public abstract void OnUserEnterRoomRet(int RetCode, int nRoomID,
			int nLevelScope);

	public abstract void OnUserExitRoomRet(int RetCode);

	/**
	 * Like OnGoMove, this passes the move as a short, and it also adds a retcode and a sequence
	 * value.
	 */
	public abstract void OnViewGoMove(short wMove, int retcode, int id,
			boolean isnew, int fen, int manycount, int sequence);

}
