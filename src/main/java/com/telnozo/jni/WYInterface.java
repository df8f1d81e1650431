/*
 * Receives callbacks from the native network layer through the IWYInterface methods and turns each
 * into app-side work. Most callbacks wrap their arguments in a DTO and pass it to
 * NetworkEngine.notice with a MessageType, while the list-result callbacks ask the engine to fetch
 * the list instead. Shared state lives in the networkEngine instance and in the Context given to
 * setWyContext, which must be set before any callback that reads preferences, loads the user
 * profile or checks whether the app runs in the background. Login success writes profile data,
 * star count and session key before posting its result. Several game events also play a sound and
 * route to MainHelper when the app is in the background with system alerts enabled.
 */
package com.telnozo.jni;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

import com.telnozo.activity.MainHelper;
import com.telnozo.jni.common.GameDeskInfo;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.jni.common.UserInfo;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.dto.CountResult;
import com.telnozo.network.dto.FourPlayerGameInfo;
import com.telnozo.network.dto.GameSimpleInfo;
import com.telnozo.network.dto.KickPlayerResult;
import com.telnozo.network.dto.NetworkCheckRedirectRetInfo;
import com.telnozo.network.dto.NetworkEnterRoomRet;
import com.telnozo.network.dto.NetworkPartnerAllowReopenInfo;
import com.telnozo.network.dto.NetworkPartnerAskAgreeCountResultInfo;
import com.telnozo.network.dto.NetworkPartnerAskReopenInfo;
import com.telnozo.network.dto.NetworkPartnerIMMessage;
import com.telnozo.network.dto.NetworkPartnerInviteInfo;
import com.telnozo.network.dto.NetworkPartnerMoveInfo;
import com.telnozo.network.dto.NetworkReasonInfo;
import com.telnozo.network.dto.NetworkServerAllowReopenRetInfo;
import com.telnozo.network.dto.NetworkServerCheckUserRetInfo;
import com.telnozo.network.dto.NetworkServerGameEndInfo;
import com.telnozo.network.dto.NetworkServerNewsRetInfo;
import com.telnozo.network.dto.NetworkServerNotifyGameStartInfo;
import com.telnozo.network.dto.NetworkServerRegisterUserRetInfo;
import com.telnozo.network.dto.NetworkSimpleReplyInfo;
import com.telnozo.network.dto.NewGameID;
import com.telnozo.network.dto.SvrPushMsgOpenURL;
import com.telnozo.network.dto.UserProfile;
import com.telnozo.network.dto.ViewGoMoveInfo;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.util.GameEngineHelper;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.util.NetworkHelper;
import com.telnozo.view.ChessBoard;
import com.telnozo.network.MessageType;
import com.tencent.qcloud.tim.uikit.utils.TUIKitUtils;

import java.util.Locale;

public class WYInterface implements IWYInterface {
	
	private NetworkEngine networkEngine = NetworkEngine.instance();	
	/**
	 * Null until setWyContext is called; OnLoginRet, OnGetUserProfileRet, showSystemAlert and
	 * every background check pass it on, so it must be set before those callbacks arrive.
	 */
	Context mycontext;
	
	public void setWyContext(Context context){
			this.mycontext = context;
		}
	
	@Override
	public void OnNetworkFailed() {
		Log.d(WYInterface.class.getCanonicalName(), "network failed.");
		// The failure flag is set on the engine before the disconnect notice goes out, so any
		// handler reacting to MSG_NET_CONN_FAILED already sees the engine marked as failed.
		networkEngine.setNetworkFailed(true);
		networkEngine.notice("disconn", MessageType.MSG_NET_CONN_FAILED);
	}

	@Override
	public void OnCheckRedirectRet(boolean isMainServer, boolean bReLogin) {
		NetworkCheckRedirectRetInfo info = new NetworkCheckRedirectRetInfo(isMainServer, bReLogin);
		// The redirect result is posted first, and only then is getConfig asked of the engine;
		// both happen whatever the two flags hold.
		networkEngine.notice(info, MessageType.MSG_CHECK_REDIRECT_RET_INFO);
		networkEngine.getConfig();
	}

	@Override
	public void OnRegisterUser(int nUserOriginal, int nUserID) {
		NetworkServerRegisterUserRetInfo info = new NetworkServerRegisterUserRetInfo(nUserOriginal, nUserID);
		networkEngine.notice(info, MessageType.MSG_REGISTER_USER_RET_INFO);
	}

