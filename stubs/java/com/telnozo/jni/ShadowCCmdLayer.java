/*
 * Stand-in for the native library behind com.telnozo.jni.CCmdLayer (the game-server client): one
 * instance is one client session of the in-process GameServer. Connect only attaches to that server
 * (the host is not dialled); cmd_* calls are queued to the server thread, which answers through the
 * IWYInterface given to Init; the getters answer at once from the server's state.
 */
package com.telnozo.jni;

import com.telnozo.jni.common.GameDeskInfo;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.jni.common.GamePlayerInfo;
import com.telnozo.jni.common.GameRoomInfo;
import com.telnozo.jni.common.UserInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each cmd_ method only posts a task to the shared GameServer and returns at once. The task runs
 * later, reads or updates this session's fields (user, room, game, viewers) and replies through
 * server.send with a call on the IWYInterface, so a caller learns a cmd_ result only from its
 * callback. The getters instead lock the server and read the same fields at once, so the usual
 * order is a cmd_ call, its status callback, then the matching getter, for example
 * cmd_ListRoomGameDesk followed by GetCurRoomDeskList. Disconnect unlinks the user and sets room
 * back to -1, after which the room-based list commands reply -1. The viewer array is a snapshot
 * that only cmd_GetGameViewPlayer replaces; GetGameViewPlayers never refreshes it.
 */
@Implements(CCmdLayer.class)
public class ShadowCCmdLayer {
	final GameServer server = GameServer.get();
	IWYInterface wyi;
	boolean connected, proxy;
	GameServer.User user;
	GameServer.Game game;
	int room = -1;
	private GamePlayerInfo[] viewers = new GamePlayerInfo[0];

	@Implementation
	protected boolean Init(short appServerType, short appVersion, IWYInterface wyi) {
		this.wyi = wyi;
		return wyi != null;
	}

	@Implementation
	protected boolean Connect(String Host, int Port) {
		synchronized (server) {
			if (!server.clients.contains(this)) server.clients.add(this);
			connected = true;
		}
		return true;
	}

	@Implementation
	protected void Disconnect() {
		synchronized (server) {
			server.clients.remove(this);
			connected = false;
			if (user != null) user.client = null;
			user = null;
			room = -1;
		}
	}

	@Implementation
	protected void SetUseProxy(boolean blUseProxy) {
		proxy = blUseProxy;
	}

	@Implementation
	protected boolean IsUseProxy() {
		return proxy;
	}

	@Implementation
	protected int GetLastHelloTime() {
		return connected ? GameServer.now() : 0;
	}

	@Implementation
	protected int localTimeToServerTime(int localTime) {
		return localTime;
	}

	@Implementation
	protected int serverTimeToLocalTime(int loaclTime) {
		return loaclTime;
	}

	@Implementation
	protected int GetSystemFlag() {
		return 0;
	}

	@Implementation
	protected boolean IsChatShieldUser(int nUserID) {
		return false;
	}

	@Implementation
	protected void cmd_CheckRedirect(short game, short version) {
		server.post(() -> server.send(this, w -> w.OnCheckRedirectRet(false, false)));
	}

	// ---- accounts

	@Implementation
	protected void cmd_CheckUser(String userkey, int userid, int flag) {
		server.post(() -> {
			GameServer.User u = server.byKey(userkey);
			server.send(this, w -> w.OnCheckUserRet(0, userid, userkey, u == null ? 0 : u.id));
		});
	}

	@Implementation
	protected void cmd_register(int userType, String usernick, String userver, String esql, String imei, boolean esqli,
			String userpwd, String mobile) {
		server.post(() -> server.register(this, usernick, userver, esql, esqli));
	}

	@Implementation
	protected void cmd_Login(short appServerType, short appVersion, int userid, int sessionid, String userkey, String userver,
			int clienttype, int vcode, int bucklekey_0) {
		server.post(() -> server.login(this, sessionid, userkey, false));
	}

	@Implementation
	protected void cmd_Login_Session(short appServerType, short appVersion, int userid, int sessionid, String sessionkey,
			String userver, int clienttype, int vcode, int bucklekey_0) {
		server.post(() -> server.login(this, sessionid, sessionkey, true));
	}

	@Implementation
	protected void cmd_UpdateUserNick(int nUserID, String sNickName) {
		server.post(() -> {
			boolean ok = user != null && user.id == nUserID && sNickName != null && sNickName.trim().length() > 0;
			if (ok) user.nick = sNickName;
			server.send(this, w -> w.OnUpdateUserNickNameRet(ok ? 0 : -1));
		});
	}

