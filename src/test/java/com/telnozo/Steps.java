package com.telnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telnozo.jni.GameServer;
import com.telnozo.main.MainActivity;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.UserProfileActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Steps the web-job tests share: waiting for the app's background work, reading its alerts, logging in. */
public final class Steps {

	/** Runs the main looper until the condition holds; fails after about 15 s. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Waits for an alert newer than the one shown before the last action and returns its text. */
	public static String nextAlert(AlertDialog before) throws InterruptedException {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Clicks and returns the text of the alert that follows. */
	public static String click(View button) throws InterruptedException {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		button.performClick();
		return nextAlert(before);
	}

	/** A name no other test uses (Robolectric's clock starts anew in each test). */
	public static String fresh() {
		return UUID.randomUUID().toString().substring(0, 8);
	}

	/** A new account, kept by the game server stand-in that the web stand-in shares; returns its mail. */
	public static String newAccount(String password) throws Exception {
		String mail = fresh() + "@go.test";
		GameServer.call(s -> s.add(mail, null, password, false));
		return mail;
	}

	/** The account screen with the layout of this LAYOUT_TYPE. */
	public static UserProfileActivity profile(int layout) throws Exception {
		return (UserProfileActivity) AppHost.open(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
				.putExtra(UserProfileActivity.LAYOUT_TYPE, layout));
	}

	/** Logs in on the account screen's login form (the main screen must run) and waits until the screen closes. */
	public static void login(UserProfileActivity up, String mail, String password) throws Exception {
		((EditText) up.findViewById(R.id.txt_user_mail)).setText(mail);
		((EditText) up.findViewById(R.id.txt_user_passwd)).setText(password);
		((CheckBox) up.findViewById(R.id.checkbox)).setChecked(true);
		up.findViewById(R.id.btn_user_login).performClick();
		until(up::isFinishing);
	}

	/**
	 * A fresh run with no saved user: the me tab opens the login screen, and once logged in there (and in IM) one tap
	 * on the tab shows the me page; returns the main screen showing it.
	 */
	public static MainActivity loggedInFromTheMeTab(String mail, String password) throws Exception {
		NetworkEngine.instance().stop();
		MainActivity main = AppHost.startMain();
		main.findViewById(R.id.myself_btn_group).performClick();
		login((UserProfileActivity) AppHost.open(shadowOf(main).getNextStartedActivity()), mail, password);
		until(() -> NetworkEngine.instance().isImLogin());
		main.findViewById(R.id.myself_btn_group).performClick();
		AppHost.settle();
		assertEquals(MainActivity.FRAGMENT_PROFILE_SETTING, main.lastIndex);
		return main;
	}

	/** The me page of the main screen. */
	public static View me(MainActivity main) {
		return main.mFragments.get(MainActivity.FRAGMENT_PROFILE_SETTING).getView();
	}
}