	@Override
	public void OnCheckUserRet(int nUserOrginal, int nNameMode,
			String strNameKey, int nUserID) {
		Log.d(WYInterface.class.getCanonicalName(), nUserID+" nUserOrginal "+nUserOrginal+" nNameMode "+nNameMode+" strNameKey "+strNameKey+" nUserID "+nUserID);
		NetworkServerCheckUserRetInfo info = new NetworkServerCheckUserRetInfo(nUserOrginal, nNameMode, strNameKey, nUserID);
		networkEngine.notice(info, MessageType.MSG_CHECK_USER_RET_INFO);
	}
	@Override
	public void OnLoginRet(int nResult) {
		Log.d(WYInterface.class.getCanonicalName(), "OnLoginRet return:"+nResult);
		
			// A non-negative nResult counts as success; every other value skips all stored-state
			// updates and only posts the code under MSG_LOGIN_RET_INFO.
			if(nResult >= 0){
				UserInfo user = networkEngine.getCurLoginUserInfo();

				// The stored profile is refreshed from the engine's current login user only when
				// one already exists; with no saved profile, nothing is created here.
				UserProfile profile = UserProfileHelper.load(mycontext);
				if(profile != null){
					profile.setUserId(user.getnUserID());
					profile.setEmail(user.getStrUserEmail());
					profile.setNickName(user.getStrNickName());
					profile.setFemale(user.getnFemale());			
					UserProfileHelper.save(mycontext, profile);
				}
				
				int nStar = user.getnUserStar();
				// A negative star count from the server is clamped before storing, so for example
				// -3 is saved as 0 while 5 stays 5.
				if(nStar < 0)
									nStar = 0;
				networkEngine.setUserLogin(true);
				TelnozoUtil.setMyLoginStar(mycontext, nStar);
                TelnozoUtil.setMyLoginTime(mycontext);
                String sessKey = TelnozoUtil.getUserLoginSessionKey(mycontext, user.getnUserID());
                String sess = networkEngine.getSessionKey();
                // The engine's current session key overwrites the stored one only when a non-empty
                // key is already stored for this user ID; otherwise storage stays as it was,
                // though TUIKitUtils still receives the new key below.
                if(sessKey.length() > 0)
                	TelnozoUtil.setUserLoginSessionKey(mycontext, user.getnUserID(), sess );

				TUIKitUtils.strTelnozoSessionKey = sess;
                // The IM login check and the shared TUIKit session key are handled before the
                // success notice, so listeners of MSG_LOGIN_RET_INFO run after both.
                networkEngine.checkIMLogin();
				networkEngine.notice(new NetworkSimpleReplyInfo(nResult),
						MessageType.MSG_LOGIN_RET_INFO);
			}
			else{
				networkEngine.notice(new NetworkSimpleReplyInfo(nResult),
						MessageType.MSG_LOGIN_RET_INFO);
			}
		
		
	}
	
	

	@Override
	public void OnListGameRoomRet(int nResult) {
		// On success the room list is requested from the engine rather than posted here; on
		// failure only a log line is written and no message reaches listeners.
		if (nResult>=0) {
			Log.d(WYInterface.class.getCanonicalName(), "list game room success");
			networkEngine.GetGameRoomList();
		}
		else {
			Log.d(WYInterface.class.getCanonicalName(), "list game room failed");
		}
	}

	@Override
	public void OnUserEnterRoomRet(int nResult, int deskid, int blackTime) {
		NetworkEnterRoomRet info = new NetworkEnterRoomRet(nResult, deskid, blackTime);
		networkEngine.notice(info, MessageType.MSG_USER_ENTER_ROOM_RET);
	}

	@Override
	public void OnUserExitRoomRet(int nResult) {
		// Only logs the outcome; no message is posted either way.
		if (nResult>=0) {
			Log.d(WYInterface.class.getCanonicalName(), "exit game room success");
		}
		else {
			Log.d(WYInterface.class.getCanonicalName(), "exit game room failed");
		}
	}

