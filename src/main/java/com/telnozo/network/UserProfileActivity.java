/*
 * Runs the account screen, swapping one activity between a login form, a registration form and an
 * email verification form, and recording which one is shown in mode. Login, the account check and
 * one password-reset path go through NetworkEngine, and their replies come back as messages to the
 * handler built in initHandler. Registration, verification codes, key checks, password changes and
 * rewards are JSON POSTs made by AsyncTask inner classes, whose onPostExecute updates the views
 * and userProfile on the main thread. userProfile is the shared in-memory record: form handlers
 * write the email, nickname and password into it before a request, and success handlers persist it
 * through UserProfileHelper. A background task ticks about every 200 ms to drive the
 * verification-code countdown on the send button, and onDestroy ends it by shutting down the
 * thread pool.
 */
package com.telnozo.network;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telnozo.TelnoZoApplication;
import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.guanzi.GuanZiMainActivity;
import com.telnozo.jni.common.UserInfo;
import com.telnozo.life.LifeMainActivity;
import com.telnozo.live.LiveGameListActivity;
import com.telnozo.network.dto.NetworkServerCheckUserRetInfo;
import com.telnozo.network.dto.NetworkServerRegisterUserRetInfo;
import com.telnozo.network.dto.NetworkSimpleReplyInfo;
import com.telnozo.network.dto.UserProfile;
import com.telnozo.network.util.NetUtils;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.shoujin.ShouJinMainActivity;
import com.telnozo.tiku.TiKuWebActivity;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.util.StringUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the TelnozoNetActivity hooks; of these, getNetMessageTypes, initHandler,
 * handleLoginRetInfo and showAlert carry this screen's behaviour, and the refresh and connection
 * callbacks are left empty.
 */
public class UserProfileActivity extends TelnozoNetActivity {
	
	/**
	 * Screen states stored in mode. The check-user reply handler reads them to decide whether an
	 * existing account is an error (registration) or the target of a login. No branch there
	 * handles VERIFY_MAILADDRESS_MODE, so in that state such replies cause no action.
	 */
	private static final int LOGIN_MODE = 1;
	private static final int REGISTER_MODE = 2;
	private static final int VERIFY_MAILADDRESS_MODE = 3;
	/**
	 * Intent extra key that picks the first form shown; onCreate expects one of the three *_LAYOUT
	 * values under it.
	 */
	public static final String LAYOUT_TYPE = "LAYOUT_TYPE";
	public static final int USER_PROFILE_LAYOUT = 1;
	public static final int REGISTER_FORM_LAYOUT = 2;
	public static final int VERIFY_MAILADDRESS_LAYOUT = 3;
	
	private int mode;
	/**
	 * Loaded from UserProfileHelper in onCreate and changed by the forms. Success handlers save it
	 * back, so a value written here before a request, such as a new password, reaches storage only
	 * when the server accepts the request.
	 */
	private UserProfile userProfile;
	/**
	 * Error labels of the current form, looked up again each time a form is built. Their text
	 * doubles as validation state: non-empty means the field is invalid, and both the OK and
	 * send-code buttons refuse while it is set. CheckKeyProcess writes them later, from its reply.
	 */
	private TextView emailError;
	private TextView nickNameError;
	/**
	 * Destination flags from the launching intent; a missing extra reads as false. After login the
	 * MSG_USER_PROFILE case checks them in the order live, recent, life, shoujin, guanzi, tiku,
	 * and the first true one chooses the screen that replaces this one.
	 */
	private boolean toLoadrecentqipu = false;
	private boolean toLoadLiveView = false;
	private boolean toLoadLifeView = false;
	private boolean toLoadShouJinView = false;
	private boolean toLoadGuanZiView = false;
	private boolean toLoadTiKu = false;
	
	//判断用户是否同意隐私协议和用户协议复选框
	private CheckBox loginCheckBox;
	/**
	 * Created in onCreate; the login button uses it to test whether the app is installed, and
	 * startWxAuth sends the auth request through it.
	 */
	private IWXAPI wxapi = null;
	/**
	 * Send-code button of the register or verify form; showVerifyCodeTime rewrites its text and
	 * enabled state for the countdown.
	 */
	private Button sendVerifyCodeBtn;
	
	private TitleBarLayout mTitleBar;
	
	/**
	 * The timer handler, the pool and the counter task are set up in that order because the
	 * counter task runs on the pool and posts through the handler; reversed, it would get a null
	 * executor or handler. Then the saved profile is loaded, the destination flags are read, and
	 * the form named by LAYOUT_TYPE is built. With no extras the profile form is used; extras that
	 * lack the key give getInt's 0, which reaches the default branch, is logged and also shows the
	 * profile form.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initTimerHandler();
		initExecutor();
		initTimeCounter();
		
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		userProfile = UserProfileHelper.load(getBaseContext());
		
		toLoadrecentqipu = getIntent().getBooleanExtra("startrecentqipu", false);
		toLoadLiveView = getIntent().getBooleanExtra("startlive", false);
		toLoadLifeView = getIntent().getBooleanExtra("startlife", false);
		toLoadShouJinView = getIntent().getBooleanExtra("startshoujin", false);
		toLoadGuanZiView = getIntent().getBooleanExtra("startguanzi", false);
		toLoadTiKu = getIntent().getBooleanExtra("starttiku", false);
		
		Bundle extras = getIntent().getExtras();
		int layoutType;
		if( extras != null ) {
			layoutType = extras.getInt(LAYOUT_TYPE);
		} else {
			layoutType = USER_PROFILE_LAYOUT;
		}
		
		switch(layoutType) {
		case USER_PROFILE_LAYOUT:
			switchToUserProfileForm();
			break;
		case REGISTER_FORM_LAYOUT:
			switchToRegisterForm();
			break;
		case VERIFY_MAILADDRESS_LAYOUT:
			switchToVerifyEmailForm();
			break;
		default:
			Log.d(UserProfileActivity.class.getCanonicalName(), "Invalid layout type:" + layoutType);
			switchToUserProfileForm();
			break;
		}
	}
	
	/**
	 * Base-class hooks that this screen leaves empty.
	 */
	@Override
	protected void refresh() {
		
	}
	@Override
	protected void networkconnected() {
		
	}
	@Override
	protected void networkdisconn() {
		
	}
	
	/**
	 * Message types this screen subscribes to; each of the seven has a case in the handler built
	 * by initHandler.
	 */
	@Override
	protected HashSet<Integer> getNetMessageTypes() {
		HashSet<Integer> set = new HashSet<Integer>();
		set.add(MessageType.MSG_CHANGE_PASSWORD);
		set.add(MessageType.MSG_ASK_RESET_PASSWORD);
		set.add(MessageType.MSG_REGISTER_USER_RET_INFO);
		set.add(MessageType.MSG_COMPLETE_USER_PROFILE);
		set.add(MessageType.MSG_RESET_PASSWORD);
		set.add(MessageType.MSG_USER_PROFILE);
		set.add(MessageType.MSG_CHECK_USER_RET_INFO);
		return set;
	}
	
