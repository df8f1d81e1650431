/*
 * Exercises MainActivity's me tab after loggedInFromTheMeTab logs in a new account from it,
 * covering nickname changes and the daily sign in the task center. Screens opened by a click are
 * taken from Robolectric's next started activity and shown through AppHost.open. Results are read
 * from the string that click returns, or by waiting with until for a view's text.
 */
package com.telnozo.profile;

import static com.telnozo.Steps.click;
import static com.telnozo.Steps.fresh;
import static com.telnozo.Steps.loggedInFromTheMeTab;
import static com.telnozo.Steps.me;
import static com.telnozo.Steps.newAccount;
import static com.telnozo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telnozo.AppHost;
import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.daily.DailySignActivity;
import com.telnozo.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	/** Types the nick on the me tab's nickname row and returns the alert that answers it. */
	private static String changeNick(MainActivity main, String nick) throws Exception {
		me(main).findViewById(R.id.modify_nick_name).performClick();
		Activity select = AppHost.open(shadowOf(main).getNextStartedActivity());
		// The nickname screen is read by position: the content view's first child holds the text
		// field at index 1 and the confirm button at index 2, so reordering that layout breaks
		// this helper.
		ViewGroup form = (ViewGroup) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(1)).setText(nick);
		return click(form.getChildAt(2));
	}

	@Test
	public void theMeTabShowsAtOneTapAfterLoggingInFromItAndChangesTheNick() throws Exception {
		MainActivity main = loggedInFromTheMeTab(newAccount("pass11"), "pass11");
		String nick = fresh();
		assertEquals(main.getString(R.string.update_nick_success), changeNick(main, nick));
		// After a successful change, the me tab's nickname view shows the new nick.
		assertEquals(nick, ((TextView) me(main).findViewById(R.id.self_nickname)).getText().toString());
	}

	@Test
	public void aBlankOrTakenNickIsRefused() throws Exception {
		MainActivity main = loggedInFromTheMeTab(newAccount("pass11"), "pass11");
		// A nick of a single space counts as blank and gets update_nick_failed_3.
		assertEquals(main.getString(R.string.update_nick_failed_3), changeNick(main, " "));
		// "Bob" must already be taken by another account, which gives update_nick_failed_2.
		assertEquals(main.getString(R.string.update_nick_failed_2), changeNick(main, "Bob"));
	}

	/** From the task center: the streak and today's coins, and a second sign the same day refused. */
	@Test
	public void signsOnceADayAndShowsTheStreak() throws Exception {
		MainActivity main = loggedInFromTheMeTab(newAccount("pass11"), "pass11");
		me(main).findViewById(R.id.goto_taskcenter).performClick();
		Activity tasks = AppHost.open(shadowOf(main).getNextStartedActivity());
		tasks.findViewById(R.id.goto_dailysign).performClick();
		DailySignActivity sign = (DailySignActivity) AppHost.open(shadowOf(tasks).getNextStartedActivity());
		TextView streak = sign.findViewById(R.id.text_lianxusign), button = sign.findViewById(R.id.text_sign);
		String inARow = sign.getString(R.string.dailysign_day_coninue_text), signed = sign.getString(R.string.dailysign_btn_complete_text);
		// A new account starts with a streak of 0, and the wait lets the screen load it.
		until(() -> streak.getText().toString().equals(String.format(inARow, 0)));
		button.performClick();
		// Signing shows as done when the button switches to the completed text, and the streak
		// then reads 1.
		until(() -> button.getText().toString().equals(signed));
		assertEquals(String.format(inARow, 1), streak.getText().toString());
		// A second tap the same day is refused with dailysign_has_signed_today.
		assertEquals(sign.getString(R.string.dailysign_has_signed_today), click(button));

		// Reopening with the same intent gives a new activity, which must load the signed state
		// rather than keep it from the old one.
		sign = (DailySignActivity) AppHost.open(sign.getIntent());
		TextView again = sign.findViewById(R.id.text_sign);
		until(() -> again.getText().toString().equals(signed));
		assertEquals(sign.getString(R.string.dailysign_has_signed_today), click(again));

		// the day's coins, shown when the me tab is shown again
		main.findViewById(R.id.gameroom_group).performClick();
		main.findViewById(R.id.myself_btn_group).performClick();
		TextView coins = me(main).findViewById(R.id.self_wyb);
		// The trailing space after the formatted 10 stops a larger amount that begins with the
		// same digits from matching.
		until(() -> coins.getText().toString().contains("Coins: " + MainHelper.formatMoney(10) + " "));
	}
}