	@Override
	public void OnBeInvited(int nGameDeskID, int InviteUserID,
			int nEnemyScore, boolean bEnemySex, String strEnemyName) {
		NetworkPartnerInviteInfo info = new NetworkPartnerInviteInfo(nGameDeskID, InviteUserID,
				 nEnemyScore, bEnemySex, strEnemyName);		
		// check if InviteUserID in black list
		if(networkEngine.isInMyBlackList(InviteUserID)){
			
		}else{
		
		// This is an either/or choice: with the app in the background and system alerts enabled,
		// the invite goes to MainHelper only; otherwise it is posted as MSG_BE_INVITED_INFO only.
		if( NetworkHelper.isBackgroundRunning(mycontext) &&ChessBoard.isShowSysAlert())				
		{
			MainHelper.onBeInvited(info);
		}
		else
		{	networkEngine.notice(info, MessageType.MSG_BE_INVITED_INFO);
		}
		}
		
	}

	@Override
	public void OnPlayerAcceptInvite(boolean bAccept,
			int nEnemyID, int nEnemyScore, int nGameDeskID, boolean bEnemySex,
			String strEnemyName) {
		NetworkPartnerInviteInfo info = new NetworkPartnerInviteInfo(bAccept, nEnemyID, nEnemyScore, nGameDeskID, bEnemySex,
				strEnemyName);
		networkEngine.notice(info, MessageType.MSG_PLAYER_ACCEPT_INVITE_INFO);
	}

	@Override
	public void OnSvrNotifyGameStartInfo(int nGameID, int nEnemyID,
			int nFirstHand, int nGameModel, int nRule, int nGameRuleTime,
			int nServerTime) {
		// nServerTime is not copied into the DTO, so listeners receive only the six remaining
		// fields.
		NetworkServerNotifyGameStartInfo info = new NetworkServerNotifyGameStartInfo(nGameID, nEnemyID, nFirstHand, nGameModel, nRule, nGameRuleTime);
		networkEngine.notice(info, MessageType.MSG_SRV_NOTIFY_GAME_START);
		// Unlike invitations, the start notice above is always posted; the sound and MainHelper
		// call are added only when the app is backgrounded with system alerts on.
		if( NetworkHelper.isBackgroundRunning(mycontext)&&ChessBoard.isShowSysAlert())
		{
			GameEngineHelper.playGameNotifySound();
			MainHelper.OnSvrNotifyGameStartInfo(nGameModel, nRule); // the black and the white user id
			
		}
		
	}
	
	@Override
	public void OnGoMoveRet(int nResult) {
		// A successful move reply posts the engine's current GameInfo rather than anything from
		// the reply itself; a failed one is only logged.
		if(nResult >= 0){
			GameInfo gameInfo = networkEngine.getCurGameInfo();
			networkEngine.notice(gameInfo, MessageType.MSG_CUR_GAME_INFO);
		}
		else{
			Log.d(WYInterface.class.getCanonicalName(), "go move failed. nResult:"+nResult);
		}
		
	}
	
	@Override
	public void OnGoMove(short step, int pos_x, int pos_y, boolean bBlack, int ndelayseconds) {
		NetworkPartnerMoveInfo info = new NetworkPartnerMoveInfo(step, pos_x, pos_y, bBlack, ndelayseconds);
		networkEngine.notice(info, MessageType.MSG_NETWORK_PARTNER_MOVE_INFO);
		// The partner move is always posted; in the background with system alerts enabled the
		// player is also told by sound and MainHelper.
		if (NetworkHelper.isBackgroundRunning(mycontext)&&ChessBoard.isShowSysAlert())
		{
			GameEngineHelper.playGameNotifySound();
			MainHelper.OnGoMoveNotify();
		
		}
	}
	
	
	/**
	 * 对手请求悔棋
	 */
	@Override
	public void OnEnemyAskRepend(short step, int nGameID) {
		NetworkPartnerAskReopenInfo info = new NetworkPartnerAskReopenInfo(step, nGameID);
		networkEngine.notice(info, MessageType.MSG_PARTNER_ASK_REOPEN_INFO);
	}

	/**
	 * 对手同意/不同意悔棋
	 */
	@Override
	public void OnAllowRepend(boolean bAllow, int nEnemy) {
		NetworkPartnerAllowReopenInfo info = new NetworkPartnerAllowReopenInfo(bAllow, nEnemy);
		networkEngine.notice(info, MessageType.MSG_PARTNTER_ALLOW_REOPEN_INFO);
	}

	/**
	 * 悔棋是否允许的回复
	 */
	@Override
	public void OnAllowRependRet(boolean bAllow, int Result) {
		NetworkServerAllowReopenRetInfo info = new NetworkServerAllowReopenRetInfo(bAllow, Result);
		networkEngine.notice(info, MessageType.MSG_SERVER_ALLOW_REOPEN_RET_INFO);
	}