	@Implementation
	protected void cmd_GetUserProfile(int uid) {
		server.post(() -> {
			GameServer.User u = server.users.get(uid);
			if (u != null) {
				UserInfo info = server.userInfo(u);
				server.send(this, w -> w.OnGetUserProfileRet(info));
			}
		});
	}

	@Implementation
	protected int GetMyUserID() {
		synchronized (server) {
			return user == null ? 0 : user.id;
		}
	}

	@Implementation
	protected UserInfo GetCurLoginUserInfo() {
		synchronized (server) {
			return server.userInfo(user);
		}
	}

	@Implementation
	protected String GetSessionKey() {
		synchronized (server) {
			return user == null ? "" : user.session;
		}
	}

	@Implementation
	protected boolean IAmJudge() {
		synchronized (server) {
			return user != null && user.judge;
		}
	}

	@Implementation
	protected void cmd_GetNews(int gametype, int lines, String version, int issiter) {
		server.post(() -> {
			if (user != null && gametype < 1) server.send(this, w -> w.OnGetNewsRet(0, 1, GameServer.NEWS[lines == 0 ? 0 : 1]));
		});
	}

	// ---- rooms, desks, players

	@Implementation
	protected void cmd_ListGameRoom(int game) {
		server.post(() -> server.send(this, w -> w.OnListGameRoomRet(0)));
	}

	@Implementation
	protected GameRoomInfo[] GetGameRoomList() {
		synchronized (server) {
			return server.roomList();
		}
	}

	@Implementation
	protected void cmd_UserEnterRoom(int userid, int ver, int maxLevel) {
		server.post(() -> server.enterRoom(this, userid));
	}

	@Implementation
	protected void cmd_ListRoomGameDesk() {
		server.post(() -> server.send(this, w -> w.OnListGameDeskRet(room >= 0 ? 0 : -1)));
	}

	@Implementation
	protected GameDeskInfo[] GetCurRoomDeskList() {
		synchronized (server) {
			return server.deskList(room);
		}
	}

	@Implementation
	protected void cmd_ListRoomPlayer() {
		server.post(() -> server.send(this, w -> w.OnListPlayerRet(room >= 0 ? 0 : -1)));
	}

	@Implementation
	protected GamePlayerInfo[] GetCurRoomPlayerList() {
		synchronized (server) {
			return server.playerList(room);
		}
	}

	@Implementation
	protected void cmd_GetCurrentGame() {
		server.post(() -> {
			if (user != null && user.desk != null && server.running(user.desk))
				server.send(this, w -> w.HaveCurrentGame(user.desk.room.id, user.desk.id));
		});
	}

	@Implementation
	protected void cmd_SitDownDesk(boolean watch, int game, int deskid, int position) {
		server.post(() -> server.sitDown(this, watch, deskid, position));
	}

	@Implementation
	protected void cmd_InviteOtherPlayer(int game, int deskid, boolean plf, int userid, String msg) {
		server.post(() -> server.invite(this, game));
	}

	@Implementation
	protected void cmd_PlayerAcceptInvite(boolean ans, int game, boolean plf, int deskid, String msg, boolean watch, int position) {
		server.post(() -> {
			if (user != null) server.answerInvite(user, game, ans);
		});
	}

	@Implementation
	protected void cmd_CreateFourPlayerGame(int nUserID, int nGameType, int nSecond) {
		server.post(() -> server.createFour(this, nUserID, nGameType, nSecond));
	}

	@Implementation
	protected void cmd_JoinFourPlayerGame(int nUserID, int nGameID, int nPlayerCount, int nTeam) {
		server.post(() -> server.joinFour(this, nUserID, nGameID, nPlayerCount, nTeam));
	}

	@Implementation
	protected void cmd_GameKickOffPlayer(int nGameID, int nPlayerID, int nPos) {
		server.post(() -> server.kick(this, nGameID, nPlayerID, nPos));
	}

	@Implementation
	protected void cmd_CltGetNewGameID(int gametype, int BCSession) {
		server.post(() -> server.newGameId(this, BCSession));
	}

	// ---- games

	@Implementation
	protected void cmd_GetGameInfo(int id, int gameid, int version) {
		server.post(() -> {
			GameServer.Room r = server.room(id);
			GameServer.Game g = user == null || r == null || gameid < 1 || gameid > GameServer.DESKS ? null : r.desks[gameid - 1].game;
			if (g != null) game = g;
			GameInfo info = g == null ? null : server.gameInfo(g);
			server.send(this, w -> w.OnGetGameInfoRet(g == null ? -1 : 0, gameid, info));
		});
	}

