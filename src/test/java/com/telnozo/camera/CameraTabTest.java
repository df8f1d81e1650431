package com.telnozo.camera;

import static com.telnozo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnozo.AppHost;
import com.telnozo.R;
import com.telnozo.activity.ManMachineFireActivity;
import com.telnozo.main.MainActivity;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.UserProfileActivity;
import com.telnozo.util.FileHelper;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.view.ChessBoard;
import com.tencent.qcloud.tim.uikit.component.video.JCameraView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import standin.web.WebStandIn;

/** The camera tab: a photo or an album pick shown, its position recognised and opened as scan life or as the scan game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTabTest {

	/** A white group in the upper left corner, closed in by black: x, y pairs. */
	private static final int[] WHITE = {1, 3, 2, 3, 3, 2, 3, 1}, BLACK = {1, 4, 2, 4, 3, 4, 3, 3, 4, 2, 4, 1};

	private MainActivity main;
	private View camera;

	/** The app's start, the camera allowed, then the camera tab. */
	private void openCameraTab() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		main = AppHost.startMain();
		main.findViewById(R.id.camera_btn_group).performClick();
		AppHost.settle();
		camera = main.mFragments.get(MainActivity.FRAGMENT_CAMERA_VIEW).getView().findViewById(R.id.jcameraview);
	}

	/** A picture as the recognition stand-in reads a board: 20 px a point, dark stones black, light ones white, on wood. */
	private static Bitmap picture(int[] black, int[] white) {
		Bitmap bitmap = Bitmap.createBitmap(380, 380, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(220, 180, 90));
		Paint paint = new Paint();
		for (int[] stones : new int[][] {black, white}) {
			paint.setColor(stones == black ? Color.BLACK : Color.WHITE);
			for (int i = 0; i < stones.length; i += 2) canvas.drawCircle(stones[i] * 20 - 10, stones[i + 1] * 20 - 10, 9, paint);
		}
		return bitmap;
	}

	/** Takes the picture with the camera view's shutter and opens the screen that shows it. */
	private ShowImageActivity photo(Bitmap picture) throws Exception {
		JCameraView.frame = picture;
		button(camera, "O").performClick();
		return showImage();
	}

	/** Opens the picture screen that the app starts and checks that it shows the picture. */
	private static ShowImageActivity showImage() throws Exception {
		ShowImageActivity shown = (ShowImageActivity) AppHost.open(next(true));
		ViewGroup page = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(((ImageView) page.getChildAt(0)).getDrawable());
		return shown;
	}

	/**
	 * The intent of the next activity that the app starts, waited for (wait) or null if none; the login screen, which the
	 * room list opens for a new user meanwhile, is passed over.
	 */
	private static Intent next(boolean wait) throws InterruptedException {
		Intent[] found = new Intent[1];
		until(() -> {
			for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
				if (i.getComponent() == null || !i.getComponent().getClassName().equals(UserProfileActivity.class.getName())) found[0] = i;
			return found[0] != null || !wait;
		});
		return found[0];
	}

	/** Presses the camera view's album button; returns the picker's intent. */
	private Intent pick() throws InterruptedException {
		button(camera, "相册").performClick();
		Intent pick = next(true);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		return pick;
	}

	private static Button button(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) return b;
		}
		return null;
	}

	/** Presses one of the two buttons under the picture and opens the screen it starts. */
	private static Activity recognize(ShowImageActivity shown, int text) throws Exception {
		button(shown.getWindow().getDecorView(), shown.getString(text)).performClick();
		return AppHost.open(next(true));
	}

	/** The colour shown at a crossing point: 2 black, 1 white, 0 empty. */
	private static int stone(int x, int y) {
		return TelnozoUtil.crossPoints[x][y].isInUse() ? TelnozoUtil.crossPoints[x][y].getChess().color : 0;
	}

	private static int stones() {
		int n = 0;
		for (int x = 1; x <= 19; x++) for (int y = 1; y <= 19; y++) if (stone(x, y) > 0) n++;
		return n;
	}

	/** A finger put down and lifted exactly on the crossing point of the zoomed scan life board. */
	private static void tap(ScanLifeBoard board, int x, int y) {
		float vx = view(board, TelnozoUtil.crossPoints[x][y].getX(), board.rectBoardArea.left);
		float vy = view(board, TelnozoUtil.crossPoints[x][y].getY(), board.rectBoardArea.top);
		long t = SystemClock.uptimeMillis();
		board.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
		board.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, vx, vy, 0));
	}

	private static float view(ScanLifeBoard board, float point, float offset) {
		float v = point * board.MAX_SCALE_FACTOR - offset;
		while ((int) ((v + offset) / board.MAX_SCALE_FACTOR) < (int) point) v = Math.nextUp(v);
		return v;
	}

	/** A start with the camera not allowed: the camera tab's tip answered OK; returns the main screen. */
	private static MainActivity okToTheCameraTip() throws Exception {
		MainActivity main = AppHost.startMain();
		main.findViewById(R.id.camera_btn_group).performClick();
		AppHost.settle();
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.camera_permission_tips), shadowOf(tip).getMessage().toString());
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		return main;
	}

	/** The first OK asks for the camera; once it was refused for good, only the app's settings can allow it. */
	@Test
	public void aCameraNotAllowedIsAskedForThenAllowedInTheSettings() throws Exception {
		assertEquals(Manifest.permission.CAMERA, shadowOf(okToTheCameraTip()).getLastRequestedPermission().requestedPermissions[0]);
		okToTheCameraTip();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(true).getAction());
	}

	@Test
	public void aPhotoAndAnAlbumPickOpenScanLifeAndTheScanGame() throws Exception {
		openCameraTab();
		ShowImageActivity shown = photo(picture(BLACK, WHITE));

		// scan life: white to live
		ScanLifeActivity life = (ScanLifeActivity) recognize(shown, R.string.show_image_scan);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.life_select_white_defence).performClick();
		assertEquals(life.getString(R.string.topic_whitemovefirst_color_text), ((TextView) life.findViewById(R.id.counttime)).getText());
		assertEquals(2, stone(4, 1));
		assertEquals(1, stone(3, 1));

		// AI help plays the solution from the recognised position, white first; pressed again, the board is reset
		life.findViewById(R.id.scan_life_ai).performClick();
		until(() -> stones() == 13);
		JSONArray solution = new JSONObject(WebStandIn.lastAnswer("/flask/v1/telnozo/ai/lifesolution/" + NetworkEngine.instance().getMyUserId()))
				.getJSONArray("movearray");
		for (int i = 0; i < 3; i++) {
			int coord = solution.getInt(i);
			assertEquals(i % 2 == 0 ? 1 : 2, stone(coord / 21, coord % 21));
		}
		life.findViewById(R.id.scan_life_ai).performClick();
		assertEquals(10, stones());

		// moves: a tap exactly on a crossing takes that point, not the free one below it; back takes the last move back
		ScanLifeBoard board = life.findViewById(R.id.qipan);
		tap(board, 2, 1);
		tap(board, 1, 1);
		assertEquals(1, stone(2, 1));
		assertEquals(2, stone(1, 1));
		assertEquals(0, stone(2, 2) + stone(1, 2));
		life.findViewById(R.id.scan_life_back).performClick();
		assertEquals(0, stone(1, 1));

		// SGF export: the recognised position, shared as a file
		life.findViewById(R.id.scan_life_export_sgf).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_to_email).performClick();
		Intent chooser = next(true);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String sgf = FileHelper.readFileToString(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(sgf, sgf.contains("AB[ad][bd][cc][cd][da][db]") && sgf.contains("AW[ac][bc][ca][cb]"));

		// an album pick shows the picture too, and opens the scan game, where the board takes moves in turn
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "board.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			picture(BLACK, WHITE).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri album = Uri.parse("content://media/external/images/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(album, new FileInputStream(picked));
		shadowOf(main).receiveResult(pick(), Activity.RESULT_OK, new Intent().setData(album));
		shown = showImage();
		ManMachineFireActivity game = (ManMachineFireActivity) recognize(shown, R.string.show_image_scan_game);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals(1, stone(3, 1));
		ChessBoard chessBoard = game.findViewById(R.id.qipan);
		chessBoard.doHit(TelnozoUtil.crossPoints[10][10].getX(), TelnozoUtil.crossPoints[10][10].getY());
		chessBoard.doHit(TelnozoUtil.crossPoints[16][16].getX(), TelnozoUtil.crossPoints[16][16].getY());
		assertEquals(2, stone(10, 10));
		assertEquals(1, stone(16, 16));
	}

	/** The scan game's AI suggestions are counted apart from the other games': three free, then the purchase dialog, and no one pays. */
	@Test
	public void theScanGameCountsItsOwnFreeAISuggestionsThenOffersThePurchase() throws Exception {
		openCameraTab();
		Activity game = recognize(photo(picture(BLACK, WHITE)), R.string.show_image_scan_game);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(game);
		View table = game.findViewById(R.id.ai_tableLayout), suggest = game.findViewById(R.id.aiwinratebtn);
		for (int left = 2; left >= 0; left--) {
			suggest.performClick();
			until(() -> table.getVisibility() == View.VISIBLE);
			assertEquals(left, prefs.getInt("functimes_aisuggest_scan", -1));
			suggest.performClick();
			assertEquals(View.INVISIBLE, table.getVisibility());
		}
		assertFalse(prefs.contains("functimes_aisuggest"));

		suggest.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.purchase_continue).performClick();
		AppHost.settle();
		assertEquals(View.INVISIBLE, table.getVisibility());
		assertEquals(0, prefs.getInt("functimes_aisuggest_scan", -1));
	}

	@Test
	public void aPictureWithoutABoardAndACancelledPickOpenNothing() throws Exception {
		openCameraTab();
		ShowImageActivity shown = photo(picture(new int[0], new int[0]));
		button(shown.getWindow().getDecorView(), shown.getString(R.string.show_image_scan)).performClick();
		until(() -> shown.getString(R.string.show_image_scan_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(false));

		shadowOf(main).receiveResult(pick(), Activity.RESULT_CANCELED, null);
		AppHost.settle();
		assertNull(next(false));
	}
}