	/**
	 * 敌方向我求和
	 */
	@Override
	public void OnEnemyAskPeace(short nReserve) {
		// The raw short is posted as the payload, so listeners get a boxed Short rather than a
		// DTO.
		networkEngine.notice(nReserve, MessageType.MSG_PARTNER_ASK_PEACE_INFO);
	}

	/**
	 * 敌方同意和局
	 */
	@Override
	public void OnAgreePeace(boolean bAgree) {
		// The agreement flag is posted directly, boxed as a Boolean.
		networkEngine.notice(bAgree, MessageType.MSG_PARTNER_AGREE_PEACE_INFO);
	}

	/**
	 * 敌方向我申请数目
	 */
	@Override
	public void OnEnemyAskStartCount(short nReserve) {
		networkEngine.notice(nReserve, MessageType.MSG_PARTNER_ASK_START_COUNT_INFO);
	}

	/**
	 * 敌方同意数目
	 */
	@Override
	public void OnAgreeStartCount(boolean bAgree) {
		networkEngine.notice(bAgree, MessageType.MSG_PARTNER_AGREE_START_COUNT_INFO);
	}

	/**
	 * 服务器数子
	 */
	@Override
	public void OnCountWithResult(int nBlackScore, int nWhiteScore, short[] areaList) {
		// Black and white scores and the area array are bundled into one CountResult for
		// MSG_COUNT_WITH_RESULT_INFO.
		CountResult result = new CountResult(nBlackScore, nWhiteScore, areaList);
		networkEngine.notice(result, MessageType.MSG_COUNT_WITH_RESULT_INFO);
	}

	/**
	 * 对手请求虚拟数子
	 */
	@Override
	public void OnAskAgreeCountResult(int nReserve1, int nReserve2, int nBlackScore, int nWhiteScore) {
		NetworkPartnerAskAgreeCountResultInfo info = new NetworkPartnerAskAgreeCountResultInfo(nReserve1, nReserve2, nBlackScore, nWhiteScore);
		networkEngine.notice(info, MessageType.MSG_ASK_AGREE_COUNT_RESULT_INFO);
	}

	/**
	 * 对手虚拟数子同意结果
	 */
	@Override
	public void OnAgreeCountResult(int nReserve1, int nReserve2, int nBlackScore, int nWhiteScore, int bAgree) {
		// Reuses the ask DTO with the extra bAgree field, posted under a different message type
		// from OnAskAgreeCountResult.
		NetworkPartnerAskAgreeCountResultInfo info = new NetworkPartnerAskAgreeCountResultInfo(nReserve1, nReserve2, nBlackScore, nWhiteScore, bAgree) ;
		networkEngine.notice(info, MessageType.MSG_AGREE_COUNT_RESULT_INFO);
	}

	/**
	 * 服务器通知强制数子
	 */
	@Override
	public void OnNotifyForceCount() {
		// Carries no data, so listeners of MSG_NOTIFY_FORCE_COUNT_INFO receive a null payload.
		networkEngine.notice(null, MessageType.MSG_NOTIFY_FORCE_COUNT_INFO);
	}

	@Override
	public void OnEnemyResign(int nEnemyID) {
		// The enemy's ID is placed in the NetworkReasonInfo field that OnEnemyExitMatch fills with
		// its reason code.
		NetworkReasonInfo info = new NetworkReasonInfo(nEnemyID);
		networkEngine.notice(info, MessageType.MSG_PARTNER_RESIGN_INFO);
	}
	
	@Override
	public void OnEnemyExitMatch(int reason) {
		NetworkReasonInfo info = new NetworkReasonInfo(reason);
		networkEngine.notice(info, MessageType.MSG_ENEMY_EXIT_MATCH_INFO);
	}

