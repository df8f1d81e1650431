package com.telnozo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telnozo.AppHost;
import com.telnozo.R;
import com.telnozo.network.GameHistoryListActivity;
import com.telnozo.network.NetworkEngine;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.ChessBoard;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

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

	/** Opens the screen for the AI menu's type and answers the start dialog: handicap wheel index, colour radio (0 = as shown). */
	private void start(int type, int handicapIndex, int colorRadio) throws Exception {
		AppHost.bindServices();
		controller = Robolectric.buildActivity(ManMachineFireActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ManMachineFireActivity.class).putExtra("type", type)).setup();
		screen = controller.get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.rangziNum)).setCurrentItem(handicapIndex);
		if (colorRadio != 0) ((RadioGroup) dialog.findViewById(R.id.colorgroup)).check(colorRadio);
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
		press(R.id.countbtn);
		AppHost.settle();
		press(R.id.countbtn);
		assertTrue(result().endsWith(screen.getString(R.string.white) + screen.getString(R.string.activity_020) + "3.75"));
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
		press(R.id.countbtn);
		AppHost.settle();
		press(R.id.countbtn);
		String white = screen.getString(R.string.white);
		assertEquals(screen.getString(R.string.black) + ":40.5" + white + ":40.5 " + white + screen.getString(R.string.activity_020) + "3.75", result());
	}

	private static String result() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_game_result)).getText().toString();
	}

	@Test
	public void aFinishedGameIsSavedAndItsRecordReplays() throws Exception {
		// no account signed in: the upload is refused and the game is kept on the device
		NetworkEngine.instance().stop();
		start(103, 0, 0);
		for (int x = 1; x <= 15; x++) tap(x, 3, x, 5);
		press(R.id.resginbtn);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();

		Activity list = AppHost.open(new Intent(screen, GameHistoryListActivity.class));
		ListView games = list.findViewById(R.id.game_history_list);
		shadowOf(games).performItemClick(0);
		screen = AppHost.open(shadowOf(list).getNextStartedActivity());
		assertEquals(30, stones(2) + stones(1));
		assertEquals(2, stone(15, 3));
		assertEquals(1, stone(1, 5));
	}
}
