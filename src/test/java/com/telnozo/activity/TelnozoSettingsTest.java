/*
 * Tests the settings screen that the me page opens, with a main screen logged in from the me tab:
 * the music volume slider and the track choice, a downloaded win clip used in place of the bundled
 * sound, and cancelling the account. Each test drives the real list rows, slider and dialogs, then
 * checks the sound player's private static players through reflection and the game server's user
 * table.
 */
package com.telnozo.activity;

import static com.telnozo.Steps.loggedInFromTheMeTab;
import static com.telnozo.Steps.me;
import static com.telnozo.Steps.newAccount;
import static com.telnozo.Steps.nextAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;

import com.telnozo.AppHost;
import com.telnozo.R;
import com.telnozo.demo.beauty.utils.BeautyUtils;
import com.telnozo.jni.GameServer;
import com.telnozo.main.MainActivity;
import com.telnozo.network.NetworkEngine;
import com.telnozo.util.SoundEffectPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class TelnozoSettingsTest {

	/**
	 * The setting button only records the intent under Robolectric, so AppHost.open must start the
	 * settings activity from it.
	 */
	private static TelnozoSettings settings(MainActivity main) throws Exception {
		me(main).findViewById(R.id.goto_setting).performClick();
		return (TelnozoSettings) AppHost.open(shadowOf(main).getNextStartedActivity());
	}

	/** Taps the row of the setting with this key. */
	private static void tap(TelnozoSettings settings, String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter item is matched to the preference by identity, so a key with no row
			// clicks nothing.
			if (list.getAdapter().getItem(i) == settings.findPreference(key)) list.performItemClick(null, i, i);
		}
	}

	/**
	 * Searches depth-first in child order, testing the root itself first, and returns the first
	 * match or null.
	 */
	private static View find(View v, Predicate<View> which) {
		if (which.test(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), which);
			if (found != null) return found;
		}
		return null;
	}

	private static ShadowMediaPlayer music() {
		return shadowOf((MediaPlayer) ReflectionHelpers.getStaticField(SoundEffectPlayer.class, "musicplayer"));
	}

	/** The slider moved to 80 % sets the music's volume; the last track chosen plays at that volume. */
	@Test
	public void theVolumeAndTheLastTrackApply() throws Exception {
		TelnozoSettings settings = settings(loggedInFromTheMeTab(newAccount("pass11"), "pass11"));
		assertTrue(SoundEffectPlayer.isMusicPlaying());
		View volume = find(settings.getListView(), v -> v instanceof SeekBar);
		// Puts x at 80 % of the track between the paddings; for a width of 200 with paddings of
		// 10, x = 10 + 0.8 × 180 = 154.
		float x = volume.getPaddingLeft() + 0.8f * (volume.getWidth() - volume.getPaddingLeft() - volume.getPaddingRight());
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			volume.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, volume.getHeight() / 2f, 0));
		}
		// The 0.011 tolerance allows for the slider's progress rounding to a whole step.
		assertEquals(0.8f, music().getLeftVolume(), 0.011f);

		tap(settings, "backmusic_select");
		AppHost.settle();
		// Item 45 of the track list is expected to load R.raw.backmusic44, and the volume set
		// earlier must carry over to it.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 45, 45);
		AppHost.settle();
		assertEquals(R.raw.backmusic44, music().getSourceResId());
		assertEquals(0.8f, music().getLeftVolume(), 0.011f);
		assertTrue(SoundEffectPlayer.isMusicPlaying());
	}

	/** A win clip downloaded before the start plays in place of the bundled one. */
	@Test
	public void aDownloadedWinClipPlays() throws Exception {
		File clip = new File(BeautyUtils.getExternalFilesDir(RuntimeEnvironment.getApplication(), "joygodownraw/newmusic/win"), "win1.mp3");
		// The file only has to exist before the main screen starts for the app to pick its path
		// over the bundled clip.
		clip.createNewFile();
		AppHost.startMain();
		SoundEffectPlayer.playWinGame();
		// Resetting this static keeps later tests in the same JVM from seeing this test's clip
		// path.
		ReflectionHelpers.setStaticField(SoundEffectPlayer.class, "strWinMusicPath", ""); // the app's static outlives this run
		SoundPool pool = ReflectionHelpers.getStaticField(SoundEffectPlayer.class, "soundPool");
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.win_game));
		// The pool plays the clip only once its load is reported as done, so nothing should have
		// played before this call.
		shadowOf(pool).notifyPathLoaded(clip.getAbsolutePath(), true);
		assertTrue(shadowOf(pool).wasPathPlayed(clip.getAbsolutePath()));
	}

	@Test
	public void cancellingTheAccountRemovesIt() throws Exception {
		TelnozoSettings settings = settings(loggedInFromTheMeTab(newAccount("pass11"), "pass11"));
		int id = NetworkEngine.instance().getMyUserId();
		tap(settings, settings.getString(R.string.cancel_account_text));
		String confirm = settings.getString(R.string.cancel_account_confirm_title);
		// Capturing the current alert first lets nextAlert wait for the one that the confirmation
		// brings.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof Button && ((Button) v).getText().toString().equals(confirm))
				.performClick();
		assertEquals(settings.getString(R.string.cancel_account_success_info), nextAlert(before));
		// The cancelled user's id must be gone from the game server's users.
		assertFalse(GameServer.call(s -> s.users.containsKey(id)));
	}
}