	/**
	 * 服务器认定游戏结束
	 */
	@Override
	public void OnSvrNotifyGameEnd(int nGameID, int nWinColor, int nResult,
			int nScore1, int nScore2, int ngameRuleTime) {
		NetworkServerGameEndInfo info = new NetworkServerGameEndInfo(nGameID, nWinColor, nResult, 
				nScore1, nScore2, ngameRuleTime);
		networkEngine.notice(info, MessageType.MSG_GAME_END_INFO);
		// The end-of-game notice is always posted; sound and MainHelper are added only in the
		// background with system alerts enabled.
		if (NetworkHelper.isBackgroundRunning(mycontext)&&ChessBoard.isShowSysAlert())
		{
			GameEngineHelper.playGameNotifySound();
			MainHelper.OnSvrNotifyGameEndInfo();
		}
	}
	@Override
	public void OnListGameDeskRet(int nResult) {
		
			// Same pattern as the room list: success triggers getGameDeskList on the engine,
			// failure is only logged.
			if (nResult>=0) {
				Log.d(WYInterface.class.getCanonicalName(), "list game desk success");
				networkEngine.getGameDeskList();
			}
			else {
				Log.d(WYInterface.class.getCanonicalName(), "list game desk failed");
			}
		
	}
	@Override
	public void OnListPlayerRet(int nResult) {
		
		// Success triggers getGamePlayerList on the engine; failure is only logged and posts
		// nothing.
		if (nResult>=0) {
			Log.d(WYInterface.class.getCanonicalName(), "list game player success");
			networkEngine.getGamePlayerList();
		}
		else {
			Log.d(WYInterface.class.getCanonicalName(), "list game player failed");
		}
		
	}
	@Override
	public void OnSitDownDeskRet(int nResult, GameDeskInfo deskInfo) {
		// A failed sit-down posts nothing, so a caller waiting on MSG_SIT_DOWN hears only about
		// successes.
		if(nResult>= 0){
			networkEngine.notice(deskInfo, MessageType.MSG_SIT_DOWN);
		}	
	}

	/**
	 * 获取对局信息回应
	 * @param nResult
	 * @param deskid
	 * @param gameInfo
	 */
	@Override
	public void OnGetGameInfoRet(int nResult, int deskid, GameInfo gameInfo) {
		if (nResult>=0) {
			
			networkEngine.notice(gameInfo, MessageType.MSG_GAME_INFO);		
			
			
		}
		else{
			// Failure posts the Integer 0 under a separate failure type rather than the negative
			// result code.
			networkEngine.notice(0, MessageType.MSG_GAME_INFO_FAILED);		
		}
		
	}

	@Override
	public void OnGameDeskInfoUpdate(GameDeskInfo deskInfo) {
		// deskInfo must be non-null, because the log line dereferences it before the notice.
		Log.d(WYInterface.class.getCanonicalName(), ""+deskInfo.getnGameDeskID());
		{
			networkEngine.notice(deskInfo, MessageType.MSG_DESK_INFO_UPDATE);
		}
		
	}
	@Override
	public void OnCompleteProfileRet(int nResult) {
		Log.d(WYInterface.class.getCanonicalName(), "OnCompleteProfileRet return:"+nResult);
		// The account-change callbacks from here to OnAskResetPasswordRet share one shape: log the
		// code, then post it wrapped in NetworkSimpleReplyInfo under its own message type.
		networkEngine.notice(new NetworkSimpleReplyInfo(nResult), MessageType.MSG_COMPLETE_USER_PROFILE);
	}

	@Override
	public void OnUpdateUserNickNameRet(int nResult) {
		Log.d(WYInterface.class.getCanonicalName(), "OnUpdateUserNickNameRet return:"+nResult);
		networkEngine.notice(new NetworkSimpleReplyInfo(nResult), MessageType.MSG_UPDATE_USER_NICKNAME);
	}

	@Override
	public void OnChangePasswordRet(int nResult) {
		Log.d(WYInterface.class.getCanonicalName(), "OnChangePasswordRet return:"+nResult);
		networkEngine.notice(new NetworkSimpleReplyInfo(nResult), MessageType.MSG_CHANGE_PASSWORD);
	}

	@Override
	public void OnResetPasswordRet(int nResult) {
		Log.d(WYInterface.class.getCanonicalName(), "OnResetPasswordRet return:"+nResult);
		networkEngine.notice(new NetworkSimpleReplyInfo(nResult), MessageType.MSG_RESET_PASSWORD);
	}

	@Override
	public void OnAskResetPasswordRet(int nResult) {
		Log.d(WYInterface.class.getCanonicalName(), "OnAskResetPasswordRet return:"+nResult);
		networkEngine.notice(new NetworkSimpleReplyInfo(nResult), MessageType.MSG_ASK_RESET_PASSWORD);
	}

