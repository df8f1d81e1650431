package com.telnozo.life;

import static com.telnozo.Steps.login;
import static com.telnozo.Steps.newAccount;
import static com.telnozo.Steps.profile;
import static com.telnozo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.AppHost;
import com.telnozo.R;
import com.telnozo.activity.ProductListActivity;
import com.telnozo.entity.PointModel;
import com.telnozo.main.MainActivity;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.UserProfileActivity;
import com.telnozo.tiku.LifeQiPuInfo;
import com.telnozo.tiku.TiKuViewActivity;
import com.telnozo.tiku.TiKuWebActivity;
import com.telnozo.util.TelnozoUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.web.WebStandIn;

/**
 * The problem sets (life and death, endgame, tesuji, question bank) from the main screen, on the problems of
 * build/problems.py and the web stand-in's question bank, each move a finger tap exactly on its crossing: a right
 * line is solved and kept, a wrong line fails, a tap off the tree is refused; then the judging rules and the lock for
 * a user without VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class ProblemSetsTest {

	private static final int[] CELLS = {R.id.imgview1, R.id.imgview2, R.id.imgview3, R.id.imgview4};

	private MainActivity main;

	/** The app's start with a user logged in (the sets ask for a login first). */
	private void start() throws Exception {
		NetworkEngine.instance().stop(); // a fresh run: no screen of an earlier test still gets the engine's messages
		main = AppHost.startMain();
		login(profile(UserProfileActivity.USER_PROFILE_LAYOUT), newAccount("sets11"), "sets11");
	}

	/** The screen that the last action of this one started. */
	private static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		return AppHost.open(intent);
	}

	/** Taps a button of the main screen's room list page, then rows of the set's lists, one screen each. */
	private Activity lists(int button, int... rows) throws Exception {
		while (shadowOf(main).getNextStartedActivity() != null) ;
		main.findViewById(button).performClick();
		Activity shown = next(main);
		for (int row : rows) {
			((ListView) shown.findViewById(R.id.lifemainlist)).performItemClick(null, row, row);
			shown = next(shown);
		}
		return shown;
	}

	/** Taps problem n of a group's grid (rows of four). */
	private static void cell(Activity desk, int n) {
		ListView grid = desk.findViewById(R.id.tablelist);
		grid.getAdapter().getView(n / 4, null, grid).findViewById(CELLS[n % 4]).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity open(Activity desk, int n) throws Exception {
		cell(desk, n);
		return next(desk);
	}

	/** A finger put down and lifted exactly on the crossings of SGF points ("ac") of the problem's zoomed board. */
	private static void tap(Activity view, String... points) throws Exception {
		View board = view.findViewById(R.id.qipan);
		float scale = (float) field(board, "MAX_SCALE_FACTOR");
		RectF area = (RectF) field(board, "rectBoardArea");
		for (String p : points) {
			PointModel at = TelnozoUtil.crossPoints[p.charAt(0) - 'a' + 1][p.charAt(1) - 'a' + 1];
			float x = at.getX() * scale - area.left, y = at.getY() * scale - area.top;
			while ((int) ((x + area.left) / scale) < (int) at.getX()) x = Math.nextUp(x);
			while ((int) ((y + area.top) / scale) < (int) at.getY()) y = Math.nextUp(y);
			long t = SystemClock.uptimeMillis();
			board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A field of the board that the screen set (the boards keep their zoom package-private), or of the screen. */
	private static Object field(Object board, String name) throws Exception {
		for (Class<?> c = board.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(board);
			} catch (NoSuchFieldException e) {
				// declared by the board it extends
			}
		}
	}

	/** A stone is shown on this SGF point. */
	private static boolean stone(String p) {
		return TelnozoUtil.crossPoints[p.charAt(0) - 'a' + 1][p.charAt(1) - 'a' + 1].isInUse();
	}

	private static void press(Activity view, int id) {
		assertTrue(view.findViewById(id).isEnabled());
		view.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(Activity view) {
		return ((TextView) view.findViewById(R.id.counttime)).getText().toString();
	}

	/** Waits for a verdict dialog newer than `before` (it may follow the computer's reply) and returns its title. */
	private static String verdict(Dialog before) throws InterruptedException {
		until(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
		return shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	/** Plays a line, the player's taps at even places and the computer's answers (waited for) at odd ones; returns the verdict. */
	private static String line(Activity view, String... points) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		for (int i = 0; i < points.length; i++) {
			String p = points[i];
			if (i % 2 == 0) tap(view, p);
			else until(() -> stone(p));
		}
		return verdict(before);
	}

	/** Closes the verdict dialog with its back button (after a failure the problem starts again). */
	private static void back() {
		ShadowDialog.getLatestDialog().findViewById(R.id.life_back_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The move is refused: no stone, no verdict. */
	private static void refused(Activity view, String p) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		tap(view, p);
		assertFalse(stone(p));
		assertTrue(ShadowDialog.getLatestDialog() == before);
	}

	private static String desc(Activity list, int row) {
		ListView rows = list.findViewById(R.id.lifemainlist);
		return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.life_desc)).getText().toString();
	}

	/** The problem is shown solved in its group's grid. */
	private static boolean finished(Activity desk, int n) {
		return ((LifeQiPu) ((Map<?, ?>) ((ListView) desk.findViewById(R.id.tablelist)).getAdapter().getItem(n / 4)).get("lifeqipu" + (n % 4 + 1))).bFinished;
	}

	@Test
	public void lifeAndDeath() throws Exception {
		start();
		assertEquals("Problems by level, 0 solved", desc(lists(R.id.goto_life), 0));
		Activity groups = lists(R.id.goto_life, 0, 0);
		((ListView) groups.findViewById(R.id.lifemainlist)).performItemClick(null, 0, 0);
		Activity view = open(next(groups), 0);
		assertEquals("(黑先行)黑先杀白", title(view));

		refused(view, "ag");
		assertEquals("Wrong answer", line(view, "ab", "ac"));
		back();
		assertFalse(stone("ab") || stone("ac"));

		tap(view, "ac");
		until(() -> stone("ab"));
		press(view, R.id.life_back);
		assertFalse(stone("ac") || stone("ab"));
		assertEquals("Correct!", line(view, "ac", "ab", "ad"));
		assertFalse("the white group is taken", stone("aa"));
		back();

		press(view, R.id.life_redo);
		assertTrue(stone("aa") && !stone("ad"));
		press(view, R.id.life_solution);
		until(() -> stone("ad") && !stone("aa"));
		press(view, R.id.next_life_game);
		assertEquals("(黑先行)黑先活", title(view));
		press(view, R.id.prev_life_game);
		assertEquals("(黑先行)黑先杀白", title(view));

		((ListView) groups.findViewById(R.id.lifemainlist)).performItemClick(null, 0, 0);
		Activity again = next(groups);
		assertTrue(finished(again, 0));
		assertFalse(finished(again, 1));
		assertEquals("Problems by level, 1 solved", desc(lists(R.id.goto_life), 0));
	}

	/** Once the solution has played its last move, its button offers it again. */
	@Test
	public void theSolutionCanBeShownAgainOnceItEnds() throws Exception {
		start();
		Activity view = open(lists(R.id.goto_life, 0, 0, 0), 0);
		press(view, R.id.life_solution);
		TextView solution = view.findViewById(R.id.life_solution);
		until(() -> solution.isEnabled() && solution.getText().toString().equals(view.getString(R.string.life_solution_title)));
	}

	/** A grid row's view handed back by the list for another row shows and opens that row's problems. */
	@Test
	public void aRecycledGridRowOpensItsOwnProblems() throws Exception {
		start();
		Activity desk = lists(R.id.goto_life, 0, 0, 0);
		List<LifeQiPu> problems = new LifeDBAccessDAO(desk).getQiPuInfos(0, 1, 0);
		problems.addAll(new LifeDBAccessDAO(desk).getQiPuInfos(0, 2, 0));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			if (i % 4 == 0) rows.add(new HashMap<>());
			rows.get(i / 4).put("lifeqipu" + (i % 4 + 1), problems.get(i));
		}
		LifeDeskListViewAdapter adapter = new LifeDeskListViewAdapter(desk, rows);
		ListView grid = desk.findViewById(R.id.tablelist);
		adapter.getView(1, adapter.getView(0, null, grid), grid).findViewById(R.id.imgview1).performClick();
		assertEquals(problems.get(4).nQiPuID, ((LifeQiPu) shadowOf(desk).getNextStartedActivity().getSerializableExtra("lifeqipu")).nQiPuID);
	}

	@Test
	public void endgame() throws Exception {
		start();
		Activity desk = lists(R.id.goto_guanzi, 0, 0);
		Activity view = open(desk, 0);
		refused(view, "ga");
		assertEquals("Wrong answer", line(view, "ca", "da"));
		back();
		assertEquals("Correct!", line(view, "da", "ca", "ba"));
		back();
		press(view, R.id.next_life_game);
		assertTrue(stone("gb") && !stone("ed"));
		press(view, R.id.prev_life_game);
		assertTrue(stone("ed") && !stone("gb"));
		assertTrue(finished(lists(R.id.goto_guanzi, 0, 0), 0));
	}

	/** The solution plays to the end of its line; its button comes back so that it can be played again. */
	@Test
	public void endgameSolutionCanBePlayedAgain() throws Exception {
		start();
		Activity view = open(lists(R.id.goto_guanzi, 0, 0), 0);
		press(view, R.id.life_solution);
		until(() -> stone("ba"));
		TextView solution = view.findViewById(R.id.life_solution);
		until(() -> solution.getText().toString().equals(view.getString(R.string.life_solution_title)));
		assertTrue(solution.isEnabled() && view.findViewById(R.id.life_redo).isEnabled());
	}

	@Test
	public void tesujiFollowsTheMainLine() throws Exception {
		start();
		assertEquals(2, ((ListView) lists(R.id.goto_shoujin).findViewById(R.id.lifemainlist)).getAdapter().getCount());
		Activity view = open(lists(R.id.goto_shoujin, 0, 0), 0);
		refused(view, "ea");
		assertEquals("a leaf off the main line fails", "Wrong answer", line(view, "da", "dc"));
		back();
		assertEquals("Correct!", line(view, "dc", "da", "bc"));
		assertFalse(stone("cc"));
		back();

		assertEquals("4 problems, 1 solved, 3 left", desc(lists(R.id.goto_shoujin, 0), 0));
		Activity season2 = lists(R.id.goto_shoujin, 1);
		assertEquals("each season lists its own groups", "4 problems, 0 solved, 4 left", desc(season2, 0));
		((ListView) season2.findViewById(R.id.lifemainlist)).performItemClick(null, 0, 0);
		assertEquals("(黑先行)黑先活", title(open(next(season2), 0)));
	}

	@Test
	public void questionBankFromTheTip() throws Exception {
		// the stand-in turns to its next tip at each visit that comes a second after the last: a fresh start asks again
		TextView tip = null;
		for (int i = 0; i < 6 && (tip == null || !tip.getText().toString().startsWith("Question bank")); i++) {
			if (tip != null) Thread.sleep(1100);
			NetworkEngine.instance().stop();
			main = AppHost.startMain();
			TextView shown = tip = main.findViewById(R.id.live_tips);
			until(() -> !shown.getText().toString().equals(main.getString(R.string.data_is_loading_text)));
		}
		while (shadowOf(main).getNextStartedActivity() != null) ;
		tip.performClick();
		TiKuWebActivity web = (TiKuWebActivity) next(main);
		WebView page = web.findViewById(R.id.webview_telnozo);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://www.go-portal.example/joygoen/tiku.html?userid="));

		// what the page's script does (no script runs here): a tap on problem 1 hands it to the bridge
		web.jsOpenTiMu(WebStandIn.timu(0, 0));
		Activity view = next(web);
		refused(view, "ab");
		assertFalse("solve this one first", view.findViewById(R.id.next_life_game).isEnabled());
		assertEquals("Wrong answer", line(view, "da", "ea"));
		back();
		assertEquals("Correct!", line(view, "ea"));
		back();
		assertEquals("javascript:passTimu(1,0)", shadowOf(page).getLastLoadedUrl());

		press(view, R.id.next_life_game);
		assertEquals("javascript:getTimu(1,1)", shadowOf(page).getLastLoadedUrl());
		web.jsOpenTiMu(WebStandIn.timu(1, 1));
		AppHost.settle();
		assertEquals("(白先行)白先吃子", title(view));
		assertEquals("the tesuji rule: a leaf off the main line fails", "Wrong answer", line(view, "da", "dc"));
		back();
		assertEquals("Correct!", line(view, "dc", "da", "bc"));
		assertEquals("the last problem is passed too", "javascript:passTimu(1,1)", shadowOf(page).getLastLoadedUrl());
		back();
		press(view, R.id.prev_life_game);
		assertEquals("javascript:getTimu(1,0)", shadowOf(page).getLastLoadedUrl());
	}

	/** An earlier, already passed problem of a bank of three solved again: the furthest unlocked one stays the second. */
	@Test
	public void aPassedProblemSolvedAgainUnlocksNoMore() throws Exception {
		start();
		AppHost.open(new Intent(main, TiKuWebActivity.class));
		String first = new JSONObject(WebStandIn.timu(0, 1)).put("nEndQipuID", 1002).toString();
		Activity view = AppHost.open(new Intent(main, TiKuViewActivity.class).putExtra("qipujson", first));
		assertEquals("Correct!", line(view, "ea"));
		assertEquals(1001, ((LifeQiPuInfo) field(view, "m_lifeqipuinfo")).nMovedQipuID);
	}

	/** A branching tree: the ko line gives no verdict, before and after a restart; the computer answers on the first branch. */
	@Test
	public void aBranchTreeJudgesLeavesAfterARestartToo() throws Exception {
		start();
		Activity view = open(lists(R.id.goto_life, 0, 1, 0), 0);
		for (int round = 0; round < 2; round++) {
			Dialog before = ShadowDialog.getLatestDialog();
			tap(view, "ae");
			until(() -> stone("ba"));
			AppHost.settle();
			assertTrue("no verdict for the ko", ShadowDialog.getLatestDialog() == before);
			press(view, R.id.life_redo);
		}
		assertEquals("Correct!", line(view, "ca", "ae", "aa"));
	}

	/** Type 1 (professional): the words for the side that moves first win, the other side's fail. */
	@Test
	public void professionalProblemsReadTheColourWords() throws Exception {
		start();
		Activity view = open(lists(R.id.goto_life, 1, 0, 0), 0);
		assertEquals("Wrong answer", line(view, "aa", "ea"));
		back();
		assertEquals("Correct!", line(view, "ba", "ea", "ca"));
	}

	/** Without VIP: the professional group's last two, the second endgame class and the second season's last two are locked. */
	@Test
	public void lockedProblemsOfferVip() throws Exception {
		start();
		Activity desk = lists(R.id.goto_life, 1, 0, 0);
		assertNotNull(open(desk, 1));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		cell(desk, 2);
		AlertDialog lock = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(lock != before);
		assertEquals(desk.getString(R.string.life_show_lock_info), shadowOf(lock).getMessage());
		lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ProductListActivity.class.getName(), shadowOf(desk).getNextStartedActivity().getComponent().getClassName());

		Activity view = open(desk, 1);
		press(view, R.id.next_life_game);
		assertEquals(view.getString(R.string.life_show_lock_info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		Activity endgame = lists(R.id.goto_guanzi, 1, 0);
		cell(endgame, 0);
		assertNull(shadowOf(endgame).getNextStartedActivity());
		assertEquals(desk.getString(R.string.guanzi_show_lock_info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		Activity season2 = lists(R.id.goto_shoujin, 1, 0);
		assertNotNull(open(season2, 1));
		cell(season2, 3);
		assertNull(shadowOf(season2).getNextStartedActivity());
		assertEquals(desk.getString(R.string.shoujin_show_lock_info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
