/*
 * Keeps one process-wide engine around a CCmdLayer command object. start() initialises the layer,
 * connects with retries across a primary and a backup address, and launches a guarder thread that
 * reconnects and logs in again whenever the connection drops, until the state becomes STOP. Most
 * public methods forward one game, room or account command to the layer and do nothing while it is
 * null. Results and connection changes reach the UI through notice(), which posts to every
 * attached Handler registered for that message type. Room and desk lists are cached locally, and
 * friend and black lists are filled from the IM SDK after an IM login whose signature is fetched
 * over HTTPS when none is cached. Callers must set the context and both version numbers before
 * start(), because the connection setup and the HTTP requests read them.
 */
package com.telnozo.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telnozo.activity.MainHelper;
import com.telnozo.jni.CCmdLayer;
import com.telnozo.jni.IWYInterface;
import com.telnozo.jni.WYInterface;
import com.telnozo.jni.common.GameDeskInfo;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.jni.common.GamePlayerInfo;
import com.telnozo.jni.common.GameRoomInfo;
import com.telnozo.jni.common.UserInfo;
import com.telnozo.network.dto.NetworkPartnerIMMessage;
import com.telnozo.network.dto.UserProfile;
import com.telnozo.network.util.NetUtils;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.util.TelnozoUtil;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkEngine {
	
	/**
	 * Number of retries after the first attempt in doConnect(), so one call makes up to 11 connect
	 * attempts.
	 */
	private static final int MAX_CONN_TRY = 10;
	/**
	 * Not final because start() replaces the primary and backup addresses with the values
	 * MainHelper returns whenever those are non-empty.
	 */
	private static String SERVER_IP = "203.0.113.10";
	private static String SERVER_IP_2 = "203.0.113.10";
	private static final String PROXY_SERVER_IP = "203.0.113.10";
	private static final String PROXY_SERVER_IP_2 = "203.0.113.10";
	
	private static final int SERVER_PORT = 443;
	private static final int PROXY_SERVER_PORT = 8000;
	private static final int SERVER_PORT_NEW= 8000;
	
	private static NetworkEngine instance;	
	
	private IWYInterface wyi = null;
	
	/**
	 * Cleared by setNetworkFailed(true) and disconnect(); only setUserLogin(true) from outside
	 * sets it again.
	 */
	private boolean isUserLogin=false;
	private boolean isIMLogin=false;
	private boolean isConnected=false;
	/**
	 * Starts as true, so a failed first connection does not send MSG_NET_CONN_FAILED; that notice
	 * only follows a drop after at least one success.
	 */
	private boolean isNetworkFailed = true;  
	/**
	 * Stays -1 until onUserEnterRoom() records a room.
	 */
	private int m_nCurRoomID = -1;
	private int existingDeskId;
	public CCmdLayer ccmdLayer;
	/**
	 * When false, the guarder thread still loops but only sleeps, so a dropped connection stays
	 * down until enableReConn() is called.
	 */
	private boolean isEnableReconn = true;
	
	public enum State {
		START,
		STOP
	}
	
	private short bigVersion;
	private short smallVersion;
	
	private State state;
	/**
	 * Plain ArrayLists with no synchronisation; the getters return the live lists, so callers see
	 * and may change the same storage the add methods append to.
	 */
	private ArrayList<NetworkPartnerIMMessage> unReadMessages = new ArrayList<NetworkPartnerIMMessage>();
	public ArrayList<NetworkPartnerIMMessage> getUnReadMessages() {
		return unReadMessages;
	}
	public ArrayList<NetworkPartnerIMMessage> getUnReadMessages_roomchat() {
		return unReadMessages_roomchat;
	}
	public void addUnReadMessage(NetworkPartnerIMMessage msg){
		this.unReadMessages.add(msg);
	}
	
	public void addUnReadMessage_roomchat(NetworkPartnerIMMessage msg){
		this.unReadMessages_roomchat.add(msg);
	}
	
	private ArrayList<NetworkPartnerIMMessage> unReadMessages_roomchat = new ArrayList<NetworkPartnerIMMessage>();
	private boolean isInRoomChat = false;
	
	public boolean isInRoomChat() {
		return isInRoomChat;
	}
	public void setInRoomChat(boolean isInRoomChat) {
		this.isInRoomChat = isInRoomChat;
	}
	public State getState() {
		return state;
	}
	public void setState(State state) {
		this.state = state;
	}
	
	Context context;
	
	/**
	 * Runs on the executor until the state is STOP. When disconnected with reconnection enabled,
	 * it calls doConnect(), which blocks through up to 11 attempts, then logs in again and sends
	 * MSG_NET_CONN_SUCCESS. On failure it loops straight into another doConnect() with no extra
	 * pause, because doConnect() already sleeps between attempts. In every other case it sleeps
	 * 500 ms before checking again.
	 */
	Runnable netConnectionGuarder = new Runnable(){
		@Override
		public void run() {
			while(!getState().equals(State.STOP)){
				if(!isConnected() && isEnableReconn) {
					boolean c = doConnect();
					setNetworkFailed(!c);
					if(c) {
						//connect ok, need relogin IF we have a last try info
						autoLogin();
						notice(null,MessageType.MSG_NET_CONN_SUCCESS); //reconnected
					}
				}
				else {
					doSleep(500);
				}
			}
		}		
	};
	
	/**
	 * Restores the login after a reconnect from the saved profile. It does nothing for a user ID
	 * of 0 or less. It uses the stored session key when TelnozoUtil reports a positive value for
	 * this user, and otherwise falls back to the saved password.
	 */
	protected void autoLogin() {
		UserProfile userProfile = UserProfileHelper.load(context);
		int userId = userProfile.getUserId();
		if(userId > 0) {
			int n = TelnozoUtil.getLoginUserWX(context,userId);
			if(n > 0 ) {
				login_Session(userId,TelnozoUtil.getUserLoginSessionKey(context,userId));
			}
			else {
				login(userProfile.getUserId(),userProfile.getPassword());
			}
		}		
	}

	private NetworkEngine(){
		setState(State.STOP);
	}
	
	/**
	 * Lazily creates the singleton under a class lock. stop() sets instance to null, so the next
	 * call builds a fresh engine whose context, versions, caches and handlers are all empty again.
	 */
	public static NetworkEngine instance(){
		synchronized(NetworkEngine.class){
			if(instance==null){
				instance = new NetworkEngine();
			}
		}
		return instance;
	}
	
	/**
	 * Shuts the executor but leaves the state as it was. If the engine was running, start() only
	 * reloads the server addresses, and the guarder task that is still running (shutdown does not
	 * stop it) sees isConnected as false and reconnects. If the state was STOP, start() builds a
	 * new layer and a new executor.
	 */
	public static void resetNetworkEngine(){
		instance().netExecutorService.shutdown();
		instance().isConnected = false;
		if(instance().ccmdLayer != null) instance().ccmdLayer.Disconnect();//断开连接
		instance().start();
	}
	
	private HashMap<Integer, GameRoomInfo> roomMap = new HashMap<Integer, GameRoomInfo>(5);
	private ExecutorService netExecutorService = Executors.newCachedThreadPool();
	
	/**
	 * Maps each Handler to the set of message types it wants. It is concurrent so notice() can
	 * iterate while other threads attach or detach handlers.
	 */
	private ConcurrentHashMap<Handler,HashSet<Integer>> handlers = new ConcurrentHashMap<Handler, HashSet<Integer>>();
	/**
	 * Both maps go from user ID to nickname. They are refilled from the IM SDK and read by
	 * isInMyBlackList() and isMyFriend().
	 */
	private ConcurrentHashMap<Integer,String> blacklist = new ConcurrentHashMap<Integer, String>();
	private ConcurrentHashMap<Integer,String> friendlist = new ConcurrentHashMap<Integer, String>();
	
	/**
	 * A null handler or type set is ignored. Attaching the same handler again replaces its earlier
	 * type set rather than merging the two.
	 */
	public void attachHandler(Handler handler, HashSet<Integer> msgTypes){
		if(msgTypes==null || handler == null) {
			return;
		}
		handlers.put(handler, msgTypes);
	}
	
	public void detachHandler(Handler handler){
		if(handler==null) {
			return;
		}
		handlers.remove(handler);
	}
	
	/**
	 * Delivers obj under message code what to each attached handler whose type set contains it,
	 * posting through that handler's own thread. Handlers removed during iteration are skipped by
	 * the null checks.
	 */
	public void notice(Serializable obj, int what){
		Iterator<Handler> hdb = handlers.keySet().iterator();
		while(hdb.hasNext()){
			Handler hd = hdb.next();
			if(hd==null) continue;
			HashSet<Integer> types = handlers.get(hd);
			if(types==null) continue;
			if(types.contains(what)){
				Message msg = hd.obtainMessage(what, obj);
				msg.sendToTarget();
			}
		}
	}
	
	/**
	 * Reloads the server addresses on every call, but builds the layer and connects only from
	 * STOP, so calling it while started just returns true. The state is set to START before
	 * connecting because the guarder loop exits at once while the state is STOP. The guarder is
	 * launched even when the first connection fails, so the method can return false while
	 * reconnection carries on in the background. The redirect check is sent only after a
	 * successful connect.
	 */
	public boolean start() {
		//建立网络连接与处理接口,如果返回FALSE,表示连接和监听线程启动出错
		String sip = MainHelper.getTelnozoMainSvrIP(context);
		if(sip.length()> 0) {
			SERVER_IP = sip;
		}
		
		sip = MainHelper.getTelnozoBKSvrIP(context);
		if(sip.length()> 0) {
			SERVER_IP_2 = sip;
		}
		

		if(getState().equals(State.STOP)){
			
			ccmdLayer = new CCmdLayer();
			if(wyi == null) {
				wyi = new WYInterface();
			}
			if(wyi == null) {
				return false;
			}
			if(! ccmdLayer.Init(getBigVersion(), getSmallVersion(), wyi)) {
				return false;
			}
			
			setState(State.START);
			boolean c = doConnect();
			setNetworkFailed(!c);
			startNetworkConnectionGuarder();
			if(! c ) {
				return false;
			}
			//**先检查一次Redirect列表:
			checkRedirect();
		}
		return true;
	}//start end
	
	public void checkRedirect() {
		ccmdLayer.cmd_CheckRedirect(getBigVersion(), getSmallVersion());
	}

	/**
	 * Proxy use is turned off before the first attempt. Attempt n passes its index to connect(),
	 * which picks the address, and there is a 1 s sleep before each retry. Example: if all
	 * attempts fail, indexes 0 to 10 are tried over about 10 s of sleeping. The final result is
	 * stored in isConnected for the guarder.
	 */
	private boolean doConnect() {
		int nTry = 0;
		boolean bConn = false;
		ccmdLayer.SetUseProxy(false);
		bConn = connect(nTry);
		while(!bConn && nTry < MAX_CONN_TRY){
			nTry++;
			long l = System.currentTimeMillis();
			doSleep(1000);
			bConn = connect(nTry);
		}		
		isConnected = bConn;		
		return isConnected;
	}

	/**
	 * Rebuilds the cached pool if stop() or resetNetworkEngine() shut it down, since a shut-down
	 * executor rejects new tasks.
	 */
	private void startNetworkConnectionGuarder() {
		if(netExecutorService.isShutdown()) {
			netExecutorService = Executors.newCachedThreadPool();
		}
		netExecutorService.execute(netConnectionGuarder);	
	}
	
	/**
	 * An interrupt only ends the current sleep and is logged; the loops that call this keep
	 * running until the state changes.
	 */
	private void doSleep(long l){
		try {
			Thread.sleep(l);
		} catch (InterruptedException e) {
			Log.d(NetworkEngine.class.getCanonicalName(), "Thread is interrupted." + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Does nothing once stopped. shutdown() does not interrupt a running guarder, so the state is
	 * set to STOP first: otherwise the guarder would reconnect and log in again.
	 */
	public void stop() {
		if(!getState().equals(State.STOP)){
			//stop all connection and disable it!
			setState(State.STOP);
			netExecutorService.shutdown();
			isConnected = false;
			ccmdLayer.Disconnect();//断开连接			
			instance = null;
		}		
	}

	/**
	 * Passes every login field through unchanged; the overloads below fill in the version pair,
	 * client GUID, language and fixed values themselves.
	 */
	public void login(short nNetXVer,short nNetYVer, 
			int nGridCount, int nID, String strPswd,
			String strClientGuid, int nLoginType, int nFlag, int nLang) {
		Log.d(NetworkEngine.class.getCanonicalName(), "login begin.");
		if(!checkStart()) return;
		
		ccmdLayer.cmd_Login(nNetXVer, nNetYVer, nGridCount, nID, strPswd, strClientGuid, nLoginType, nFlag, nLang);		
	}
	
	/**
	 * A user ID of 0 is ignored, and a null password is sent as an empty string.
	 */
	public void login(int nID, String strPswd){
		Log.d(NetworkEngine.class.getCanonicalName(), "login begin.");
		if(nID==0)return;
		if(strPswd == null) strPswd = "";
		if(!checkStart()) return;
		ccmdLayer.cmd_Login(getBigVersion(), getSmallVersion(), 255, nID, strPswd, MainHelper.strClientGuid, 3, 0, MainHelper.language);		
	}
	
	/**
	 * Same checks as the password login, but the stored session key is sent in place of the
	 * password.
	 */
	public void login_Session(int nID, String strSessionKey){
		Log.d(NetworkEngine.class.getCanonicalName(), "login begin.");
		if(nID==0)return;
		if(strSessionKey == null) strSessionKey = "";
		if(!checkStart()) return;
		
		ccmdLayer.cmd_Login_Session(getBigVersion(), getSmallVersion(), 255, nID, strSessionKey, MainHelper.strClientGuid, 3,0, MainHelper.language);		
	}
	
	public void checkUser(final String strEmail) {
		if(!checkStart()) return;
		ccmdLayer.cmd_CheckUser(strEmail,1,255);
	}
	
	public void changePassword(String strPswdOld, String strPswdNew) {
		if(!checkStart()) return;
		// The current user ID is read from the layer at call time, so this only targets the right
		// account after a login.
		ccmdLayer.cmd_ChangePasword(ccmdLayer.GetMyUserID(),strPswdOld,strPswdNew);
	}

	public void resetPassword(String strNewPasword, String strGuid,
			String strKey) {
		if(!checkStart()) return;
		ccmdLayer.cmd_ResetPassword(strNewPasword, strGuid, strKey);		
	}

	public void askResetPassword(String strEmail) {
		if(!checkStart()) return;
		ccmdLayer.cmd_AskResetPassword(strEmail);		
	}

	/** 退出登录状态  
	 */
	public void disconnect() {
		// Unlike stop(), this keeps the executor, the singleton and the layer. Setting STOP ends
		// the guarder loop, and a later start() builds a new layer because the state is STOP
		// again.
		if(ccmdLayer!=null) {
			setState(State.STOP);
			ccmdLayer.Disconnect();
			setNetworkFailed(true);
			setUserLogin(false);
		}
	}

	
	/** 连接服务器
	 */
	public boolean connect(int nIndex) {
		// Without the proxy, indexes 0 and 1 use the primary address, odd indexes from 3 use the
		// backup, and even indexes from 2 use the primary. Example: 0, 1, 2 go to the primary and
		// 3 to the backup. Every address gets the port from getServerPort().
		boolean bConn = false;
		if(!checkStart()) return false;
		if(ccmdLayer.IsUseProxy()) {
			if(nIndex < 2){
				bConn = ccmdLayer.Connect(PROXY_SERVER_IP, PROXY_SERVER_PORT);
			}
			else {
				if(nIndex % 2 == 0) {
					bConn = ccmdLayer.Connect(PROXY_SERVER_IP, PROXY_SERVER_PORT);
				}
				else {
					bConn = ccmdLayer.Connect(PROXY_SERVER_IP, PROXY_SERVER_PORT);
				}
			}
		}
		else {
			if(nIndex < 2)
			{
				bConn = ccmdLayer.Connect(SERVER_IP, getServerPort(SERVER_IP));
			}
			else {
				if(nIndex % 2 == 1) {
					bConn = ccmdLayer.Connect(SERVER_IP_2, getServerPort(SERVER_IP_2));
				}
				else {
					bConn = ccmdLayer.Connect(SERVER_IP, getServerPort(SERVER_IP));
				}
			}
		}
		return bConn;
	}

	public void reverseProxy() {
		if(!checkStart()) return;
		// Toggles the proxy flag on the layer; doConnect() sets it back to false at the start of
		// every connection cycle.
		ccmdLayer.SetUseProxy(!ccmdLayer.IsUseProxy());
	}
	
	public void listGameRoom() {
		if(!checkStart()) return;
		ccmdLayer.cmd_ListGameRoom(4);
	}
	
	/**
	 * Reads the room list the layer already holds and caches each room by ID, so later rooms with
	 * a duplicate ID overwrite earlier ones. It then sends the whole array as MSG_ROOM_LIST.
	 */
	public void GetGameRoomList() {
		Log.d(NetworkEngine.class.getCanonicalName(), "GetGameRoomList() start...");
		if(!checkStart()) return;
		GameRoomInfo ris[] = ccmdLayer.GetGameRoomList();
		for (GameRoomInfo ri : ris) {
			roomMap.put(ri.getnRoomID(), ri);
		}
		Log.d(NetworkEngine.class.getCanonicalName(), "GetGameRoomList() success...");
		notice(ris, MessageType.MSG_ROOM_LIST);
	}

	public void enterGameRoom(int nRoomID) {
		if(!checkStart()) return;
		ccmdLayer.cmd_UserEnterRoom(nRoomID,0,0);
	}
	
	/** 获得用户的当前状态,主要是获得当前用户是否已经在观看或对弈中
	 * 
	 */
	public void getCurrentGame() {
		if(!checkStart()) return;
		ccmdLayer.cmd_GetCurrentGame();
	}

	/** 获得游戏桌列表
	 */
	public void listGameDesk() {
		if(!checkStart()) return;
		ccmdLayer.cmd_ListRoomGameDesk();	
	}
	
	/** 坐到游戏桌的某个位置上
	 * 
	 */
	public void sitDown(int deskId, int seatId) {
		if(!checkStart()) return;
		// The leading false and 0 select a specific seat; autoSelect() passes true with zeros
		// instead and lets the server choose.
		ccmdLayer.cmd_SitDownDesk(false, 0, deskId, seatId);
	}
	
	/** 自动选择一个位置 
	 * 
	 */
	public void autoSelect() {
		if(!checkStart())return;
		ccmdLayer.cmd_SitDownDesk(true, 0, 0, 0);		
	}
	
	/**
	 * Keeps the array for getLocalDeskInfo() and updateLocalDeskList() before sending it as
	 * MSG_DESK_LIST.
	 */
	public void getGameDeskList() {
		if(!checkStart()) return;
		GameDeskInfo[] gdis = ccmdLayer.GetCurRoomDeskList();
		setLocalDeskList(gdis);
		notice(gdis, MessageType.MSG_DESK_LIST);
	}
	
	//Test if p1 > p2 return true
	public boolean compareGamePlayer(GamePlayerInfo p1,GamePlayerInfo p2) {
		// Ranks the current user first, then friends ahead of non-friends, then by star count with
		// negatives treated as 0, then by score, then by play count. On a full tie it returns
		// false.
		if(p1.nUserID == getMyUserId()) return true;
		if(p2.nUserID == getMyUserId()) return false;
		
		if(isMyFriend(p1.nUserID)) {
			if(!isMyFriend(p2.nUserID)) {
				return true;
			}
		}
		else if(isMyFriend(p2.nUserID)) {
				return false;
			}
		
		int s1 = p1.nUser_Star;
		if(s1 < 0) s1 = 0;
		int s2 = p2.nUser_Star;
		if(s2 < 0) s2 = 0;
		
		if(s1 > s2) return true;
		else if(s1 < s2) return false;
		
		// Use Score
		if(p1.nUserScore > p2.nUserScore) return true;
		else if(p1.nUserScore < p2.nUserScore) return false;
		
		//Use PlayCount:
		return p1.nPlayCount>p2.nPlayCount;		
	}
	
	/**
	 * Exchange sort: for each position i it swaps in any later player that compareGamePlayer does
	 * not rank below it, so position i ends up holding the top remaining player. Example: A with 2
	 * stars, B a friend with 0 stars, and the current user sort to the user, then B, then A.
	 */
	public void getGamePlayerList() {
		if(!checkStart()) return;
		GamePlayerInfo[] gpis = ccmdLayer.GetCurRoomPlayerList();
		int count = gpis.length;
		//使用简单的排序规则排序.
		for(int i=0;i<count;i++) {			
			for(int j=i+1;j<count;j++) {
				if(! compareGamePlayer(gpis[i],gpis[j])) {
					GamePlayerInfo gpi = gpis[i];
					gpis[i] = gpis[j];
					gpis[j] = gpi;
				}
			}
		}
		notice(gpis, MessageType.MSG_PLAYER_LIST);
	}

	public void inviteOtherPlayer(int opponentUserID) {
		if(!checkStart()) return;
		
		UserInfo ui = ccmdLayer.GetCurLoginUserInfo();
		ccmdLayer.cmd_InviteOtherPlayer(opponentUserID, ui.getnUserID(),ui.getnFemale(),ui.getnUserScore(),ui.getStrNickName());
	}

	public void acceptPlayerInvite(boolean b, int opponentUserId,boolean flag,int hourvalue){
		if(!checkStart()) return;
		UserInfo ui = ccmdLayer.GetCurLoginUserInfo();
		ccmdLayer.cmd_PlayerAcceptInvite(b,opponentUserId, ui.getnFemale(),ui.getnUserScore(),ui.getStrNickName(),flag,hourvalue);
	}
	
	public void getUserProfile(int nUserId) {
		if(!checkStart()) return;
		ccmdLayer.cmd_GetUserProfile(nUserId);
	}
	
	public void getMyUserProfile(){
		if(!checkStart()) return;
		ccmdLayer.cmd_GetUserProfile(getMyUserId());
	}

	public void getGameInfo(int topXStart, int count, int nUserID) {
		if(!checkStart()) return;
		ccmdLayer.cmd_GetGameInfo(topXStart, count, nUserID);
	}

	public GameInfo getCurGameInfo() {
		if(!checkStart()) return null;
		return ccmdLayer.GetCurGameInfo();
	}


	public UserInfo getCurLoginUserInfo() {
		if(!checkStart()) return null;
		return ccmdLayer.GetCurLoginUserInfo();
	}

	public int getMyUserId() {
		if(!checkStart()) return 0;
		return ccmdLayer.GetMyUserID();
	}
	
	public String getMyNickName(){
		if(!checkStart()) return "";
		return ccmdLayer.GetCurLoginUserInfo().strNickName;
	}

	public String getSessionKey() {
		if(!checkStart()) return "";
		return ccmdLayer.GetSessionKey();
	}

	public void move(int nX, int nY, int nColor) {
		if(!checkStart()) return;
		ccmdLayer.cmd_GoMove(nX, nY, nColor);
	}

	public void askReopen(int nHardLevel) {
		if(!checkStart()) return;
		ccmdLayer.cmd_AskRepend(nHardLevel);		
	}

	public void allowReopen(boolean bAllow, int nHardLevel) {
		if(!checkStart()) return;
		ccmdLayer.cmd_AllowRepend(bAllow, nHardLevel);	
	}

	public void completeUserProfile(String nickname, String realname,
			String introduction, String email, boolean bFemale) {
		if(!checkStart()) return;
		ccmdLayer.cmd_CompleteProfile(getMyUserId(), 255, nickname, realname, introduction, email, bFemale, "", "");		
	}

	public void register(String nickname, String realname,
			String introduction, String email, boolean bFemale) {
		if(!checkStart()) return;
		ccmdLayer.cmd_register(255, nickname, realname, introduction, email, bFemale, "", "");		
	}

	public void askPeace() {
		if(!checkStart()) return;
		ccmdLayer.cmd_AskPeace();
	}

	public void agreePeace(boolean agree) {
		if(!checkStart()) return;
		ccmdLayer.cmd_AgreePeace(agree);
	}

	public void askStartCount() {
		if(!checkStart()) return;
		ccmdLayer.cmd_AskStartCount();
	}

	public void agreeStartCount(boolean agree) {
		if(!checkStart()) return;
		ccmdLayer.cmd_AgreeStartCount(agree);
	}

	public void notifyForceCount() {
		if(!checkStart()) return;
		ccmdLayer.cmd_NotifyForceCount();
	}

	/** 要求对局双方同意数子结果
	 * @param nJudgeResult 数子结果
	 * @param nBlackExtraRet 黑棋多出的子
	 * @param nWhiteExtraRet 白棋多出的子
	 * @param nFastCountExtraRet 快速数子结果
	 */
	public void askAgreeCountResult(int nJudgeResult, int nBlackExtraRet, int nWhiteExtraRet, int nFastCountExtraRet) {
		if(!checkStart()) return;
		ccmdLayer.cmd_AskAgreeCountResult(nJudgeResult, nBlackExtraRet, nWhiteExtraRet, nFastCountExtraRet);		
	}


	public void agreeCountResult(int nJudgeResult, int nBlackExtraRet,
			int nWhiteExtraRet, int nFastCountExtraRet, int nFastCountWhiteRet) {
		if(!checkStart()) return;
		ccmdLayer.cmd_AgreeCountResult(nJudgeResult, nBlackExtraRet, nWhiteExtraRet, nFastCountExtraRet, nFastCountWhiteRet);		
	}

	/** 数子完毕
	 * @param nReturnCode 数子方式
	 * @param nMarkCount 标记数量
	 * @param BoardMark  棋盘标记
	 */
	public void countWithResult(int nReturnCode, int nMarkCount,
			short[] BoardMark) {
		if(!checkStart()) return;
		ccmdLayer.cmd_CountWithResult(nReturnCode, nMarkCount, BoardMark);		
	}

	/** 请求认输
	 */
	public void resign(int nNullBoard) {
		if(!checkStart()) return;
		ccmdLayer.cmd_Resgin(nNullBoard);
	}

	public void exitMatch(int nNullBoard) {
		if(!checkStart()) return;
		ccmdLayer.cmd_ExitMatch(nNullBoard);		
	}

	/** 获得房间的玩家列表
	 */
	public void listRoomPlayer() {
		if(!checkStart()) return;
		ccmdLayer.cmd_ListRoomPlayer();
	}

	/**
	 * Only consults the friend map filled by loadFriendList() or addFriend(), so it is false for
	 * everyone until that data arrives.
	 */
	public boolean isMyFriend(int nPlayerUserID) {
		if(friendlist.containsKey(nPlayerUserID)) return true;
		return false;
	}

	/**
	 * Online here means present in the current room's player list; the scan is linear.
	 */
	public boolean isPlayerOnline(int nUserId) {
		if(!checkStart()) return false;
		GamePlayerInfo[] gpis = ccmdLayer.GetCurRoomPlayerList();
		for (GamePlayerInfo gamePlayerInfo : gpis) {
			if(gamePlayerInfo.getnUserID() == nUserId) {
				return true;
			}
		}
		return false;
	}

	public void getNews(int skipCount) {
		if(!checkStart()) return;
		// Chinese locales send 0 as the second argument and every other locale sends 1.
		String lang = Locale.getDefault().getLanguage();
		if(lang.startsWith("zh")) {
			ccmdLayer.cmd_GetNews(skipCount, 0, "", getMyUserId());
		}
		else {
			ccmdLayer.cmd_GetNews(skipCount, 1, "", getMyUserId());
		}
	}

	public boolean isChatShieldUser(int uid) {
		if(!checkStart()) return false;
		return ccmdLayer.IsChatShieldUser(uid);
	}

	public void sendIMMessage(int userid,String message,int type) {
		if(!checkStart()) return;
		ccmdLayer.cmd_SendIMMsg(0, userid, type, message);
	}

	public void setChatShieldUser(int uid, boolean isChatShield) {
		if(!checkStart()) return;
		ccmdLayer.SetChatShieldUser(uid, isChatShield);		
	}

	public void getConfig() {
		if(!checkStart()) return;
		ccmdLayer.cmd_GetConfig();		
	}

	/**
	 * Tests only bit 0 of the system flag. Example: flag 5 (binary 101) disables chat, flag 4 does
	 * not.
	 */
	public boolean isChatFunctionDisabled() {
		if(!checkStart()) return false;
		int flag = ccmdLayer.GetSystemFlag();
		if((flag&1) == 1) return true;
		return false;
	}
	
	private GameDeskInfo localDeskList[];
	/**
	 * Index is 0-based, so it throws if the list was never loaded or the index is past its end.
	 */
	public GameDeskInfo getLocalDeskInfo(int index) {
		return localDeskList[index];
	}
	public void updateLocalDeskList(GameDeskInfo gdi) {
		if(localDeskList == null) return;
		// Desk IDs are 1-based, so desk 3 is stored in slot 2. The call is ignored until
		// getGameDeskList() has loaded a list.
		localDeskList[gdi.getnGameDeskID()-1] = gdi;
	}
	/**
	 * MSG_NET_CONN_FAILED is sent only on a change from ok to failed, so repeated failures notify
	 * once. Any failure also clears the connected and login flags, which lets the guarder
	 * reconnect and log in again.
	 */
	public void setNetworkFailed(boolean value) {
		if((! isNetworkFailed) && (value)) {
			notice(null,MessageType.MSG_NET_CONN_FAILED); // connect lost
		}
		if(value) {
			isConnected = false;
			setUserLogin(false);
		}
		isNetworkFailed = value;
	}
	public GameInfo getLocalFireGameInfo() {
		if(!checkStart()) return null;
		if(ccmdLayer!= null) {
			return ccmdLayer.GetCurGameInfo();
		}
		return null;
	}
	public void setLocalFireGameInfo(GameInfo gameInfo) {
	}
	public GameInfo getLocalWatchGameInfo() {
		if(!checkStart()) return null;
		if(ccmdLayer!= null) {
			return ccmdLayer.GetCurGameInfo();
		}
		return null;		
	}
	public void setLocalWatchGameInfo(GameInfo gameInfo) {
	}
	
	public int localTimeToServerTime(int localTime) {
		if(!checkStart()) return 0;
		return ccmdLayer.localTimeToServerTime(localTime);
	}
	
	public int serverTimeToLocalTime(int serverTime) {
		if(!checkStart()) return 0;
		return ccmdLayer.serverTimeToLocalTime(serverTime);
	}
	
	
	public int getM_nCurMoveSvrTime() {
		if(!checkStart()) return 0;
		if(ccmdLayer != null) {
			return ccmdLayer.GetCurGameInfo().getnCurStepBeginTime();
		}
		return 0;
	}
	
	/**
	 * Returns null for a room not cached by GetGameRoomList().
	 */
	public GameRoomInfo getGameRoomInfo(int roomId) {
		return roomMap.get(roomId);
	}
	
	public void setRoomName(int nRoomID, String strRoomName) {
		if(roomMap.get(nRoomID) != null) 
			roomMap.get(nRoomID).strRoomName = strRoomName;
	}

	public int getM_nWhiteCostTime() {
		if(!checkStart()) return 0;
		if(ccmdLayer != null) {
			return ccmdLayer.GetCurGameInfo().getnWhiteCostTime();
		}
		return 0;
	}

	public int getM_nBlackCostTime() {
		if(!checkStart()) return 0;
		if(ccmdLayer != null) {
			return ccmdLayer.GetCurGameInfo().getnBlackCostTime();
		}
		return 0;
	}
	
	public int getLastHelloTime() {
		if(!checkStart()) return 0;
		return ccmdLayer.GetLastHelloTime();
	}

	/**
	 * Room types 6 to 9 count as true here. The room must already be cached, because its info is
	 * read without a null check.
	 */
	public boolean isDumiaoRoom(int nRoomID) {
		int roomtype = getGameRoomInfo(nRoomID).getnRoomType();
		switch(roomtype) {
		case 6:
		case 7:
		case 8:
		case 9: return true;
		}
		return false;
	}

	/**
	 * Unlike the two room-type methods, it returns 0 for a room that is not cached.
	 */
	public int getRoomFourPlayGameFlag(int roomId) {
		GameRoomInfo gri = getGameRoomInfo(roomId);
		if(gri == null) {
			return 0;
		}
		return gri.nFourPlayGameFlag;
	}

	/**
	 * Maps room type to a value: 6 gives 30, 7 gives 60, 8 and 9 give 15, and any other type gives
	 * 0.
	 */
	public int getRoomDumiaoValue(int nRoomID) {
		int roomtype = getGameRoomInfo(nRoomID).getnRoomType();
		switch(roomtype) {
			case 6: return 30;
			case 7: return 60;
			case 8:
			case 9: return 15;
			default: return 0;
		}
	}

	public boolean iAmJudge() {
		if(!checkStart()) return false;
		return ccmdLayer.IAmJudge();
	}

	public void judgeTerminateGame(int rc,int blackextra,int whiteextra,int fastcount) {
		if(!checkStart()) return;
		ccmdLayer.cmd_JudgeTerminateGame(rc,blackextra,whiteextra,fastcount);
	}

	public void onUserEnterRoom(int nRoomID) {
		m_nCurRoomID = nRoomID;
		
	}
	
	public void modifyNickName(String strNickName) {
		if(!checkStart()) return;
		ccmdLayer.cmd_UpdateUserNick(getMyUserId(), strNickName);
	}
	
	public void getGameSimpleInfo(int gameId){
		if(!checkStart()) return;
		ccmdLayer.cmd_GetGameSimpleInfo(gameId);
	}

	public boolean isInMyBlackList(int userId) {
		if(blacklist.containsKey(userId)) return true;
		return false;
	}

	public void applyJudgeHelp(String nickname, int nGameID) {
		if(!checkStart()) return;
		ccmdLayer.cmd_ApplyJudgeHelp(nickname, nGameID);
	}
	
	public void getGameViewPlayer(int nIDStart, int nCount) {
		if(!checkStart()) return;
		ccmdLayer.cmd_GetGameViewPlayer(nIDStart, nCount);
	}

	public void getGameViewPlayerRet() {
		if(!checkStart()) return;
		notice(ccmdLayer.GetGameViewPlayers(),MessageType.MSG_GET_GAME_VIEW_PLAYER_RET);
	}

	public short getBigVersion() {
		return bigVersion;
	}

	public void setBigVersion(short bigVersion) {
		this.bigVersion = bigVersion;
	}

	public short getSmallVersion() {
		return smallVersion;
	}

	public void setSmallVersion(short smallVersion) {
		this.smallVersion = smallVersion;
	}
	/**
	 * Stores the context used by start(), autoLogin() and the HTTP tasks, and creates the
	 * interface object early so start() reuses it.
	 */
	public void setWyContext(Context applicationContext) {
		this.context = applicationContext;
		if(wyi == null) {
			wyi = new WYInterface();
		}
		((WYInterface)wyi).setWyContext(applicationContext);
	}

	/**
	 * A limit of 0 means no bound on that side. Example: min 1000 and max 0 with score 1200 gives
	 * true; min 0 and max 500 with score 600 gives false; min 100 and max 200 with score 150 gives
	 * true. An index past the list gives false.
	 */
	public boolean CanPlayInRoom(int index) {
		if(!checkStart()) return false;
		UserInfo ui = ccmdLayer.GetCurLoginUserInfo();
		int nUserScore = ui.getnUserScore();
		GameRoomInfo ris[] = ccmdLayer.GetGameRoomList();
		if(index >= ris.length) return false;
		int min = ris[index].getnMinScoreLimit();
		int max = ris[index].getnMaxScoreLimit();
		
		if(min == 0 && max == 0) return true;
		if(min != 0 && max == 0) return nUserScore >= min;
		if(max != 0 && min == 0) return nUserScore <= max;
		else {
			return (nUserScore >= min && nUserScore <= max);
		}
	}

	public GameDeskInfo[] getLocalDeskList() {
		return localDeskList;
	}

	public void setLocalDeskList(GameDeskInfo[] localDeskList) {
		this.localDeskList = localDeskList;
	}

	public int getCurRoomID() {
		return m_nCurRoomID;
	}

	public int getExistingDeskId() {
		return existingDeskId;
	}

	public void setExistingDeskId(int existingDeskId) {
		this.existingDeskId = existingDeskId;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public boolean isNetworkFailed() {
		return isNetworkFailed;
	}

	public boolean isUserLogin() {
		return isUserLogin;
	}

	public void setUserLogin(boolean isUserLogin) {
		this.isUserLogin = isUserLogin;
	}

	public boolean isValid() {
		return ccmdLayer != null;
	}
	
	/**
	 * Tests only that the layer exists, so commands are still handed to it while disconnected or
	 * logged out.
	 */
	private boolean checkStart(){
		return ccmdLayer != null;
	}
	

	public void exitGameRoom(int mRoomID) {
		
	}
	
	public void startFuPan() {
		if(!checkStart()) return;
		ccmdLayer.cmd_StartFuPan();
	}
	
	public void endFuPan() {
		if(!checkStart()) return;
		ccmdLayer.cmd_EndFuPan();
	}

	/**
	 * The IM user ID is the game user ID in decimal, and a user ID of 0 means not logged in, so
	 * the call returns. With a cached signature it logs in to the IM SDK. Without one it asks
	 * GetSigProcess to fetch it, and that task calls this method again once a signature is stored.
	 */
	public void checkIMLogin() {
		int userId = NetworkEngine.instance().getMyUserId();
		if(userId==0)
			return;
		String sid = String.format("%d",userId);
		com.telnozo.login.UserInfo.getInstance().setUserId(sid);
		String sig = TelnozoUtil.getMyIMSig(context,userId);
		
		if(sig.length() >0) {
		// On failure the cached signature is cleared, so the next call fetches a new one instead
		// of retrying the same value. On success the friend and black lists are loaded.
		TUIKit.login(sid, sig,new IUIKitCallBack(){
			@Override
			public void onError(String module, int errCode, String errMsg) {				
				//IM登录失败
				//清除sig数据
				TelnozoUtil.setMyIMSig(context,NetworkEngine.instance().getMyUserId(), "");
				isIMLogin = false;
			}
		
			@Override
			public void onSuccess(Object data) {
				//登录成功
				  isIMLogin = true;
				  loadFriendList();
				  loadBlackList();
			}
		});
		}
		else {
			getSigProcess();
		}
	}
	
	
	public void getPurchaseProductInfo() {
		new GetPurchaseProductInfo().execute();
	}

	public boolean isImLogin() {		
		return isIMLogin;
	}

	public void getMyBlackList() {
		
	}

	public void getMyFriendList() {
		
	}

	public void exitIM(int nIMType) {
		
	}
	
	private int getServerPort(String serverip) {
		return SERVER_PORT_NEW;
	}
	
	public void listFriend() {
		
	}

	public void listBlack() {
		
	}

	public void acceptPlayerAddFriend(boolean b, int nPlayerID) {
		
	}

	public void askAddFriend(int nPlayerID) {
		
	}

	public void acceptStartIM(boolean b, int nPlayerID) {
		
	}

	public void askStartIM(int nPlayerID) {
		
	}

	public void enableReConn() {
		isEnableReconn = true;
	}

	public void disableReConn() {
		isEnableReconn = false;
	}
	
	public void getSysConfig(){
		new GetSysConfig().execute();
	}
	/**
	 * Fetches purchase product data for the saved user. doInBackground runs off the UI thread and
	 * onPostExecute runs on it.
	 */
	class GetPurchaseProductInfo extends AsyncTask<String, String, String>{

		@Override
		protected void onPostExecute(String result) {
			// A non-200 reply or any exception yields the plain text "success", which is not JSON,
			// so the parser throws and the catch leaves the stored data unchanged. Only a reply
			// whose code is 0 or more is stored.
			try {
				JSONObject json = new JSONObject(result);
				int code = json.getInt("code");
				if(code >= 0 ) {
					MainHelper.purchase_productsinfo = json;
					MainHelper.checkSysConfigParamters(context);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... ps) {
			UserProfile up = UserProfileHelper.load(context);
			int userid = up.getUserId();
			
			String sessionKey = NetworkEngine.instance().getSessionKey();
			String urlstr = String.format("https://www.service.example/flask/v1/telnozo/appproductsapp/%d", userid);
			try {
				
				// A null key is sent as an empty value rather than the text "null".
				if(sessionKey != null){
					sessionKey = URLEncoder.encode(sessionKey, "UTF-8");
				}
				else sessionKey = "";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				sessionKey = "";
			}
			urlstr += "?sessionkey="+sessionKey;
			try {
				URL url = new URL(urlstr);
				HttpURLConnection conn =  (HttpURLConnection)url.openConnection();
				try {
					// The 5 s limit covers only opening the connection; reading the body has no
					// timeout set here.
					conn.setConnectTimeout(5000);
					conn.setRequestProperty("Accept-Charset", "utf-8");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					if(conn.getResponseCode() == 200){
						InputStream inStream = conn.getInputStream();
						try {
							String jsontext = NetUtils.readString(inStream);
							return jsontext;
						} finally {
							inStream.close();
						}
					}
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "success";
		}
		
	}
	
	/**
	 * Same request flow as the product task. The path carries the user ID, both version numbers
	 * and the platform, and a valid reply replaces the stored system config.
	 */
	class GetSysConfig extends AsyncTask<String, String, String>{

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				int code = json.getInt("code");
				if(code >= 0 ) {
					MainHelper.sysconfig = json;
					MainHelper.checkSysConfigParamters(context);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... ps) {
			UserProfile up = UserProfileHelper.load(context);
			int userid = up.getUserId();
			
			String sessionKey = NetworkEngine.instance().getSessionKey();
			String urlstr = String.format("https://www.service.example/flask/v1/telnozo/tool/sysconfig/%d/%d/%d/android", 
					userid,instance().getBigVersion(),instance().getSmallVersion());
			try {
				sessionKey = URLEncoder.encode(sessionKey, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				sessionKey = "";
			}
			urlstr += "?sessionkey="+sessionKey;
			try {
				URL url = new URL(urlstr);
				HttpURLConnection conn =  (HttpURLConnection)url.openConnection();
				try {
					conn.setConnectTimeout(5000);
					conn.setRequestProperty("Accept-Charset", "utf-8");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					if(conn.getResponseCode() == 200){
						InputStream inStream = conn.getInputStream();
						try {
							String jsontext = NetUtils.readString(inStream);
							return jsontext;
						} finally {
							inStream.close();
						}
					}
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "success";
		}
		
	}
	
	

	public void getSigProcess() {
		new GetSigProcess().execute();
	}
	/**
	 * Fetches an IM signature for the current user with the session key attached. A reply with
	 * code 0 or more and a non-empty sig is cached and IM login is retried; anything else,
	 * including the "success" fallback, stops the chain quietly.
	 */
	class GetSigProcess extends AsyncTask<String, String, String>{

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				int code = json.getInt("code");
				if(code >= 0 ) {
					String sig = json.getString("sig") ;//签名
					if(sig.length() > 0) {
						//记录下sig
						TelnozoUtil.setMyIMSig(context,NetworkEngine.instance().getMyUserId(), sig);
						NetworkEngine.this.checkIMLogin();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... arg0) {
			int userId = NetworkEngine.instance().getMyUserId();
			String sessionKey = NetworkEngine.instance().getSessionKey();
			String urlpath = "https://www.service.example/flask/v1/telnozo/im/gensig/%d";
			urlpath = String.format(urlpath, userId);
			String rawURL = urlpath;
			
			try {
				sessionKey = URLEncoder.encode(sessionKey, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				sessionKey = "";
			}
			rawURL += "?sessionkey=" + sessionKey;
			
			try {
				URL url = new URL(rawURL);
				HttpURLConnection conn =  (HttpURLConnection)url.openConnection();
				try {
					conn.setConnectTimeout(5000);
					conn.setRequestProperty("Accept-Charset", "utf-8");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					if(conn.getResponseCode() == 200){
						InputStream inStream = conn.getInputStream();
						try {
							String jsontext = NetUtils.readString(inStream);
							return jsontext;
						} finally {
							inStream.close();
						}
					}
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "success";
		}
		
	}


	/**
	 * put() replaces the nickname for an ID already present. The next successful list load clears
	 * and refills the map, discarding these local changes.
	 */
	public void addFriend(int userid, String username) {
		friendlist.put(userid, username);
	}

	public void deleteFriend(int userid) {
		friendlist.remove(userid);
	}
	public void addBlack(int userid, String username) {
		blacklist.put(userid, username);
	}

	public void deleteBlack(int userid) {
		blacklist.remove(userid);
	}

	/**
	 * On success the map is cleared before refilling, so it mirrors the server list. On error the
	 * old contents stay. Each IM user ID is parsed as a decimal int, matching the IDs
	 * checkIMLogin() logs in with.
	 */
	public void loadBlackList(){
		V2TIMManager.getFriendshipManager().getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>(){
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
				// blackList 为黑名单列表
				blacklist.clear();
				for(V2TIMFriendInfo info:v2TIMFriendInfos){
					Integer id = Integer.parseInt(info.getUserID());
					String name = info.getUserProfile().getNickName();
					blacklist.put(id, name);
				}
			}
		});
	}
	/**
	 * Same clear-and-refill rule as loadBlackList(), applied to the friend map.
	 */
	public void loadFriendList(){
		V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>(){
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
				// friendList 为好友列表
				friendlist.clear();
				for(V2TIMFriendInfo info:v2TIMFriendInfos){
					Integer id = Integer.parseInt(info.getUserID());
					String name = info.getUserProfile().getNickName();
					friendlist.put(id, name);
				}
			}
		});
	}

	/**
	 * Appends userid and sessionkey parameters unless the URL already contains them, joining with
	 * ? or & depending on whether a query string is present.
	 */
	public static String urlAddSessionKey(String s) {
		if(instance() == null) return s;

		String urlstr = s;
		if(!urlstr.contains("?") ) {
			if(!urlstr.contains("userid="))
				urlstr = String.format("%s?userid=%d",urlstr,instance().getMyUserId());
		}
		else {
			//-------说明已经有了参数过程传递--------
			if(!urlstr.contains("userid="))
				urlstr = String.format("%s&userid=%d",urlstr,instance().getMyUserId());
		}

		String sessionKey = NetworkEngine.instance().getSessionKey();
		try {
			sessionKey = URLEncoder.encode(sessionKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Re-checked here because the userid step may have just added the first ?. Example:
		// "/page" for user 42 with key "a b" becomes "/page?userid=42&sessionkey=a+b".
		boolean hasParam = urlstr.contains("?");
		if(!hasParam) {
			if(!urlstr.contains("sessionkey="))
				urlstr = String.format("%s?sessionkey=%s",urlstr,sessionKey);
		}
		else {
			//-------说明已经有了参数过程传递--------
			if(!urlstr.contains("sessionkey="))
				urlstr = String.format("%s&sessionkey=%s",urlstr,sessionKey);
		}

		return urlstr;
	}
}
