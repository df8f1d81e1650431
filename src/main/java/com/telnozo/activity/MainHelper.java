/*
 * Process-wide static state and helpers shared by every screen. initApp is the start path: it
 * picks the language, reads the version name and client id, initialises sounds, lays out the board
 * and sends NetworkEngine's sysconfig and product requests. The config getters read the static
 * sysconfig JSON and return their built-in defaults while it is null or lacks a key. The
 * coordinate constants, the pixel sizes and the TelnozoUtil.crossPoints grid are recomputed
 * together by initBoardSize whenever the line count or the usable width changes. The notification
 * methods reach TelnoZoService only after the connection made by bindService has delivered it, and
 * do nothing before that.
 */
package com.telnozo.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telnozo.R;
import com.telnozo.common.WeiXin;
import com.telnozo.entity.PointModel;
import com.telnozo.jni.common.Coord;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.dto.NetworkPartnerInviteInfo;
import com.telnozo.network.dto.SvrPushMsgOpenURL;
import com.telnozo.service.TelnoZoService;
import com.telnozo.util.SoundEffectPlayer;
import com.telnozo.util.TelnozoUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide state and helpers: board geometry (WYLINES, COORDDIVISOR and the pixel grid filled into
 * TelnozoUtil.crossPoints), screen and board-page layout, configuration and feature switches read
 * from the server's sysconfig, paid-function quotas, the background service's notifications and
 * WeChat sharing.
 */
public class MainHelper {

	// 棋盘路数; coordinates are x*COORDDIVISOR+y with x, y in 1..WYLINES
	public static int WYLINES = 19;
	/**
	 * With 19 lines the divisor is 21, so point (x, y) is coded x*21+y; the extra 2 leaves room
	 * for rows and columns 0 and lines+1. These initial values hold only until initBoardSize
	 * recomputes them from the new line count.
	 */
	public static int COORDDIVISOR = WYLINES + 2;
	public static int MIN_COORD = COORDDIVISOR + 1;
	/**
	 * For 19 lines, (1,1) gives MIN_COORD 22 and (19,19) gives MAX_COORD 19*21+19 = 418.
	 */
	public static int MAX_COORD = WYLINES * COORDDIVISOR + WYLINES;
	/**
	 * 21*21 = 441 is above every code x*21+y with x and y in 0..20 (the largest is 440), so it can
	 * size an array indexed by any code.
	 */
	public static int MAX_WORDCOORD = COORDDIVISOR * COORDDIVISOR;

	// 屏幕和棋盘尺寸, in pixels
	public static int screenWidth;
	/**
	 * initScreenSize sets this to the longer display side; a wide board page sets it to the window
	 * height instead.
	 */
	public static int screenHight;
	/**
	 * initBoardSize replaces this with max(1, lines/9.5): 19 lines give 2.0, 9 lines give 1.0.
	 */
	public static float scaleFactor = 2.0f;
	public static float gridX, gridY, leftMargin, topMargin;
	public static float chessDiameter, chessRadius;
	/**
	 * initScreenSize resets guanggaoBarHeight to 0 each time it runs.
	 */
	public static int boardTitleBarHeight, gameBottomBarHeight, guanggaoBarHeight;

	// 0 中文, 1 English
	public static int language = 0;
	public static String app_VersionName = "";
	public static String strClientGuid = "";
	/**
	 * When true, huawei_imavailable returns false whatever sysconfig says.
	 */
	public static boolean OS_ISHUAWEI_SYSTEM = false;
	/**
	 * These two switches keep their current value unless checkSysConfigParamters finds the key in
	 * sysconfig.
	 */
	public static boolean DAQUAN_AVAILABLE = true;
	public static boolean is_open_chat = true;
	/**
	 * While this is null, every config lookup below returns its default.
	 */
	public static JSONObject sysconfig = null;
	public static JSONObject purchase_productsinfo = null;

	public static Activity topActivity = null;
	private static boolean delegatedToStartGame = false;
	/**
	 * Set by the connection callback in bindService, and null before the connection arrives, after
	 * a disconnect or after unBind.
	 */
	private static TelnoZoService service = null;
	private static ServiceConnection serviceConnection = null;
	private static IWXAPI wxapi = null;