	@Override
	public void OnGetUserProfileRet(UserInfo user) {
		// Only the signed-in user's own profile refreshes the stored star count, clamped as at
		// login; profiles of other users are just forwarded.
		if(user.getnUserID() == networkEngine.getMyUserId()){
			int nStar = user.getnUserStar();
			if(nStar < 0)
								nStar = 0;
		
			
			TelnozoUtil.setMyLoginStar(mycontext, nStar);
		}
			
		// Every profile, own or not, is posted under MSG_USER_PROFILE.
		networkEngine.notice(user, MessageType.MSG_USER_PROFILE);
	}

	/**
	 * 获取新闻回复
	 */
	@Override
	public void OnGetNewsRet(int nResult, int newsType, String strTitleName) {
		
		NetworkServerNewsRetInfo info = new NetworkServerNewsRetInfo(nResult, newsType, strTitleName) ;
		networkEngine.notice(info, MessageType.MSG_NEWS_RET_INFO);
		
	}

	@Override
	public void OnGameNotification(String strMsgInfoCHS, String strMsgInfoENU) {
		// getLanguage returns only the language code, so any Chinese locale such as zh_CN or zh_TW
		// picks the Chinese text, and any other language, for example "en" or "fr", gets the
		// English one.
		String lang = Locale.getDefault().getLanguage(); 
		if("zh".equals(lang))
		{
			networkEngine.notice(strMsgInfoCHS, MessageType.MSG_GAME_NOTIFICATION_INFO);
		}
		else
			networkEngine.notice(strMsgInfoENU, MessageType.MSG_GAME_NOTIFICATION_INFO);
		
	}

	@Override
	public void OnSvrNotification(String strTitle, String strContent) {
		
	}

	@Override
	public void OnViewGoMove(short step, int pos_x, int pos_y, boolean bBlack, int reserve, int left_ms, int left_seconds) {
		// Spectator moves carry both the millisecond and the seconds time left, posted under their
		// own view type rather than the partner-move type.
		ViewGoMoveInfo info = new ViewGoMoveInfo(step, pos_x, pos_y, bBlack, reserve, left_ms, left_seconds);
		networkEngine.notice(info, MessageType.MSG_VIEW_GO_MOVE_INFO);
	}
	
	@Override
	public void OnSvrNotifyGameEnd_ForView(int nGameID, int nWinColor, int nResult,
			int nScore1, int nScore2, int ngameRuleTime) {
		NetworkServerGameEndInfo info = new NetworkServerGameEndInfo(nGameID, nWinColor, nResult, 
				nScore1, nScore2, ngameRuleTime);
		// Same DTO as OnSvrNotifyGameEnd, but under the viewer message type and with no background
		// sound or MainHelper call.
		networkEngine.notice(info, MessageType.MSG_GAME_END_FOR_VIEW_INFO);
	}
	
	@Override
	public void OnIMMessage(int UserIDfrom, int UserIDto, int type, String strmessage,
			String strTime) {
		//处理聊天消息
		NetworkPartnerIMMessage info = new NetworkPartnerIMMessage(UserIDfrom, UserIDto, type, strmessage, strTime) ;
		//聊天频道
		if (type<100){
			NetworkEngine.instance().notice(info, MessageType.MSG_IM_MESSAGE_INFO_ROOM);
			//保存消息列表
			NetworkEngine.instance().addUnReadMessage_roomchat(info);
		}
		else if(type>100000)
		{
			NetworkEngine.instance().notice(info, MessageType.MSG_IM_MESSAGE_INFO_P2P);
		}
		else{
			NetworkEngine.instance().notice(info, MessageType.MSG_IM_MESSAGE_INFO);
		}
		
	}

	@Override
	public void OnIMMessageRet(int nResult) {
		NetworkEngine.instance().notice(new NetworkSimpleReplyInfo(nResult), MessageType.MSG_IM_MESSAGE_RET_INFO);
	}

	public void OnJudgeTerminalGameRet(int nResult) {
		NetworkEngine.instance().notice(new NetworkSimpleReplyInfo(nResult),
				MessageType.MSG_JUDGE_TERMINAL_GAME_RET);
	}

	@Override
	public void OnGetGameSimpleInfoRet(int nResult, int nBlackUserID, int nWhiteUserID,
			int nGameBeginTime, int nGameLastTime, int nGameStatus, int nWinColor, int nGameType, short nMoveSteps) {
		NetworkEngine.instance().notice(new GameSimpleInfo(nResult, nBlackUserID, nWhiteUserID, nGameBeginTime, nGameLastTime, nGameStatus, nWinColor, nGameType, nMoveSteps),
				MessageType.MSG_GAME_SIMPLE_INFO);
	}

