/*
 * Tests the game-record list and the review screen opened from it: importing by address, picking
 * an SGF file, opening an SGF file handed to the app, and the review's komi and report controls.
 * Helpers open the list with or without logging a new account in, fill the import dialog, and read
 * the record from the next started Intent under "STR_GAME_HISTORY". Reading that Intent consumes
 * it, so each call sees the next viewer start or null. Where the list fills or the viewer starts
 * after a load, the tests wait with until.
 */
package com.telnozo.network;

import static com.telnozo.Steps.click;
import static com.telnozo.Steps.login;
import static com.telnozo.Steps.newAccount;
import static com.telnozo.Steps.nextAlert;
import static com.telnozo.Steps.profile;
import static com.telnozo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.AppHost;
import com.telnozo.R;
import com.telnozo.entity.GameHistory;
import com.telnozo.util.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GameHistoryListActivityTest {

	/**
	 * Opens the list directly, without starting the main activity or logging in.
	 */
	private static GameHistoryListActivity open() throws Exception {
		return (GameHistoryListActivity) AppHost.open(new Intent(RuntimeEnvironment.getApplication(), GameHistoryListActivity.class));
	}

	/** The record list of a new user, logged in from the app's start. */
	private static GameHistoryListActivity openLoggedIn() throws Exception {
		AppHost.startMain();
		login(profile(UserProfileActivity.USER_PROFILE_LAYOUT), newAccount("pass11"), "pass11");
		return open();
	}

	/** Types the address into the import dialog and confirms it. */
	private static void importFrom(GameHistoryListActivity a, String url) {
		a.findViewById(R.id.btn_import_third).performClick();
		// The import button has just shown this dialog, so getLatestDialog returns it.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.import_url_text)).setText(url);
		d.findViewById(R.id.ok_btn).performClick();
	}

	/** Writes a two-move game to a file of this name, picks it with the import button and returns the viewer's start. */
	private static Intent pick(GameHistoryListActivity a, String name) throws Exception {
		File sgf = new File(a.getCacheDir(), name);
		// The file holds a 19x19 game with komi 7.5 and two moves, black then white.
		Files.write(sgf.toPath(), "(;GM[1]FF[4]SZ[19]KM[7.5]PB[Zhang Wei]PW[Kim Min];B[pd];W[dp])".getBytes(StandardCharsets.UTF_8));
		a.findViewById(R.id.import_sgf_file_btn).performClick();
		// Answers the picker Intent that the import button started with RESULT_OK and the file's
		// Uri, the way a document picker would return it.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sgf)));
		// The import ends later; peekNextStartedActivity waits without consuming the Intent that
		// the next line returns.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The record the viewer was started with, or null when none was started. */
	private static GameHistory viewed(GameHistoryListActivity a) {
		// getNextStartedActivity removes the Intent it returns, so a second call gives the next
		// start or null.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : (GameHistory) i.getSerializableExtra("STR_GAME_HISTORY");
	}

	@Test
	public void importsByAddressThenListsOpensAndDeletesTheUploadedRecord() throws Exception {
		GameHistoryListActivity a = openLoggedIn();
		ListView list = a.findViewById(R.id.game_history_list);
		assertEquals(0, list.getAdapter().getCount());
		while (viewed(a) != null) ;

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		importFrom(a, "https://www.weiqi-live.example/livesgf2021/99.sgf");
		// An address with no game record gets this alert, and nothing is added to the list.
		assertEquals("this address has no game record", nextAlert(before));
		importFrom(a, "https://www.weiqi-live.example/livesgf2021/1.sgf");
		until(() -> list.getAdapter().getCount() == 1);
		// The import also opened the viewer once on the uploaded record; the next call finds no
		// further start.
		assertEquals("Kim Min", viewed(a).getWhitePlayer());
		assertNull(viewed(a));
		GameHistory g = (GameHistory) list.getAdapter().getItem(0);
		// A record imported by address is listed in svrQiPuMode, which marks it as held on the
		// server.
		assertEquals(GameHistoryListActivity.svrQiPuMode, g.getMode());
		assertEquals("Zhang Wei", g.getBlackPlayer());
		list.performItemClick(null, 0, 0);
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		// Opening the entry fetches the record, and the file handed to the viewer ends with the
		// server record's moves.
		assertTrue(FileHelper.readFileToString(viewed(a).getSgf()).endsWith(";B[qg];W[oe])"));

		// This second list screen loads the entry before it is deleted and keeps showing it
		// afterwards, so tapping it below asks for a record that no longer exists.
		ListView stale = open().findViewById(R.id.game_history_list);
		until(() -> stale.getAdapter().getCount() == 1);
		// getView builds row 0 bound to the uploaded record; its remove button asks for
		// confirmation, which the positive button gives.
		list.getAdapter().getView(0, null, list).findViewById(R.id.game_remove_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> list.getAdapter().getCount() == 0);
		before = ShadowAlertDialog.getLatestAlertDialog();
		stale.performItemClick(null, 0, 0);
		assertEquals("no such game record", nextAlert(before));
	}

	/** An SGF file opened with the app, of a game won on time, opens in the viewer as White's win. */
	@Test
	public void opensAnSgfFileOfAGameWonOnTime() throws Exception {
		// SGFSaveToFile returns the saved file's path, which is passed as the ACTION_VIEW data, as
		// when a file is opened with the app.
		String path = FileHelper.SGFSaveToFile(RuntimeEnvironment.getApplication(), "(;GM[1]SZ[19]PB[Zhang Wei]PW[Kim Min]RE[W+T];B[pd];W[dd])");
		GameHistoryListActivity a = (GameHistoryListActivity) AppHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse(path),
				RuntimeEnvironment.getApplication(), GameHistoryListActivity.class));
		GameHistory g = viewed(a);
		// "W+T" in RE is kept as the description, and a negative game result marks White's win.
		assertEquals("W+T", g.getDesc());
		assertTrue(g.getGameResult() < 0);
	}

	@Test
	public void importsAPickedFileWhoseNameHasCapitals() throws Exception {
		// The extension is upper case, "SGF", and the file is still accepted as a game record.
		GameHistory g = (GameHistory) pick(open(), "Spring Cup.SGF").getSerializableExtra("STR_GAME_HISTORY");
		assertEquals("Kim Min", g.getWhitePlayer());
		// The record's sgf is the path of a file that exists, which the viewer needs.
		assertTrue(new File(g.getSgf()).isFile());
	}

	/** A komi of a lone decimal point is no number: the komi dialog stays open and the komi shown is kept. */
	@Test
	public void theReviewKeepsItsKomiWhenTheTypedOneIsNoNumber() throws Exception {
		Activity review = AppHost.open(pick(open(), "game.sgf"));
		review.findViewById(R.id.morefunctionbtn).performClick();
		Button komi = ShadowDialog.getLatestDialog().findViewById(R.id.game_komi_setting);
		// The button's text before the change shows the current komi and is compared after the
		// rejected input.
		String shown = komi.getText().toString();
		komi.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_komi_setting)).setText(".");
		d.findViewById(R.id.ok_btn).performClick();
		// A lone "." is not accepted as a number, so the dialog stays open and the button text is
		// unchanged.
		assertTrue(d.isShowing());
		assertEquals(shown, komi.getText().toString());
	}

	/** A server record's review: its report button finds no report ordered and offers one; "Continue" finds no diamonds to pay with. */
	@Test
	public void theReviewsReportButtonOffersTheReportAndAsksToAddDiamonds() throws Exception {
		GameHistoryListActivity a = openLoggedIn();
		ListView list = a.findViewById(R.id.game_history_list);
		importFrom(a, "https://www.weiqi-live.example/livesgf2021/1.sgf");
		until(() -> list.getAdapter().getCount() == 1);
		while (viewed(a) != null) ;
		list.performItemClick(null, 0, 0);
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		// Opens the review of the server record from the Intent that the item click started.
		Activity review = AppHost.open(shadowOf(a).getNextStartedActivity());

		View report = review.findViewById(R.id.reportbtn);
		// The report button is shown for this server record.
		assertTrue(report.isShown());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		report.performClick();
		// The offer is shown only after a reply arrives, so this waits for an alert other than the
		// one kept before the click.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		Dialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The message is the purchase-info string formatted with 25, 50 and 50.
		assertEquals(String.format(review.getString(R.string.deep_eys_report_purchase_info), 25, 50, 50),
				((TextView) offer.findViewById(R.id.message)).getText().toString());
		// The new account has no diamonds, so Continue leads to the need_add_diamond_msg text.
		assertEquals(review.getString(R.string.need_add_diamond_msg), click(offer.findViewById(R.id.purchase_continue)));
	}
}
