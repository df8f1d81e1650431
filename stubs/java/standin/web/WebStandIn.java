/*
 * Stands in for the maker's web servers: every https host that the app names. build/webstandin.sh maps
 * them to 127.0.0.1 (jdk.net.hosts.file) and makes a self-signed certificate for them (trust store and
 * key store), all set in surefire's argLine. One HTTPS server on 127.0.0.1:443, routed by path only
 * (every host answers every path; query parameters join the JSON body); one route(...) line in the
 * static block adds an endpoint.
 * Accounts are the game server stand-in's (com.telnozo.jni.GameServer: 10001 alice@go.test / alice123 …),
 * one store as the maker's servers share one; session keys are not checked. State, in memory: the codes
 * it "mails" (read them with mailbox(mail)), the accounts' coins, game records per user, live games
 * (moves shown as time passes), the system config, products, red packets and transfers (coins move
 * between the accounts: a sender needs enough, e.g. from the reward route), daily signs (days in a row,
 * once a day), complaints, each account's followed players, the tip turned to at each visit, the
 * question bank's page (its problems: timu(index,
 * solved)); nickname changes and cancelled accounts go to the shared store. AI moves: the position is
 * replayed on a CWyGo and its UCTSearch gives the legal moves (pass when none; each with the line that
 * follows it and the judgement's win rate and lead after it), also for a scanned
 * problem's life solution, and its judgement gives the AI review's win rates and the server estimate;
 * lastAnswer(path) gives the
 * last answer to a path.
 * It starts by itself: a Robolectric plugin (StartWebStandIn in src/test/java) calls start() before each
 * test's application, inside the test's sandbox, so the server runs with that sandbox's classes (CWyGo's
 * shadow) and state; a test in another sandbox takes the server over.
 */