	@Implementation
	protected GameInfo GetCurGameInfo() {
		synchronized (server) {
			// the native layer always holds a game record: an empty one (ids 0) while at no game
			return game == null ? new GameInfo() : server.gameInfo(game);
		}
	}

	@Implementation
	protected void cmd_GetGameSimpleInfo(int nGameID) {
		server.post(() -> {
			GameServer.Game g = game != null && game.desk.id == nGameID ? game : null;
			if (g != null) {
				int n = g.moves.size();
				short last = n == 0 ? 0 : g.moves.get(n - 1);
				server.send(this, w -> w.OnGetGameSimpleInfoRet(g.desk.room.id, g.desk.id, g.start, g.bCost, g.wCost, g.stepBegin, g.color(), n, last));
			}
		});
	}

	@Implementation
	protected void cmd_GoMove(int id, int coord, int color) {
		server.post(() -> server.goMove(this, id, coord, color));
	}

	@Implementation
	protected void cmd_AskRepend(int color) {
		server.post(() -> server.askRepend(this));
	}

	@Implementation
	protected void cmd_AllowRepend(boolean agree, int color) {
		server.post(() -> server.allowRepend(this, agree));
	}

	@Implementation
	protected void cmd_AskPeace() {
		server.post(() -> server.askPeace(this));
	}

	@Implementation
	protected void cmd_AgreePeace(boolean agree) {
		server.post(() -> server.agreePeace(this, agree));
	}

	@Implementation
	protected void cmd_AskStartCount() {
		server.post(() -> server.askStartCount(this));
	}

	@Implementation
	protected void cmd_AgreeStartCount(boolean agree) {
		server.post(() -> server.agreeStartCount(this, agree));
	}

	@Implementation
	protected void cmd_CountWithResult(int nGameID, int nRes, short coord[]) {
		server.post(() -> server.countWithResult(this, nGameID, nRes, coord));
	}

	@Implementation
	protected void cmd_AskAgreeCountResult(int nGameID, int nTeamID, int nCoordCount, int nReviewStep) {
		server.post(() -> server.askAgreeCountResult(this, nGameID, nTeamID, nCoordCount, nReviewStep));
	}

	@Implementation
	protected void cmd_AgreeCountResult(int nGameID, int nUserID, int nRet, int reviewstep, int nFlag) {
		server.post(() -> server.agreeCountResult(this, nGameID, nUserID, nRet, reviewstep, nFlag));
	}

	@Implementation
	protected void cmd_NotifyForceCount() {
		server.post(() -> server.notifyForceCount(this));
	}

	@Implementation
	protected void cmd_Resgin(int nGameID) {
		server.post(() -> server.resign(this, nGameID));
	}

	@Implementation
	protected void cmd_ExitMatch(int nUserID) {
		server.post(() -> server.exitMatch(this, nUserID));
	}

	@Implementation
	protected void cmd_EndFuPan() {
		server.post(() -> {
			if (game != null) server.send(this, w -> w.OnEndFuPanRet(game.start));
		});
	}

	@Implementation
	protected void cmd_GetGameViewPlayer(int nGameID, int nPos) {
		server.post(() -> {
			GameServer.Room r = server.room(nGameID);
			GameServer.Game g = r == null || nPos < 1 || nPos > GameServer.DESKS ? null : r.desks[nPos - 1].game;
			if (g != null) {
				viewers = server.viewers(g).stream().map(c -> server.player(c.user, r.id)).toArray(GamePlayerInfo[]::new);
			}
			server.send(this, w -> w.OnGetGameViewPlayerRet(g == null ? -1 : 0));
		});
	}

	@Implementation
	protected GamePlayerInfo[] GetGameViewPlayers() {
		synchronized (server) {
			return viewers;
		}
	}

	// ---- judges and chat

	@Implementation
	protected void cmd_ApplyJudgeHelp(String sHelpMessage, int nGameTimerID) {
		server.post(() -> server.applyJudge(this, sHelpMessage));
	}

	@Implementation
	protected void cmd_JudgeTerminateGame(int gamecode, int reason, int left, int top) {
		server.post(() -> server.judgeTerminate(this, gamecode, reason, left, top));
	}

	@Implementation
	protected void cmd_SendIMMsg(int SenderID, int RecverID, int MsgType, String Msg) {
		server.post(() -> server.sendIM(this, RecverID, MsgType, Msg));
	}
}
