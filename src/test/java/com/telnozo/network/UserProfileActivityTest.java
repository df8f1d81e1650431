/*
 * Drives UserProfileActivity through registration, password reset and change, mail change and a
 * coin reward under Robolectric, checking the strings each action brings back. Every test runs
 * AppHost.startMain before it opens the profile screen in a given layout with profile. Fields are
 * filled through type, and codes the app mails are read back with WebStandIn.mailbox for the
 * address. The register, reset, change and mail flows each try a wrong code or password before the
 * right one, and most end by logging in with the new details.
 */
package com.telnozo.network;

import static com.telnozo.Steps.click;
import static com.telnozo.Steps.fresh;
import static com.telnozo.Steps.login;
import static com.telnozo.Steps.newAccount;
import static com.telnozo.Steps.nextAlert;
import static com.telnozo.Steps.profile;
import static com.telnozo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.telnozo.AppHost;
import com.telnozo.R;
import com.telnozo.network.util.UserProfileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.web.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

	/**
	 * Focuses the field before setting its text, so each typed field takes focus from the field
	 * before it, as when a user moves between fields.
	 */
	private static void type(UserProfileActivity up, int id, String text) {
		EditText e = up.findViewById(id);
		e.requestFocus();
		e.setText(text);
	}

	@Test
	public void registersWithTheMailedCodeThenLogsIn() throws Exception {
		AppHost.startMain();
		UserProfileActivity up = profile(UserProfileActivity.REGISTER_FORM_LAYOUT);
		String mail = fresh() + "@go.test";
		TextView mailError = up.findViewById(R.id.err_user_reg_mail);
		type(up, R.id.txt_user_reg_mail, "alice@go.test");
		// Typing here also moves focus off the mail field before the wait.
		type(up, R.id.txt_user_reg_nickname, fresh());
		until(() -> mailError.getText().toString().equals(up.getString(R.string.register_email_exist_text)));
		type(up, R.id.txt_user_reg_mail, mail);
		type(up, R.id.txt_user_reg_passwd, "secret42");
		// With the fresh address, the mail error has to clear before a code can be sent.
		until(() -> mailError.getText().length() == 0);

		assertEquals(up.getString(R.string.send_verify_code_success_title), click(up.findViewById(R.id.btn_send_verify_code)));
		String code = WebStandIn.mailbox(mail);
		// The typed code always differs from the mailed one: "111111" if the mailed code is
		// "000000", else "000000".
		type(up, R.id.txt_email_verifycode, code.equals("000000") ? "111111" : "000000");
		assertTrue(click(up.findViewById(R.id.btn_user_reg_ok)).contains("wrong verification code"));

		type(up, R.id.txt_email_verifycode, code);
		String done = click(up.findViewById(R.id.btn_user_reg_ok));
		// The returned text is passed as the assertion message, so a failure shows what came back.
		assertTrue(done, done.startsWith("Registration succeeded"));
		int id = UserProfileHelper.load(up).getUserId();
		assertTrue(id > 10008);
		assertEquals(mail, ((EditText) up.findViewById(R.id.txt_user_mail)).getText().toString());
		login(up, mail, "secret42");
		// The id after logging in with the new mail must equal the id saved at registration, which
		// ties the login to the new account.
		assertEquals(id, NetworkEngine.instance().getMyUserId());
	}

	/** Asks for a reset code on the login form and sends it back with a new password. */
	private static String reset(UserProfileActivity up, String mail, String code, String password) throws Exception {
		up.findViewById(R.id.btn_user_passwd_mgnt).performClick();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_passwd_opt_reset_passwd));
		// The reset choice brings up an alert, and its neutral button leads on to the
		// pin-and-password dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// settle runs before the latest dialog is read, so d is the dialog the neutral button
		// opened, not the alert.
		AppHost.settle();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txt_reset_passwd_pin_code)).setText(code != null ? code : WebStandIn.mailbox(mail));
		((EditText) d.findViewById(R.id.txt_reset_passwd_new_password)).setText(password);
		return click(d.findViewById(R.id.btn_reset_passwd_ok));
	}

	/**
	 * Opens password management, picks change, and fills the old password and the new one twice
	 * (entry and confirm), then returns what the OK click brings back.
	 */
	private static String change(UserProfileActivity up, String old, String password) throws Exception {
		up.findViewById(R.id.btn_user_passwd_mgnt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_passwd_opt_change_passwd).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txt_change_passwd_old)).setText(old);
		((EditText) d.findViewById(R.id.txt_change_passwd_new)).setText(password);
		((EditText) d.findViewById(R.id.txt_change_passwd_new_confirm)).setText(password);
		return click(d.findViewById(R.id.btn_change_passwd_ok));
	}

	@Test
	public void resetsThePasswordWithTheMailedCodeAndChangesIt() throws Exception {
		String mail = newAccount("first11");
		AppHost.startMain();
		UserProfileActivity up = profile(UserProfileActivity.USER_PROFILE_LAYOUT);
		((EditText) up.findViewById(R.id.txt_user_mail)).setText(mail);
		// A code that was not mailed is refused, and the password stays first11.
		assertTrue(reset(up, mail, "abcdef", "second22").contains("wrong verification code"));
		// A null code makes reset use the mailed code, which must succeed with the activity_063
		// text.
		assertEquals(up.getString(R.string.activity_063), reset(up, mail, null, "second22"));
		login(up, mail, "second22");

		up = profile(UserProfileActivity.USER_PROFILE_LAYOUT);
		// After the reset, first11 is no longer the password, so the change is refused.
		assertTrue(change(up, "first11", "third33").contains("wrong password"));
		assertEquals(up.getString(R.string.activity_057), change(up, "second22", "third33"));
		login(up, mail, "third33");
	}

	@Test
	public void modifiesTheMailWithTheMailedCodeAndThePassword() throws Exception {
		String mail = newAccount("pass11"), newMail = "new" + mail;
		AppHost.startMain();
		login(profile(UserProfileActivity.USER_PROFILE_LAYOUT), mail, "pass11");
		UserProfileActivity up = profile(UserProfileActivity.VERIFY_MAILADDRESS_LAYOUT);
		EditText mailEditor = up.findViewById(R.id.txt_user_reg_mail);
		// The verify layout starts with the logged-in account's mail in the field.
		assertEquals(mail, mailEditor.getText().toString());
		up.findViewById(R.id.btn_change_mail_address).performClick();
		type(up, R.id.txt_user_reg_mail, newMail);
		assertEquals(up.getString(R.string.send_verify_code_success_title), click(up.findViewById(R.id.btn_send_verify_code)));
		type(up, R.id.txt_email_verifycode, WebStandIn.mailbox(newMail));
		type(up, R.id.txt_user_reg_passwd, "pass12");
		// The mailed code is right but pass12 is not the password, so the change is refused.
		assertTrue(click(up.findViewById(R.id.btn_user_reg_ok)).contains("wrong password"));

		type(up, R.id.txt_user_reg_passwd, "pass11");
		// performClick is used instead of click, and the test waits for the login button to
		// appear.
		up.findViewById(R.id.btn_user_reg_ok).performClick();
		until(() -> up.findViewById(R.id.btn_user_login) != null);
		int id = NetworkEngine.instance().getMyUserId();
		login(up, newMail, "pass11");
		// Logging in with the new mail gives the same user id, so the account kept its id and only
		// its mail changed.
		assertEquals(id, NetworkEngine.instance().getMyUserId());
	}

	@Test
	public void rewardsCoins() throws Exception {
		String mail = newAccount("pass11");
		AppHost.startMain();
		login(profile(UserProfileActivity.USER_PROFILE_LAYOUT), mail, "pass11");
		UserProfileActivity up = profile(UserProfileActivity.USER_PROFILE_LAYOUT);
		// The latest alert is taken before the reward, so nextAlert waits for a newer one rather
		// than returning an old alert.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		up.rewardMoney("dailysign", 20);
		// The expected text is get_wyb_text formatted with the rewarded amount of 20.
		assertEquals(String.format(up.getString(R.string.get_wyb_text), 20), nextAlert(before));
	}
}
