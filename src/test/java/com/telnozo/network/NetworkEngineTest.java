/*
 * Robolectric tests of online play: each test starts the main screen and attaches a handler to
 * NetworkEngine for a fixed set of message codes. It then drives the app's screens and dialogs and
 * checks both the payloads that arrive and what the screens show. The handler stores each payload
 * in got, keyed by message code, and await pumps the main looper until a code is present and then
 * removes it, so each notice is consumed once. The helpers build on one another in a fixed order:
 * loggedIn first, then enterRoom, then seat, sitAtFreeDesk or fourPlayerDesk on the desk list that
 * entering a room shows.
 */
package com.telnozo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.AppHost;
import com.telnozo.R;
import com.telnozo.Steps;
import com.telnozo.activity.MainHelper;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.contact.PlayerProfileActivity;
import com.telnozo.jni.CCmdLayer;
import com.telnozo.jni.GameServer;
import com.telnozo.jni.IWYInterface;
import com.telnozo.jni.WYInterface;
import com.telnozo.jni.common.GameDeskInfo;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.jni.common.GameRoomInfo;
import com.telnozo.jni.common.UserInfo;
import com.telnozo.main.MainActivity;
import com.telnozo.network.dto.FourPlayerGameInfo;
import com.telnozo.network.dto.KickPlayerResult;
import com.telnozo.network.dto.NetworkEnterRoomRet;
import com.telnozo.network.dto.NetworkPartnerMoveInfo;
import com.telnozo.network.dto.NetworkServerNewsRetInfo;
import com.telnozo.network.dto.NetworkServerNotifyGameStartInfo;
import com.telnozo.network.dto.NetworkServerRegisterUserRetInfo;
import com.telnozo.network.dto.NetworkSimpleReplyInfo;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.util.TelnozoUtil;
import com.tencent.qcloud.tim.uikit.component.LineControllerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Online play through NetworkEngine and the app's screens, on the game server stand-in. The server
 * keeps its state for the whole run, so each test registers its own user and takes a free desk.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkEngineTest {

	/**
	 * Latest payload per message code; a second message of a code that nobody has awaited yet
	 * replaces the first one.
	 */
	final Map<Integer, Object> got = new HashMap<>();
	/**
	 * Bound to the main looper, so its messages are delivered only while that looper runs, which
	 * await drives through AppHost.settle.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is stored as is, and await callers cast it to the type they expect for that
			// code.
			got.put(msg.what, msg.obj);
		}
	};
	/**
	 * Set in start on every test, after the app has been started again.
	 */
	NetworkEngine engine;
	MainActivity main;

	@Before
	public void start() throws Exception {
		// each test is a fresh run of the app: statics of an earlier run are cleared
		NetworkEngine.instance().stop();
		// Reset before startMain, so the new run does not begin with a game marked as in progress.
		TelnozoUtil.isInNetworkFire = false;
		MainHelper.unBind(RuntimeEnvironment.getApplication());
		// Taken after startMain, so the handler below is attached to the engine of this run.
		main = AppHost.startMain();
		engine = NetworkEngine.instance();
		// Every code that a test waits for is listed here; MSG_DESK_INFO_UPDATE is requested too
		// but never awaited.
		engine.attachHandler(handler, new HashSet<>(Arrays.asList(MessageType.MSG_ROOM_LIST, MessageType.MSG_DESK_LIST, MessageType.MSG_USER_PROFILE, MessageType.MSG_SIT_DOWN, MessageType.MSG_DESK_INFO_UPDATE, MessageType.MSG_CUR_GAME_INFO, MessageType.MSG_NETWORK_PARTNER_MOVE_INFO, MessageType.MSG_REGISTER_USER_RET_INFO, MessageType.MSG_LOGIN_RET_INFO, MessageType.MSG_NEWS_RET_INFO, MessageType.MSG_SRV_NOTIFY_GAME_START, MessageType.MSG_USER_ENTER_ROOM_RET, MessageType.MSG_CREATE_FOURPLAYER_GAME, MessageType.MSG_GAME_KICK_OFF_PLAYER)));
	}

	/** The notice's payload, once the main looper has delivered it. */
	Object await(int code) throws InterruptedException {
		// At most ten settles; the loop stops as soon as the code has arrived.
		for (int i = 0; i < 10 && !got.containsKey(code); i++) AppHost.settle();
		// Fails with the code in the message when nothing arrived within those settles.
		assertTrue("notice " + code, got.containsKey(code));
		// Removed so that a later await of the same code waits for a new message rather than
		// reusing this one.
		return got.remove(code);
	}

	/**
	 * A fresh user: registered without a password, which the room list screen answers with a
	 * login; the room list follows.
	 */
	GameRoomInfo[] loggedIn() throws InterruptedException {
		// nanoTime makes each mail unique, since accounts persist across tests.
		String mail = "u" + System.nanoTime() + "@go.test";
		// on a busy machine the start's background task may still be connecting and the room list not yet shown
		Steps.until(() -> engine.isConnected() && main.findViewById(R.id.roomlist) != null);
		engine.register(mail, "Nick", "", mail, false);
		// Replies are awaited in the order the flow sends them: the registration gives the new id,
		// then the automatic login must report 0, then the engine must know the same id, then the
		// room list arrives.
		int id = ((NetworkServerRegisterUserRetInfo) await(MessageType.MSG_REGISTER_USER_RET_INFO)).getnUserID();
		assertEquals(0, ((NetworkSimpleReplyInfo) await(MessageType.MSG_LOGIN_RET_INFO)).getnResult());
		assertEquals(id, engine.getMyUserId());
		return (GameRoomInfo[]) await(MessageType.MSG_ROOM_LIST);
	}

	/** Enters a room by its row in the room list screen; the desk list screen follows. */
	GameDeskInfo[] enterRoom(int row) throws InterruptedException {
		ListView rooms = main.findViewById(R.id.roomlist);
		// The row is passed as both position and id of the click.
		rooms.performItemClick(null, row, row);
		// The server's reply must name the room with the same number as the row, which holds only
		// while no room before that row is left out of the list.
		assertEquals(row, ((NetworkEnterRoomRet) await(MessageType.MSG_USER_ENTER_ROOM_RET)).getnRoomID());
		return (GameDeskInfo[]) await(MessageType.MSG_DESK_LIST);
	}

	/**
	 * Types the mail and password into the profile screen and presses login; returns the message
	 * of the first new alert that belongs to this screen, or null if the attempt showed none
	 * there.
	 */
	String loginOn(UserProfileActivity screen, String mail, String pwd) throws InterruptedException {
		// Drops a login reply left over from an earlier attempt, so a caller's await sees the
		// reply to this one.
		got.remove(MessageType.MSG_LOGIN_RET_INFO);
		// Dialogs shown before this attempt are skipped by the loop below.
		int before = ShadowDialog.getShownDialogs().size();
		((EditText) screen.findViewById(R.id.txt_user_mail)).setText(mail);
		((EditText) screen.findViewById(R.id.txt_user_passwd)).setText(pwd);
		screen.findViewById(R.id.btn_user_login).performClick();
		// Two settles: one for the request and its reply, one for the dialog the reply opens.
		AppHost.settle();
		AppHost.settle();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Only the dialogs added since the count taken above are examined, in the order they were
		// shown.
		for (Dialog d : shown.subList(before, shown.size())) { // the main screen behind answers a failed login too
			Context c = d.getContext();
			while (c instanceof ContextWrapper && c != screen) c = ((ContextWrapper) c).getBaseContext();
			// The first dialog found for this screen decides the result; a dialog whose context is
			// main is passed over.
			if (c == screen) return String.valueOf(shadowOf((AlertDialog) d).getMessage());
		}
		return null;
	}

	@Test
	public void logsInAKnownAccountAndRefusesAWrongPasswordOrAnUnknownMail() throws Exception {
		UserProfileActivity screen = (UserProfileActivity) AppHost.open(new Intent(main, UserProfileActivity.class));
		((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
		// A wrong password for a known mail and an unknown mail are told apart by different
		// message strings.
		assertEquals(screen.getString(R.string.login_002), loginOn(screen, "dave@go.test", "wrong"));
		assertEquals(screen.getString(R.string.activity_055), loginOn(screen, "nobody@go.test", "dave123"));
		// The result is ignored here, since success is read from the login reply below instead.
		loginOn(screen, "dave@go.test", "dave123");
		assertTrue(((NetworkSimpleReplyInfo) await(MessageType.MSG_LOGIN_RET_INFO)).isSuccess());
		String news = ((NetworkServerNewsRetInfo) await(MessageType.MSG_NEWS_RET_INFO)).getStrNews();
		AppHost.settle();
		// Exactly one alert carries the news text, so the news is not shown twice.
		assertEquals("one news dialog", 1, ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && news.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
		assertEquals(10004, engine.getCurLoginUserInfo().getnUserID());
		// The nick of the account is saved in the local profile store that UserProfileHelper
		// reads.
		assertEquals("Dave", UserProfileHelper.load(main).getNickName());
		// A successful login closes the profile screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void roomListShowsTheRoomsOfTheBoardSize() throws Exception {
		ListView list = main.findViewById(R.id.roomlist);
		int row = 0;
		// row counts only the rooms that pass the board-size filter, so it tracks the adapter's
		// positions, which hold those rooms in the same order.
		for (GameRoomInfo r : loggedIn()) {
			if (r.getnBoardSize() != MainHelper.WYLINES) continue;
			TextView name = list.getAdapter().getView(row++, null, list).findViewById(R.id.room_category);
			// Room ids are shown one-based: room id 0 must appear as "Room 1 ".
			assertTrue(name.getText().toString().startsWith("Room " + (r.getnRoomID() + 1) + " "));
		}
		// The list holds no rows other than the rooms of this board size, and at least one such
		// room exists.
		assertEquals(row, list.getAdapter().getCount());
		assertTrue(row > 0);
	}

	@Test
	public void entersARoomAndListsItsDesks() throws Exception {
		loggedIn();
		GameDeskInfo[] desks = enterRoom(0);
		assertEquals(0, engine.getCurRoomID());
		// Entering a room switches the main screen to the desk list fragment.
		assertEquals(MainActivity.FRAGMENT_DESK_LIST, main.lastIndex);
		for (int i = 0; i < desks.length; i++) {
			// Desk ids are one-based and in array order: desks[0] is desk 1.
			assertEquals(i + 1, desks[i].getnGameDeskID());
			// Every desk carries four player slots, whatever the room.
			assertEquals(4, desks[i].arDeskPlayerInfo.length);
		}
		AppHost.settle();
		ListView list = main.findViewById(R.id.tablelist);
		// Each row of the desk list shows two desks, so ten desks make five rows.
		assertEquals(desks.length / 2, list.getAdapter().getCount());
	}

	/** The first desk with both seats free; its row view in the desk list screen is clicked on a seat. */
	int sitAtFreeDesk(GameDeskInfo[] desks, boolean black) {
		int i = 0;
		while (desks[i].isLeftSeatInUse() || desks[i].isRightSeatInUse()) i++;
		// Seat code 0 is Black 1 and 1 is White 1; the desk id passed on is the index plus one.
		seat(i + 1, black ? 0 : 1).performClick();
		return i + 1;
	}

	/** A seat of a desk in the desk list screen, by the seat codes of DeskListViewAdapter: 0 Black 1, 1 White 1, 2 Black 2, 3 White 2. */
	View seat(int desk, int pos) {
		ListView list = main.findViewById(R.id.tablelist);
		// Desk id d lies in row (d - 1) / 2; desk 3 is in row 1, its first half, and desk 4 in row
		// 1, second half. The view is built by the adapter and is not the one on screen.
		View row = list.getAdapter().getView((desk - 1) / 2, null, list);
		int[][] seats = {{R.id.player2_image, R.id.player1_image, R.id.player2_image_2, R.id.player1_image_2},
				{R.id.player4_image, R.id.player3_image, R.id.player4_image_2, R.id.player3_image_2}};
		// Row 0 of the table is the first desk of a list row and row 1 the second; the column is
		// the seat code.
		return row.findViewById(seats[(desk - 1) % 2][pos]);
	}

	@Test
	public void sittingDownStartsAGameWithABot() throws Exception {
		loggedIn();
		// Room 1, taking the White seat.
		int desk = sitAtFreeDesk(enterRoom(1), false);
		GameDeskInfo mine = (GameDeskInfo) await(MessageType.MSG_SIT_DOWN);
		assertEquals(desk, mine.getnGameDeskID());
		assertEquals(engine.getMyUserId(), mine.getnWhiteUserID());
		NetworkServerNotifyGameStartInfo start = (NetworkServerNotifyGameStartInfo) await(MessageType.MSG_SRV_NOTIFY_GAME_START);
		assertEquals(1, start.getnRoomID());
		assertEquals(desk, start.getnGameDeskID());
		assertEquals(engine.getMyUserId(), start.getnWhiteUserID());
		// The Black seat is filled by another valid user, the bot, and not by this user.
		assertTrue(TelnozoUtil.IsValidUserID(start.getnBlackUserID()));
		assertNotEquals(engine.getMyUserId(), start.getnBlackUserID());
		// getLocalDeskInfo takes a zero-based index, hence desk - 1.
		assertEquals(start.getnBlackUserID(), engine.getLocalDeskInfo(desk - 1).getnBlackUserID());
		// The game start makes the main screen launch the game screen with the desk id as an
		// extra.
		Intent game = shadowOf(main).getNextStartedActivity();
		assertEquals(NetworkFireActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(desk, game.getIntExtra("STR_DESK_ID", 0));
	}

	@Test
	public void aMoveIsAnsweredByThePartner() throws Exception {
		loggedIn();
		// Room 2, taking the Black seat, so this user plays first.
		int desk = sitAtFreeDesk(enterRoom(2), true);
		assertEquals(engine.getMyUserId(), ((NetworkServerNotifyGameStartInfo) await(MessageType.MSG_SRV_NOTIFY_GAME_START)).getnBlackUserID());
		// 4 * 21 + 4 is 88, which the split used below reads back as x 4, y 4.
		short mine = 4 * 21 + 4;
		engine.move(mine, 2, 0);
		GameInfo after = (GameInfo) await(MessageType.MSG_CUR_GAME_INFO);
		// Right after the own move the game holds exactly one step.
		assertEquals(1, after.arAllStepInfo.length);
		NetworkPartnerMoveInfo reply = (NetworkPartnerMoveInfo) await(MessageType.MSG_NETWORK_PARTNER_MOVE_INFO);
		assertEquals(1, reply.getnNextMoveColor());
		assertEquals(1, reply.getnCurrentStep());
		// A coordinate c splits as x = c / 21 and y = c % 21; both must lie in 1..19 and the reply
		// must not repeat this user's point.
		int x = reply.getwNextMoveCoord() / 21, y = reply.getwNextMoveCoord() % 21;
		assertTrue(reply.getwNextMoveCoord() != mine && x >= 1 && x <= 19 && y >= 1 && y <= 19);
		GameInfo now = engine.getCurGameInfo();
		assertEquals(desk, now.getnGameDeskID());
		// Both steps are kept in order: this user's move first, the partner's second.
		assertEquals(Arrays.asList(mine, reply.getwNextMoveCoord()), Arrays.asList(now.arAllStepInfo[0], now.arAllStepInfo[1]));
	}

	/** The button of the dialog that shows this text. */
	static Button labelled(AlertDialog d, String text) {
		// Positive, negative and neutral are tried in that order; a slot with no button returns
		// null and is skipped.
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
			Button b = d.getButton(which);
			// contentEquals compares with the button's CharSequence whatever its concrete type.
			if (b != null && text.contentEquals(b.getText())) return b;
		}
		throw new AssertionError("no button " + text);
	}

	@Test
	public void aReceivedInvitationIsDeclinedAndAcceptedByTheButtonsThatSaySo() throws Exception {
		loggedIn();
		// another player's session on the game server; it hears the answers to its invitations
		List<Object> answers = new CopyOnWriteArrayList<>();
		// A dynamic proxy supplies the second session's callbacks: only OnPlayerAcceptInvite is
		// recorded, by its first argument.
		IWYInterface ears = (IWYInterface) Proxy.newProxyInstance(IWYInterface.class.getClassLoader(), new Class<?>[] {IWYInterface.class},
				(proxy, m, a) -> {
					if (m.getName().equals("OnPlayerAcceptInvite")) answers.add(a[0]);
					// int methods get 0 and boolean ones false; any other method gets null, which
					// is valid only for void and object return types.
					return m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null;
				});
		// A new account on the game server, with a fresh mail so runs never collide.
		int erin = GameServer.call(s -> s.add(Steps.fresh() + "@go.test", "Erin2", "erin456", true)).id;
		CCmdLayer other = new CCmdLayer();
		// The second session logs in with the new account's id and password and enters room 0, the
		// room this test's user is in after login.
		other.Init((short) 0, (short) 0, ears);
		other.Connect("", 0);
		other.cmd_Login((short) 0, (short) 0, 0, erin, "erin456", "", 0, 0, 0);
		other.cmd_UserEnterRoom(0, 0, 0);
		try {
			// Decline comes first because an accepted invitation starts a game, which ends the
			// loop's use of the dialog.
			for (String choice : new String[] {"Decline", "Accept"}) {
				// The latest alert is kept so that nextAlert waits for a newer one, the
				// invitation.
				AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
				other.cmd_InviteOtherPlayer(engine.getMyUserId(), 0, false, 0, "");
				Steps.nextAlert(before);
				AlertDialog invitation = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals("Game invitation", shadowOf(invitation).getTitle().toString());
				// The message starts with the inviter's nick.
				assertTrue(shadowOf(invitation).getMessage().toString().startsWith("Erin2"));
				labelled(invitation, choice).performClick();
				Steps.until(() -> answers.size() > 0);
				// The recorded answer is true only for Accept; it is removed so the next round
				// waits for a new one.
				assertEquals(choice.equals("Accept"), answers.remove(0));
			}
			NetworkServerNotifyGameStartInfo start = (NetworkServerNotifyGameStartInfo) await(MessageType.MSG_SRV_NOTIFY_GAME_START);
			// After Accept the inviter plays Black and this user White.
			assertEquals(erin, start.getnBlackUserID());
			assertEquals(engine.getMyUserId(), start.getnWhiteUserID());
		} finally {
			// In finally, so the second session disconnects even when an assertion fails.
			other.Disconnect();
		}
	}

	@Test
	public void theDrawButtonOffersADraw() throws Exception {
		loggedIn();
		// Room 0, as Black; a game with the bot starts.
		sitAtFreeDesk(enterRoom(0), true);
		await(MessageType.MSG_SRV_NOTIFY_GAME_START);
		// The game screen is opened from the intent the main screen launched on the game start.
		NetworkFireActivity game = (NetworkFireActivity) AppHost.open(shadowOf(main).getNextStartedActivity());
		game.findViewById(R.id.peacebtn).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Draw", shadowOf(offer).getTitle().toString());
		assertEquals("Offer your opponent a draw?", shadowOf(offer).getMessage().toString());
		// the bot ahead on the empty board (komi) refuses the draw; an undo request would get another answer
		assertEquals("Your opponent declined the draw.", Steps.click(labelled(offer, "OK")));
		// leaving ends the game screen's clock, as the end of the process would
		game.findViewById(R.id.returnbtn).performClick();
		// Leaving shows a dialog whose exit button finishes the game screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.net_game_exit_complete_btn).performClick();
		assertTrue(game.isFinishing());
		// Lets the finish and its clean-up run before the next test.
		AppHost.settle();
	}

	/** Threads of the game screens' clocks (the ticker and the countdown) that are still running. */
	static long clocks() {
		// A thread counts once even when both task classes appear in its stack; endsWith matches
		// the nested names in any package.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(f ->
				f.getClassName().endsWith("GameEngine$TimeCountTask") || f.getClassName().endsWith("GameEngine$CountdownTask"))).count();
	}

	/** The game screen as Android brings it back in a new process, the engine not started: a complaint about AI use has no game to send, and shows nothing. */
	@Test
	public void anAIComplaintWithoutALocalGameShowsNothing() throws Exception {
		// Stopping the engine leaves no local game behind.
		engine.stop();
		// Room and desk extras are given as the saved state would carry them.
		NetworkFireActivity game = (NetworkFireActivity) AppHost.open(new Intent(main, NetworkFireActivity.class).putExtra("STR_ROOM_ID", 0).putExtra("STR_DESK_ID", 1));
		game.findViewById(R.id.complain_ai_flag).performClick();
		Dialog complaint = ShadowDialog.getLatestDialog();
		((EditText) complaint.findViewById(R.id.complain_reason)).setText("plays like an engine");
		// The newest alert before sending; an equal one afterwards means no new alert was shown.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		complaint.findViewById(R.id.ok_btn).performClick();
		AppHost.settle();
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Each time the game is loaded again its clocks start anew, and the old ones end. */
	@Test
	public void aReloadedGameLeavesNoOldClockRunning() throws Exception {
		loggedIn();
		// Room 3, as Black.
		sitAtFreeDesk(enterRoom(3), true);
		await(MessageType.MSG_SRV_NOTIFY_GAME_START);
		NetworkFireActivity game = (NetworkFireActivity) AppHost.open(shadowOf(main).getNextStartedActivity());
		// Waits until the game screen's clocks have started, then keeps their count as the
		// baseline.
		Steps.until(() -> clocks() > 0);
		long running = clocks();
		for (int i = 0; i < 3; i++) {
			// Each reload starts new clocks; the old ones must end.
			game.refreshGame();
			AppHost.settle();
		}
		// The wait ends only once the count is back to at most the baseline, whatever number of
		// reloads came before.
		Steps.until(() -> clocks() <= running);
		game.findViewById(R.id.returnbtn).performClick();
		// Leaving the game ends its clocks before the next test.
		ShadowDialog.getLatestDialog().findViewById(R.id.net_game_exit_complete_btn).performClick();
		AppHost.settle();
	}

	/** The room chat, opened with no game (no "STR_GAME_INFO" extra), is titled for the whole room. */
	@Test
	public void theRoomChatOpensWithoutAGame() throws Exception {
		// No extras at all, so no game is passed in.
		NetworkChatActivity chat = (NetworkChatActivity) AppHost.open(new Intent(main, NetworkChatActivity.class));
		assertEquals(main.getString(R.string.chat_all_title), ((TextView) chat.findViewById(R.id.net_chat_iv_nickname)).getText().toString());
	}

	/** A komi that is not a number yet (a lone minus sign) leaves the watch screen's komi dialog open. */
	@Test
	public void theWatchScreenKeepsItsKomiWhenTheTextIsNoNumber() throws Exception {
		loggedIn();
		// Room 3, as Black; the game started here is then opened from the watch screen.
		int desk = sitAtFreeDesk(enterRoom(3), true);
		await(MessageType.MSG_SRV_NOTIFY_GAME_START);
		NetworkWatchActivity watch = (NetworkWatchActivity) AppHost.open(new Intent(main, NetworkWatchActivity.class)
				.putExtra("STR_ROOM_ID", 3).putExtra("STR_DESK_ID", desk));
		watch.findViewById(R.id.morefunctionbtn).performClick();
		// The more-functions dialog holds the entry to the komi setting.
		ShadowDialog.getLatestDialog().findViewById(R.id.game_komi_setting).performClick();
		Dialog komi = ShadowDialog.getLatestDialog();
		((EditText) komi.findViewById(R.id.edit_komi_setting)).setText("-");
		komi.findViewById(R.id.ok_btn).performClick();
		// The dialog stays open when the text is not a number.
		assertTrue(komi.isShowing());
		watch.findViewById(R.id.returnbtn).performClick(); // leaving ends the watch screen's clock
		assertTrue(watch.isFinishing());
		AppHost.settle();
	}

	/** A server push with an address: its message shows over the app, and its button opens the address of the app's language. */
	@Test
	public void anOpenUrlPushShowsItsMessageAndOpensItsAddress() throws Exception {
		loggedIn();
		// Allows the push view to be added as an overlay window.
		ShadowSettings.setCanDrawOverlays(true);
		String zh = "https://www.weiqi-server.example/news/zh", en = "https://www.weiqi-server.example/news/en";
		// The callback is invoked as the native layer would on a push, with both addresses and the
		// message.
		new WYInterface().OnSvrPushMsgOpenURL(0, 30, zh, en, "The cup final starts at eight");
		AppHost.settle();
		List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews();
		// The push is the newest view added to the window manager.
		View push = shown.get(shown.size() - 1);
		assertEquals("The cup final starts at eight", ((TextView) push.findViewById(R.id.msg_open_url_msg)).getText().toString());
		push.findViewById(R.id.msg_open_url_go).performClick();
		// Runs the work that the button's click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// The page is started through the application, so it is read from the application's
		// shadow, not from main.
		Intent page = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(TelnozoWebActivity.class.getName(), page.getComponent().getClassName());
		// Language 0 selects the first address, any other value the second.
		assertEquals(MainHelper.language == 0 ? zh : en, page.getStringExtra("url"));
	}

	/** Creates a four-player desk from an empty seat of the four-player room (Black 1, a PIN: the dialog's defaults). */
	FourPlayerGameInfo fourPlayerDesk() throws Exception {
		// Room 5 is the four-player room.
		GameDeskInfo[] desks = enterRoom(5);
		int i = 0;
		while (desks[i].nOwnerUserID != 0 || desks[i].nGameID != 0) i++;
		seat(i + 1, 0).performClick();
		// The first alert is confirmed with its positive button; its follow-up dialog opens on the
		// main looper, hence the idle.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The creation dialog is confirmed with its defaults.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		Steps.until(() -> got.containsKey(MessageType.MSG_CREATE_FOURPLAYER_GAME)); // at once: the desk's free seats are filled three seconds after its creation
		FourPlayerGameInfo desk = (FourPlayerGameInfo) got.remove(MessageType.MSG_CREATE_FOURPLAYER_GAME);
		// nResult 0 means the desk was created; callers read its desk id and PIN.
		assertEquals(0, desk.nResult);
		return desk;
	}

	@Test
	public void aPinDeskRefusesAWrongPinAndItsDialogCanBeCancelled() throws Exception {
		loggedIn();
		FourPlayerGameInfo desk = fourPlayerDesk();
		assertTrue(desk.nGamePin > 0);
		// The White 1 seat of the new desk asks for the PIN.
		seat(desk.nGameDeskID, 1).performClick();
		AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) pin.findViewById(R.id.verification_code)).setText("0000");
		// No button is pressed: typing the text alone shows the failure message in a newer alert.
		assertEquals(main.getString(R.string.gamepin_check_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The PIN dialog stays open after a wrong PIN.
		assertTrue(pin.isShowing());
		Button cancel = pin.getButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		assertEquals(main.getString(R.string.btn_user_cancel), cancel.getText().toString());
		cancel.performClick();
		// Lets the cancel's dismissal run before the dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pin.isShowing());
	}

	/** The user-details dialog of a seat, opened by a tap on it in the desk list screen. */
	AlertDialog details(int desk, int pos) throws InterruptedException {
		// The tap first fetches the player's profile; the details alert follows it.
		seat(desk, pos).performClick();
		await(MessageType.MSG_USER_PROFILE);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The owner removes a player before the second move, then leaves himself: each time the desk shows the seat free. */
	@Test
	public void theOwnerRemovesAPlayerFromAFourPlayerDeskAndLeavesIt() throws Exception {
		loggedIn();
		int desk = fourPlayerDesk().nGameDeskID;
		// The game starts once the free seats are filled after creation.
		await(MessageType.MSG_SRV_NOTIFY_GAME_START);
		int white = engine.getLocalDeskInfo(desk - 1).getnWhiteUserID();
		// Seat 1 is White 1, the player who is removed.
		AlertDialog details = details(desk, 1);
		// For another player's seat the positive button offers that player's removal.
		assertEquals(main.getString(R.string.btn_user_kickoff_other), details.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		details.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		KickPlayerResult kick = (KickPlayerResult) await(MessageType.MSG_GAME_KICK_OFF_PLAYER);
		// Result 0, sent by this user, aimed at the White player.
		assertEquals(Arrays.asList(0, engine.getMyUserId(), white), Arrays.asList(kick.nResult, kick.nFromUserID, kick.nToUserID));
		AppHost.settle();
		// After the removal the desk shows the White seat free and this user still in the Black
		// seat.
		assertEquals(0, engine.getLocalDeskInfo(desk - 1).getnWhiteUserID());
		assertEquals(engine.getMyUserId(), engine.getLocalDeskInfo(desk - 1).getnBlackUserID());

		details = details(desk, 0);
		// On the owner's own seat the same button offers leaving.
		assertEquals(main.getString(R.string.btn_user_kickoff_myself), details.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		details.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(engine.getMyUserId(), ((KickPlayerResult) await(MessageType.MSG_GAME_KICK_OFF_PLAYER)).nToUserID);
		AppHost.settle();
		// After leaving, the Black seat is free as well.
		assertEquals(0, engine.getLocalDeskInfo(desk - 1).getnBlackUserID());
	}

	@Test
	public void noOneIsRemovedFromAFourPlayerDeskAfterItsSecondMove() throws Exception {
		loggedIn();
		int desk = fourPlayerDesk().nGameDeskID;
		await(MessageType.MSG_SRV_NOTIFY_GAME_START);
		// This user's move and the partner's reply make two moves.
		engine.move(4 * 21 + 4, 2, 0);
		await(MessageType.MSG_NETWORK_PARTNER_MOVE_INFO);
		AppHost.settle();
		// After the second move neither seat offers removal or leaving: the positive button is
		// gone.
		assertEquals(View.GONE, details(desk, 1).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, details(desk, 0).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
	}

	/** The profile of a player met in a game: his nick (he never logged in here) and the stats of the games the server recorded. */
	@Test
	public void aPlayerProfileShowsTheNickAndTheStatsOfTheRecordedGames() throws Exception {
		loggedIn();
		// Room 1, as Black, so the bot takes the White seat.
		int desk = sitAtFreeDesk(enterRoom(1), true);
		int bot = ((NetworkServerNotifyGameStartInfo) await(MessageType.MSG_SRV_NOTIFY_GAME_START)).getnWhiteUserID();
		// The resignation ends the game, so the server records it for both players.
		engine.resign(0);
		AppHost.settle();
		// The bot's stats, as the server reports them, are the expected values for the profile
		// screen.
		engine.getUserProfile(bot);
		UserInfo stats = (UserInfo) await(MessageType.MSG_USER_PROFILE);
		// Seat 1 is the bot's White seat; a tap on it opens the player's profile screen.
		seat(desk, 1).performClick();
		PlayerProfileActivity profile = (PlayerProfileActivity) AppHost.open(shadowOf(main).getNextStartedActivity());
		LineControllerView score = profile.findViewById(R.id.player_score), against = profile.findViewById(R.id.playwith_me_achieve);
		// The score and head-to-head lines fill in after their replies arrive.
		Steps.until(() -> !score.getContent().isEmpty() && !against.getContent().isEmpty());
		assertEquals(stats.getStrNickName(), ((TextView) profile.findViewById(R.id.name)).getText().toString());
		assertEquals(String.valueOf(stats.getnUserScore()), score.getContent());
		assertEquals(profile.getString(R.string.playcount_format_text, stats.getnPlayCount(), stats.getnWinCount(), stats.getnDrawCount(), stats.getnLoseCount()),
				((LineControllerView) profile.findViewById(R.id.player_playcount)).getContent());
		assertEquals(profile.getString(R.string.playwith_me_archieve_fromat, 1, 1, 0, 0, 0, 1), against.getContent());
		// The bot won the only recorded game, so its recent record begins with a win marker in the
		// app's language.
		assertTrue(((TextView) profile.findViewById(R.id.recent_achieve_text)).getText().toString().startsWith(MainHelper.language == 0 ? "胜" : "W,"));
	}

	@Test
	public void aPlayerNeverMetHasNoGamesAgainstYou() throws Exception {
		loggedIn();
		// An account this freshly registered user has never played against.
		PlayerProfileActivity profile = (PlayerProfileActivity) AppHost.open(new Intent(main, PlayerProfileActivity.class).putExtra("userid", "10002"));
		LineControllerView against = profile.findViewById(R.id.playwith_me_achieve);
		Steps.until(() -> !against.getContent().isEmpty());
		// With no games between the two, the head-to-head line shows its "none" text.
		assertEquals(profile.getString(R.string.playwith_me_archieve_none), against.getContent());
	}

	/** A player's profile, once it shows his stats. */
	PlayerProfileActivity profileOf(String id) throws Exception {
		PlayerProfileActivity profile = (PlayerProfileActivity) AppHost.open(new Intent(main, PlayerProfileActivity.class).putExtra("userid", id));
		LineControllerView score = profile.findViewById(R.id.player_score);
		// The score line fills in once the profile's reply has arrived.
		Steps.until(() -> !score.getContent().isEmpty());
		return profile;
	}

	/** A report about a player, and following him: the button then offers the removal, also in the profile opened again, and each tap turns the follow over. */
	@Test
	public void aPlayerIsReportedFollowedAndUnfollowedFromHisProfile() throws Exception {
		loggedIn();
		// Follows and reports need the chat login as well as the game login.
		Steps.until(engine::isImLogin);
		PlayerProfileActivity profile = profileOf("10002");
		profile.findViewById(R.id.btnComplain).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.complain_reason)).setText("insults in chat");
		// The report is sent with a reason; success shows its own text.
		assertEquals(profile.getString(R.string.complain_success_text), Steps.click(form.findViewById(R.id.ok_btn)));
		TextView follow = profile.findViewById(R.id.btnAddWatch);
		assertEquals(profile.getString(R.string.txt_addwatchlist_btn), follow.getText().toString());
		// A follow turns the button to offer removal.
		assertEquals(profile.getString(R.string.txt_addwatchlist_success), Steps.click(follow));
		assertEquals(profile.getString(R.string.txt_removewatchlist_btn), follow.getText().toString());

		// The profile opened again reads the follow state back and still offers removal.
		TextView unfollow = profileOf("10002").findViewById(R.id.btnAddWatch);
		assertEquals(profile.getString(R.string.txt_removewatchlist_btn), unfollow.getText().toString());
		// Removal reports the same success text as adding, and turns the button back to adding.
		assertEquals(profile.getString(R.string.txt_addwatchlist_success), Steps.click(unfollow));
		assertEquals(profile.getString(R.string.txt_addwatchlist_btn), unfollow.getText().toString());
		// Another tap follows again and shows the same text.
		assertEquals(profile.getString(R.string.txt_addwatchlist_success), Steps.click(unfollow));
	}
}
