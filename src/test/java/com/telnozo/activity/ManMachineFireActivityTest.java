package com.telnozo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.telnozo.AppHost;
import com.telnozo.R;
import com.telnozo.Steps;
import com.telnozo.dao.GameHistoryDAO;
import com.telnozo.entity.GameHistory;
import com.telnozo.network.GameHistoryListActivity;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.UserProfileActivity;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.AISuggestFlag;
import com.telnozo.view.ChessBoard;
import com.telnozo.view.JudgeStatusFlag;

import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.web.WebStandIn;

/** Play against the computer and two players on one device, driven through the screen's dialog, board and buttons. */
@RunWith(RobolectricTestRunner.class)
public class ManMachineFireActivityTest {


	private Activity screen;
	private ActivityController<ManMachineFireActivity> controller;

	/** Leaves the screen, which sets a small board back to 19 lines. */
	@After
	public void leave() {
		controller.destroy();
	}

	/** Opens the screen for the AI menu's type and answers the start dialog. */
	private void start(int type, int handicapIndex, int colorRadio, String... komi) throws Exception {
		AppHost.bindServices();
		controller = Robolectric.buildActivity(ManMachineFireActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ManMachineFireActivity.class).putExtra("type", type)).setup();
		screen = controller.get();
		answer(ShadowDialog.getLatestDialog(), handicapIndex, colorRadio, komi);
	}

	/** Answers a start dialog: handicap wheel index, colour radio (0 = as shown), the komi typed in if given. */
	private static void answer(Dialog dialog, int handicapIndex, int colorRadio, String... komi) {
		((WheelView) dialog.findViewById(R.id.rangziNum)).setCurrentItem(handicapIndex);
		if (colorRadio != 0) ((RadioGroup) dialog.findViewById(R.id.colorgroup)).check(colorRadio);
		if (komi.length > 0) ((EditText) dialog.findViewById(R.id.komi_setting_edit)).setText(komi[0]);
		dialog.findViewById(R.id.startbtn).performClick();
		idle();
	}

	/** Taps the board's crossing points (x, y pairs) one after another. */
	private void tap(int... xy) {
		ChessBoard board = screen.findViewById(R.id.qipan);
		for (int i = 0; i < xy.length; i += 2) {
			board.doHit(TelnozoUtil.crossPoints[xy[i]][xy[i + 1]].getX(), TelnozoUtil.crossPoints[xy[i]][xy[i + 1]].getY());
			idle();
		}
	}

	private void press(int id) {
		assertTrue(screen.findViewById(id).isEnabled());
		screen.findViewById(id).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The colour shown at a crossing point: 2 black, 1 white, 0 empty. */
	private static int stone(int x, int y) {
		return TelnozoUtil.crossPoints[x][y].isInUse() ? TelnozoUtil.crossPoints[x][y].getChess().color : 0;
	}

	private static int stones(int color) {
		int n = 0;
		for (int x = 1; x <= MainHelper.WYLINES; x++) for (int y = 1; y <= MainHelper.WYLINES; y++) if (stone(x, y) == color) n++;
		return n;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void theComputerAnswersAMoveAndUndoTakesBothBack() throws Exception {
		start(100, 0, R.id.blackcolor);
		tap(4, 4);
		assertEquals(2, stone(4, 4));
		waitFor(() -> stones(1) == 1);
		assertEquals(1, stones(2));

		press(R.id.reopenbtn);
		assertEquals(0, stones(2) + stones(1));
		tap(16, 16);
		assertEquals(2, stone(16, 16));
		waitFor(() -> stones(1) == 1);
	}

	/**
	 * The AI hint: a row per candidate of the proxy's answer, its flag on the board; a row's variation plays the candidate and its
	 * line from the step the hint was asked at, the computer answering its end, and a second tap plays it again from that step.
	 */
	@Test
	public void theAIHintShowsItsCandidatesAndPlaysAVariationFromTheStepItWasAskedAt() throws Exception {
		start(100, 0, R.id.blackcolor);
		tap(4, 4);
		waitFor(() -> stones(1) == 1);
		press(R.id.ainextsbtn);
		TableLayout table = screen.findViewById(R.id.ai_tableLayout);
		waitFor(() -> table.getVisibility() == View.VISIBLE);
		JSONObject best = new JSONObject(WebStandIn.lastAnswer("/flask/v1/app/ai/aisuggest")).getJSONArray("moves").getJSONObject(0);
		short coord = (short) best.getInt("coord");
		TableRow row = (TableRow) table.getChildAt(1);
		assertEquals(2, table.getChildCount());
		assertEquals(TelnozoUtil.getBoardCoord(coord).toUpperCase(), ((TextView) row.getChildAt(0)).getText());
		assertEquals(String.format("%.1f", best.getDouble("scoreLead")), ((TextView) row.getChildAt(4)).getText());
		ChessBoard board = screen.findViewById(R.id.qipan);
		boolean flagged = false;
		for (int i = 0; i < board.getChildCount(); i++) flagged |= board.getChildAt(i) instanceof AISuggestFlag && ((AISuggestFlag) board.getChildAt(i)).wcoord == coord;
		assertTrue(flagged);

		row.performClick();
		waitFor(() -> stones(2) + stones(1) == 8);
		// no looper run yet, so the computer has not answered the line played again
		row.performClick();
		assertEquals(7, stones(2) + stones(1));
		String[] line = (TelnozoUtil.getBoardCoord(coord) + " " + best.getString("pv")).split(" ");
		for (int i = 0; i < line.length; i++) {
			short c = TelnozoUtil.getCoordFromBoardCoord(line[i]);
			assertEquals(2 - i % 2, stone(c / MainHelper.COORDDIVISOR, c % MainHelper.COORDDIVISOR));
		}
	}

	/**
	 * The AI suggestion's three free uses gone, "Continue" in the purchase dialog asks the server to take diamonds: none, so the
	 * add-diamonds dialog, whose OK opens the product list; the suggestion stays unpaid.
	 */
	@Test
	public void theAISuggestionsFreeUsesGoneContinueAsksToAddDiamonds() throws Exception {
		AppHost.startMain();
		start(100, 0, R.id.blackcolor);
		View table = screen.findViewById(R.id.ai_tableLayout);
		for (int i = 0; i < 3; i++) {
			press(R.id.aiwinratebtn);
			waitFor(() -> table.getVisibility() == View.VISIBLE);
			press(R.id.aiwinratebtn);
		}
		press(R.id.aiwinratebtn);
		assertEquals(screen.getString(R.string.need_add_diamond_msg), Steps.click(ShadowDialog.getLatestDialog().findViewById(R.id.purchase_continue)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(ProductListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, MainHelper.getFunctionRemainTimes(screen, "aisuggest"));
		assertTrue(table.getVisibility() != View.VISIBLE);
	}

	/** Two players on one device: black (4,3), (3,4), (4,5), (1,2), (2,1) around a ko at (4,4) and an eye at (1,1);
	 * white (5,3), (6,4), (5,5), (16,16), (4,4); black (5,4) takes the white stone at (4,4). */
	private void twoPlayersTakeTheKo() throws Exception {
		start(103, 0, 0);
		tap(4, 3, 5, 3, 3, 4, 6, 4, 4, 5, 5, 5, 1, 2, 16, 16, 2, 1, 4, 4, 5, 4);
	}

	@Test
	public void capturesAndRefusesSuicideAndAnImmediateKoRecapture() throws Exception {
		twoPlayersTakeTheKo();
		assertEquals(2, stone(5, 4));
		assertEquals(0, stone(4, 4));

		tap(4, 4, 1, 1);
		assertEquals(0, stone(4, 4));
		assertEquals(0, stone(1, 1));
		tap(16, 4, 16, 3, 4, 4);
		assertEquals(1, stone(16, 4));
		assertEquals(1, stone(4, 4));
		assertEquals(0, stone(5, 4));
	}

	@Test
	public void undoPutsTheCapturedStoneBack() throws Exception {
		twoPlayersTakeTheKo();
		press(R.id.reopenbtn);
		assertEquals(1, stone(4, 4));
		assertEquals(0, stone(5, 4));
		tap(10, 10);
		assertEquals(2, stone(10, 10));
	}

	@Test
	public void aHandicapGameShowsTheStonesAndWhiteMovesFirst() throws Exception {
		start(100, 3, R.id.whitecolor);
		assertEquals(4, stones(2));
		assertEquals(2, stone(4, 4) & stone(16, 16) & stone(4, 16) & stone(16, 4));
		tap(10, 10);
		assertEquals(1, stone(10, 10));
		waitFor(() -> stones(2) == 5);
	}

	@Test
	public void countingWithADeadGroupGivesItsAreaToTheOtherSide() throws Exception {
		start(103, 0, 0);
		tap(1, 4, 2, 2, 2, 4, 10, 10, 3, 4, 10, 12, 4, 4, 12, 10, 4, 3, 12, 12, 4, 2, 16, 16, 4, 1, 16, 14);
		assertTrue(count().endsWith(screen.getString(R.string.white) + screen.getString(R.string.activity_020) + "3.75"));
		ShadowDialog.getLatestDialog().findViewById(R.id.cont_shuzi_btn).performClick();

		tap(2, 2);
		AppHost.settle();
		assertEquals(0, TelnozoUtil.crossPoints[2][2].getHealthStatus());
		press(R.id.countbtn);
		assertTrue(result().endsWith(screen.getString(R.string.black) + screen.getString(R.string.activity_020) + "1.25"));
	}

	@Test
	public void countingASmallBoardCountsItsOwnPoints() throws Exception {
		start(107, 0, R.id.blackcolor);
		tap(1, 5);
		waitFor(() -> stones(1) == 1);
		String white = screen.getString(R.string.white);
		assertEquals(screen.getString(R.string.black) + ":40.5" + white + ":40.5 " + white + screen.getString(R.string.activity_020) + "3.75", count());
	}

	/** On a small board (no zoom there) a finger on a stone while counting marks it dead. */
	@Test
	public void countingASmallBoardMarksATouchedStoneDead() throws Exception {
		start(107, 0, R.id.blackcolor);
		tap(1, 5);
		waitFor(() -> stones(1) == 1);
		count();
		ShadowDialog.getLatestDialog().findViewById(R.id.cont_shuzi_btn).performClick();
		float x = TelnozoUtil.crossPoints[1][5].getX(), y = TelnozoUtil.crossPoints[1][5].getY();
		screen.findViewById(R.id.qipan).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		AppHost.settle();
		assertEquals(0, TelnozoUtil.crossPoints[1][5].getHealthStatus());
	}

	private static String result() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_game_result)).getText().toString();
	}

	@Test
	public void aFinishedGameIsSavedAndItsRecordReplays() throws Exception {
		// no account signed in: the upload is refused, its message shown, and the game is kept on the device
		NetworkEngine.instance().stop();
		start(103, 0, 0);
		for (int x = 1; x <= 15; x++) tap(x, 3, x, 5);
		resign();
		AppHost.settle();
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(refusal.isShowing());
		assertEquals(new JSONObject(WebStandIn.lastAnswer("/cgi-bin/listgamerecord")).getString("errormsg"), shadowOf(refusal).getMessage().toString());

		Activity list = AppHost.open(new Intent(screen, GameHistoryListActivity.class));
		ListView games = list.findViewById(R.id.game_history_list);
		shadowOf(games).performItemClick(0);
		screen = AppHost.open(shadowOf(list).getNextStartedActivity());
		assertEquals(30, stones(2) + stones(1));
		assertEquals(2, stone(15, 3));
		assertEquals(1, stone(1, 5));

		// the AI review: one win rate a position, and a tap on the chart steps the board back to the move before that point
		press(R.id.aifupanbtn);
		LineChart chart = screen.findViewById(R.id.fupanlineChart);
		waitFor(() -> chart.getVisibility() == View.VISIBLE);
		assertEquals(31, chart.getData().getDataSets().get(0).getEntries().size() + chart.getData().getDataSets().get(1).getEntries().size());
		tapChart(chart, chart.getWidth() - 1);
		assertEquals(29, stones(2) + stones(1));
		assertEquals(0, stone(15, 5));
		tapChart(chart, chart.getWidth() / 2);
		int shown = stones(2) + stones(1);
		assertTrue(shown > 1 && shown < 29);
		for (int step = 1; step <= 30; step++) assertEquals(step <= shown ? 2 - (step + 1) % 2 : 0, stone((step + 1) / 2, step % 2 == 1 ? 3 : 5));
	}

	private static void tapChart(LineChart chart, float x) {
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
		idle();
	}

	private void resign() {
		press(R.id.resginbtn);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The start dialog of the next game: a refused upload's alert may come after it. */
	private static Dialog startDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; ; i--) if (shown.get(i).findViewById(R.id.startbtn) != null) return shown.get(i);
	}

	/** Counts (the second press shows the count dialog) and returns the dialog's result line. */
	private String count() throws InterruptedException {
		press(R.id.countbtn);
		AppHost.settle();
		press(R.id.countbtn);
		return result();
	}

	/** Answers the computer's black moves fifteen times with white, each on the first free point of rows 10, 12, …, tapped until it takes a stone. */
	private void playWhiteAgainstTheComputer() throws InterruptedException {
		int x = 0, y = 10;
		for (int moves = 0; moves < 15; ) {
			do if (++x > MainHelper.WYLINES) { x = 1; y += 2; } while (stone(x, y) != 0);
			int[] at = {x, y};
			waitFor(() -> {
				tap(at[0], at[1]);
				return stone(at[0], at[1]) != 0;
			});
			if (stone(x, y) == 1) moves++;
		}
		waitFor(() -> stones(2) > stones(1));
	}

	/** The result kept for the n-th game saved on the device, once it is saved. */
	private int saved(int n) throws InterruptedException {
		GameHistoryDAO dao = new GameHistoryDAO(screen);
		waitFor(() -> dao.getAll().size() == n);
		return dao.getAll().stream().max(Comparator.comparingInt(GameHistory::getId)).get().getGameResult();
	}

	/** The texts of the game records' rows, once the list shows n of them. */
	private static List<String> rows(Activity list, int n) throws InterruptedException {
		ListView games = list.findViewById(R.id.game_history_list);
		waitFor(() -> games.getAdapter().getCount() == n);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			View row = games.getAdapter().getView(i, null, games);
			texts.add(((TextView) row.findViewById(R.id.game_desc)).getText() + " " + ((TextView) row.findViewById(R.id.game_result)).getText());
		}
		return texts;
	}

	@Test
	public void gamesAgainstTheComputerAreListedWithTheirWinnerOnTheDeviceAndOnTheServer() throws Exception {
		NetworkEngine.instance().stop();
		AppHost.startMain();
		// not logged in: kept on the device; komi 361.5 gives the count to white, played by me
		start(100, 0, R.id.whitecolor, "361.5");
		playWhiteAgainstTheComputer();
		assertTrue(count().contains(screen.getString(R.string.white) + screen.getString(R.string.activity_020)));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_shuzi_btn).performClick();
		Dialog next = ShadowDialog.getLatestDialog();
		AppHost.settle();
		assertTrue(rows(AppHost.open(new Intent(screen, GameHistoryListActivity.class)), 1).get(0).contains("White side win"));

		// logged in: sent at its end and listed from the server; I resign with white, so the computer wins with black
		Steps.login(Steps.profile(UserProfileActivity.USER_PROFILE_LAYOUT), Steps.newAccount("pass13"), "pass13");
		answer(next, 0, R.id.whitecolor, "7.5");
		playWhiteAgainstTheComputer();
		resign();
		AppHost.settle();
		List<String> listed = rows(AppHost.open(new Intent(screen, GameHistoryListActivity.class)), 2);
		assertTrue(listed.get(0).contains("White side win"));
		assertTrue(listed.get(1).endsWith("Black Win"));
	}

	/** Black walls off rows 1 to 10 with (x, 10), white rows 11 to 19 with (x, 11): 38 steps, black ahead by 5.75 stones after komi 7.5. */
	private void walls() {
		for (int x = 1; x <= MainHelper.WYLINES; x++) tap(x, 10, x, 11);
	}

	/** Estimates the position and returns the text shown with the marks. */
	private String estimate() throws InterruptedException {
		TextView text = screen.findViewById(R.id.title_game_comment);
		press(R.id.judgestatusbtn);
		waitFor(() -> text.getVisibility() == View.VISIBLE && text.getText().toString().contains("%"));
		return text.getText().toString();
	}

	/** With the setting on, the estimate is the web stand-in's: a mark for each point of its answer, and the local estimate's text. */
	@Test
	public void theServerEstimateShowsTheMarksOfItsAnswerAndTheTextOfTheLocalEstimate() throws Exception {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		settings.edit().putBoolean("key_use_server_judgestatus", true).commit();
		start(103, 0, 0);
		walls();
		String server = estimate();
		JSONObject answer = new JSONObject(WebStandIn.lastAnswer("/flask/v1/app/judgestatus2"));
		int marks = 0, flags = 0;
		for (Iterator<String> k = answer.keys(); k.hasNext(); ) {
			Object v = answer.get(k.next());
			if (v instanceof JSONArray) marks += ((JSONArray) v).length();
		}
		ChessBoard board = screen.findViewById(R.id.qipan);
		for (int i = 0; i < board.getChildCount(); i++) if (board.getChildAt(i) instanceof JudgeStatusFlag) flags++;
		assertEquals(marks, flags);
		assertTrue(marks > 300);

		press(R.id.judgestatusbtn);
		settings.edit().putBoolean("key_use_server_judgestatus", false).commit();
		assertEquals(server, estimate());
	}

	@Test
	public void aGameIsKeptForItsWinnerAfterKomiAndAfterAResignationAlsoWhenACountCameFirst() throws Exception {
		NetworkEngine.instance().stop();
		AppHost.startMain();
		start(103, 0, R.id.blackcolor, "19.5");
		walls();
		// komi 19.5 rather than 7.5 takes 6 stones from black: white wins by 0.25, as the count dialog says
		assertTrue(count().endsWith(screen.getString(R.string.white) + screen.getString(R.string.activity_020) + "0.25"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_shuzi_btn).performClick();
		Dialog next = ShadowDialog.getLatestDialog();
		assertEquals(-25, saved(1));

		// white resigns the next game: a black win, whatever the last game's count said
		answer(next, 0, R.id.whitecolor, "7.5");
		walls();
		resign();
		next = startDialog();
		assertEquals(99999999, saved(2));

		// a count that play goes on from does not hold: black, ahead in it, resigns
		answer(next, 0, R.id.blackcolor);
		walls();
		assertTrue(count().endsWith(screen.getString(R.string.black) + screen.getString(R.string.activity_020) + "5.75"));
		ShadowDialog.getLatestDialog().findViewById(R.id.cont_xiaqi_btn).performClick();
		resign();
		next = startDialog();
		assertEquals(-99999999, saved(3));

		// logged in, the count's winner after komi is sent with the game
		Steps.login(Steps.profile(UserProfileActivity.USER_PROFILE_LAYOUT), Steps.newAccount("pass13"), "pass13");
		answer(next, 0, R.id.blackcolor, "19.5");
		walls();
		count();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_shuzi_btn).performClick();
		AppHost.settle();
		assertTrue(rows(AppHost.open(new Intent(screen, GameHistoryListActivity.class)), 4).get(3).endsWith("White Win"));
	}
}