	/**
	 * 接收服务器广告
	 */
	@Override
	public void OnSvrPushWebAD(String strDes, int type) {
		// Only the description string is posted; the type argument is not passed to listeners.
		networkEngine.notice(strDes, MessageType.MSG_SVR_PUSH_WEB_AD);
	}

	@Override
	public void OnAdmToPushWebADRet(int result) {
	}
	
	@Override
	public void OnApplyJudgeHelpRet(int nResult) {
		networkEngine.notice(new NetworkSimpleReplyInfo(nResult), MessageType.MSG_APPLY_JUDGE_HELP_RET);
	}
	
	@Override
	public void OnGetGameViewPlayerRet(int result) {
		// Success asks the engine for the viewer list; a negative result produces no message at
		// all.
		if(result >= 0)
		{
			networkEngine.getGameViewPlayerRet();
		}
		 
	}

	/**
	 * Builds a one-button dialog whose window type is TYPE_SYSTEM_ALERT, so it can show above
	 * other apps; on Android that window type requires the system alert window permission, and
	 * mycontext must be set.
	 */
	protected void showSystemAlert(String msg){
		AlertDialog.Builder builder =  new AlertDialog.Builder(mycontext);
		builder.setMessage(msg);
		// The empty listener is enough to close the dialog, since AlertDialog buttons dismiss it
		// on click.
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		AlertDialog alert = builder.create();
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();
	}

	/**
	 * Alert type codes that OnSvrPushAlert compares with the server's alerttype; any other value
	 * is ignored while in the foreground.
	 */
	private static final int SVR_PUSH_ALERT = 0;
	private static final int SVR_AKS_REPEND = 1;
	private static final int SVR_NEWS_NAME_KEY = 2;
	private static final int SVR_ASK_IM = 3;
	@Override
	public void OnSvrPushAlert(String strInfo, int alerttype) {
		// When backgrounded, every alert type plays a sound and shows MainHelper's alert with
		// strInfo, whatever alerttype is; only in the foreground does the type pick a message.
		if( NetworkHelper.isBackgroundRunning(mycontext))
		{
			GameEngineHelper.playGameNotifyAlertSound();
			MainHelper.showSystemAlert(strInfo);
			
		}
		else{
			// This test stands apart from the chain below, yet type 0 matches none of the later
			// branches, so each type still posts at most one message.
			if(alerttype == SVR_PUSH_ALERT)
			    	networkEngine.notice(strInfo, MessageType.MSG_SVR_PUSH_ALERT);
			// Type 1 posts MSG_RELOGIN_FROM_OTHER_DEVICE with a null payload and drops strInfo;
			// types 2 and 3 forward strInfo under their own message types.
			if(alerttype == SVR_AKS_REPEND)
				networkEngine.notice(null, MessageType.MSG_RELOGIN_FROM_OTHER_DEVICE);
			else if(alerttype == SVR_NEWS_NAME_KEY)
				networkEngine.notice(strInfo, MessageType.MSG_USER_APPLY_JUDGE_HELP);
			else if(alerttype == SVR_ASK_IM)
				networkEngine.notice(strInfo, MessageType.MSG_SVR_PUSH_ALERT_JSON);
			
		}
	}

	@Override
	public void OnSvrPushMsgOpenURL(int U1, int U2, String strURL_zh, String strURL_en, String strMSG) {

		String strURL = strURL_en;
		// strURL holds the Chinese URL when MainHelper.language is 0, and otherwise the English one.
		if (MainHelper.language == 0)
			strURL = strURL_zh;

		// Only the chosen URL goes into the DTO, together with both integer fields and the message
		// text.
		SvrPushMsgOpenURL svrPushMsgOpenURL = new SvrPushMsgOpenURL(U1,U2,strMSG,strURL);

		networkEngine.notice(svrPushMsgOpenURL, MessageType.MSG_SVR_PUSH_MSG_OPEN_URL);

	}

	@Override

	public void OnAskStartIMRet(int nResult) {

	}

