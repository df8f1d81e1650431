/*
 * Tests the live-game list and its viewer under Robolectric. Each test first starts the main
 * activity with AppHost.startMain, then opens the screen under test from an Intent and drives it
 * through views and shadows. The list test waits for the list to fill, opens the first entry and
 * follows the replay, then opens an altered record and reads the alert it raises. The other tests
 * hand a record link to a web page's WebViewClient, and type a bad komi into the live viewer's
 * komi dialog.
 */
package com.telnozo.live;

import static com.telnozo.Steps.nextAlert;
import static com.telnozo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.telnozo.AppHost;
import com.telnozo.R;
import com.telnozo.activity.TelnozoWebActivity2;
import com.telnozo.network.GameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LiveGameActivityTest {

	@Test
	public void listsTheLiveGamesAndReplaysTheChosenOnesRecord() throws Exception {
		AppHost.startMain();
		// The "STR_QIPU_TYPE" extra set to "LIVE" picks which records the screen lists; the
		// entries arrive later, so the next lines wait for them before reading.
		Activity listScreen = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), LiveGameListActivity.class).putExtra("STR_QIPU_TYPE", "LIVE"));
		ListView list = listScreen.findViewById(R.id.live_game_list);
		// Polls until the adapter exists and holds exactly two entries; reading item 0 any earlier
		// could fail while the list is still loading.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Spring Cup, semi-final", ((SvrQipu) list.getAdapter().getItem(0)).getTitle());
		list.performItemClick(null, 0, 0);
		// Under Robolectric the item click only records the Intent; AppHost.open is what creates
		// the viewer from it.
		Activity live = AppHost.open(shadowOf(listScreen).getNextStartedActivity());
		// The engine is read from the private field "gameEngine" by reflection, so renaming that
		// field breaks this test at run time, not at compile time.
		GameEngine engine = ReflectionHelpers.getField(live, "gameEngine");
		// The replay runs after the screen opens, so this waits for the engine's current step to
		// reach 36.
		until(() -> engine.GetCurrentStep() == 36);

		// The second entry is changed in place in the adapter, and the Intent built below carries
		// the changed object.
		SvrQipu gone = (SvrQipu) list.getAdapter().getItem(1);
		gone.setSgfUrl("https://www.weiqi-live.example/livesgf2021/99.sgf");
		// The latest alert is kept so that nextAlert can pick out the one raised by this open, not
		// an older one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		AppHost.open(new Intent(listScreen, LiveGameActivity.class).putExtra("STR_LIVE_GAME", gone));
		// Opening a record whose address has no game shows the activity_088 string as an alert.
		assertEquals(live.getString(R.string.activity_088), nextAlert(before));
	}

	/** A web page's game-record link without a title opens the record in the viewer. */
	@Test
	public void aWebPagesRecordLinkWithoutATitleOpensTheRecord() throws Exception {
		AppHost.startMain();
		// Type 254 and the page address are only needed to bring the web activity up; the test
		// then uses only its WebViewClient.
		Activity page = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), TelnozoWebActivity2.class)
				.putExtra("type", 254).putExtra("url", "https://www.weiqi-app.example/app/privacypolicy.html"));
		WebView web = page.findViewById(R.id.webview_telnozo);
		// Calls the client directly, as the WebView would when a link is tapped; the link carries
		// gameid 7 and no title.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.goserver.example/cgi-bin/downgamerecord?history=12&gameid=7");
		// The client starts the viewer with a SvrQipu under "STR_LIVE_GAME", the same extra the
		// list screen uses.
		SvrQipu record = (SvrQipu) shadowOf(page).getNextStartedActivity().getSerializableExtra("STR_LIVE_GAME");
		assertEquals(7, record.getID());
	}

	/** A lone sign is no komi: the komi dialog stays open and the komi as it was. */
	@Test
	public void aKomiThatIsNoNumberLeavesTheKomi() throws Exception {
		AppHost.startMain();
		Activity listScreen = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), LiveGameListActivity.class).putExtra("STR_QIPU_TYPE", "LIVE"));
		ListView list = listScreen.findViewById(R.id.live_game_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		Activity live = AppHost.open(shadowOf(listScreen).getNextStartedActivity());
		GameEngine engine = ReflectionHelpers.getField(live, "gameEngine");
		// The komi is read from the engine before the dialog opens, so the check below compares
		// against the engine's own value.
		float komi = engine.getKomi();
		live.findViewById(R.id.morefunctionbtn).performClick();
		// The komi button sits in the dialog that morefunctionbtn opens; after this click
		// getLatestDialog returns the komi dialog itself.
		ShadowDialog.getLatestDialog().findViewById(R.id.game_komi_setting).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_komi_setting)).setText("-");
		dialog.findViewById(R.id.ok_btn).performClick();
		// The dialog stays open because "-" alone is not accepted as a number.
		assertTrue(dialog.isShowing());
		// A delta of 0 requires the float komi to be exactly unchanged.
		assertEquals(komi, engine.getKomi(), 0);
	}
}