	/**
	 * Works through the application context, so nothing here keeps the calling activity. It must
	 * run before a board is drawn, since initBoardSize fills TelnozoUtil.crossPoints.
	 */
	public static void initApp(Context ctx, int lines) {
		Context app = ctx.getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		String lang = prefs.getString("lang_select", null);
		// A stored choice is a string such as "0" or "1"; with none, a Chinese default locale
		// gives 0 and any other gives 1.
		language = lang != null ? Integer.parseInt(lang) : ("zh".equals(Locale.getDefault().getLanguage()) ? 0 : 1);
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			app_VersionName = info.versionName;
		} catch (Exception e) {
			app_VersionName = "";
		}
		strClientGuid = TelnozoUtil.getClientGuid(app);
		SoundEffectPlayer.init(app);
		initBoardSize(app, lines);
		NetworkEngine.instance().getSysConfig();
		// ProductListActivity sends this product request again if purchase_productsinfo is still
		// null when it opens.
		NetworkEngine.instance().getPurchaseProductInfo();
	}

	public static void initScreenSize(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// min and max make the result independent of rotation: a 1080x2340 display gives width
		// 1080 and height 2340 in either orientation.
		screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
		screenHight = Math.max(dm.widthPixels, dm.heightPixels);
		boardTitleBarHeight = dp(ctx, 48);
		gameBottomBarHeight = dp(ctx, 56);
		guanggaoBarHeight = 0;
	}

	private static int dp(Context ctx, float dp) {
		// applyDimension returns a float and the cast truncates: 48 dp at density 2.625 is 126 px,
		// 56 dp is 147 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
	}

	/** Sets the line count and lays the crossing points out on a square of screenWidth. */
	public static void initBoardSize(Context ctx, int lines) {
		// Measures the screen first when nothing has set the width yet, so the grid below never
		// divides a zero width.
		if (screenWidth <= 0) {
			initScreenSize(ctx);
		}
		// These five values must match the field initialisers' formulas; 13 lines give divisor 15,
		// MIN_COORD 16, MAX_COORD 13*15+13 = 208 and MAX_WORDCOORD 225.
		WYLINES = lines;
		COORDDIVISOR = lines + 2;
		MIN_COORD = COORDDIVISOR + 1;
		MAX_COORD = lines * COORDDIVISOR + lines;
		MAX_WORDCOORD = COORDDIVISOR * COORDDIVISOR;
		// 线k在k*gridX处, 留一格边距给坐标
		gridX = gridY = screenWidth / (float) (lines + 1);
		leftMargin = topMargin = gridX;
		// 0.49 of the spacing keeps two neighbouring stones just apart: 54 px spacing gives a
		// radius of 26.46 px.
		chessRadius = gridX * 0.49f;
		chessDiameter = chessRadius * 2;
		scaleFactor = Math.max(1.0f, lines / 9.5f);
		// Indices start at 1 like the board coordinates, so row and column 0 of crossPoints are
		// not filled here. Since the margin equals the spacing, point (x, y) lands at (x*gridX,
		// y*gridY): (3, 1) at (162, 54) for 54 px.
		for (int x = 1; x <= lines; x++) {
			for (int y = 1; y <= lines; y++) {
				TelnozoUtil.crossPoints[x][y] = new PointModel((x - 1) * gridX + leftMargin, (y - 1) * gridY + topMargin,
						Coord.parseWCoord(x, y), false, 0);
			}
		}
	}

	public static void ResetBoardsize(Context ctx, int lines) {
		initBoardSize(ctx, lines);
	}

	public static boolean isWideScreen(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// True when the window is wider than 3:4. A 1080x2340 portrait phone gives 4320 > 7020,
		// false; a 1768x2208 fold gives 7072 > 6624, true.
		return dm.widthPixels * 4 > dm.heightPixels * 3;
	}

	/** A wide window gives the board the height left over by the title and button bars. */
	public static void initBoardActivityScreenSize(Activity activity, boolean wide) {
		initScreenSize(activity);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		if (wide) {
			// The board may not exceed the height left between the bars: a 2208x1768 window with
			// bars of 144 and 168 px gets min(2208, 1456) = 1456.
			screenWidth = Math.min(dm.widthPixels, dm.heightPixels - boardTitleBarHeight - gameBottomBarHeight);
			screenHight = dm.heightPixels;
		}
		// Lays the current line count out again at the new width, so crossPoints matches the board
		// view sized by sizeBoard.
		initBoardSize(activity, WYLINES);
	}

	public static int computeBoardTitleContentHeight(Activity activity, boolean wide) {
		// Wide pages use three quarters of the title bar: 144 px becomes 108.
		return wide ? boardTitleBarHeight * 3 / 4 : boardTitleBarHeight;
	}

	/** Returns {title height (the board's top offset), size of a bottom button}. */
	public static int[] applyWideBoardPageLayout(Activity activity, int titleHeight, int nButtons) {
		sizeBoard(activity);
		// A button is an equal share of the board width, capped at the bar height: 1080/5 = 216
		// gives 168 with a 168 px bar, 1080/8 gives 135.
		return new int[] { titleHeight, Math.min(gameBottomBarHeight, screenWidth / nButtons) };
	}

	public static int[] applyNarrowBoardPageLayout(Activity activity, int titleHeight, int nButtons) {
		sizeBoard(activity);
		return new int[] { titleHeight, Math.min(gameBottomBarHeight, screenWidth / nButtons) };
	}

	private static void sizeBoard(Activity activity) {
		View board = activity.findViewById(R.id.qipan);
		// Skipped when the page has no board view or its layout params are not set yet.
		if (board != null && board.getLayoutParams() != null) {
			ViewGroup.LayoutParams lp = board.getLayoutParams();
			// The view is made a square of side screenWidth, the same square initBoardSize lays
			// the grid on.
			lp.width = screenWidth;
			lp.height = screenWidth;
			board.setLayoutParams(lp);
		}
	}

	/** Centres a page narrower than the window by padding its content view on both sides. */
	public static void centerBoardPageIfNeeded(Activity activity) {
		View content = activity.findViewById(android.R.id.content);
		// A 1768 px window with a 1456 px board gets 156 px on each side; a zero or negative
		// result leaves the padding alone.
		int side = (activity.getResources().getDisplayMetrics().widthPixels - screenWidth) / 2;
		if (content != null && side > 0) {
			content.setPadding(side, 0, side, 0);
		}
	}

	public static void applyFoldLetterboxAfterLayout(final Activity activity) {
		final View content = activity.findViewById(android.R.id.content);
		if (content != null && isWideScreen(activity)) {
			// post queues the centring behind work already waiting on the UI thread, so it runs
			// after the calling code returns.
			content.post(new Runnable() {
				public void run() {
					centerBoardPageIfNeeded(activity);
				}
			});
		}
	}

	/** Gives the next screen the full-width geometry back. */
	public static void restoreFoldScreenPortraitAspect(Activity activity) {
		// Measures the whole display again, so the board falls back to the shorter display side.
		initScreenSize(activity);
		initBoardSize(activity, WYLINES);
	}

	// ---------------- 服务器配置 ----------------

	public static void checkSysConfigParamters(Context ctx) {
		// With no sysconfig yet, both switches keep their values.
		if (sysconfig != null) {
			DAQUAN_AVAILABLE = sysconfig.optBoolean("daquanavailable", DAQUAN_AVAILABLE);
			is_open_chat = sysconfig.optBoolean("openchat", is_open_chat);
		}
	}

	/**
	 * The three overloads are chosen by the default's type and read the key with optBoolean,
	 * optInt or optString; each returns the default while sysconfig is null.
	 */
	private static boolean config(String key, boolean def) {
		return sysconfig != null ? sysconfig.optBoolean(key, def) : def;
	}

	private static int config(String key, int def) {
		return sysconfig != null ? sysconfig.optInt(key, def) : def;
	}

	private static String config(String key, String def) {
		return sysconfig != null ? sysconfig.optString(key, def) : def;
	}

	/** "" keeps the address built into NetworkEngine. */
	public static String getTelnozoMainSvrIP(Context ctx) {
		return config("mainsvrip", "");
	}

	public static String getTelnozoBKSvrIP(Context ctx) {
		return config("bksvrip", "");
	}

	public static String getaiproxydomain() {
		return config("aiproxydomain", "www.goserver.example");
	}

	public static String getgamerecdomain() {
		return config("gamerecdomain", "www.qipu-host.example");
	}

	public static String getgifdomain() {
		return config("gifdomain", "https://www.go-analysis.example");
	}

	public static boolean canusenetgame(Context ctx) {
		// The server switch must allow online play. If it also lets the user choose
		// (cancltopennetgame), the stored choice decides, default on; otherwise the preference is
		// ignored.
		return config("canusenetgame", true) && (!cancltopennetgame(ctx)
				|| PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("key_open_netgame", true));
	}

	/** Whether the settings let the user switch online play on and off. */
	public static boolean cancltopennetgame(Context ctx) {
		return config("cancltopennetgame", true);
	}

	public static void setcanusenetgame_clt(Context ctx, boolean b) {
		// commit writes to disk synchronously before returning.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("key_open_netgame", b).commit();
	}

	public static boolean imavailable(Context ctx) {
		return config("imavailable", true);
	}

	public static boolean huawei_imavailable(Context ctx) {
		return !OS_ISHUAWEI_SYSTEM && imavailable(ctx);
	}

	public static boolean canShowChaPingAd(Activity activity) {
		return config("showchapingad", true);
	}

	public static boolean caninvitewechatplayer() {
		return config("caninvitewechatplayer", true);
	}

	public static boolean canlogin() {
		return config("canlogin", true);
	}

	public static boolean notifyupgrade() {
		return config("notifyupgrade", false);
	}

	public static boolean forceupgrade() {
		return config("forceupgrade", false);
	}

	public static boolean canmodifynick() {
		return config("canmodifynick", true);
	}

	public static boolean canmodifygxqm() {
		return config("canmodifygxqm", true);
	}

	public static boolean showaiauthicon() {
		return config("showaiauthicon", true);
	}

	public static boolean showainoauthicon() {
		return config("showainoauthicon", false);
	}

	public static boolean countusenetwork() {
		return config("countusenetwork", false);
	}

	public static boolean judgestatususenetwork(Activity activity) {
		// Read from the user's own setting, default off, not from sysconfig.
		return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("key_use_server_judgestatus", false);
	}

	public static boolean noaihelperover3d() {
		return config("noaihelperover3d", false);
	}

	public static boolean nojudgestatusover3d() {
		return config("nojudgestatusover3d", false);
	}

	public static boolean viewnetgamecanuseaisuggest() {
		return config("viewnetgamecanuseaisuggest", true);
	}

	public static int getCallJudgeStep() {
		return config("calljudgestep", 50);
	}

	public static int getJuBaoAIWYBPercent() {
		return config("jubaoaiwybpercent", 10);
	}

	public static int getJuBaoAIWYBMax() {
		return config("jubaoaiwybmax", 100);
	}

	// ---------------- 价格与次数 (star price first) ----------------

	private static int price(String key, boolean star, int normal) {
		// The star price is read from key + "_star" and its default is half of the built-in normal
		// default, not of the server's normal price. Integer division rounds odd defaults down:
		// aisuggestprice 10 gives aisuggestprice_star 5, deepreportprice 50 gives 25.
		return config(key + (star ? "_star" : ""), star ? normal / 2 : normal);
	}

	public static int getAISuggestPrice(boolean star) {
		return price("aisuggestprice", star, 10);
	}

	public static int getAISuggestForScanPrice(boolean star) {
		return price("aisuggestscanprice", star, 10);
	}

	public static int getGoMapPrice(boolean star) {
		return price("gomapprice", star, 10);
	}

	public static int getGoMapForScanPrice(boolean star) {
		return price("gomapscanprice", star, 10);
	}

	public static int getWinrateSeriesPrice(boolean star) {
		return price("winrateseriesprice", star, 20);
	}

	public static int getAILifeSolutionPrice(boolean star) {
		return price("ailifesolutionprice", star, 10);
	}

	public static int getDeepReportPrice(boolean star) {
		return price("deepreportprice", star, 50);
	}

	/** Uses left of a paid AI function; new users get a few free ones. */
	public static int getFunctionRemainTimes(Activity activity, String key) {
		// Counts are kept per key as "functimes_" + key. A key never written yet reports
		// sysconfig's freefunctimes (default 3), read anew on each call.
		return PreferenceManager.getDefaultSharedPreferences(activity).getInt("functimes_" + key, config("freefunctimes", 3));
	}

	public static void decreaseFunctionRemainTimes(Activity activity, String key) {
		int n = getFunctionRemainTimes(activity, key);
		// Reads, then writes one less, floored at 0, so a count at 0 stays 0.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("functimes_" + key, Math.max(0, n - 1)).commit();
	}

	public static void reCharageFunctionRemainTimes(Activity activity, String key, int times) {
		int n = getFunctionRemainTimes(activity, key);
		// Adds to the current count; an unused key starts from the free count, so 3 free plus 10
		// bought gives 13.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("functimes_" + key, n + times).commit();
	}

	// 网络对局中每局的形势判断和AI帮助次数
	private static int netGameTimes(Activity activity, String key, int gameId, int max) {
		// One entry per game, such as "netjudge_1234"; a game with no entry reports the full
		// allowance max.
		return PreferenceManager.getDefaultSharedPreferences(activity).getInt(key + gameId, max);
	}

	private static void decreaseNetGameTimes(Activity activity, String key, int gameId, int max) {
		int n = netGameTimes(activity, key, gameId, max);
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(key + gameId, Math.max(0, n - 1)).commit();
	}

	public static int getRemainJudgeStatusTimesInNetGame(Activity activity, int gameId) {
		return netGameTimes(activity, "netjudge_", gameId, config("netgamejudgetimes", 3));
	}

	public static void decreaseJudgeStatusTimesInNetGame(Activity activity, int gameId) {
		decreaseNetGameTimes(activity, "netjudge_", gameId, config("netgamejudgetimes", 3));
	}

	public static int getRemainAIHelpTimesInNetGame(Activity activity, int gameId) {
		return netGameTimes(activity, "netaihelp_", gameId, config("netgameaihelptimes", 3));
	}

	public static void decreaseAIHelpTimesInNetGame(Activity activity, int gameId) {
		decreaseNetGameTimes(activity, "netaihelp_", gameId, config("netgameaihelptimes", 3));
	}

	// ---------------- 后台服务通知 ----------------

	public static void bindService(Context ctx) {
		// Returns early while a connection exists, so repeated calls make only one binding.
		if (serviceConnection != null) {
			return;
		}
		serviceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// The binder must be TelnoZoService.MyBinder; the service reference arrives here
				// later, after bindService has returned.
				service = ((TelnoZoService.MyBinder) binder).getService();
			}

			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		// Binds through the application context, so the binding outlives the calling activity;
		// unBind must unbind through the same context.
		ctx.getApplicationContext().bindService(new Intent(ctx, TelnoZoService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public static void unBind(Context ctx) {
		if (serviceConnection != null) {
			ctx.getApplicationContext().unbindService(serviceConnection);
			serviceConnection = null;
			// Cleared here because an explicit unbind does not call onServiceDisconnected.
			service = null;
		}
	}

	public static void stopService(Context ctx) {
		ctx.getApplicationContext().stopService(new Intent(ctx, TelnoZoService.class));
	}

	public static void showSystemAlert(String msg) {
		// Before the connection arrives the alert is dropped, not queued; the five methods below
		// do the same.
		if (service != null) {
			service.showSystemAlert(msg);
		}
	}

	public static void OnSvrPushMsgOpenURL(SvrPushMsgOpenURL info) {
		if (service != null) {
			service.OnSvrPushMsgOpenURL(info);
		}
	}

	public static void onBeInvited(NetworkPartnerInviteInfo info) {
		if (service != null) {
			service.onBeInvited(info);
		}
	}

	public static void OnSvrNotifyGameStartInfo(int nBlackID, int nWhiteID) {
		if (service != null) {
			service.OnSvrNotifyGameStartInfo(nBlackID, nWhiteID);
		}
	}

	public static void OnSvrNotifyGameEndInfo() {
		if (service != null) {
			service.OnSvrNotifyGameEndInfo();
		}
	}

	public static void OnGoMoveNotify() {
		if (service != null) {
			service.OnGoMoveNotify();
		}
	}

	public static void setTopActivity(Activity activity) {
		topActivity = activity;
	}

	/** Set by a screen that closes itself so that the invited game is started from elsewhere. */
	public static void setDelegatedToStartGame(boolean b) {
		delegatedToStartGame = b;
	}

	// ---------------- 微信 ----------------

	public static void registToWX(Context ctx) {
		// The third argument makes the SDK check the app's signature; registerApp registers the
		// same APP_ID the requests use.
		wxapi = WXAPIFactory.createWXAPI(ctx.getApplicationContext(), WeiXin.APP_ID, true);
		wxapi.registerApp(WeiXin.APP_ID);
	}

	private static IWXAPI wx(Context ctx) {
		if (wxapi == null) {
			registToWX(ctx);
		}
		// Checked on every share: without the app installed the user gets a toast and the caller
		// returns with nothing sent.
		if (!wxapi.isWXAppInstalled()) {
			Toast.makeText(ctx, R.string.need_install_wx_text_2, Toast.LENGTH_SHORT).show();
			return null;
		}
		return wxapi;
	}

	public static void shareWXURL(Context ctx, String url, String title, String desc, int scene) {
		IWXAPI api = wx(ctx);
		if (api == null) {
			return;
		}
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = title;
		msg.description = desc;
		msg.thumbData = thumb(ctx);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The time in milliseconds makes the transaction id differ from one request to the next;
		// the prefix tells the request type.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	/** Invites a WeChat friend to the desk through the mini program's net-game page. */
	public static void sendInviteToWX(Context ctx, int userId, int roomId, int deskId, int gameId, boolean fourPlayer) {
		IWXAPI api = wx(ctx);
		if (api == null) {
			return;
		}
		WXMiniProgramObject mini = new WXMiniProgramObject();
		mini.webpageUrl = "https://www.app.example";
		mini.userName = "MINI_PROGRAM_ID_PLACEHOLDER";
		// Room 3, desk 12, game 77 and user 1001 in a two-player game give
		// "/pages/netgame/netmain?type=2&roomid=3&gamedeskid=12&gameid=77&fromuserid=1001";
		// Locale.US keeps the digits ASCII.
		mini.path = String.format(Locale.US, "/pages/netgame/netmain?type=%d&roomid=%d&gamedeskid=%d&gameid=%d&fromuserid=%d",
				fourPlayer ? 4 : 2, roomId, deskId, gameId, userId);
		WXMediaMessage msg = new WXMediaMessage(mini);
		msg.title = ctx.getString(R.string.app_name);
		msg.description = "";
		msg.thumbData = thumb(ctx);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "invite" + System.currentTimeMillis();
		req.message = msg;
		// Always sent to a chat, while shareWXURL takes its scene from the caller.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	private static byte[] thumb(Context ctx) {
		// If the icon fails to decode, the result is an empty array.
		Bitmap icon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.go);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (icon != null) {
			icon.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return out.toByteArray();
	}

	// ---------------- 工具 ----------------

	public static Map<String, String> getQueryParameters(String url) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		Uri uri = Uri.parse(url);
		// Names keep the order of first appearance; a repeated name keeps its first decoded value.
		// Uri throws for opaque URIs such as "mailto:" here.
		for (String name : uri.getQueryParameterNames()) {
			map.put(name, uri.getQueryParameter(name));
		}
		return map;
	}

	public static String convertTimeStampToString(int seconds) {
		// The multiplication is done in long: 1700000000 * 1000 would overflow an int. The date
		// uses the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000L));
	}

	/** Whole coins with thousands separators: 12345678 shows as 12,345,678. */
	public static String formatMoney(long money) {
		// Negative sums keep the sign: -1234 shows as -1,234.
		return String.format(Locale.US, "%,d", money);
	}
}
