/*
 * Stand-in for the online game server behind CCmdLayer's native library (client side: ShadowCCmdLayer).
 * In-process, no socket: users, rooms, desks, seats, games, moves, clocks, invitations and viewers live
 * in memory; every cmd is handled on one server thread, which then calls the IWYInterface callbacks.
 * Kept users not logged in play as bots (rules and moves through CWyGo), e.g. desk 1 of room 0.
 * Accounts (id, mail / password, nick, score):
 *   10001 alice@go.test / alice123 Alice 300 (judge)   10002 bob@go.test / bob123 Bob 0
 *   10003 carol@go.test / carol123 Carol 600           10004 dave@go.test / dave123 Dave -300
 *   10005 erin@go.test / erin123 Erin 150              10006 frank@go.test / frank123 Frank 450
 *   10007 grace@go.test / grace123 Grace 800           10008 henry@go.test / henry123 Henry 700
 * Rooms (id: type, main time): 0: 0, 30 min; 1: 4, 2 h; 2: 6 (30 s byo-yomi), 10 min; 3: 10, 20 min
 * + 3x60 s; 4: 0, 30 min, score >= 500; 5: 0, 30 min, four-player. 10 desks each, board 19.
 * The web stand-in (standin.web.WebStandIn) keeps its accounts here too, through call().
 */
package com.telnozo.jni;

import com.telnozo.jni.common.DeskPlayerInfo;
import com.telnozo.jni.common.GameDeskInfo;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.jni.common.GamePlayerInfo;
import com.telnozo.jni.common.GameRoomInfo;
import com.telnozo.jni.common.ShuZiSetHealth;
import com.telnozo.jni.common.UserInfo;
import com.telnozo.jni.common.WYUCTNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

public final class GameServer {
	static final int SIZE = 19, DIV = SIZE + 2, DESKS = 10, DELAY = 1000, MAX_MOVES = 360, CAPACITY = 200;
	static final String[] NEWS = {"欢迎来到网络对弈：坐到空位即可开始对局。", "Welcome to online play: take a free seat to start a game."};
	private static GameServer server;

	static synchronized GameServer get() {
		if (server == null) server = new GameServer();
		return server;
	}