	/**
	 * One-button alert used by the async tasks and click handlers; OK only closes it.
	 */
	@Override
	protected void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	/**
	 * Handles a login reply only when this screen marked the request as its own with
	 * setPositiveRequest, as startWxAuth does; the flag is cleared first, so a later reply goes to
	 * the base class. On success the engine is marked logged in and asked for the user's profile,
	 * whose MSG_USER_PROFILE reply then closes or forwards this screen. On failure, if the screen
	 * is active, nResult picks the message: for example -999994 shows login_002, while a code
	 * outside the five listed keeps the login_005 default.
	 */
	@Override
	protected void handleLoginRetInfo(NetworkSimpleReplyInfo retInfo) {
		
		cancelProgressDialog();
		
		if( isPositiveRequest() ) {
			setPositiveRequest(false);
			if( retInfo.isSuccess() ) {
				// Runs whether or not the screen is active, so the login state and the profile
				// request do not depend on the UI being shown.
				NetworkEngine.instance().setUserLogin(true);
				NetworkEngine.instance().getMyUserProfile();
			}
			
			if( isActive() ) {
				
				cancelProgressDialog();
				
				if( !retInfo.isSuccess() ) {
					String alertStr = getApplicationContext().getString(R.string.login_005);
					
					switch(retInfo.getnResult()) {

					case -999995:
						alertStr = getApplicationContext().getString(R.string.login_001);
						break;
					case -999994:
						alertStr = getApplicationContext().getString(R.string.login_002);
						break;
					case -999993:
						alertStr = getApplicationContext().getString(R.string.login_003);
						break;
					case -999992:
						alertStr = getApplicationContext().getString(R.string.login_004);
						break;
					case -999991:
						alertStr = getApplicationContext().getString(R.string.login_005);
						break;
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(alertStr);
					builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
			}
		} else {
			super.handleLoginRetInfo(retInfo);
		}
	}

    /**
     * Returns silently when the app is not installed; the button handler has already shown the
     * install alert in that case. Marks the request as this screen's so handleLoginRetInfo treats
     * the next login reply as its own, then sends an auth request with user-info scope and a fixed
     * state string.
     */
    public void startWxAuth() {
        if (!wxapi.isWXAppInstalled()) {
            return;
        }

        setPositiveRequest(true);
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        wxapi.sendReq(req);
    }
	
	/**
	 * Must run after each setContentView, because the title bar belongs to the layout just
	 * inflated. The left button closes the whole activity instead of returning to the previous
	 * form, and the right icon is hidden.
	 */
	public void initTitleBar(){
    	mTitleBar =(TitleBarLayout)findViewById(R.id.user_profile_title);
    	mTitleBar.getRightIcon().setVisibility(View.GONE);
    	mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserProfileActivity.this.finish();
			}
		});
    	
    }
	/**
	 * Login form. mode is set before inflating so that check-user replies are read as login
	 * attempts. The saved email and password are filled in, and the WeChat login, saved-accounts
	 * list, login, register and password-options buttons are wired.
	 */
	private void switchToUserProfileForm() {	
		
		setMode(LOGIN_MODE);
		setContentView(R.layout.user_profile);
		initTitleBar();
		
		populateLoginInfo();
		
		//微信登录按钮监听
		ImageView wxBtn = (ImageView)findViewById(R.id.img_wx_login);
		// loginCheckBox is assigned further down, but this listener reads it only when clicked, by
		// which time it is set.
		wxBtn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if (!wxapi.isWXAppInstalled()) {
		            showAlert(getApplicationContext().getString(R.string.need_install_wx_text_2));
				} else {
					if(!loginCheckBox.isChecked()) {
						showAlert(getString(R.string.show_privacy_msg));
						return;
					}
					startWxAuth();
				}
			}
		});
		
		loginCheckBox = (CheckBox)findViewById(R.id.checkbox);
		
		// Turns the two bracketed phrases in the checkbox label into clickable spans that open the
		// linked pages in a browser via ACTION_VIEW; the number argument is passed to StringUtil
		// as given.
		StringUtil.KeyWordClick yinsi = new StringUtil.KeyWordClick("《隐私政策》",
				-85171,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse("https://www.weiqi-app.example/telnozo/privacy2021.html");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
						startActivity(intent); 
					}
				});
		
		StringUtil.KeyWordClick yonghu = new StringUtil.KeyWordClick("《用户协议》", 
				-85171,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse("https://www.weiqi-app.example/telnozo/agreement.html");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
						startActivity(intent);
					}
				});
	
		StringUtil.setCustomKeyWordClickSpan(loginCheckBox, loginCheckBox.getText().toString(),
				yinsi,
				yonghu);
		
		Button moreEmailsBtn = (Button)findViewById(R.id.btn_more_useremail);
		
		// Opens the list of accounts saved on this device; choosing one fills the login fields.
		moreEmailsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreEmails();
			}
		});
		
		Button loginBtn = (Button)findViewById(R.id.btn_user_login);
		
		// Login takes two steps. The password is kept in userProfile, then checkUser asks the
		// server which user id this email belongs to, and the MSG_CHECK_USER_RET_INFO case logs in
		// with that id and the kept password. A blank or whitespace-only field shows activity_047
		// instead, and nothing is sent.
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!loginCheckBox.isChecked()) {
					showAlert(getString(R.string.show_privacy_msg));
					return;
				}
				
				String mail = ((EditText)findViewById(R.id.txt_user_mail)).getText().toString();
				String passwd = ((EditText)findViewById(R.id.txt_user_passwd)).getText().toString();
				if( mail == null || mail.trim().length() <= 0 || passwd == null || passwd.trim().length() <= 0 ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
					builder.setMessage(getApplicationContext().getString(R.string.activity_047));
					builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				} else {
					userProfile.setPassword(passwd);
					NetworkEngine.instance().checkUser(mail);
				}
			}
		});
		
		Button registerBtn = (Button)findViewById(R.id.btn_user_register);
		
		// Registration also requires the agreement box; switching replaces the whole content view
		// with the register layout.
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!loginCheckBox.isChecked()) {
					showAlert(getString(R.string.show_privacy_msg));
					return;
				}
				
				switchToRegisterForm();
			}
		});

		Button passwdMgnt = (Button)findViewById(R.id.btn_user_passwd_mgnt);
		
		// Password options dialog with three choices: change (needs the current password), reset
		// through an emailed code, or cancel. Touches outside the dialog do not close it.
		passwdMgnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				final Dialog dialog = new Dialog(UserProfileActivity.this);
				dialog.setContentView(R.layout.passwd_options_dialog);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(getApplicationContext().getString(R.string.password));

				Button changePasswdBtn = (Button)dialog.findViewById(R.id.btn_passwd_opt_change_passwd);
				
				changePasswdBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View connected) {
						// The options dialog is closed before the change form opens in its place.
						dialog.dismiss();
						
						final Dialog dialog1 = new Dialog(UserProfileActivity.this);
						dialog1.setContentView(R.layout.change_passwd_dialog);
						dialog1.setCanceledOnTouchOutside(false);
						dialog1.setTitle(getApplicationContext().getString(R.string.activity_065));

						Button cancelBtn = (Button)dialog1.findViewById(R.id.btn_change_passwd_cancel);
						cancelBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog1.dismiss();
							}
						});

						Button okButton = (Button)dialog1.findViewById(R.id.btn_change_passwd_ok);
						
						okButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								String oldPasswd = ((EditText)dialog1.findViewById(R.id.txt_change_passwd_old)).getText().toString();
								String newPasswd = ((EditText)dialog1.findViewById(R.id.txt_change_passwd_new)).getText().toString();
								String newPasswdConfirm = ((EditText)dialog1.findViewById(R.id.txt_change_passwd_new_confirm)).getText().toString();
								
								// Rejects any blank field, or a confirmation that differs from the
								// new password, with activity_047. The format rule is checked only
								// after that, so the request goes out only when both checks pass.
								if( oldPasswd == null || oldPasswd.trim().length() <= 0 || newPasswd == null || newPasswd.trim().length() <= 0 ||
										newPasswdConfirm == null || newPasswdConfirm.trim().length() <= 0 || !newPasswd.equals(newPasswdConfirm)) {
									
									AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
									builder.setMessage(getApplicationContext().getString(R.string.activity_047));
									builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									});
									builder.show();
								} else {
									if(!TelnozoUtil.isPassFormatCorrect(newPasswd)) {
										AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
										builder.setMessage(getApplicationContext().getString(R.string.passord_not_match_rule));
										builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										});
										builder.show();
										
									}else
									{
										// The new password goes into userProfile before the
										// request, so ChangePassProcess's success branch can save
										// it from there.
										userProfile.setPassword(newPasswd);
										new ChangePassProcess().execute(oldPasswd, newPasswd);
										dialog1.dismiss();
									}
								}
							}
						});
						
						dialog1.show();
					}
				});

				Button resetPasswdBtn = (Button)dialog.findViewById(R.id.btn_passwd_opt_reset_passwd);
				
				resetPasswdBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View js) {
						// Uses whatever is in the login email field, blank included, and requests
						// a code with flag "1"; on success SendVerifyCodeProcess opens the reset
						// dialog through startResetPwd.
						String mail = ((EditText)findViewById(R.id.txt_user_mail)).getText().toString();
						new SendVerifyCodeProcess().execute(mail, "1");
						dialog.dismiss();
					}
				});
				
				Button cancelBtn = (Button)dialog.findViewById(R.id.btn_passwd_opt_cancel);
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();						
					}
				});
				
				dialog.show();
			}
		});
	}
	
	/**
	 * Fills the login fields from the saved account at index, where emails and passwords are
	 * parallel arrays in the order showMoreEmails listed them. An index beyond either array, or a
	 * null array, does nothing. Choosing the account already in the email field leaves both fields
	 * as they are, so a password typed there is kept.
	 */
	private void clickMoreEmails(int index) {
		
		String[] emails = UserProfileHelper.getAllEmails(this);
		String[] passwds = UserProfileHelper.getAllPasswords(this);
		
		if(emails == null || passwds == null || index >= emails.length || index >= passwds.length) {
			return;
		}
		
		String email = emails[index];
		String passed = passwds[index];
		String curEmail = ((EditText)findViewById(R.id.txt_user_mail)).getText().toString();
		
		if(email.compareTo(curEmail) != 0) {
			((EditText)findViewById(R.id.txt_user_mail)).setText(email);
			((EditText)findViewById(R.id.txt_user_passwd)).setText(passed);
		}
	}
	
	/**
	 * Lists saved accounts as "email - nickname", so list position i maps to emails[i] in
	 * clickMoreEmails. The rows pair the two arrays by index, which needs the nickname array to be
	 * at least as long as the email array. The clear button wipes the saved list and closes, and
	 * the back button only closes.
	 */
	private void showMoreEmails() {
		
		String[] emails = UserProfileHelper.getAllEmails(this);
		String[] nicknames = UserProfileHelper.getAllNicks(this);
		List<String> strShow = new ArrayList<String>();
		
		for(int i = 0; i < emails.length; i++) {
			strShow.add(emails[i] + " - " + nicknames[i]);
		}
		
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.game_used_emails);
		dialog.setCanceledOnTouchOutside(false);		

		Button makeAGameBtn = (Button)dialog.findViewById(R.id.btn_emails_back);
		makeAGameBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button backBtn = (Button)dialog.findViewById(R.id.btn_emails_clear);
		backBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				UserProfileHelper.ClearEmails(getBaseContext());
				dialog.dismiss();
			}
		});
		
		ListView listEmails = (ListView)dialog.findViewById(R.id.listemails);
		
		listEmails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				clickMoreEmails(position);
				dialog.dismiss();
			}
		});
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter(this, R.layout.my_simple_list_item_1, strShow) ;
		listEmails.setAdapter(arrayAdapter);
		dialog.show();
	}
	
	/**
	 * Copies the email and password from userProfile into the login fields, skipping nulls so the
	 * layout's own content stays. It runs when the form is built and after a password change or
	 * reset succeeds, which is how the new password appears in the field.
	 */
	private void populateLoginInfo() {
		
		if( userProfile.getEmail() != null ) {
			((EditText)findViewById(R.id.txt_user_mail)).setText(userProfile.getEmail());
		}
		
		if( userProfile.getPassword() != null ) {
			((EditText)findViewById(R.id.txt_user_passwd)).setText(userProfile.getPassword());
		}
	}
	
	/**
	 * Time in ms of the last successful code send for registration or verification; 0 means none
	 * yet, and then showVerifyCodeTime leaves the button alone.
	 */
	private long nSendVerifyCodeTime = 0;

	/**
	 * Registration form. Field checks run when a field loses focus and leave their verdict in the
	 * error labels; the OK button re-reads those labels together with emptiness checks before
	 * sending anything.
	 */
	private void switchToRegisterForm() {
		
		setMode(REGISTER_MODE);
		setContentView(R.layout.register_form);
		initTitleBar();

		Button cancelBtn = (Button)findViewById(R.id.btn_user_reg_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToUserProfileForm();
			}
		});

		//验证邮箱的寄件按钮
		final Button okButtonForemailverify = (Button)findViewById(R.id.btn_send_verify_code);

		Button okButton = (Button)findViewById(R.id.btn_user_reg_ok);
		// Kept in a field so the timer-driven countdown in showVerifyCodeTime can update this
		// button.
		sendVerifyCodeBtn = (Button)findViewById(R.id.btn_send_verify_code);
		
		final EditText emailEditor = (EditText)findViewById(R.id.txt_user_reg_mail);
		final EditText nickNameEditor = (EditText)findViewById(R.id.txt_user_reg_nickname);
		final EditText passwordEditor = (EditText)findViewById(R.id.txt_user_reg_passwd);
		final EditText emailVerifyCode = (EditText)findViewById(R.id.txt_email_verifycode);
		
		emailError = (TextView)findViewById(R.id.err_user_reg_mail);
		nickNameError = (TextView)findViewById(R.id.err_user_reg_nickname);
		final TextView passwordError = (TextView)findViewById(R.id.err_user_reg_passwd);
		
		//发送验证码的按钮
		okButtonForemailverify.setOnClickListener(new View.OnClickListener() {
			// A pending email error (blank, no '@', or already registered) is shown instead of
			// sending. Otherwise the code is requested with flag "0", which starts the 60-second
			// countdown on success.
			@Override
			public void onClick(View v) {
				if(emailError.getText().toString().length() > 0)
				{
					showAlert(emailError.getText().toString());
				}else
				{
					new SendVerifyCodeProcess().execute(emailEditor.getText().toString(), "0");
				}
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String mail = emailEditor.getText().toString();
				String nickName = nickNameEditor.getText().toString();
				String password = passwordEditor.getText().toString();
				String verifyCode = emailVerifyCode.getText().toString();
				boolean isFemale;
				
				// Counts as female only when that radio button is checked; no selection or the
				// other option counts as not female.
				if(((RadioGroup)findViewById(R.id.txt_user_reg_gender_group)).getCheckedRadioButtonId() == R.id.option_user_reg_gender_female  ) {
					isFemale = true;
				} else {
					isFemale = false;
				}
				
				if(emailEditor.getText().toString().length() <= 0 || nickNameEditor.getText().toString().length() <= 0 || 
						passwordEditor.getText().toString().length() <= 0 || emailVerifyCode.getText().toString().length() <= 0	|| 
						emailError.getText().toString().length() > 0 || nickNameError.getText().toString().length() > 0 || 
						passwordError.getText().toString().length() > 0 ) {
					
					// Reached when any field is empty or any error label holds text. A label set
					// by a focus check therefore blocks submission until the field is focused
					// again, which clears the label, and its check runs again on leaving.
					AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
					builder.setMessage(getApplicationContext().getString(R.string.activity_047));
					builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.show();
				} else if(!TelnozoUtil.isPassFormatCorrect(password)) {
					
					AlertDialog.Builder  builder = new AlertDialog.Builder(UserProfileActivity.this);
					builder.setMessage(getApplicationContext().getString(R.string.passord_not_match_rule));
					builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.show();
				} else {
					// The profile is filled first and the task reads its fields back from it.
					// Gender is sent as "1" for female and "0" otherwise, and
					// RegisterAccountProcess turns it back into an int.
					updateUserProfile(mail, nickName, password, isFemale);
					
					RegisterAccountProcess t = new RegisterAccountProcess();
				    String strGender = "0";
				    if(isFemale) strGender = "1";
				    
			        t.execute(userProfile.getEmail(), emailVerifyCode.getText().toString(), userProfile.getNickName(), 
			        		userProfile.getPassword(), strGender);
				}
			}
		});
		
		emailEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The error is cleared while the field is being edited. On leaving, a blank value
				// gives activity_048 and a value with no '@' gives activity_049; only a value
				// passing both goes to the server with check type "0", whose reply sets or clears
				// the label later.
				if( hasFocus ) {
					emailError.setText("");
				} else {
					EditText editor = (EditText)v;
					if( editor.getText().toString().trim().length() <= 0 ) {
						emailError.setText(getApplicationContext().getString(R.string.activity_048));
					} else if( editor.getText().toString().indexOf('@') == -1 ) {
						emailError.setText(getApplicationContext().getString(R.string.activity_049));
					} else {
						new CheckKeyProcess().execute(editor.getText().toString().trim(), "0");
					}
				}
			}			
		});
		
		nickNameEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same pattern as the email field with check type "2"; the only local check is
				// emptiness.
				if( hasFocus ) {
					nickNameError.setText("");
				} else {
					EditText editor = (EditText)v;
					if( editor.getText().toString().trim().length() <= 0 ) {
						nickNameError.setText(getApplicationContext().getString(R.string.activity_050));
					} else {
						new CheckKeyProcess().execute(editor.getText().toString().trim(), "2");
					}
				}
			}			
		});
		
		passwordEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only emptiness is checked on leaving the field; the password format rule is
				// applied when OK is pressed.
				if( hasFocus ) {
					passwordError.setText("");
				} else {
					EditText editor = (EditText)v;
					String mail = editor.getText().toString();
					if( editor.getText().toString().trim().length() <= 0 ) {
						passwordError.setText(getApplicationContext().getString(R.string.activity_051));
					}
				}
			}			
		});
	}
	
	/**
	 * Verification form for the current account. The email is prefilled from userProfile and
	 * locked until the change button unlocks it, and the password field's text is sent with the
	 * verification request.
	 */
	private void switchToVerifyEmailForm() {
		
		setMode(VERIFY_MAILADDRESS_MODE);
		setContentView(R.layout.verify_email_form);
		initTitleBar();

		Button cancelBtn = (Button)findViewById(R.id.btn_user_reg_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToUserProfileForm();
			}
		});

		Button okButton = (Button)findViewById(R.id.btn_user_reg_ok);
		sendVerifyCodeBtn = (Button)findViewById(R.id.btn_send_verify_code);
		
		final EditText emailEditor = (EditText)findViewById(R.id.txt_user_reg_mail);
		emailEditor.setText(userProfile.getEmail());
		emailEditor.setEnabled(false);
		
		final EditText nickNameEditor = (EditText)findViewById(R.id.txt_user_reg_nickname);
		final EditText passwordEditor = (EditText)findViewById(R.id.txt_user_reg_passwd);
		final EditText emailVerifyCode = (EditText)findViewById(R.id.txt_email_verifycode);
		
		emailError = (TextView)findViewById(R.id.err_user_reg_mail);
		nickNameError = (TextView)findViewById(R.id.err_user_reg_nickname);
		final TextView passwordError = (TextView)findViewById(R.id.err_user_reg_passwd);
				
		sendVerifyCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View js) {
				// Same send rule as on the register form: a pending email error blocks the
				// request, otherwise the code is requested with flag "0".
				if(emailError.getText().toString().length() > 0)
				{
				   showAlert(emailError.getText().toString());
				}else
				{
				   new SendVerifyCodeProcess().execute(emailEditor.getText().toString(), "0");
				}
			}
		});
		
		Button changeEmailBtn = (Button)findViewById(R.id.btn_change_mail_address);
		changeEmailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View js) {
				emailEditor.setEnabled(true);
			}
		});
				
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String mail = emailEditor.getText().toString();
				String verifyCode = emailVerifyCode.getText().toString();
				
				// Needs a non-empty email and code and no email error. The email is then stored in
				// userProfile, and VerifyEmailProcess compares it with the logged-in user's email
				// to pick the verify or the modify endpoint.
				if(emailEditor.getText().toString().length() <= 0 || emailVerifyCode.getText().toString().length() <= 0	|| 
						emailError.getText().toString().length() > 0 ) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
					builder.setMessage(getApplicationContext().getString(R.string.activity_047));
					builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				} else {
					userProfile.setEmail(mail);
					new VerifyEmailProcess().execute(userProfile.getEmail(), emailVerifyCode.getText().toString(), passwordEditor.getText().toString());
				}
			}
		});
		
		emailEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same email checks as on the register form, including the server check with type
				// "0".
				if( hasFocus ) {
					emailError.setText("");
				} else {
					EditText editor = (EditText)v;
					if( editor.getText().toString().trim().length() <= 0 ) {
						emailError.setText(getApplicationContext().getString(R.string.activity_048));
					} else if( editor.getText().toString().indexOf('@') == -1 ) {
						emailError.setText(getApplicationContext().getString(R.string.activity_049));
					} else {
						new CheckKeyProcess().execute(editor.getText().toString().trim(), "0");
					}
				}
			}			
		});
		
	}	
	
	/**
	 * Writes to memory only; storage is updated when a register success branch calls
	 * UserProfileHelper.save.
	 */
	private void updateUserProfile(String mail, String nickName, String password, boolean isFemale) {
		
		userProfile.setEmail(mail);
		userProfile.setNickName(nickName);
		userProfile.setPassword(password);
		userProfile.setFemale(isFemale);
	}
	
	/**
	 * Builds mHandler, which receives the message types listed in getNetMessageTypes. Most cases
	 * act only while isActive(), so no dialog is built for a screen in the background;
	 * MSG_USER_PROFILE, MSG_COMPLETE_USER_PROFILE and the success branches of the password change
	 * and reset cases don't check it.
	 */
	@Override
	protected void initHandler() {

		mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {

				switch( msg.what ) {
				// 检查用户结果
				case MessageType.MSG_CHECK_USER_RET_INFO:
					if( isActive() ) {
						// A positive id means the email already has an account. In register mode
						// that is an error (activity_056), and a non-positive id sends the
						// registration through NetworkEngine with the email also passed as the
						// fourth argument. In login mode a positive id is stored, recorded with
						// setLoginUserWX and used with the password kept by the login button;
						// otherwise activity_055 is shown.
						int nUserId = ((NetworkServerCheckUserRetInfo)msg.obj).getnUserID();

						switch(getMode()) {
						case REGISTER_MODE:
							if( nUserId > 0 ) {
								AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
								builder.setMessage(getApplicationContext().getString(R.string.activity_056));
								builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});
								builder.show();
							} else {
								NetworkEngine.instance().register(userProfile.getEmail(), userProfile.getNickName(), userProfile.getPassword(), userProfile.getEmail(), userProfile.isFemale());
							}
							break;
						case LOGIN_MODE:
							if( nUserId > 0 ) {
								userProfile.setUserId(nUserId);
								TelnozoUtil.setLoginUserWX(getApplicationContext(), nUserId, 0);
								login(nUserId, userProfile.getPassword());
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
								builder.setMessage(getApplicationContext().getString(R.string.activity_055));
								builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});
								builder.show();
							}
							break;
						}
					}
					break;
				// 注册结果
				case MessageType.MSG_REGISTER_USER_RET_INFO:
					if( isActive() ) {
						NetworkServerRegisterUserRetInfo retInfo = (NetworkServerRegisterUserRetInfo)msg.obj;
						// On success the server's id completes userProfile, which is saved before
						// activity_059 is shown and the login form is rebuilt; populateLoginInfo
						// then shows the email and password just registered.
						if( retInfo.isSuccess() ) {
							userProfile.setUserId(retInfo.getnUserID());
							UserProfileHelper.save(getBaseContext(), userProfile);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
							builder.setMessage(getApplicationContext().getString(R.string.activity_059));
							builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
							builder.show();
							switchToUserProfileForm();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
							builder.setMessage(getApplicationContext().getString(R.string.register_user_failed));
							builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
							builder.show();
						}
					}
					break;
				// 用户资料
				case MessageType.MSG_USER_PROFILE:
					
					// Only the logged-in user's own profile is copied and saved; a profile with
					// another id still reaches the navigation below.
					UserInfo info = (UserInfo)msg.obj;
					if( info.getnUserID() == NetworkEngine.instance().getMyUserId() ) {
						userProfile.setUserId(info.getnUserID());
						userProfile.setEmail(info.getStrUserEmail());
						userProfile.setNickName(info.getStrNickName());
						userProfile.setFemale(info.getnFemale());
						
						UserProfileHelper.save(getBaseContext(), userProfile);
					}
					
					//处理直播页面
					if(toLoadLiveView)
					{
						// Each branch finishes this screen first and then starts its target. Since
						// the flags are checked in order, only the first true flag opens a screen;
						// with no flag set, the screen closes only if it is active.
						UserProfileActivity.this.finish();
						startLiveView();
					}
					else
					//最近棋谱查询
					if(toLoadrecentqipu)
					{
						UserProfileActivity.this.finish();
						startRecentQiPuView();
					}
					//生活围棋的处理页面
					else if(toLoadLifeView)
					{
						UserProfileActivity.this.finish();
						startLifeView();
					}
					//手筋
					else if(toLoadShouJinView)
					{
						UserProfileActivity.this.finish();
						startShouJinView();
					}
					else if(toLoadGuanZiView)
					{
						UserProfileActivity.this.finish();
						startGuanZiView();
					}
					else if(toLoadTiKu)
					{
						UserProfileActivity.this.finish();
						startTiKu();
					}
					else
					if( isActive() ) {
						UserProfileActivity.this.finish();
					}
					break;
				case MessageType.MSG_COMPLETE_USER_PROFILE:
					// On success the profile currently held in memory is saved, and this screen
					// closes when the user presses OK; on failure activity_083 is shown and the
					// screen stays.
					cancelProgressDialog();
					
					if( ((NetworkSimpleReplyInfo)msg.obj).isSuccess() ) {
						UserProfileHelper.save(getBaseContext(), userProfile);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
						builder.setMessage(getApplicationContext().getString(R.string.activity_082));
						builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								UserProfileActivity.this.finish();
							}
						});
						builder.show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
						builder.setMessage(getApplicationContext().getString(R.string.activity_083));
						builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						builder.show();
					}
					break;
				// 修改密码结果
				case MessageType.MSG_CHANGE_PASSWORD:
					
					// On success the password written into userProfile before the request is
					// saved, and OK refreshes the login fields from it.
					if( ((NetworkSimpleReplyInfo)msg.obj).isSuccess() ) {
						
						UserProfileHelper.savePassword(UserProfileActivity.this, userProfile.getPassword());						
						
						AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
						builder.setMessage(getApplicationContext().getString(R.string.activity_057));
						builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								populateLoginInfo();
							}
						});
						builder.show();
					} else {
						if( isActive() ) {
							AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
							builder.setMessage(getApplicationContext().getString(R.string.activity_058));
							builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
						}
					}
					break;
				// 重置密码结果
				case MessageType.MSG_RESET_PASSWORD:
					
					// Same success handling as the change case, with activity_063; the password
					// saved is the one set in userProfile when the reset dialog was submitted.
					if( ((NetworkSimpleReplyInfo)msg.obj).isSuccess() ) {
						
						UserProfileHelper.savePassword(UserProfileActivity.this, userProfile.getPassword());
						
						AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
						builder.setMessage(getApplicationContext().getString(R.string.activity_063));
						builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								populateLoginInfo();
							}
						});
						builder.show();
					} else {
						if( isActive() ) {
							AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
							builder.setMessage(getApplicationContext().getString(R.string.activity_064));
							builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
						}
					}
					break;
				// 重置密码验证码发送结果
				case MessageType.MSG_ASK_RESET_PASSWORD:
					
					// On success a reset dialog opens, prefilled with the login email. Its OK
					// button validates like the change form, with no confirmation field, and calls
					// NetworkEngine.resetPassword, whose reply arrives as the MSG_RESET_PASSWORD
					// case.
					if( isActive() ) {
						if( ((NetworkSimpleReplyInfo)msg.obj).isSuccess() ) {
							AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
							// Reads the login email again when the reply arrives, so an edit made
							// after the request changes both the message and the dialog's prefill.
							String mail = ((EditText)findViewById(R.id.txt_user_mail)).getText().toString();
							builder.setMessage(getApplicationContext().getString(R.string.activity_060, mail));
							builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									final Dialog dialog1 = new Dialog(UserProfileActivity.this);
									dialog1.setContentView(R.layout.reset_password_dialog);
									dialog1.setCanceledOnTouchOutside(false);
									dialog1.setTitle(getApplicationContext().getString(R.string.activity_061));

									((EditText)dialog1.findViewById(R.id.txt_reset_passwd_email)).setText(((EditText)findViewById(R.id.txt_user_mail)).getText().toString());

									Button cancelBtn = (Button)dialog1.findViewById(R.id.btn_reset_passwd_cancel);
									cancelBtn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog1.dismiss();
										}
									});

									Button okButton = (Button)dialog1.findViewById(R.id.btn_reset_passwd_ok);
									
									okButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											
											String mail = ((EditText)dialog1.findViewById(R.id.txt_reset_passwd_email)).getText().toString();
											String verifyCode = ((EditText)dialog1.findViewById(R.id.txt_reset_passwd_pin_code)).getText().toString();
											String passwd = ((EditText)dialog1.findViewById(R.id.txt_reset_passwd_new_password)).getText().toString();
											
											if( mail == null || mail.trim().length() <= 0 || verifyCode == null || verifyCode.trim().length() <= 0 ||
													passwd == null || passwd.trim().length() <= 0 ) {
																										
												AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
												builder.setMessage(getApplicationContext().getString(R.string.activity_047));
												builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {

													}
												});
												builder.show();
											} else {
												if(!TelnozoUtil.isPassFormatCorrect(passwd)) {
													
													AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
													builder.setMessage(getApplicationContext().getString(R.string.passord_not_match_rule));
													builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {

														}
													});
													builder.show();
												} else {
													// Stored before the request so the
													// MSG_RESET_PASSWORD success branch saves this
													// password.
													userProfile.setPassword(passwd);
													NetworkEngine.instance().resetPassword(mail, verifyCode, passwd);
													dialog1.dismiss();
												}
											}
										}
									});
									
									dialog1.show();
								}
							});
							builder.show();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
							builder.setMessage(getApplicationContext().getString(R.string.activity_062));
							builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
							builder.show();
						}
					}
					break;
				}
			}
		};
	}
    
    //最近棋谱查询
    protected void startRecentQiPuView() {	
    		
    	 // The game list screen is shared; its STR_QIPU_TYPE extra selects recent games here and
    	 // live games in startLiveView.
    	 Intent intent = new Intent(UserProfileActivity.this, LiveGameListActivity.class);
 	     intent.putExtra("STR_QIPU_TYPE", "RECENT");
 	     
         startActivity(intent);
	}

	protected void startLiveView() {	
	 
    	 Intent intent = new Intent(UserProfileActivity.this, LiveGameListActivity.class);
 	     intent.putExtra("STR_QIPU_TYPE", "LIVE");
         startActivity(intent);
    }
	
	//生活围棋
    protected void startLifeView() {	
    	 // Opens at level 0 with key 0 and sets the board size to 19 before starting;
    	 // startShouJinView and startGuanZiView do the same with their own level keys.
    	 Intent intent = new Intent(UserProfileActivity.this, LifeMainActivity.class);
    	 
         Bundle bundle = new Bundle();
         bundle.putInt("lifeviewlevel", 0);
         bundle.putInt("keyvalue", 0);
         intent.putExtras(bundle);
         MainHelper.initBoardSize(getApplicationContext() , 19);
         startActivity(intent);
    }

    //手筋
    protected void startShouJinView() {	

   	 	Intent intent = new Intent(UserProfileActivity.this, ShouJinMainActivity.class);
   	 
        Bundle bundle = new Bundle();
        bundle.putInt("shoujinviewlevel", 0);
        bundle.putInt("keyvalue", 0);
        intent.putExtras(bundle);
        MainHelper.initBoardSize(getApplicationContext() , 19);
        startActivity(intent);
   }
   
    /**
     * Called on each timer tick and once right after a code is sent. Integer division floors the
     * elapsed seconds: sent at T, at T+15,400 ms the result is 60 - 15 = 45 on a disabled button,
     * and from T+60,000 ms on it is 0 or less and the button is enabled again with its normal
     * title. Nothing happens while no code has been sent.
     */
    public void showVerifyCodeTime() {
    	
    	if ( nSendVerifyCodeTime > 0 ) {
    		
    		long nLeftTime = 60 - (System.currentTimeMillis() - nSendVerifyCodeTime) / 1000;
    		if ( nLeftTime <= 0 ) {
    			sendVerifyCodeBtn.setEnabled(true);
    			sendVerifyCodeBtn.setText(getString(R.string.send_verify_code_title));
    		} else {
    			sendVerifyCodeBtn.setEnabled(false);
    			
    			String strTime = String.format("%d", nLeftTime);
    			sendVerifyCodeBtn.setText(strTime);
    		}
    	}
    }
	/**
	 * Shuts down the pool, which ends the timer task started in onCreate.
	 */
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
		destory();
	}
	
	//管子课程

    protected void startGuanZiView() {	

   	 	Intent intent = new Intent(UserProfileActivity.this, GuanZiMainActivity.class);
   	 
        Bundle bundle = new Bundle();
        bundle.putInt("guanziviewlevel", 0);
        bundle.putInt("keyvalue", 0);
        intent.putExtras(bundle);
        MainHelper.initBoardSize(getApplicationContext() , 19);
        startActivity(intent);
    }

    //围棋题库

    protected void startTiKu() {	

   	 	Intent intent = new Intent(UserProfileActivity.this, TiKuWebActivity.class);
   	 
        MainHelper.initBoardSize(getApplicationContext() , 19);
        startActivity(intent);
    }
    
    
    /**
     * Fixed pool of THREAD_NUM threads. The only task submitted to it here is TimeCountTask, which
     * keeps one thread busy for the activity's lifetime; the request tasks use execute() and
     * therefore AsyncTask's default executor.
     */
    private ExecutorService LIMITED_TASK_EXECUTOR;
    private HashMap<String, AsyncTask> asyncTaskList = new HashMap();
    private static final int THREAD_NUM = 4;

    /**
     * shutdownNow interrupts the pool's threads; TimeCountTask's sleep then throws
     * InterruptedException and the task returns, so the countdown ticks stop.
     */
    private void destory() {
        if (LIMITED_TASK_EXECUTOR != null) {
        	LIMITED_TASK_EXECUTOR.shutdownNow();
        }
        asyncTaskList.clear();
    }
    
    private void initExecutor() {
        // 创建一个可重用固定线程数的线程池
    	LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(THREAD_NUM);
    }

    private Handler handler = null ; //用于在主线程中刷新验证码倒计时
    /**
     * Created in onCreate on the main thread, so this Handler delivers to the main looper and
     * showVerifyCodeTime may update views. Message 0 is the only tick; other codes are ignored.
     */
    public void initTimerHandler() {
		  handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			 if(!Thread.currentThread().isInterrupted()) {
				 switch (msg.what) {
				 case 0:
				   showVerifyCodeTime();
				   break;
				 }
			 }
		  }
};
} 

    private void initTimeCounter() {
        // 每次调用初始化方法都新建一个计时线程，放到线程池中
    	
        new  TimeCountTask().executeOnExecutor(LIMITED_TASK_EXECUTOR, 0);
    }
    
 
    /**
     * Called from the pool thread; the handler carries the tick over to the main thread.
     */
    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }    
	/**
	 * Loops until interrupted, posting tick 0 after each 200 ms sleep; the interrupt comes from
	 * shutdownNow in destory and makes it return 0.
	 */
	class TimeCountTask extends AsyncTask<Integer, String, Integer> {

	    @Override
	    protected Integer doInBackground(Integer... params) {
	    	
	        while (true) {
	            try {
	                Thread.sleep(200);      // 每200毫秒刷新一次
	            } catch (InterruptedException e) {
	                Log.e(TimeCountTask.class.getCanonicalName(), "Interrupted.");
	                return 0;
	            }
	            sendMsg(0);
	        }
	    }
	}
	
	//发送验证码
	  class  SendVerifyCodeProcess extends AsyncTask<String,String,String>{

	      /**
	       * Overwritten in doInBackground from the second argument and read in onPostExecute;
	       * AsyncTask makes the background write visible on the main thread.
	       */
	      public String strFrom = "0";  //默认为注册的验证码发送 1为重置密码时需要的接口
	      /**
	       * A reply code of 0 or more counts as sent. Flag "0" records the send time, updates the
	       * button at once and confirms, and flag "1" opens the reset dialog. A negative code or a
	       * body that is not JSON shows the failure alert; the "success" fallback from
	       * doInBackground is not JSON, so it takes that path.
	       */
	      @Override
	      protected void onPostExecute(String s) {
	          try {
	              JSONObject  jsonObject = new JSONObject(s);
	              if(jsonObject.getInt("code") >= 0)
	              {
	            	  if(strFrom.equals("0"))
	            	  {
	            		  
	                	  nSendVerifyCodeTime = System.currentTimeMillis();
	                	  
	                	  showVerifyCodeTime();
	                	  showAlert(getString(R.string.send_verify_code_success_title));
	            	  }
	            	  else
	            	  if(strFrom.equals("1"))
	            	  {
	            		  startResetPwd();
	            	  }
	              }
	              else
	              {
	            	  showAlert(getString(R.string.send_verify_code_failed_title));
	              }
	          } catch (JSONException e) {
	              e.printStackTrace();
	              showAlert(getString(R.string.send_verify_code_failed_title));
	          }

	          super.onPostExecute(s);
	      }

	      /**
	       * POSTs an empty JSON object, with the key encoded by encodePathSegment as the last path
	       * segment. Only a 200 response's body is returned; a different status or any exception
	       * yields the literal "success". The second Content-Type call replaces the first, so the
	       * request goes out as JSON; the other tasks build their requests the same way.
	       */
	      @Override
	      protected String doInBackground(String... strings) {

	          String userkey = strings[0];
	          strFrom = strings[1];

	          String urlString  = String.format("https://www.weiqi-app.example/flask/v1/telnozo/tool/regsendcode/%s", encodePathSegment(userkey));

	          try {
	    	
	              JSONObject jsonObject = new JSONObject();

	              String data = jsonObject.toString();

	              URL url = new URL(urlString);
	              HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	              conn.setConnectTimeout(5000);
	              conn.setDoOutput(true);
	              conn.setRequestMethod("POST");
	              conn.setRequestProperty("Accept-Charset", "utf-8");
	              conn.setRequestProperty("Content-Type",
	                      "application/x-www-form-urlencoded");
	              conn.setRequestProperty("Content-Type", "application/json");
	              conn.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));

	              OutputStream outStream = null;
	              outStream = conn.getOutputStream();
	              outStream.write(data.getBytes());
	              outStream.flush();
	              outStream.close();

	              if (conn.getResponseCode() == 200) {
	                  InputStream inputStream = conn.getInputStream();
	                  String retMsg = NetUtils.readString(inputStream);
	          
	                  return retMsg;
	              }

	          } catch (Exception e) {
	              e.printStackTrace();
	          }
	          return "success";
	      }
	  }
	  
	//重置密码
  class  ResetPassProcess extends AsyncTask<String,String,String>{

      public String strFrom;
      /**
       * Success saves the password userProfile holds, set by startResetPwd just before, and OK
       * refreshes the login fields. Failure shows the server's msg in verify_email_failed_text
       * when the screen is active. The "success" fallback fails to parse and only prints the
       * exception.
       */
      @Override
      protected void onPostExecute(String s) {
          try {
              JSONObject  jsonObject = new JSONObject(s);
              if(jsonObject.getInt("code") >= 0)
              {
                  UserProfileHelper.savePassword(UserProfileActivity.this, userProfile.getPassword());						
					
					AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
					builder.setMessage(getApplicationContext().getString(R.string.activity_063));
					builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							populateLoginInfo();
						}
					});
					builder.show();
              }
              else
              {
            	  if(isActive())
            	  {
            		  if(isActive()) {
	            		  String strMsg = jsonObject.getString("msg");
	            		  String strShow = String.format(getString(R.string.verify_email_failed_text), strMsg);
	            		  showAlert(strShow);
            		  }
            	  }
              }
          } catch (JSONException e) {
              e.printStackTrace();
          }

          super.onPostExecute(s);
      }

      /**
       * Arguments are the path key, mail, verification code and new password; the key is put into
       * the URL as given, without encodePathSegment.
       */
      @Override
      protected String doInBackground(String... strings) {

          String userkey = strings[0];

          
          try {
              String mail = strings[1];
              String verifyCode = strings[2];
              String password = strings[3];
        	  
              JSONObject jsonObject = new JSONObject();
              jsonObject.put("mail", mail);					  //已经注册的邮箱
              jsonObject.put("verifycode", verifyCode);    	//验证码
              jsonObject.put("password", password);
              

              String data = jsonObject.toString();
              String urlString = String.format("https://www.weiqi-app.example/flask/v1/telnozo/tool/resetpass/%s", userkey);
              
              URL url = new URL(urlString);
              HttpURLConnection conn = (HttpURLConnection)url.openConnection();
              conn.setConnectTimeout(5000);
              conn.setDoOutput(true);
              conn.setRequestMethod("POST");
              conn.setRequestProperty("Accept-Charset", "utf-8");
              conn.setRequestProperty("Content-Type",
                      "application/x-www-form-urlencoded");
              conn.setRequestProperty("Content-Type", "application/json");
              conn.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));

              OutputStream outStream = null;
              outStream = conn.getOutputStream();
              outStream.write(data.getBytes());
              outStream.flush();
              outStream.close();

              if (conn.getResponseCode() == 200) {
                  InputStream inputStream = conn.getInputStream();
                  String retMsg = NetUtils.readString(inputStream);
          
                  return retMsg;
              }

          } catch (Exception e) {
              e.printStackTrace();
          }
          return "success";
      }
  }
  // 修改密码
  class  ChangePassProcess extends AsyncTask<String,String,String>{

      public String strFrom;
      /**
       * Same success path as ResetPassProcess, with activity_057. A server error shows its msg,
       * and a body that doesn't parse shows activity_058 when the screen is active.
       */
      @Override
      protected void onPostExecute(String s) {
          try {
              JSONObject  jsonObject = new JSONObject(s);
              if(jsonObject.getInt("code") >= 0)
              {
                  UserProfileHelper.savePassword(UserProfileActivity.this, userProfile.getPassword());						
					
					AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
					builder.setMessage(getApplicationContext().getString(R.string.activity_057));
					builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							populateLoginInfo();
						}
					});
					builder.show();
              }
              else
              {
            	  if(isActive())
            	  {
            		  String strMsg = jsonObject.getString("msg");
            		  String strShow = String.format(getString(R.string.verify_email_failed_text), strMsg);
            		  showAlert(strShow);
            	  }
              }
          } catch (JSONException e) {
              e.printStackTrace();
              if(isActive()) {
                  showAlert(getString(R.string.activity_058));
              }
          }

          super.onPostExecute(s);
      }

      /**
       * Identifies the user by id in the path and by the URL-encoded session key as a query
       * parameter, and NetworkEngine.urlAddSessionKey then processes the finished URL. If encoding
       * throws, the key stays empty.
       */
      @Override
      protected String doInBackground(String... strings) {


          try {
              String oldpassword = strings[0];
              String newpassword = strings[1];
        	  
              JSONObject jsonObject = new JSONObject();
              jsonObject.put("oldpassword", oldpassword);
              jsonObject.put("newpassword", newpassword);
              

         
              String data = jsonObject.toString();
              String urlWithoutKey  = String.format("https://www.weiqi-app.example/flask/v1/telnozo/tool/changepass/%d", NetworkEngine.instance().getMyUserId());
				
  			String key = "";
  			try {
  				key = URLEncoder.encode(NetworkEngine.instance().getSessionKey(), "UTF-8");
  			} catch (UnsupportedEncodingException e) {
  				e.printStackTrace();
  			}

  			urlWithoutKey += "?sessionkey=" + key;
              
  		String urlString = NetworkEngine.urlAddSessionKey(urlWithoutKey);
              
              URL url = new URL(urlString);
              HttpURLConnection conn = (HttpURLConnection)url.openConnection();
              conn.setConnectTimeout(5000);
              conn.setDoOutput(true);
              conn.setRequestMethod("POST");
              conn.setRequestProperty("Accept-Charset", "utf-8");
              conn.setRequestProperty("Content-Type",
                      "application/x-www-form-urlencoded");
              conn.setRequestProperty("Content-Type", "application/json");
              conn.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));

              OutputStream outStream = null;
              outStream = conn.getOutputStream();
              outStream.write(data.getBytes());
              outStream.flush();
              outStream.close();

              if (conn.getResponseCode() == 200) {
                  InputStream inputStream = conn.getInputStream();
                  String retMsg = NetUtils.readString(inputStream);
          
                  return retMsg;
              }

          } catch (Exception e) {
              e.printStackTrace();
          }
          return "success";
      }
  }
  
	  class  VerifyEmailProcess extends AsyncTask<String,String,String>{

          public String strFrom;
          /**
           * Success returns to the login form and a server error shows its msg; the "success"
           * fallback only prints the exception and leaves the form as it is.
           */
          @Override
          protected void onPostExecute(String s) {
              try {
                  JSONObject  jsonObject = new JSONObject(s);
                  if(jsonObject.getInt("code") >= 0)
                  {
                	  switchToUserProfileForm();
                  }
                  else
                  {
                      String strMsg = jsonObject.getString("msg");
                      String strShow = String.format(getString(R.string.verify_email_failed_text), strMsg);
                      showAlert(strShow);
                  }
              } catch (JSONException e) {
                  e.printStackTrace();
              }

              super.onPostExecute(s);
          }

          @Override
          protected String doInBackground(String... strings) {


              try {
                  String mail = strings[0];
                  String verifyCode = strings[1];
                  String password = strings[2];
            	  
                  JSONObject jsonObject = new JSONObject();
                  jsonObject.put("mail", mail);					  //已经注册的邮箱
                  jsonObject.put("verifycode", verifyCode);    	//验证码
                  jsonObject.put("password", password);

             
                  String data = jsonObject.toString();
                  
                  String urlString  = String.format("https://www.weiqi-app.example/flask/v1/telnozo/tool/verifyemail/%d", NetworkEngine.instance().getMyUserId());
                  
                  // An email different from the logged-in user's goes to the modify endpoint,
                  // otherwise to the verify endpoint; both get the same body and session key.
                  if(!mail.equals(NetworkEngine.instance().getCurLoginUserInfo().strUserEmail))
                  {
                      urlString  = String.format("https://www.weiqi-app.example/flask/v1/telnozo/tool/modifyemail/%d", NetworkEngine.instance().getMyUserId());
                  }
                  
    				String key = "";
    				try {
    					key = URLEncoder.encode(NetworkEngine.instance().getSessionKey(), "UTF-8");
    				} catch (UnsupportedEncodingException e) {
    					e.printStackTrace();
    				}

    				urlString += "?sessionkey=" + key;
                  
    			urlString = NetworkEngine.urlAddSessionKey(urlString);
                  URL url = new URL(urlString);
                  HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                  conn.setConnectTimeout(5000);
                  conn.setDoOutput(true);
                  conn.setRequestMethod("POST");
                  conn.setRequestProperty("Accept-Charset", "utf-8");
                  conn.setRequestProperty("Content-Type",
                          "application/x-www-form-urlencoded");
                  conn.setRequestProperty("Content-Type", "application/json");
                  conn.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));

                  OutputStream outStream = null;
                  outStream = conn.getOutputStream();
                  outStream.write(data.getBytes());
                  outStream.flush();
                  outStream.close();

                  if (conn.getResponseCode() == 200) {
                      InputStream inputStream = conn.getInputStream();
                      String retMsg = NetUtils.readString(inputStream);
              
                      return retMsg;
                  }

              } catch (Exception e) {
                  e.printStackTrace();
              }
              return "success";
          }
      }

  //注册接口
  class  RegisterAccountProcess extends AsyncTask<String,String,String>{

      public String strFrom;
      /**
       * Success takes the new id from the reply's userid, saves the profile, confirms with
       * activity_059 and returns to the login form; failure shows the server's msg in
       * register_failed_text.
       */
      @Override
      protected void onPostExecute(String s) {
          try {
              JSONObject  jsonObject = new JSONObject(s);
              if(jsonObject.getInt("code") >= 0)
              {
            	  int nUserId = jsonObject.getInt("userid");
                  
            	  userProfile.setUserId(nUserId);
                  UserProfileHelper.save(getBaseContext(), userProfile);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
					builder.setMessage(getApplicationContext().getString(R.string.activity_059));
					builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.show();
					
					switchToUserProfileForm();
              }
              else
              {
            	  String strMsg = jsonObject.getString("msg");
                  
                  String strShow = String.format(getString(R.string.register_failed_text), strMsg);
                  
                  showAlert(strShow);
              }
          } catch (JSONException e) {
              e.printStackTrace();
          }

          super.onPostExecute(s);
      }

      /**
       * Sends mail, code, nickname, password and female (parsed back to an int) to the register
       * endpoint, with the URL passed through urlAddSessionKey; no session key is added by hand
       * here.
       */
      @Override
      protected String doInBackground(String... strings) {

          String mail  = strings[0];

          try {
        	  String verifyCode = strings[1];
        	  String nicKName = strings[2];
        	  String password = strings[3];
        	  String female = strings[4];
              JSONObject jsonObject = new JSONObject();
          
              jsonObject.put("mail", mail);
              jsonObject.put("verifycode", verifyCode);    	//验证码
              jsonObject.put("nickname", nicKName);
              jsonObject.put("password", password);
              jsonObject.put("female", Integer.parseInt(female));

              

              String data = jsonObject.toString();

              String urlString = "https://www.weiqi-app.example/flask/v1/telnozo/tool/register";

              urlString = NetworkEngine.urlAddSessionKey(urlString);
              
              URL url = new URL(urlString);
              HttpURLConnection conn = (HttpURLConnection)url.openConnection();
              conn.setConnectTimeout(5000);
              conn.setDoOutput(true);
              conn.setRequestMethod("POST");
              conn.setRequestProperty("Accept-Charset", "utf-8");
              conn.setRequestProperty("Content-Type",
                      "application/x-www-form-urlencoded");
              conn.setRequestProperty("Content-Type", "application/json");
              conn.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));

              OutputStream outStream = null;
              outStream = conn.getOutputStream();
              outStream.write(data.getBytes());
              outStream.flush();
              outStream.close();

              if (conn.getResponseCode() == 200) {
                  InputStream inputStream = conn.getInputStream();
                  String retMsg = NetUtils.readString(inputStream);
 
                  return retMsg;
              }

          } catch (Exception e) {
              e.printStackTrace();
          }
          return "success";
      }
  }

  /**
   * Server check of whether an email (type 0) or nickname (type 2) is free. A reply with code 0 or
   * more and userid above 0 means taken and sets the matching error label; userid 0 or less clears
   * it. A negative code, a body that isn't JSON, or any other type leaves the labels unchanged.
   */
  class  CheckKeyProcess extends AsyncTask<String,String,String>{

      public int checktype;
      public String userkey;
      public CheckKeyProcess()
      {
    	  checktype = 0;
      }
      
      @Override
      protected void onPostExecute(String s) {
          try {
              JSONObject  jsonObject = new JSONObject(s);
              if(jsonObject.getInt("code") >= 0)
              {
                  if(jsonObject.getInt("userid") > 0)
                  {
                	  if(checktype == 0)
                	  {
                		  emailError.setText(getString(R.string.register_email_exist_text));
                	  }
                	  else
                	  if(checktype == 2)
                	  {
                		  nickNameError.setText(getString(R.string.register_nick_exist_text));
                	  }
                  }
                  else
                  {
                	  if(checktype == 0)
                	  {
                		  emailError.setText("");
                	  }
                	  else
                	  if(checktype == 2)
                	  {
                		  nickNameError.setText("");
                	  }
                  }
              }
          } catch (JSONException e) {
              e.printStackTrace();
          }

          super.onPostExecute(s);
      }

      @Override
      protected String doInBackground(String... strings) {

          userkey = strings[0];

          try {
        	  // checktype is set from the second argument before the request and read back in
        	  // onPostExecute; a non-numeric type throws here, and the "success" fallback follows.
        	  checktype = Integer.parseInt(strings[1]);
              JSONObject jsonObject = new JSONObject();
              jsonObject.put("userkey", userkey);
              jsonObject.put("checktype", checktype);

              String data = jsonObject.toString();

              String urlString = "https://www.weiqi-app.example/flask/v1/telnozo/tool/checkuser";

              URL url = new URL(urlString);
              HttpURLConnection conn = (HttpURLConnection)url.openConnection();
              conn.setConnectTimeout(5000);
              conn.setDoOutput(true);
              conn.setRequestMethod("POST");
              conn.setRequestProperty("Accept-Charset", "utf-8");
              conn.setRequestProperty("Content-Type",
                      "application/x-www-form-urlencoded");
              conn.setRequestProperty("Content-Type", "application/json");
              conn.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));

              OutputStream outStream = null;
              outStream = conn.getOutputStream();
              outStream.write(data.getBytes());
              outStream.flush();
              outStream.close();

              if (conn.getResponseCode() == 200) {
                  InputStream inputStream = conn.getInputStream();
                  String retMsg = NetUtils.readString(inputStream);
        
                  return retMsg;
              }

          } catch (Exception e) {
              e.printStackTrace();
          }
          return "success";
      }
  }
  
  /*
   *奖励 
   *
   */
  public class RewardMoney extends AsyncTask<String,String,String>
  {
      /**
       * Claims a reward for the logged-in user: posts rewardKey, money and moneytype 0, and on a
       * reply code of 0 or more shows the reply's money amount in get_wyb_text.
       */
      String rewardKey = new String();
      String rewardmoney = new String();
	  @Override
      protected void onPostExecute(String s) {
          try {
              if ( s != null && s != "")
              {
    	          JSONObject jsonReturn =new JSONObject(s);
    	          if(jsonReturn.getInt("code") >= 0)
    	          {
    	        	  int  getmonteytmp = jsonReturn.getInt("money");
    	        	  int  getmonteytype = jsonReturn.getInt("moneytype");
    	        	  
    	        	  String strGetReturn =  String.format(TelnoZoApplication.instance().getString(R.string.get_wyb_text), getmonteytmp);
    	        	  showAlert(strGetReturn);
    	          }
              }
          }catch (JSONException e) {
              e.printStackTrace();
          }
          super.onPostExecute(s);
      }

      @Override
      protected String doInBackground(String... ids) {
          int userid =NetworkEngine.instance().getMyUserId();
          String sessionKey = NetworkEngine.instance().getSessionKey();
    	  
    	  rewardKey = ids[0];
    	  rewardmoney = ids[1];
  			String urlString = String.format("https://www.weiqi-app.example/flask/v1/telnozo/tool/reward/%d", userid);

  			String key = "";
  			try {
  				key = java.net.URLEncoder.encode(sessionKey, "UTF-8");
  			} catch (UnsupportedEncodingException e1) {
  				e1.printStackTrace();
  			}

  			urlString += "?sessionkey=" + key;
          
          try {

        	  urlString = NetworkEngine.urlAddSessionKey(urlString);
        	  
              URL url = new URL(urlString);
              HttpURLConnection conn = (HttpURLConnection)url.openConnection();
              conn.setConnectTimeout(5000);
              conn.setDoOutput(true);
              conn.setRequestMethod("POST");
              conn.setRequestProperty("Accept-Charset", "utf-8");
              conn.setRequestProperty("Content-Type",
                      "application/x-www-form-urlencoded");

              JSONObject jsonObject = new JSONObject();
              jsonObject.put("rewardKey", rewardKey);
              jsonObject.put("money", Integer.parseInt(rewardmoney));
              jsonObject.put("moneytype",0);
   

              String data = jsonObject.toString();

              conn.setRequestProperty("Content-Type", "application/json");
              conn.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));

              OutputStream outStream = null;
              outStream = conn.getOutputStream();
              outStream.write(data.getBytes());
              outStream.flush();
              outStream.close();

              if (conn.getResponseCode() == 200) {
                  InputStream inputStream = conn.getInputStream();
                  String retMsg = NetUtils.readString(inputStream);
                  return retMsg;
              }

          } catch (Exception e) {
              e.printStackTrace();
          }
          return "success";
      }
  }
  /**
   * The amount travels as a string because the task's parameters are Strings; doInBackground
   * parses it back with Integer.parseInt.
   */
  public void rewardMoney(String areward, int nrewardmoney)
  {
      new RewardMoney().execute(areward, String.format("%d", nrewardmoney) );
  }
  
  /**
   * Called after a reset code is sent with flag "1". It confirms with the login email and then
   * opens the reset dialog. OK needs a non-blank email, code and password that meets the format
   * rule; it stores the password in userProfile and runs ResetPassProcess with "0" as the path
   * key.
   */
  public void startResetPwd()
  {
	    AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
		String mail = ((EditText)findViewById(R.id.txt_user_mail)).getText().toString();
		builder.setMessage(getApplicationContext().getString(R.string.activity_060, mail));
		builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				final Dialog dialog1 = new Dialog(UserProfileActivity.this);
				dialog1.setContentView(R.layout.reset_password_dialog);
				dialog1.setCanceledOnTouchOutside(false);
				dialog1.setTitle(getApplicationContext().getString(R.string.activity_061));

				((EditText)dialog1.findViewById(R.id.txt_reset_passwd_email)).setText(((EditText)findViewById(R.id.txt_user_mail)).getText().toString());

				Button cancelBtn = (Button)dialog1.findViewById(R.id.btn_reset_passwd_cancel);
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog1.dismiss();
					}
				});

				Button okButton = (Button)dialog1.findViewById(R.id.btn_reset_passwd_ok);
				
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						String mail = ((EditText)dialog1.findViewById(R.id.txt_reset_passwd_email)).getText().toString();
						String verifyCode = ((EditText)dialog1.findViewById(R.id.txt_reset_passwd_pin_code)).getText().toString();
						String passwd = ((EditText)dialog1.findViewById(R.id.txt_reset_passwd_new_password)).getText().toString();
						
						if( mail == null || mail.trim().length() <= 0 || verifyCode == null || verifyCode.trim().length() <= 0 ||
								passwd == null || passwd.trim().length() <= 0 ) {
																							
							AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
							builder.setMessage(getApplicationContext().getString(R.string.activity_047));
							builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
							builder.show();
						} else {
							if(!TelnozoUtil.isPassFormatCorrect(passwd)) {
								
								AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
								builder.setMessage(getApplicationContext().getString(R.string.passord_not_match_rule));
								builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});
								builder.show();
							} else {
								userProfile.setPassword(passwd);
								new ResetPassProcess().execute("0", mail, verifyCode, passwd);
								dialog1.dismiss();
							}
						}
					}
				});
				
				dialog1.show();
			}
		});
		builder.show();
  }

	private static String encodePathSegment(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