package standin.web;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.telnozo.jni.CWyGo;
import com.telnozo.jni.GameServer;
import com.telnozo.jni.GameServer.User;
import com.telnozo.jni.common.JudgeCurStatus;
import com.telnozo.jni.common.WYUCTNode;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebStandIn {

	interface Api { Object answer(Matcher path, JSONObject in) throws Exception; }

	static class Refused extends Exception { Refused(String msg) { super(msg); } }

	static class Record { final int owner; final String sgf; final JSONObject item; Record(int owner, String sgf, JSONObject item) { this.owner = owner; this.sgf = sgf; this.item = item; } }

	static class Live {
		final int id; final long start; final String title, black, white, result; final String[] moves;
		Live(int id, long start, String title, String black, String white, String result, String moves) {
			this.id = id; this.start = start; this.title = title; this.black = black; this.white = white; this.result = result; this.moves = moves.split(" ");
		}
		int shown() { return (int) Math.min(moves.length, 8 + (System.currentTimeMillis() / 1000 - start) / 15); }
		boolean live() { return shown() < moves.length; }
	}

	private static final String NAME = "web-stand-in", LIVE_URL = "https://www.weiqi-live.example/livesgf%s/%d.sgf";
	private static final Map<Pattern, Api> routes = new LinkedHashMap<>();
	private static final Map<Integer, Integer> coins = new HashMap<>(), diamonds = new HashMap<>();
	private static final int[] SIGN_COINS = {10, 20, 30, 40, 50, 60, 100};
	private static final Map<Integer, int[]> signs = new HashMap<>();
	private static final Map<String, String> mailbox = new HashMap<>(), answers = new HashMap<>(), reports = new HashMap<>();
	private static final Map<Integer, Record> records = new TreeMap<>();
	private static final List<Live> lives = new ArrayList<>();
	private static final Random random = new Random();
	private static final Map<Integer, JSONObject> hongbaos = new TreeMap<>(), transfers = new TreeMap<>();
	private static final List<JSONObject> complaints = new ArrayList<>();
	private static final Map<Integer, Set<Integer>> follows = new HashMap<>();
	private static int nextRecord = 1, nextTip;
	private static long lastTip;
	// the question bank: black lives at ea (bent three on the side); white captures with the double atari at dc
	private static final String[] TIKU = {
			"(;AB[ca][cb][db][dc][ec][fc][fb][fa]AW[ba][bb][bc][cc][cd][dd][ed][fd][gd][gc][gb][ga]C[黑先活]"
					+ "(;B[ea]C[正解：黑活])(;B[da];W[ea]C[失败图：黑死])(;B[eb];W[ea]C[失败图：黑死]))",
			"(;AB[db][cc]AW[cb][eb][cd]C[白先吃子](;W[dc];B[da];W[bc]C[正解：双打吃])(;W[da];B[dc]C[失败：黑连回]))"};
	private static Thread owner;

	static {
		long now = System.currentTimeMillis() / 1000;
		lives.add(new Live(1, now - 7200, "Spring Cup, semi-final", "Zhang Wei", "Kim Min", "B+R",
				"pd dp pp dd fq cn cq dq cp ep dr er cr fr bo co bn cm qf nc pc pj ph pm nq qn qq lc cf ci fd hd ec pf qg oe"));
		lives.add(new Live(2, now, "Spring Cup, final", "Zhang Wei", "Li Na", "W+1.5",
				"dd pp dp pd fq qf cn nc jd jp qn pm pj ql cc cd dc ed eb hc qi pg"));

		// accounts (network/UserProfileActivity, GameEngine/TaskCenterLayout rewards)
		route("/flask/v1/telnozo/tool/regsendcode/([^/]+)", (p, in) -> {
			check(p.group(1).contains("@"), "bad mail address");
			mailbox.put(p.group(1), String.format("%06d", random.nextInt(1000000)));
			return ok();
		});
		route("/flask/v1/telnozo/tool/register", (p, in) -> {
			String mail = in.getString("mail"), nick = in.getString("nickname"), pwd = in.getString("password");
			boolean female = in.optInt("female") == 1;
			check(byMail(mail) == null, "mail already registered");
			check(byNick(nick) == null, "nickname already taken");
			useCode(mail, in.getString("verifycode"));
			return ok("userid", GameServer.call(s -> s.add(mail, nick, pwd, female)).id);
		});
		route("/flask/v1/telnozo/tool/checkuser", (p, in) -> {
			User u = in.getInt("checktype") == 2 ? byNick(in.getString("userkey")) : byMail(in.getString("userkey"));
			return ok("userid", u == null ? 0 : u.id);
		});
		route("/flask/v1/telnozo/tool/(verifyemail|modifyemail)/(\\d+)", (p, in) -> {
			String mail = in.getString("mail");
			User u = user(p.group(2)), other = byMail(mail);
			check(u.pwd.equals(in.getString("password")), "wrong password");
			check(other == null || other == u, "mail already registered");
			useCode(mail, in.getString("verifycode"));
			GameServer.call(s -> u.mail = mail);
			return ok();
		});
		route("/flask/v1/telnozo/tool/resetpass/([^/]+)", (p, in) -> {
			String pwd = in.getString("password");
			User u = byMail(in.getString("mail"));
			check(u != null, "mail not registered");
			useCode(in.getString("mail"), in.getString("verifycode"));
			GameServer.call(s -> u.pwd = pwd);
			return ok();
		});
		route("/flask/v1/telnozo/tool/changepass/(\\d+)", (p, in) -> {
			String pwd = in.getString("newpassword");
			User u = user(p.group(1));
			check(u.pwd.equals(in.getString("oldpassword")), "wrong password");
			GameServer.call(s -> u.pwd = pwd);
			return ok();
		});
		route("/flask/v1/telnozo/tool/reward/(\\d+)", (p, in) -> {
			coins.merge(user(p.group(1)).id, in.getInt("money"), Integer::sum);
			return ok("money", in.getInt("money"), "moneytype", in.optInt("moneytype"));
		});
		// the me tab's nickname (profile/ProfileLayout): -10 is a taken nick
		route("/flask/v1/telnozo/tool/updatenick/(\\d+)", (p, in) -> {
			String nick = in.getString("newnick").trim();
			User u = user(p.group(1)), other = byNick(nick);
			check(!nick.isEmpty(), "no nickname");
			if (other != null && other != u) return json("code", -10, "msg", "nickname already taken");
			GameServer.call(s -> u.nick = nick);
			return ok("newnick", nick);
		});
		// settings' cancel account (activity/TelnozoSettings): the account and what it owns are gone
		route("/flask/v1/telnozo/tool/cancelaccount/(\\d+)", (p, in) -> {
			User u = user(p.group(1));
			GameServer.call(s -> s.users.remove(u.id));
			coins.remove(u.id);
			signs.remove(u.id);
			records.values().removeIf(r -> r.owner == u.id);
			return ok();
		});
		// daily sign (daily/DailySignActivity): the days signed in a row (a week at most) and each day's coins;
		// setactionseries signs today, once a day, and adds that day's coins
		route("/flask/v1/telnozo/tool/(set)?actionseries/(\\d+)", (p, in) -> {
			User u = user(p.group(2));
			int today = day(0);
			int[] last = signs.getOrDefault(u.id, new int[2]); // the last day signed, the days in a row until then
			int days = last[0] == today || last[0] == day(1) && last[1] < SIGN_COINS.length ? last[1] : 0;
			if (p.group(1) != null) {
				check(last[0] != today, "already signed today");
				signs.put(u.id, last = new int[] {today, ++days});
				coins.merge(u.id, SIGN_COINS[days - 1], Integer::sum);
			}
			JSONArray series = new JSONArray();
			for (int c : SIGN_COINS) series.put(json("wyb", c));
			return ok("series", series, "data", json("daycount", days, "today", today, "enddate", last[0]));
		});

		// game records (network/GameHistoryListActivity)
		route("/flask/v1/telnozo/qipu/listmydb/(\\d+)", (p, in) -> {
			User u = user(p.group(1));
			JSONArray mine = new JSONArray();
			for (Record r : records.values()) if (r.owner == u.id) mine.put(r.item);
			return ok("myqipus", mine);
		});
		route("/flask/v1/telnozo/qipu/getsgf/(\\d+)", (p, in) -> ok("gamesgf", record(p, in).sgf));
		route("/flask/v1/telnozo/qipu/delete/(\\d+)", (p, in) -> {
			record(p, in);
			records.remove(in.getInt("id"));
			return ok();
		});
		route("/flask/v1/telnozo/qipu/update/(\\d+)", (p, in) -> {
			User u = user(p.group(1));
			String sgf = in.getString("gamesgf");
			Matcher ha = Pattern.compile("HA\\[(\\d+)]").matcher(sgf);
			int id = nextRecord++;
			JSONObject item = json("id", id, "rangzinum", ha.find() ? Integer.parseInt(ha.group(1)) : 0);
			for (String k : new String[] {"gamedate", "blackplayer", "whiteplayer", "gameresult", "gameinputdesc"}) item.put(k, in.get(k));
			records.put(id, new Record(u.id, sgf, item));
			return ok("id", id);
		});
		// a finished game against the computer (network/GameEngine UpdateLocalGameToSvrTask): refused for no account, so the app
		// keeps it; else kept with the user's records, its result signed by the winner's colour (> 0 black) as the app keeps it
		route("/cgi-bin/listgamerecord", (p, in) -> {
			int id = in.getInt("userid"), result = Math.abs(in.getInt("gameendresult")), handicap = in.optInt("rangzimunber");
			if (!GameServer.call(s -> s.users.containsKey(id))) return json("retcode", -1, "errormsg", "please log in");
			JSONArray steps = in.getJSONObject("data").getJSONArray("steps");
			// the board the coordinates fit (x * (size + 2) + y, 0 = pass): the upload names no size
			int size = 9;
			for (int i = 0; i < steps.length(); i++)
				for (int c = steps.getInt(i); size < 19 && c > 0 && (c / (size + 2) > size || c % (size + 2) == 0 || c % (size + 2) > size); ) size += size == 9 ? 4 : 6;
			CWyGo go = replay(steps, size, handicap);
			File sgf = File.createTempFile("record", ".sgf");
			go.Save(sgf.getPath());
			go.destory(go.getId());
			int rec = nextRecord++;
			records.put(rec, new Record(id, new String(Files.readAllBytes(sgf.toPath()), UTF_8), json("id", rec, "gamedate", date(System.currentTimeMillis() / 1000),
					"blackplayer", player(in.getInt("blackuserid")), "whiteplayer", player(in.getInt("whiteuserid")),
					"gameresult", in.getInt("wincolor") == 2 ? result : -result, "gameinputdesc", "", "rangzinum", handicap)));
			sgf.delete();
			return json("retcode", 0);
		});
		route("/flask/v1/telnozo/tool/getimporturl/(\\d+)", (p, in) -> {
			user(p.group(1));
			Matcher m = Pattern.compile("https://[^/]+/livesgf\\w*/(\\d+)\\.sgf").matcher(in.getString("orgurl").trim());
			check(m.matches() && live(m.group(1)) != null, "this address has no game record");
			return ok("newurl", String.format(LIVE_URL, "utf8", Integer.parseInt(m.group(1))), "urltype", 0, "sgfkey", "", "msg", "");
		});

		// live games (fragment/LiveFragment, live/LiveGameActivity) and the tip (fragment/NetGameFragment)
		route("/livegames.json", (p, in) -> {
			JSONArray list = new JSONArray();
			for (Live g : lives) list.put(liveJson(g));
			return list;
		});
		route("/livesgf(2021|2021bk|utf8)/(\\d+)\\.sgf", (p, in) -> {
			Live g = live(p.group(2));
			check(g != null, "no such game");
			StringBuilder sgf = new StringBuilder(String.format("(;GM[1]FF[4]CA[UTF-8]SZ[19]KM[7.5]GN[%s]PB[%s]PW[%s]DT[%s]%s",
					g.title, g.black, g.white, date(g.start), g.live() ? "" : "RE[" + g.result + "]"));
			for (int i = 0; i < g.shown(); i++) sgf.append(i % 2 == 0 ? ";B[" : ";W[").append(g.moves[i]).append(']');
			return sgf.append(')').toString();
		});
		// the tips in turn, the next one at each visit (the app asks several times as it starts): the live game
		// while one is live, a game with the AI, the question bank
		route("/tips.json", (p, in) -> {
			List<JSONObject> tips = new ArrayList<>();
			for (Live g : lives) if (g.live() && tips.isEmpty())
				tips.add(liveJson(g).put("type", 0).put("param", 1).put("value", "直播：" + g.title).put("valueen", "Live: " + g.title));
			tips.add(json("type", 2, "param", 0, "value", "和 AI 下一盘", "valueen", "Play a game with the AI"));
			tips.add(json("type", 4, "param", 1, "value", "题库：做几道题", "valueen", "Question bank: solve a few problems"));
			if (System.currentTimeMillis() - lastTip > 1000) nextTip++;
			lastTip = System.currentTimeMillis();
			return tips.get(nextTip % tips.size());
		});
		// the question bank's page (tiku/TiKuWebActivity): its script opens a problem through the app's bridge
		// (jsOpenTiMu), answers the app's getTimu(bank, index) with that problem and keeps the solved count of passTimu
		route("/joygoen/tiku.html", (p, in) -> {
			JSONArray bank = new JSONArray();
			StringBuilder list = new StringBuilder();
			for (int i = 0; i < TIKU.length; i++) {
				bank.put(new JSONObject(timu(i, 0)));
				list.append(String.format("<li><a href=\"javascript:getTimu(1,%d)\">Problem %d</a></li>", i, i + 1));
			}
			return "<html><head><title>Question bank</title><script>var bank=" + bank + ";\n"
					+ "function solved(){return +(localStorage.getItem('solved')||0);}\n"
					+ "function getTimu(t,i){var q=bank[i];q.nMovedQipuID=q.nStartQipuID+solved();joygonative.jsOpenTiMu(JSON.stringify(q));}\n"
					+ "function passTimu(t,i){if(i+1>solved())localStorage.setItem('solved',i+1);}\n"
					+ "</script></head><body><ol>" + list + "</ol></body></html>";
		});

		// read at start (network/NetworkEngine)
		route("/flask/v1/telnozo/tool/sysconfig/(\\d+)/(\\d+)/(\\d+)/android", (p, in) -> ok("canlogin", true, "canusenetgame", true,
				"imavailable", true, "notifyupgrade", false, "forceupgrade", false, "aiproxydomain", "www.goserver.example", "gamerecdomain", "www.qipu-host.example"));
		route("/flask/v1/telnozo/appproductsapp/(\\d+)", (p, in) -> ok("products", new JSONArray()
				.put(json("productid", "vip_month", "name", "VIP, 1 month", "price", 18))
				.put(json("productid", "coins_600", "name", "600 coins", "price", 6))));
		route("/flask/v1/telnozo/im/gensig/(\\d+)", (p, in) -> {
			User u = user(p.group(1));
			return ok("sig", Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(("im-sig:" + u.id).getBytes(UTF_8))));
		});
		// the game site's user info (profile/ProfileLayout, util/TelnozoUtil, contact/PlayerProfileLayout): no VIP, no diamonds are
		// ever sold here; InMyWatchList: whether the asker (userid) follows him; the stats are the game server's (win ratio in
		// hundredths of a percent of decided games)
		route("/cgi-bin/getuserinfo", (p, in) -> {
			int id = in.optInt("getuserid");
			User u = GameServer.call(s -> s.users.get(id));
			return u == null ? json("retobj", json("retcode", -1)) : json("retobj", json("retcode", 0), "userinfo",
					json("NickName", u.nick, "User_Money", coins.getOrDefault(u.id, 0), "User_Diamond", diamonds.getOrDefault(u.id, 0), "User_Star", 0, "VIPRemainDay", 0,
							"Score", u.score, "PlayCount", u.play, "WinCount", u.win, "LoseCount", u.lose, "DrawCount", u.draw,
							"WinRatio", u.win == 0 ? 0 : u.win * 10000 / (u.win + u.lose), "InMyWatchList", follows.getOrDefault(in.optInt("userid"), Set.of()).contains(u.id) ? 1 : 0));
		});
		// a player's results against the asking user and the player's latest ten (contact/PlayerProfileLayout), from the games the game
		// server recorded: {colour 2 black / 1 white, 0 draw / 1 win / 2 loss}, the latest first
		route("/flask/v1/telnozo/qipu/achieve/(\\d+)", (p, in) -> {
			int me = user(p.group(1)).id, him = user(in.getString("touserid")).id;
			int[][] n = new int[3][3];
			for (int[] r : GameServer.call(s -> s.results(him, me))) n[r[0]][r[1]]++;
			return ok("blackwin", n[2][1], "whitewin", n[1][1], "blacklose", n[2][2], "whitelose", n[1][2], "blackdraw", n[2][0], "whitedraw", n[1][0]);
		});
		route("/flask/v1/telnozo/qipu/recentachieve/(\\d+)", (p, in) -> {
			user(p.group(1));
			int him = user(in.getString("getuserid")).id;
			StringBuilder rec = new StringBuilder();
			for (int[] r : GameServer.call(s -> s.results(him, 0))) if (rec.length() < 10) rec.append(r[1]);
			return ok("recentgamerec", rec.toString());
		});
		// complaints about a player (contact/PlayerProfileLayout) and about AI use in an online game (network/NetworkFireActivity): the
		// body (about whom, the reason) kept with who made it; one about a player it doesn't know is refused
		route("/flask/v1/telnozo/tool/(ai)?complain/(\\d+)", (p, in) -> {
			in.put("fromuserid", user(p.group(2)).id);
			user(in.getString("touserid"));
			complaints.add(in);
			return ok();
		});
		// follow and unfollow (contact/PlayerProfileLayout): the address names the player followed, then the follower
		route("/flask/v1/telnozo/tool/(\\d+)/watchlist(add|remove)/(\\d+)", (p, in) -> {
			User him = user(p.group(1)), me = user(p.group(3));
			Set<Integer> mine = follows.computeIfAbsent(me.id, k -> new HashSet<>());
			check(him != me, "you cannot follow yourself");
			check(p.group(2).equals("add") ? mine.add(him.id) : mine.remove(him.id), p.group(2).equals("add") ? "already followed" : "not followed");
			return ok();
		});
		// the server estimate (network/GameEngine JudgeStatusTaskNetWork): CWyGo's judgement of the posted position as the local estimate
		// gives it (the colour that moved last, the win rate of the side to move), the lead with the posted komi
		route("/flask/v1/app/judgestatus2", (p, in) -> {
			CWyGo go = replay(in.getJSONObject("data").getJSONArray("steps"), in.optInt("boardsize", 19), 0);
			JudgeCurStatus j = go.JudgeCurStatus(null, 0);
			JSONObject out = json("Winrate", j.curwinrate, "WhiteLead", j.curwhiteLead + in.optDouble("komi", 7.5) - 7.5, "CurMoveColor", 3 - go.GetNextMoveColor(),
					"BlackTotalValue", j.nBlackTotalValue, "WhiteTotalValue", j.nWhiteTotalValue,
					"BlackKilledCount", j.nBlackKilledStoneCount, "WhiteKilledCount", j.nWhiteKilledStoneCount);
			go.destory(go.getId());
			for (String side : new String[] {"Black", "White"})
				for (String k : new String[] {"Mu", "HalfMu", "ThickMu", "ControlArea", "DeadStones", "HalfDeadStones"})
					out.put(side + k, new JSONArray(JudgeCurStatus.class.getField(side + k).get(j)));
			return out;
		});

		// red packets and transfers in chat (hongbao/*): coins move between the accounts' money
		route("/flask/v1/telnozo/im/sendhongbao/(\\d+)", (p, in) -> {
			User u = user(p.group(1));
			int count = in.getInt("hongbaocount"), money = in.getInt("hongbaomoney"), id = hongbaos.size() + 1;
			check(count > 0 && money >= count, "at least one coin per red packet");
			pay(u, money);
			hongbaos.put(id, json("id", id, "owneruserid", u.id, "ownerusernick", in.optString("usernick"), "hongbaotitle", in.getString("hongbaotitle"),
					"hongbaocount", count, "hongbaomoney", money, "hongbaogetlist", new JSONArray()));
			return ok("hongbaoid", id);
		});
		route("/flask/v1/telnozo/im/gethongbaoinfo/(\\d+)/(\\d+)", (p, in) -> ok("hongbaoinfo", hongbao(p.group(2))));
		route("/flask/v1/telnozo/im/qianghongbao/(\\d+)", (p, in) -> {
			User u = user(p.group(1));
			JSONObject h = hongbao(String.valueOf(in.getInt("hongbaoid")));
			JSONArray got = h.getJSONArray("hongbaogetlist");
			int left = h.getInt("hongbaocount") - got.length(), rest = h.getInt("hongbaomoney");
			for (int i = 0; i < got.length(); i++) {
				check(got.getJSONObject(i).getInt("userid") != u.id, "already opened");
				rest -= got.getJSONObject(i).getInt("getmoney");
			}
			check(left > 0, "no red packets left");
			// at most twice the average share, so each packet left keeps at least one coin
			int money = left == 1 ? rest : 1 + random.nextInt(2 * rest / left - 1);
			got.put(json("userid", u.id, "usernick", in.optString("usernick"), "getmoney", money, "gettime", date(System.currentTimeMillis() / 1000)));
			coins.merge(u.id, money, Integer::sum);
			return ok("getmoney", money);
		});
		route("/flask/v1/telnozo/im/sendzhuanzhang/(\\d+)", (p, in) -> {
			User u = user(p.group(1)), to = user(String.valueOf(in.getInt("touserid")));
			int money = in.getInt("money"), id = transfers.size() + 1;
			check(money > 0 && to != u, "no such transfer possible");
			pay(u, money);
			transfers.put(id, json("id", id, "userid", u.id, "touserid", to.id, "money", money, "zhuanzhangtitle", in.getString("zhuanzhangtitle"), "status", 0));
			return ok("zhuanzhangid", id);
		});
		route("/flask/v1/telnozo/im/getzhuanzhang/(\\d+)/(\\d+)", (p, in) -> ok("zhuanzhanginfo", transfer(p)));
		route("/flask/v1/telnozo/im/takezhuanzhang/(\\d+)/(\\d+)", (p, in) -> {
			JSONObject z = transfer(p);
			check(z.getInt("touserid") == Integer.parseInt(p.group(1)) && z.getInt("status") == 0, "this transfer cannot be received");
			coins.merge(user(p.group(1)).id, z.getInt("money"), Integer::sum);
			return ok("zhuanzhanginfo", z.put("status", 1));
		});

		// diamonds (network/GameEngine): a paid AI feature (ConsumeDiamondProcess; products 20-31, a star's price then the plain one
		// each: the go map, the scan's go map, the scan's AI suggestion, the AI suggestion, the win-rate series, the AI life solution,
		// priced as the app's config) and a game record's report (BuyDeepReportProcess; the plain price, no account being a star),
		// which hasdeepanalyse then finds ordered; nothing here sells diamonds
		route("/flask/v1/telnozo/order/consumediamond/(\\d+)/(2\\d|3[01])",
				(p, in) -> spend(p.group(1), new int[] {5, 10, 5, 10, 5, 10, 5, 10, 10, 20, 5, 10}[Integer.parseInt(p.group(2)) - 20]));
		route("/flask/v1/telnozo/qipu/(has|add)deepanalyse/(\\d+)", (p, in) -> {
			String report = p.group(2) + "/" + in.getInt("from") + "/" + in.getInt("fromid");
			if (p.group(1).equals("has")) return ok("has", reports.containsKey(report) ? 1 : 0);
			JSONObject paid = spend(p.group(2), 50);
			if (paid.getInt("code") == 0) reports.put(report, in.getString("title"));
			return paid;
		});

		// the AI proxy (network/GameEngine AIMoveTask, LoadKataAIAsyncTask)
		// each candidate: its win rate and lead (komi as posted) for the mover from the judgement after it, and the line
		// that follows it, four moves of the generator in turn, as "q16 d4"
		route("/flask/v1/app/(aiapp2|kaiapp2?|kainn|ai/aisuggest|ai/aigomap|ai/smallboard(weak)?)", (p, in) -> {
			int color = in.getInt("nextmovecolor"), size = in.optInt("boardsize", 19);
			JSONArray steps = in.getJSONObject("data").getJSONArray("steps"), moves = new JSONArray();
			CWyGo go = replay(steps, size, 0);
			WYUCTNode[] nodes = go.UCTSearch(color, 100000, 3000);
			for (WYUCTNode n : nodes == null ? new WYUCTNode[0] : nodes)
				if (n != null && n.move > 0 && go.CanMove((short) n.move, color)) {
					go.Move((short) n.move, 1);
					JudgeCurStatus j = go.JudgeCurStatus(null, 0);
					StringBuilder pv = new StringBuilder();
					int played = 1;
					for (int m; played < 5 && (m = go.UCTSearch(go.GetNextMoveColor(), 100000, 3000)[0].move) > 0; played++) {
						go.Move((short) m, 1);
						pv.append(pv.length() > 0 ? " " : "").append("abcdefghjklmnopqrst".charAt(m / (size + 2) - 1)).append(20 - m % (size + 2));
					}
					for (; played > 0; played--) go.RependMove();
					moves.put(json("coord", n.move, "color", color, "visitcount", n.visitcount, "winrate", 1 - j.curwinrate,
							"scoreLead", (color == 1 ? 1 : -1) * (j.curwhiteLead + in.optDouble("komi", 7.5) - 7.5), "pv", pv.toString()));
				}
			go.destory(go.getId());
			if (moves.length() == 0) moves.put(json("coord", 0, "color", color, "visitcount", 0, "winrate", 0));
			int move = moves.getJSONObject(0).getInt("coord");
			return json("retcode", 0, "moves", moves, "suggestedmove", move, "nextmove", move);
		});
		// the AI life solution of a scanned problem (network/GameEngine AILifeSolutionProcess): three moves
		// from the posted position, the first by firstmovecolor, then in turn
		route("/flask/v1/telnozo/ai/lifesolution/(\\d+)", (p, in) -> {
			File sgf = File.createTempFile("life", ".sgf");
			Files.write(sgf.toPath(), in.getString("sgf").getBytes(UTF_8));
			CWyGo go = new CWyGo();
			go.Start(0, 2, 2, 0, sgf.getPath(), true);
			sgf.delete();
			if (go.GetNextMoveColor() != in.getInt("firstmovecolor")) go.Move((short) 0, 9);
			JSONArray moves = new JSONArray();
			for (int i = 0; i < 3; i++) {
				WYUCTNode[] nodes = go.UCTSearch(go.GetNextMoveColor(), 100000, 3000);
				if (nodes == null || nodes.length == 0 || nodes[0].move <= 0) break;
				go.Move((short) nodes[0].move, 1);
				moves.put(nodes[0].move);
			}
			go.destory(go.getId());
			return ok("movearray", moves);
		});
		// the AI review (network/GameEngine AIFuPanAsyncTask): the win rate of the side to move in each position of the game, from
		// the empty board to the last step, as the engine judges it
		route("/flask/v1/app/ai/fupanseries", (p, in) -> {
			JSONArray steps = in.getJSONObject("data").getJSONArray("steps");
			CWyGo go = replay(steps, in.optInt("boardsize", 19), 0);
			double[] winrates = new double[steps.length() + 1];
			for (int i = steps.length(); i >= 0; i--, go.RependMove()) winrates[i] = go.JudgeCurStatus(null, 0).curwinrate;
			go.destory(go.getId());
			return json("retcode", 0, "winrates", new JSONArray(winrates));
		});
	}

	/** The verification code last mailed to this address and not used yet, or null. */
	public static synchronized String mailbox(String mail) {
		return mailbox.get(mail);
	}

	/**
	 * The problem that the question bank page hands to the app's bridge for getTimu(1, index) once the first
	 * `solved` problems are solved (nSGFType 0: life words, 2: the tesuji rule).
	 */
	public static String timu(int index, int solved) throws JSONException {
		return json("strSGF", TIKU[index], "nTiKuID", 1, "nQipuID", 1000 + index, "nStartQipuID", 1000, "nEndQipuID", 999 + TIKU.length,
				"nMovedQipuID", 1000 + solved, "nFreeToQipuID", 999 + TIKU.length, "nSGFType", 2 * index, "bIsComplexSgf", false).toString();
	}

	/** The last answer to a request for this path, or null. */
	public static synchronized String lastAnswer(String path) {
		return answers.get(path);
	}

	/** Starts the server in the calling sandbox unless it runs there already (src/test/java/standin/web/StartWebStandIn). */
	public static synchronized void start() {
		if (owner != null && owner.isAlive()) return;
		try {
			for (Thread t : Thread.getAllStackTraces().keySet()) if (NAME.equals(t.getName())) { t.interrupt(); t.join(); }
			CountDownLatch bound = new CountDownLatch(1);
			owner = new Thread(() -> serve(bound), NAME);
			owner.setDaemon(true);
			owner.start();
			bound.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void serve(CountDownLatch bound) {
		HttpsServer server = null;
		try {
			char[] pass = "changeit".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(System.getProperty("standin.web.keystore"))) { keys.load(in, pass); }
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(keys, pass);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			// sets up the JDK's TLS tables now: they fail to set up once Robolectric puts Conscrypt first
			tls.createSSLEngine();
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(tls));
			server.createContext("/", WebStandIn::handle);
			server.start();
		} catch (Exception e) {
			System.err.println("web stand-in not started: " + e);
		} finally {
			bound.countDown();
		}
		try {
			Thread.sleep(Long.MAX_VALUE);
		} catch (InterruptedException e) {
			if (server != null) server.stop(0);
		}
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		Object answer = null;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			JSONObject in = body.isBlank() ? new JSONObject() : new JSONObject(body);
			String query = ex.getRequestURI().getRawQuery();
			for (String kv : query == null ? new String[0] : query.split("&")) {
				String[] k = kv.split("=", 2);
				if (!in.has(k[0])) in.put(k[0], k.length > 1 ? URLDecoder.decode(k[1], UTF_8) : "");
			}
			for (Map.Entry<Pattern, Api> r : routes.entrySet()) {
				Matcher m = r.getKey().matcher(ex.getRequestURI().getPath());
				if (!m.matches()) continue;
				try {
					answer = r.getValue().answer(m, in);
				} catch (Refused e) {
					answer = json("code", -1, "msg", e.getMessage());
				}
				break;
			}
			if (answer == null) { status = 404; answer = "not found"; }
		} catch (Throwable t) {
			t.printStackTrace();
			status = 500;
			answer = t.toString();
		}
		answers.put(ex.getRequestURI().getPath(), answer.toString());
		byte[] out = answer.toString().getBytes(UTF_8);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static void route(String path, Api api) {
		routes.put(Pattern.compile(path), api);
	}

	private static JSONObject json(Object... keysAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return o;
	}

	private static JSONObject ok(Object... keysAndValues) throws JSONException {
		return json(keysAndValues).put("code", 0);
	}

	private static void check(boolean ok, String msg) throws Refused {
		if (!ok) throw new Refused(msg);
	}

	private static void useCode(String mail, String code) throws Refused {
		check(code.equals(mailbox.get(mail)), "wrong verification code");
		mailbox.remove(mail);
	}

	private static User user(String id) throws Exception {
		User u = GameServer.call(s -> s.users.get(Integer.parseInt(id)));
		check(u != null, "unknown user");
		return u;
	}

	private static User byMail(String mail) throws Exception {
		return GameServer.call(s -> s.users.values().stream().filter(u -> u.mail.equalsIgnoreCase(mail.trim())).findFirst().orElse(null));
	}

	private static User byNick(String nick) throws Exception {
		return GameServer.call(s -> s.users.values().stream().filter(u -> u.nick.equals(nick.trim())).findFirst().orElse(null));
	}

	/** A new game of this size with the posted steps (coordinates) played in turn, the first handicap of them as its handicap stones. */
	private static CWyGo replay(JSONArray steps, int size, int handicap) throws JSONException {
		CWyGo go = new CWyGo(size);
		go.Start(0, 2, handicap >= 2 ? 1 : 2, handicap, "", true);
		for (int i = handicap >= 2 ? handicap : 0; i < steps.length(); i++) go.Move((short) steps.getInt(i), 1);
		return go;
	}

	/** The nick of a user of the game server; the computer plays under other ids. */
	private static String player(int id) throws Exception {
		User u = GameServer.call(s -> s.users.get(id));
		return u == null ? "AI" : u.nick;
	}

	private static Record record(Matcher p, JSONObject in) throws Exception {
		Record r = records.get(in.getInt("id"));
		check(r != null && r.owner == user(p.group(1)).id, "no such game record");
		return r;
	}

	/** Takes the price from the user's diamonds; -400 when they don't cover it. */
	private static JSONObject spend(String user, int price) throws JSONException {
		int id = Integer.parseInt(user);
		if (diamonds.getOrDefault(id, 0) < price) return json("code", -400, "msg", "not enough diamonds");
		diamonds.merge(id, -price, Integer::sum);
		return ok();
	}

	private static void pay(User u, int money) throws Refused {
		check(coins.getOrDefault(u.id, 0) >= money, "not enough coins");
		coins.merge(u.id, -money, Integer::sum);
	}

	private static JSONObject hongbao(String id) throws Refused {
		JSONObject h = hongbaos.get(Integer.parseInt(id));
		check(h != null, "no such red packet");
		return h;
	}

	/** The transfer p.group(2), which only its sender and receiver (user p.group(1)) may see. */
	private static JSONObject transfer(Matcher p) throws Exception {
		int me = user(p.group(1)).id;
		JSONObject z = transfers.get(Integer.parseInt(p.group(2)));
		check(z != null && (z.getInt("userid") == me || z.getInt("touserid") == me), "no such transfer");
		return z;
	}

	private static Live live(String id) {
		for (Live g : lives) if (g.id == Integer.parseInt(id)) return g;
		return null;
	}

	private static JSONObject liveJson(Live g) throws JSONException {
		return json("title", g.title, "url", String.format(LIVE_URL, "2021", g.id), "blackplayer", g.black, "blackuserid", 0,
				"whiteplayer", g.white, "whiteuserid", 0, "date", date(g.start), "result", g.live() ? "" : g.result,
				"starttime", (int) g.start, "status", g.live() ? 1 : 0, "id", g.id);
	}

	/** The day n days ago as yyyymmdd. */
	private static int day(int n) {
		return Integer.parseInt(LocalDate.now().minusDays(n).format(DateTimeFormatter.BASIC_ISO_DATE));
	}

	private static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}
}