	/** Runs f on the server thread and returns its result. */
	public static <T> T call(Function<GameServer, T> f) throws Exception {
		GameServer s = get();
		return s.exec.submit(() -> f.apply(s)).get();
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static class User {
		public final int id;
		final boolean female, judge;
		public String mail, nick, pwd;
		String session = "";
		public int score, play, win, lose, draw;
		int invitedBy, inviteRoom;
		ShadowCCmdLayer client;
		Desk desk;

		User(int id, String mail, String pwd, String nick, boolean female, int score, boolean judge) {
			this.id = id; this.mail = mail; this.pwd = pwd; this.nick = nick; this.female = female; this.score = score; this.judge = judge;
		}
	}

	static class Room {
		final int id, type, main, min, four;
		final Desk[] desks = new Desk[DESKS];

		Room(int id, int type, int main, int min, int four) {
			this.id = id; this.type = type; this.main = main; this.min = min; this.four = four;
			for (int i = 0; i < DESKS; i++) desks[i] = new Desk(this, i + 1);
		}
	}

	static class Desk {
		final Room room;
		final int id;
		final int[] seats = new int[4];
		final boolean[] bot = new boolean[4];
		int owner, pin, gameId;
		Game game;

		Desk(Room room, int id) { this.room = room; this.id = id; }

		int size() { return room.four > 0 ? 4 : 2; }
	}

	static class Game {
		final Desk desk;
		final int start, gameId;
		final int[] players, repend = new int[2];
		final boolean[] bots;
		final List<Short> moves = new ArrayList<>();
		int bCost, wCost, stepBegin, status, asker, countAsker, win;
		boolean force;
		CWyGo go;

		Game(Desk d, int start) {
			desk = d; this.start = start; gameId = d.gameId; stepBegin = now();
			players = Arrays.copyOf(d.seats, d.size()); bots = Arrays.copyOf(d.bot, d.size());
		}

		int side(int uid) { for (int i = 0; i < players.length; i++) if (players[i] == uid) return i % 2; return -1; }
		int mover() { return players[moves.size() % players.length]; }
		int color() { return moves.size() % 2 == 0 ? 2 : 1; }
		int opp(int uid) { return players[1 - side(uid)]; }
		boolean bot(int uid) { for (int i = 0; i < players.length; i++) if (players[i] == uid) return bots[i]; return false; }
		boolean allBots() { for (boolean b : bots) if (!b) return false; return true; }
	}

	final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "game-server");
		t.setDaemon(true);
		return t;
	});
	public final Map<Integer, User> users = new LinkedHashMap<>();
	final List<Room> rooms = new ArrayList<>();
	final List<ShadowCCmdLayer> clients = new ArrayList<>();
	final List<Game> finished = new ArrayList<>();
	private final List<Runnable> out = new ArrayList<>();
	private int lastStart, lastGameId = 1000;

	private GameServer() {
		String[] names = {"alice", "bob", "carol", "dave", "erin", "frank", "grace", "henry"};
		int[] scores = {300, 0, 600, -300, 150, 450, 800, 700};
		for (int i = 0; i < names.length; i++) {
			String n = names[i];
			users.put(10001 + i, new User(10001 + i, n + "@go.test", n + "123", Character.toUpperCase(n.charAt(0)) + n.substring(1), i % 2 == 0, scores[i], i == 0));
		}
		int[][] defs = {{0, 1800, 0, 0}, {4, 7200, 0, 0}, {6, 600, 0, 0}, {10, 1200, 0, 0}, {0, 1800, 500, 0}, {0, 1800, 0, 1}};
		for (int[] d : defs) rooms.add(new Room(rooms.size(), d[0], d[1], d[2], d[3]));
		Desk demo = rooms.get(0).desks[0];
		seat(demo, 0, users.get(10007), true);
		seat(demo, 1, users.get(10008), true);
		later(DELAY, () -> startGame(demo));
	}

	// ---- threading: one server thread; callbacks are queued during a task and delivered after it

	void post(Runnable task) {
		exec.execute(() -> run(task));
	}

	void later(int ms, Runnable task) {
		exec.schedule(() -> run(task), ms, TimeUnit.MILLISECONDS);
	}

	private void run(Runnable task) {
		List<Runnable> todo;
		synchronized (this) {
			try {
				task.run();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			todo = new ArrayList<>(out);
			out.clear();
		}
		for (Runnable r : todo) {
			try {
				r.run();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	void send(ShadowCCmdLayer c, Consumer<IWYInterface> cb) {
		if (c != null && c.connected && c.wyi != null) {
			IWYInterface w = c.wyi;
			out.add(() -> cb.accept(w));
		}
	}

	void send(int uid, Consumer<IWYInterface> cb) {
		User u = users.get(uid);
		if (u != null) send(u.client, cb);
	}

	// ---- data the client reads

	Room room(int id) {
		return id >= 0 && id < rooms.size() ? rooms.get(id) : null;
	}

	boolean inRoom(User u, Room r) {
		return u.desk != null ? u.desk.room == r : u.client == null || u.client.room == r.id;
	}

	List<User> present(Room r) {
		List<User> l = new ArrayList<>();
		for (User u : users.values()) if (inRoom(u, r)) l.add(u);
		return l;
	}

	GameRoomInfo[] roomList() {
		GameRoomInfo[] l = new GameRoomInfo[rooms.size()];
		for (Room r : rooms) {
			int n = present(r).size();
			l[r.id] = new GameRoomInfo(r.id, 0, 0, r.type, SIZE, 0, n, r.main, 300, "", "", r.min, 0, n >= CAPACITY, 3, r.four);
		}
		return l;
	}

	List<ShadowCCmdLayer> viewers(Game g) {
		List<ShadowCCmdLayer> l = new ArrayList<>();
		for (ShadowCCmdLayer c : clients) if (c.game == g && c.user != null && g.side(c.user.id) < 0) l.add(c);
		return l;
	}

	GameDeskInfo deskInfo(Desk d) {
		DeskPlayerInfo[] p = new DeskPlayerInfo[4];
		int used = 0;
		for (int i = 0; i < 4; i++) {
			User u = users.get(d.seats[i]);
			p[i] = u == null ? new DeskPlayerInfo(0, 0, false, "", "", "", 0, 0) : new DeskPlayerInfo(u.id, u.score, u.female, u.nick, "", "", 0, 0);
			if (u != null) used++;
		}
		Game g = d.game;
		int flag = d.room.four == 0 ? 0 : d.pin != 0 ? 1 : 2;
		return new GameDeskInfo(d.room.id, d.id, 0, g == null ? 0 : g.moves.size(), g == null ? 0 : g.start, g == null ? 0 : viewers(g).size(),
				g == null ? 0 : g.status, d.gameId, used, d.owner, flag, d.pin, "", p);
	}

	GameDeskInfo[] deskList(int room) {
		Room r = room(room);
		GameDeskInfo[] l = new GameDeskInfo[r == null ? 0 : DESKS];
		for (int i = 0; i < l.length; i++) l[i] = deskInfo(r.desks[i]);
		return l;
	}

	GamePlayerInfo player(User u, int room) {
		int desk = u.desk != null && u.desk.game != null ? u.desk.id : 0;
		return new GamePlayerInfo(room, u.id, u.nick, u.nick, u.mail, "", "", u.female, u.score, u.play, u.win, u.lose, u.draw, 0, 0, 0, 0, 0, 0, desk);
	}

	GamePlayerInfo[] playerList(int room) {
		Room r = room(room);
		if (r == null) return new GamePlayerInfo[0];
		List<GamePlayerInfo> l = new ArrayList<>();
		for (User u : present(r)) l.add(player(u, room));
		return l.toArray(new GamePlayerInfo[0]);
	}

	UserInfo userInfo(User u) {
		UserInfo i = new UserInfo();
		if (u == null) return i;
		i.nUserID = u.id; i.strUserName = u.mail; i.strNickName = u.nick; i.strUserEmail = u.mail; i.nFemale = u.female;
		i.nUserFlag = 1; i.nUserScore = u.score; i.nPlayCount = u.play; i.nWinCount = u.win; i.nLoseCount = u.lose; i.nDrawCount = u.draw;
		return i;
	}

	GameInfo gameInfo(Game g) {
		GameInfo i = new GameInfo();
		Desk d = g.desk;
		User b = users.get(g.players[0]), w = users.get(g.players[1]);
		i.nGameID = g.gameId; i.nGameRoomID = d.room.id; i.nGameDeskID = d.id; i.nBoardSize = SIZE;
		i.nBlackUserID = b.id; i.strBlackEmail = b.mail; i.strBlackNick = b.nick; i.nBlackUserScore = b.score; i.nBlackFemale = b.female;
		i.nBlackPlayCount = b.play; i.nBlackWinCount = b.win; i.nBlackLoseCount = b.lose; i.nBlackDrawCount = b.draw;
		i.nWhiteUserID = w.id; i.strWhiteEmail = w.mail; i.strWhiteNick = w.nick; i.nWhiteUserScore = w.score; i.nWhiteFemale = w.female;
		i.nWhitePlayCount = w.play; i.nWhiteWinCount = w.win; i.nWhiteLoseCount = w.lose; i.nWhiteDrawCount = w.draw;
		i.strBlackEmail2 = i.strBlackNick2 = i.strWhiteEmail2 = i.strWhiteNick2 = "";
		i.strBlackAvatarURL = i.strWhiteAvatarURL = i.strBlackAvatarURL2 = i.strWhiteAvatarURL2 = "";
		if (g.players.length == 4) {
			User b2 = users.get(g.players[2]), w2 = users.get(g.players[3]);
			i.nBlackUserID2 = b2.id; i.strBlackEmail2 = b2.mail; i.strBlackNick2 = b2.nick; i.nBlackUserScore2 = b2.score; i.nBlackFemale2 = b2.female;
			i.nWhiteUserID2 = w2.id; i.strWhiteEmail2 = w2.mail; i.strWhiteNick2 = w2.nick; i.nWhiteFemale2 = w2.female;
			i.nFourPlayGameFlag = 1;
		}
		i.nOwnerUserID = d.owner;
		i.nGameStartTime = g.start; i.bInForceCountProcess = g.force; i.nGameStatus = g.status;
		i.nBlackCostTime = g.bCost; i.nWhiteCostTime = g.wCost; i.nCurStepBeginTime = g.stepBegin;
		i.nNextMoveColor = g.color(); i.nCurrentStep = g.moves.size();
		i.arAllStepInfo = new short[g.moves.size()];
		for (int k = 0; k < i.arAllStepInfo.length; k++) i.arAllStepInfo[k] = g.moves.get(k);
		return i;
	}

	void deskChanged(Desk d, ShadowCCmdLayer except) {
		GameDeskInfo info = deskInfo(d);
		for (ShadowCCmdLayer c : clients) if (c != except && c.user != null && c.room == d.room.id) send(c, w -> w.OnGameDeskInfoUpdate(info));
	}

	// ---- accounts

	void login(ShadowCCmdLayer c, int uid, String key, boolean bySession) {
		User u = users.get(uid);
		int r = u == null ? -999995 : (bySession ? !u.session.isEmpty() && u.session.equals(key) : u.pwd.equals(key)) ? 0 : -999994;
		if (r == 0) {
			if (u.client != null && u.client != c) u.client.user = null;
			if (c.user != null && c.user != u) c.user.client = null;
			u.client = c;
			c.user = u;
			u.session = UUID.randomUUID().toString().replace("-", "");
		}
		send(c, w -> w.OnLoginRet(r));
	}

	User byKey(String key) {
		for (User u : users.values()) if (u.mail.equalsIgnoreCase(key) || u.nick.equals(key)) return u;
		return null;
	}

	void register(ShadowCCmdLayer c, String mail, String nick, String pwd, boolean female) {
		int uid = mail != null && mail.trim().length() > 0 && byKey(mail) == null ? add(mail, nick, pwd, female).id : 0;
		send(c, w -> w.OnRegisterUser(uid > 0 ? 0 : -1, uid));
	}

	public User add(String mail, String nick, String pwd, boolean female) {
		int id = 0;
		for (int k : users.keySet()) id = Math.max(id, k + 1);
		User u = new User(id, mail, pwd == null ? "" : pwd, nick == null || nick.isEmpty() ? mail : nick, female, 0, false);
		users.put(id, u);
		return u;
	}

	// ---- rooms and desks

	boolean running(Desk d) {
		return d.game != null && d.game.status == 0;
	}

	boolean allowed(User u, Room r) {
		return r.min == 0 || u.score >= r.min;
	}

	boolean playing(User u) {
		return u.desk != null && running(u.desk);
	}

	void enterRoom(ShadowCCmdLayer c, int roomId) {
		Room r = room(roomId);
		User u = c.user;
		int res = u == null || r == null ? -1 : !inRoom(u, r) && present(r).size() >= CAPACITY ? -2 : 0;
		if (res == 0) c.room = roomId;
		int desk = res == 0 && u.desk != null && u.desk.room == r && running(u.desk) ? u.desk.id : 0;
		send(c, w -> w.OnUserEnterRoomRet(res, roomId, desk));
	}

	void seat(Desk d, int i, User u, boolean bot) {
		d.seats[i] = u.id;
		d.bot[i] = bot;
		u.desk = d;
	}

	void standUp(User u) {
		Desk d = u.desk;
		if (d == null) return;
		boolean human = false;
		for (int i = 0; i < 4; i++) {
			if (d.seats[i] == u.id) {
				d.seats[i] = 0;
				d.bot[i] = false;
			}
			human |= d.seats[i] != 0 && !d.bot[i];
		}
		u.desk = null;
		if (!human) {
			for (int i = 0; i < 4; i++) if (d.seats[i] != 0) users.get(d.seats[i]).desk = null;
			Arrays.fill(d.seats, 0);
			Arrays.fill(d.bot, false);
			d.game = null;
			d.owner = d.pin = d.gameId = 0;
		}
		deskChanged(d, null);
	}

	void sitDown(ShadowCCmdLayer c, boolean auto, int deskId, int seat) {
		User u = c.user;
		Room r = room(c.room);
		Desk d = null;
		int idx = -1;
		if (u != null && r != null && r.four == 0 && !playing(u) && allowed(u, r)) {
			if (auto) {
				Desk half = null;
				for (Desk x : r.desks) {
					boolean b = x.seats[0] != 0, w = x.seats[1] != 0;
					if (running(x)) continue;
					if (b != w && half == null) half = x;
					if (!b && !w && d == null) d = x;
				}
				d = half != null ? half : d;
				idx = d == null ? -1 : d.seats[0] == 0 ? 0 : 1;
			} else if (deskId >= 1 && deskId <= DESKS && (seat == 1 || seat == 2)) {
				d = r.desks[deskId - 1];
				idx = seat == 2 ? 0 : 1;
			}
			if (d != null && (d.seats[idx] != 0 || running(d))) d = null;
		}
		if (d == null) {
			send(c, w -> w.OnSitDownDeskRet(-1, null));
			return;
		}
		standUp(u);
		seat(d, idx, u, false);
		GameDeskInfo info = deskInfo(d);
		send(c, w -> w.OnSitDownDeskRet(0, info));
		deskChanged(d, c);
		Desk desk = d;
		if (d.seats[0] != 0 && d.seats[1] != 0) startGame(d); else later(DELAY, () -> fillWithBots(desk));
	}

	void fillWithBots(Desk d) {
		boolean human = false;
		for (int i = 0; i < 4; i++) human |= d.seats[i] != 0 && !d.bot[i];
		if (!human || running(d)) return;
		for (int i = 0; i < d.size(); i++) {
			if (d.seats[i] != 0) continue;
			User b = null;
			for (User u : users.values()) if (u.client == null && u.desk == null) { b = u; break; }
			if (b == null) return;
			seat(d, i, b, true);
		}
		startGame(d);
	}

	// ---- games

	void startGame(Desk d) {
		for (int i = 0; i < d.size(); i++) if (d.seats[i] == 0) return;
		if (running(d)) return;
		Game g = new Game(d, lastStart = Math.max(now(), lastStart + 1));
		g.go = new CWyGo(SIZE);
		g.go.Start(0, 2, 2, 0, "", true);
		d.game = g;
		for (int id : g.players) send(id, w -> w.OnSvrNotifyGameStartInfo(0, d.room.id, d.id, g.players[0], g.players[1], 0, g.start));
		deskChanged(d, null);
		botTurn(g);
	}

	Game myGame(ShadowCCmdLayer c) {
		return c.user != null && c.user.desk != null && running(c.user.desk) ? c.user.desk.game : null;
	}

	void botTurn(Game g) {
		int step = g.moves.size();
		if (g.status != 0 || !g.bot(g.mover()) || g.countAsker != 0) return;
		later(g.allBots() ? 3 * DELAY : DELAY, () -> {
			if (g.status == 0 && g.moves.size() == step && g.countAsker == 0 && g.desk.game == g) botMove(g);
		});
	}

	void botMove(Game g) {
		int color = g.color(), n = g.moves.size();
		short m = 0;
		if (n < MAX_MOVES) {
			WYUCTNode[] r = g.go.UCTSearch(color, 100000, 3000);
			if (r != null && r.length > 0 && r[0] != null && r[0].move != 0 && g.go.CanMove((short) r[0].move, color)) m = (short) r[0].move;
		}
		if (m == 0 && n > 0 && g.moves.get(n - 1) == 0) {
			if (g.force || g.bot(g.opp(g.mover()))) {
				int[] k = count(g, new short[512]);
				endGame(g, 1, k[0], k[1], 0);
			} else {
				g.countAsker = g.mover();
				send(g.opp(g.mover()), w -> w.OnEnemyAskStartCount((short) 0));
			}
			return;
		}
		play(g, m);
	}

	void play(Game g, short m) {
		int color = g.color(), step = g.moves.size(), t = now(), mover = g.mover();
		if (color == 2) g.bCost += t - g.stepBegin; else g.wCost += t - g.stepBegin;
		g.stepBegin = t;
		g.moves.add(m);
		g.go.Move(m, m == 0 ? 9 : 1);
		g.countAsker = 0;
		boolean force = g.force;
		int b = g.bCost, wc = g.wCost;
		for (int id : g.players) if (id != mover) send(id, w -> w.OnGoMove(m, color, step, force, t));
		for (ShadowCCmdLayer v : viewers(g)) send(v, w -> w.OnViewGoMove(m, color, step, force, t, b, wc));
		deskChanged(g.desk, null);
		botTurn(g);
	}

	void goMove(ShadowCCmdLayer c, int coord, int color, int stepsBefore) {
		Game g = myGame(c);
		boolean ok = g != null && g.mover() == c.user.id && color == g.color() && stepsBefore == g.moves.size()
				&& (coord == 0 || g.go.CanMove((short) coord, color));
		if (ok) {
			c.game = g;
			play(g, (short) coord);
		}
		send(c, w -> w.OnGoMoveRet(ok ? 0 : -1));
	}

	CWyGo replay(Game g) {
		CWyGo go = new CWyGo(SIZE);
		go.Start(0, 2, 2, 0, "", true);
		for (short m : g.moves) go.Move(m, m == 0 ? 9 : 1);
		return go;
	}

	/** Counts a replay of the game, area status into st: {result in hundredths, >0 black ahead; win colour; black value; white value}. */
	int[] count(Game g, short[] st) {
		int r = replay(g).ShuZi_Chinese(false, st, new ShuZiSetHealth[0], 0), b = 0, w = 0;
		for (int x = 1; x <= SIZE; x++) {
			for (int y = 1; y <= SIZE; y++) {
				int s = st[x * DIV + y];
				b += s == 2 ? 100 : s == 1 ? 0 : 50;
				w += s == 1 ? 100 : s == 2 ? 0 : 50;
			}
		}
		return new int[] {r, r > 0 ? 2 : r < 0 ? 1 : 0, b, w};
	}

	void endGame(Game g, int reason, int result, int win, int leaver) {
		int t = now();
		if (g.color() == 2) g.bCost += t - g.stepBegin; else g.wCost += t - g.stepBegin;
		g.stepBegin = t;
		g.status = 2;
		g.countAsker = 0;
		g.win = win;
		finished.add(g);
		int[] got = new int[2];
		for (int i = 0; i < g.players.length; i++) {
			User u = users.get(g.players[i]);
			int d = win == 0 ? 0 : win == (i % 2 == 0 ? 2 : 1) ? 10 : -10;
			u.play++;
			if (d == 0) u.draw++; else if (d > 0) u.win++; else u.lose++;
			u.score += d;
			got[i % 2] = d;
		}
		for (int id : g.players) if (id != leaver) send(id, w -> w.OnSvrNotifyGameEnd(g.start, reason, result, win, got[0], got[1]));
		for (ShadowCCmdLayer v : viewers(g)) send(v, w -> w.OnSvrNotifyGameEnd_ForView(g.start, reason, result, win, got[0], got[1]));
		deskChanged(g.desk, null);
		if (g.allBots()) later(10 * DELAY, () -> {
			if (g.desk.game == g) startGame(g.desk);
		});
	}

	/** The finished games of uid against opponent (0: any), the latest first: {uid's colour 2 black / 1 white, 0 draw / 1 win / 2 loss}. */
	public List<int[]> results(int uid, int opponent) {
		List<int[]> l = new ArrayList<>();
		for (Game g : finished) {
			int side = g.side(uid), colour = side == 0 ? 2 : 1;
			if (side >= 0 && (opponent == 0 || g.side(opponent) == 1 - side)) l.add(0, new int[] {colour, g.win == 0 ? 0 : g.win == colour ? 1 : 2});
		}
		return l;
	}

	void resign(ShadowCCmdLayer c, int timeout) {
		Game g = myGame(c);
		if (g == null) return;
		int side = g.side(c.user.id), win = side == 0 ? 1 : 2;
		if (timeout == 0) send(g.opp(c.user.id), w -> w.OnEnemyResign(side == 0 ? 2 : 1));
		int result = (timeout == 0 ? 99999999 : 100000000) * (win == 2 ? 1 : -1);
		endGame(g, timeout == 0 ? 2 : side == 0 ? 3 : 4, result, win, 0);
	}

	void exitMatch(ShadowCCmdLayer c, int reason) {
		User u = c.user;
		if (u == null) return;
		Desk d = u.desk;
		if (d == null) {
			c.game = null;
			return;
		}
		Game g = d.game;
		if (running(d)) {
			int side = g.side(u.id);
			endGame(g, side == 0 ? 8 : 9, side == 0 ? -100000002 : 100000002, side == 0 ? 1 : 2, u.id);
		} else if (g != null) {
			for (int id : g.players) if (id != u.id && users.get(id).desk == d) send(id, w -> w.OnEnemyExitMatch(reason));
		}
		standUp(u);
	}

	void undo(Game g) {
		g.moves.remove(g.moves.size() - 1);
		g.moves.remove(g.moves.size() - 1);
		g.go = replay(g);
		g.stepBegin = now();
	}

	void askRepend(ShadowCCmdLayer c) {
		Game g = myGame(c);
		if (g == null) return;
		int uid = c.user.id, side = g.side(uid), o = g.opp(uid);
		if (g.bot(o)) {
			boolean ok = g.moves.size() >= 2 && g.repend[side] < 3;
			if (ok) {
				undo(g);
				g.repend[side]++;
			}
			int n = g.moves.size();
			send(c, w -> w.OnAllowRepend(ok, n));
			botTurn(g);
		} else {
			g.asker = uid;
			int n = g.moves.size();
			send(o, w -> w.OnEnemyAskRepend((short) (side == 0 ? 2 : 1), n));
		}
	}

	void allowRepend(ShadowCCmdLayer c, boolean allow) {
		Game g = myGame(c);
		if (g == null || g.asker == 0) return;
		boolean ok = allow && g.moves.size() >= 2;
		if (ok) {
			undo(g);
			g.repend[g.side(g.asker)]++;
		}
		int n = g.moves.size();
		send(g.asker, w -> w.OnAllowRepend(ok, n));
		send(c, w -> w.OnAllowRependRet(ok, n));
		g.asker = 0;
	}

	void askPeace(ShadowCCmdLayer c) {
		Game g = myGame(c);
		if (g == null) return;
		int uid = c.user.id, side = g.side(uid), o = g.opp(uid);
		if (g.bot(o)) {
			int r = count(g, new short[512])[0];
			boolean ok = side == 0 ? r >= 0 : r <= 0;
			send(c, w -> w.OnAgreePeace(ok));
			if (ok) endGame(g, 0, 0, 0, 0);
		} else {
			g.asker = uid;
			send(o, w -> w.OnEnemyAskPeace((short) 0));
		}
	}

	void agreePeace(ShadowCCmdLayer c, boolean ok) {
		Game g = myGame(c);
		if (g == null) return;
		send(g.opp(c.user.id), w -> w.OnAgreePeace(ok));
		if (ok) endGame(g, 0, 0, 0, 0);
	}

	void askStartCount(ShadowCCmdLayer c) {
		Game g = myGame(c);
		if (g == null) return;
		int o = g.opp(c.user.id);
		if (g.bot(o)) {
			send(c, w -> w.OnAgreeStartCount(true));
		} else {
			g.countAsker = c.user.id;
			send(o, w -> w.OnEnemyAskStartCount((short) 0));
		}
	}

	void agreeStartCount(ShadowCCmdLayer c, boolean ok) {
		Game g = myGame(c);
		if (g == null) return;
		int asker = g.opp(c.user.id);
		if (!g.bot(asker)) {
			send(asker, w -> w.OnAgreeStartCount(ok));
		} else if (ok) {
			short[] area = new short[512];
			int[] k = count(g, area);
			send(c, w -> w.OnCountWithResult(k[0], k[1], area));
			send(c, w -> w.OnAskAgreeCountResult(k[0], k[1], k[2], k[3]));
			return;
		}
		g.countAsker = 0;
		if (g.bot(asker) && g.mover() == asker) play(g, (short) 0);
	}

	void countWithResult(ShadowCCmdLayer c, int result, int win, short[] area) {
		Game g = myGame(c);
		if (g != null) send(g.opp(c.user.id), w -> w.OnCountWithResult(result, win, area));
	}

	void askAgreeCountResult(ShadowCCmdLayer c, int result, int win, int b, int wv) {
		Game g = myGame(c);
		if (g == null) return;
		int o = g.opp(c.user.id);
		if (g.bot(o)) {
			send(c, w -> w.OnAgreeCountResult(0, result, win, b, wv));
			endGame(g, 1, result, win, 0);
		} else {
			send(o, w -> w.OnAskAgreeCountResult(result, win, b, wv));
		}
	}

	void agreeCountResult(ShadowCCmdLayer c, int agree, int result, int win, int b, int wv) {
		Game g = myGame(c);
		if (g == null) return;
		send(g.opp(c.user.id), w -> w.OnAgreeCountResult(agree, result, win, b, wv));
		if (agree == 0) {
			endGame(g, 1, result, win, 0);
			return;
		}
		g.countAsker = 0;
		g.force |= agree == 3;
		botTurn(g);
	}

	void notifyForceCount(ShadowCCmdLayer c) {
		Game g = myGame(c);
		if (g == null) return;
		g.force = true;
		g.countAsker = 0;
		send(g.opp(c.user.id), w -> w.OnNotifyForceCount());
		botTurn(g);
	}

	// ---- invitations

	void invite(ShadowCCmdLayer c, int oppId) {
		User u = c.user, o = users.get(oppId);
		Room r = room(c.room);
		if (u == null || o == null || o == u || r == null) return;
		o.invitedBy = u.id;
		o.inviteRoom = r.id;
		if (o.client != null) send(o.client, w -> w.OnBeInvited(r.id, u.id, u.score, u.female, u.nick));
		else later(DELAY, () -> answerInvite(o, u.id, o.desk == null));
	}

	void answerInvite(User o, int inviterId, boolean accept) {
		User u = users.get(inviterId);
		if (u == null || o.invitedBy != inviterId) return;
		o.invitedBy = 0;
		Room r = room(o.inviteRoom);
		Desk d = null;
		if (accept && r.four == 0 && !playing(u) && !playing(o) && allowed(u, r) && allowed(o, r))
			for (Desk x : r.desks) if (d == null && !running(x) && x.seats[0] == 0 && x.seats[1] == 0) d = x;
		boolean ok = d != null;
		send(u.client, w -> w.OnPlayerAcceptInvite(ok, r.id, o.id, o.score, o.female, o.nick));
		if (!ok) return;
		standUp(u);
		standUp(o);
		seat(d, 0, u, false);
		seat(d, 1, o, o.client == null);
		if (o.client != null) o.client.room = r.id;
		startGame(d);
	}

	// ---- four-player desks

	void createFour(ShadowCCmdLayer c, int roomId, int pos, int pinOn) {
		User u = c.user;
		Room r = room(roomId);
		Desk d = null;
		int res = -1;
		if (u != null && r != null && r.four > 0 && pos >= 0 && pos < 4 && !playing(u)) {
			res = u.desk != null && u.desk.owner == u.id ? -201 : -301;
			for (Desk x : r.desks) if (res == -301 && d == null && x.owner == 0 && x.game == null && Arrays.equals(x.seats, new int[4])) d = x;
		}
		if (d != null) {
			standUp(u);
			res = 0;
			d.owner = u.id;
			d.gameId = ++lastGameId;
			d.pin = pinOn != 0 ? 1000 + (int) (Math.random() * 9000) : 0;
			seat(d, pos, u, false);
			c.room = roomId;
			deskChanged(d, null);
			Desk desk = d;
			later(3 * DELAY, () -> fillWithBots(desk));
		}
		int rr = res, deskId = d == null ? 0 : d.id, gid = d == null ? 0 : d.gameId, pin = d == null ? 0 : d.pin;
		send(c, w -> w.OnCreateFourPlayerGameRet(rr, roomId, deskId, pos, gid, pin == 0 ? 1 : 0, pin));
	}

	void joinFour(ShadowCCmdLayer c, int roomId, int deskId, int pos, int pin) {
		User u = c.user;
		Room r = room(roomId);
		Desk d = r != null && deskId >= 1 && deskId <= DESKS ? r.desks[deskId - 1] : null;
		int res = u == null || d == null || r.four == 0 || pos < 0 || pos > 3 || d.pin != 0 && d.pin != pin ? -1
				: playing(u) ? -101 : d.seats[pos] != 0 ? -102 : users.get(d.owner) == null || users.get(d.owner).desk != d ? -103 : 0;
		if (res == 0) {
			standUp(u);
			seat(d, pos, u, false);
			deskChanged(d, null);
			startGame(d);
		}
		int gid = d == null ? 0 : d.gameId;
		send(c, w -> w.OnJoinFourPlayerGameRet(res, roomId, deskId, pos, gid));
	}

	/** The owner, or a player himself, takes a player off a four-player desk before its second move; its game, if any, is dropped. */
	void kick(ShadowCCmdLayer c, int roomId, int deskId, int uid) {
		Room r = room(roomId);
		Desk d = r != null && r.four > 0 && deskId >= 1 && deskId <= DESKS ? r.desks[deskId - 1] : null;
		User by = c.user, u = users.get(uid);
		boolean ok = by != null && u != null && d != null && u.desk == d && (by == u || by.id == d.owner) && (d.game == null || d.game.moves.size() < 2);
		if (ok) {
			d.game = null;
			standUp(u);
		}
		int res = ok ? 0 : -1, from = by == null ? 0 : by.id;
		send(c, w -> w.OnGameKickOffPlayerRet(res, from, roomId, deskId, uid));
		if (ok && u != by) send(u.client, w -> w.OnGameKickOffPlayerRet(res, from, roomId, deskId, uid));
	}

	void newGameId(ShadowCCmdLayer c, int roomId) {
		int id = ++lastGameId, uid = c.user == null ? 0 : c.user.id;
		send(c, w -> w.OnCltGetNewGameIDRet(room(roomId) == null || uid == 0 ? -1 : 0, uid, roomId, id));
	}

	// ---- judges and chat

	void applyJudge(ShadowCCmdLayer c, String text) {
		Game g = myGame(c);
		send(c, w -> w.OnApplyJudgeHelpRet(g == null ? -1 : 0));
		if (g == null) return;
		String alert = String.format("%s [房%d,桌%d] %s", c.user.nick, g.desk.room.id + 1, g.desk.id, text);
		for (User u : users.values()) if (u.judge && u != c.user) send(u.client, w -> w.OnSvrPushAlert(alert, 2));
	}

	void judgeTerminate(ShadowCCmdLayer c, int roomId, int deskId, int start, int win) {
		Room r = room(roomId);
		Desk d = r != null && deskId >= 1 && deskId <= DESKS ? r.desks[deskId - 1] : null;
		boolean ok = c.user != null && c.user.judge && d != null && running(d) && d.game.start == start && win >= 0 && win <= 2;
		if (ok) endGame(d.game, win == 0 ? 0 : 2, win == 0 ? 0 : win == 2 ? 99999999 : -99999999, win, 0);
		send(c, w -> {
			try {
				w.getClass().getMethod("OnJudgeTerminalGameRet", int.class).invoke(w, ok ? 0 : -1);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	void sendIM(ShadowCCmdLayer c, int to, int session, String text) {
		User u = c.user;
		send(c, w -> w.OnIMMessageRet(u == null ? -1 : 0));
		if (u == null) return;
		for (ShadowCCmdLayer x : clients)
			if (x != c && x.user != null && (to > 0 ? x.user.id == to : x.room == c.room)) send(x, w -> w.OnIMMessage(0, u.id, session, text, u.nick));
	}
}