	@Override
	public void OnStartFuPanRet(int nResult) {
		// The result code is posted as a decimal string, for example -1 becomes "-1", rather than
		// as a number or reply DTO.
		networkEngine.notice(String.format("%d",nResult), MessageType.MSG_START_FUPAN_RET);
	}
	@Override
	public void OnEndFuPanRet(int nResult) {
		networkEngine.notice(String.format("%d",nResult), MessageType.MSG_END_FUPAN_RET);
	}

	
	@Override
	public void OnAskStartIM(int userID, int reserve1, int reserve2, boolean reserve3,
			String strMessage) {

	}

	@Override

	public void HaveCurrentGame(int roomID, int deskID) {
		// Room and desk are packed into one number, room times 1000 plus desk: room 3 and desk 12
		// give 3012, which splits back cleanly only while deskID stays below 1000.
		networkEngine.notice(new NetworkSimpleReplyInfo(roomID * 1000 + deskID), MessageType.MSG_HAVE_CURRENT_GAME);
	}

	@Override
	public void OnNotifyRoomChanged(int new_room) {
		networkEngine.notice(new NetworkSimpleReplyInfo(new_room), MessageType.MSG_NOTIFY_ROOM_CHANGED);
	}

	@Override
	public void OnAcceptStartIM(boolean nResult, int reserve1, int reserve2,
			int reserve3, boolean reserve4, String strMessage) {

	}

	@Override
	public void OnExitIM(int nResult) {

	}

	@Override
	public void OnCreateFourPlayerGameRet(int nResult, int nGameRoomID,
				int nGameDeskID, int nConfig, int nStat, int nVerify, int nValue) {
		// The creation result carries all reply fields plus a null player array, since this reply
		// has no player list.
		networkEngine.notice(new FourPlayerGameInfo(nResult, nGameRoomID, nGameDeskID,
					nConfig, nStat, nVerify, nValue, null),
					MessageType.MSG_CREATE_FOURPLAYER_GAME);
	}

	@Override
	public void OnJoinFourPlayerGameRet(int nResult, int nGameRoomID,
				int nGameDeskID, int nConfig, int nStat) {
		// Join replies have no verify or value fields, so both are posted as 0.
		networkEngine.notice(new FourPlayerGameInfo(nResult, nGameRoomID, nGameDeskID,
					nConfig, nStat, 0, 0, null),
					MessageType.MSG_JOIN_FOURPLAYER_GAME);
	}

	@Override
	public void OnGetMyFourPlayerGameRet(int nResult, int nGameRoomID,
				int nConfig, int nPlayerID[]) {
		// This reply has no desk ID, so 0 is posted for it, and nConfig fills both the config and
		// stat slots beside the player ID array.
		networkEngine.notice(new FourPlayerGameInfo(nResult, nGameRoomID, 0,
					nConfig, nConfig, 0, 0, nPlayerID),
					MessageType.MSG_GET_MY_FOURPLAYER_GAME);
	}
	   
	@Override
	public void OnGameKickOffPlayerRet(int nResult, int nGameRoomID, int nGameDeskID,
			int nBeKickUserID, int nReason) {
		// All kick reply fields, including the kicked user and reason, go unchanged into one
		// KickPlayerResult.
		networkEngine.notice(new KickPlayerResult(nResult, nGameRoomID, nGameDeskID,
				nBeKickUserID, nReason), MessageType.MSG_GAME_KICK_OFF_PLAYER);
	}
	@Override
	public void OnAddBlackListRet(int nResult) {
		
	}
	@Override
	public void OnDeleteBlackListRet(int nResult) {
		
	}
	@Override
	public void OnGetBlackListRet(int nResult) {
		
	}
	@Override
	public void OnAskAddFriend(int nResult, int reserve1, int reserve2,
			boolean reserve3, String strMessage) {
		
	}
	@Override
	public void OnPlayerAcceptAddFriend(boolean nResult, int reserve1, int reserve2,
			int reserve3, boolean reserve4, String strMessage) {
		
	}
	@Override
	public void OnGetFriendListRet(int nResult) {
		
	}
	@Override
	public void OnDeleteFriendRet(int nResult) {
		
	}

	
	@Override
	public void OnCltGetNewGameIDRet(int nResult, int nNewGameID, int nGameRoomID, int nGameDeskID) {
		// The new game ID reply is wrapped whole, with its result code, so listeners must check
		// nResult before trusting nNewGameID.
		networkEngine.notice(new NewGameID(nResult, nNewGameID, nGameRoomID, nGameDeskID),
					MessageType.MSG_CLT_CREATE_NEW_GAMEID);
	}
}
