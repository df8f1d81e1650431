/*
 * Implements the app's settings screen on top of PreferenceActivity. onCreate loads one of two
 * preference XML resources depending on MainHelper.cancltopennetgame, looks each preference up by
 * key and registers this activity as its click and change listener. onPreferenceChange then pushes
 * each new value into static state held by SoundEffectPlayer, ChessBoard or MainHelper, and its
 * return value decides whether the framework stores the value. Extra entries open the
 * overlay-permission and notification system pages or run account cancellation: a confirmation
 * dialog, a TUIKit logout, then a background HTTP request whose result is shown on the UI thread.
 */
package com.telnozo.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telnozo.R;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.util.NetUtils;
import com.telnozo.util.SoundEffectPlayer;
import com.telnozo.view.ChessBoard;
import com.telnozo.widget.SeekBarPreference;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the single listener for every preference registered in onCreate, so both
 * callbacks tell preferences apart only by comparing getKey() against the key fields below.
 */
public class TelnozoSettings extends PreferenceActivity implements Preference.OnPreferenceClickListener,Preference.OnPreferenceChangeListener{

	/**
	 * Handles filled by findPreference in onCreate; each cast assumes the XML declares that
	 * preference type, otherwise a ClassCastException is thrown there.
	 */
	CheckBoxPreference 	luoziVoicePref;
	CheckBoxPreference 	dumiaoVoicePref;
	CheckBoxPreference 	bgMusicPref;
	
	ListPreference 		backmusicSelectPref;
	
	SeekBarPreference 	volumeControlPref;
	
	ListPreference 		moveModeSelectPref;
	
	ListPreference 		boardSelectPref;
	
	ListPreference 		stoneSelectPref;
	
	ListPreference 		langSelectPref;
	
	CheckBoxPreference  boardCoordPref;
	
	CheckBoxPreference 	sysAlertPref;
	
	CheckBoxPreference 	sysVibratePref;

	CheckBoxPreference 	viewacceptinvitePref;

	CheckBoxPreference 	movebutposPref;

	CheckBoxPreference 	aisuggestionPref;
	
	/**
	 * Stays null when the XML without network-game options was loaded, which is why its listener
	 * registration is null-checked.
	 */
	CheckBoxPreference 	cltOpenNetGamePref = null;
	CheckBoxPreference 	useServerScanBoard = null;
	
	/**
	 * Keys that must match the android:key values in the XML; some come from string resources and
	 * some are literals, and a mismatch makes findPreference return null so the listener setup in
	 * onCreate throws.
	 */
	String luoziVoiceKey;
	String dumiaoVoiceKey;
	String bgMusicKey;
	String volumeControlKey;
	String boardKey;
	String stoneKey;
	String langKey;
	String moveModeKey;
	String boardCoordKey;
	String sysAlertKey;
	String sysVibrateKey;
	String viewacceptinvite;
	String movebutpos;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The same condition is checked again before looking up key_open_netgame, because that
		// preference only exists in the first resource.
		if (MainHelper.cancltopennetgame(this)) {
			// 加载有网络弈棋功能的配置
			addPreferencesFromResource(R.xml.telnozo_settings);
		} else {
			// 不加载有关网络对弈的配置选项
			addPreferencesFromResource(R.xml.telnozo_settings_2);
		}
		
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
		getActionBar().setBackgroundDrawable( getResources().getDrawable(R.drawable.bg_titlebar));
		
		// Builds a title of app name, a space and version name, e.g. name "Go" and version "2.1"
		// give "Go 2.1".
		String titlestr=String.format("%s %s",getResources().getString(R.string.app_name),MainHelper.app_VersionName);
	
		getActionBar().setTitle(titlestr);

		
		// Keys must be set before the findPreference calls below and before any callback runs,
		// since the callbacks compare against these fields with equals.
		luoziVoiceKey = 	getResources().getString(R.string.key_luozi_voice);
		dumiaoVoiceKey = 	getResources().getString(R.string.key_dumiao_voice);
		bgMusicKey = 		getResources().getString(R.string.key_bg_music);
		volumeControlKey = 	getResources().getString(R.string.key_vlume_control);
		moveModeKey = "move_mode_select";
		boardKey = "board_select";
		stoneKey = "stone_select";
		langKey = "lang_select";
		boardCoordKey = getResources().getString(R.string.key_board_coord_switch);
		sysAlertKey = "show_sys_alert";
		sysVibrateKey = "show_vibrate_alert";
		viewacceptinvite = "view_accept_invite";
		movebutpos = "move_btn_righttop";
		
		luoziVoicePref = (CheckBoxPreference) findPreference(luoziVoiceKey);
		dumiaoVoicePref = (CheckBoxPreference) findPreference(dumiaoVoiceKey);
		bgMusicPref = (CheckBoxPreference) findPreference(bgMusicKey);
		
		backmusicSelectPref =  (ListPreference) findPreference("backmusic_select");
		
		volumeControlPref = (SeekBarPreference) findPreference(volumeControlKey);
		
		moveModeSelectPref = (ListPreference) findPreference(moveModeKey);
		
		boardSelectPref = (ListPreference) findPreference(boardKey);
		
		stoneSelectPref = (ListPreference) findPreference(stoneKey);
		
		langSelectPref = (ListPreference) findPreference(langKey);
		
		boardCoordPref = (CheckBoxPreference) findPreference(boardCoordKey);
		
		sysAlertPref = (CheckBoxPreference) findPreference(sysAlertKey);
		
		sysVibratePref = (CheckBoxPreference) findPreference(sysVibrateKey);

		viewacceptinvitePref = (CheckBoxPreference) findPreference(viewacceptinvite);

		movebutposPref = (CheckBoxPreference) findPreference(movebutpos);

		if (MainHelper.cancltopennetgame(this)) {
			cltOpenNetGamePref = (CheckBoxPreference) findPreference("key_open_netgame");
		}

		aisuggestionPref = (CheckBoxPreference) findPreference("renji_open_ai_suggestion");
		
		// Each preference gets both listeners; only the change listener affects whether a new
		// value is accepted and saved.
		luoziVoicePref.setOnPreferenceClickListener(this);
		luoziVoicePref.setOnPreferenceChangeListener(this);
		
		dumiaoVoicePref.setOnPreferenceClickListener(this);
		dumiaoVoicePref.setOnPreferenceChangeListener(this);
		
		bgMusicPref.setOnPreferenceClickListener(this);
		bgMusicPref.setOnPreferenceChangeListener(this);
		
		volumeControlPref.setOnPreferenceClickListener(this);
		volumeControlPref.setOnPreferenceChangeListener(this);
		
		moveModeSelectPref.setOnPreferenceClickListener(this);
		moveModeSelectPref.setOnPreferenceChangeListener(this);
		
		boardSelectPref.setOnPreferenceClickListener(this);
		boardSelectPref.setOnPreferenceChangeListener(this);
		
		stoneSelectPref.setOnPreferenceClickListener(this);
		stoneSelectPref.setOnPreferenceChangeListener(this);
		
		backmusicSelectPref.setOnPreferenceClickListener(this);
		backmusicSelectPref.setOnPreferenceChangeListener(this);
		
		langSelectPref.setOnPreferenceClickListener(this);
		langSelectPref.setOnPreferenceChangeListener(this);
		
		boardCoordPref.setOnPreferenceClickListener(this);
		boardCoordPref.setOnPreferenceChangeListener(this);
		
		sysAlertPref.setOnPreferenceClickListener(this);
		sysAlertPref.setOnPreferenceChangeListener(this);
		
		sysVibratePref.setOnPreferenceClickListener(this);
		sysVibratePref.setOnPreferenceChangeListener(this);

		viewacceptinvitePref.setOnPreferenceClickListener(this);
		viewacceptinvitePref.setOnPreferenceChangeListener(this);

		movebutposPref.setOnPreferenceClickListener(this);
		movebutposPref.setOnPreferenceChangeListener(this);

		aisuggestionPref.setOnPreferenceClickListener(this);
		aisuggestionPref.setOnPreferenceChangeListener(this);
		// Only a change listener is attached here, so clicks on this preference fall back to
		// default handling.
		if (cltOpenNetGamePref != null) {
			cltOpenNetGamePref.setOnPreferenceChangeListener(this);
		}

		// The cancel-account entry is found by a key taken from a string resource; the click only
		// opens a confirmation dialog, nothing is sent yet.
		findPreference(getString(R.string.cancel_account_text)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				ask_cacel_account();
				return true;
			}
		});
		findPreference(getString(R.string.menu_floating_title)).setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference p) {
				// When overlay drawing is already allowed the user just sees a message; otherwise
				// checkFloatingSetting shows a toast and opens the system permission page.
				if (getFloatingSetting()) {  // api 小于 23 直接返回 true
					showAlert(getApplicationContext().getString(R.string.floating_open_msg));
				} else {
					checkFloatingSetting();}
				return true;
			}
		});

		findPreference(getString(R.string.menu_notification_title)).setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference p) {
				// If no activity handles the notification settings action, startActivity throws
				// and the catch falls back to this app's details page in system settings.
				try {
					// 同时带上新旧两种系统版本所用的参数
					Intent intent = new Intent();
					intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
					intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
					intent.putExtra("android.provider.extra.CHANNEL_ID", getApplicationInfo().uid);
					intent.putExtra("app_package", getPackageName());
					intent.putExtra("app_uid", getApplicationInfo().uid);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					// 出现异常则跳转到应用设置界面
					Intent intent = new Intent();
					intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					intent.setData(Uri.fromParts("package", getPackageName(), null));
					startActivity(intent);
				}
				return true;
			}
		});

	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		if( pref.getKey().equals(luoziVoiceKey)){
			Log.v("SystemSetting", "luoziVoiceKey preference is clicked");
		}else if( pref.getKey().equals(dumiaoVoiceKey)){
			Log.v("SystemSetting", "luoziVoiceKey preference is clicked");
		}else if( pref.getKey().equals(bgMusicKey)){
			Log.v("SystemSetting", "bgMusicKey preference is clicked");
		}else if( pref.getKey().equals(volumeControlKey)){
			Log.v("SystemSetting", "volumeControlKey preference is clicked");
		}else if( pref.getKey().equals(moveModeKey)){
			Log.v("moveModeKey", "moveModeKey preference is clicked");
		}else if( pref.getKey().equals(boardKey)){
			Log.v("boardKey", "boardKey preference is clicked");
		}else if( pref.getKey().equals(stoneKey)){
			Log.v("stoneKey", "stoneKey preference is clicked");
		}else if( pref.getKey().equals(boardCoordKey)){
			Log.v("boardCoordKey", "boardCoordKey preference is clicked");
		}else if( pref.getKey().equals(sysAlertKey)){
			Log.v("imKey", "sysAlertKey preference is clicked");
		}else if( pref.getKey().equals(sysVibrateKey)){
			Log.v("imKey", "sysVibrateKey preference is clicked");
		}else if( pref.getKey().equals(movebutpos)){
			Log.v("imKey", "sysVibrateKey preference is clicked");
		}else if( pref.getKey().equals("renji_open_ai_suggestion")){
			Log.v("imKey", "renji_open_ai_suggestion preference is clicked");
		}else if (pref.getKey().equals("key_use_server_scanboard")) {
			Log.v("imKey", "key_use_server_scanboard preference is clicked");
		}else if (pref.getKey().equals("key_use_server_judgestatus")) {
			Log.v("imKey", "key_use_server_judgestatus preference is clicked");
		}
		else{
			return false;
		}
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		Log.v("SystemSetting", "preference is changed");
		Log.v("Key_SystemSetting", pref.getKey());
		if( pref.getKey().equals(luoziVoiceKey)){
			SoundEffectPlayer.setSoundSt(((Boolean) newValue).booleanValue());
		}else if( pref.getKey().equals(dumiaoVoiceKey)){
			SoundEffectPlayer.setDumiaoSoundSt(((Boolean) newValue).booleanValue());
		}else if( pref.getKey().equals(bgMusicKey)){
			// Turning music on sets the flag first so startMusic sees it enabled; turning it off
			// pauses before clearing the flag.
			if (((Boolean) newValue).booleanValue()) {
				if (!SoundEffectPlayer.isMusicSt()) {
					SoundEffectPlayer.setMusicSt(true);
				}
				SoundEffectPlayer.startMusic();
			} else {
				SoundEffectPlayer.pauseMusic();
				SoundEffectPlayer.setMusicSt(false);
			}
			Log.v("SystemSetting", "bgMusicKey preference is changed");
		}else if( pref.getKey().equals("backmusic_select")){
			// Picking a track also switches the music flag on, even if the music checkbox is off.
			if (!SoundEffectPlayer.isMusicSt()) {
				SoundEffectPlayer.setMusicSt(true);
			}
			SoundEffectPlayer.selectBackMusic( Integer.parseInt((String) newValue));
			
		}else if( pref.getKey().equals(volumeControlKey) ){
			SoundEffectPlayer.setVolume((Integer) newValue);
 			Log.v("SystemSetting", "bgMusicKey preference is changed");
		}else if( pref.getKey().equals(boardCoordKey) ){
			ChessBoard.setShowCoordEnabled(((Boolean) newValue).booleanValue());
		}else if( pref.getKey().equals(moveModeKey) ){
			// Maps the list entry to three ChessBoard flags, at most one of which is set, e.g. "2"
			// enables only cursor move mode and "1" clears all three. Any other number leaves the
			// flags unchanged but still returns true, so it is saved.
			int moveModeType = Integer.parseInt((String)newValue);
			if( moveModeType == 0  ){ // 缩放移动
				ChessBoard.setZoomModeEnabled(true);
				ChessBoard.setCursorMoveMode(false);
				ChessBoard.setDirectMoveMode(false);
			}else if( moveModeType == 1 ){ // 平移模式
				ChessBoard.setZoomModeEnabled(false);
				ChessBoard.setCursorMoveMode(false);
				ChessBoard.setDirectMoveMode(false);
			}else if( moveModeType == 2 ){ //坐标移动
				ChessBoard.setZoomModeEnabled(false);
				ChessBoard.setCursorMoveMode(true);
				ChessBoard.setDirectMoveMode(false);
			}else if( moveModeType == 3 ){ //直接移动
				ChessBoard.setZoomModeEnabled(false);
				ChessBoard.setCursorMoveMode(false);
				ChessBoard.setDirectMoveMode(true);
			}
			
		}else if( pref.getKey().equals(boardKey)){
			ChessBoard.setBoardType(Integer.parseInt((String)newValue));
		}else if( pref.getKey().equals(stoneKey)){
			ChessBoard.setStoneType(Integer.parseInt((String)newValue));
		}else if( pref.getKey().equals(langKey)){
			// Only the static field is updated; nothing here reloads resources or restarts views
			// for the new language.
			MainHelper.language= Integer.parseInt((String)newValue);
		}else if( pref.getKey().equals(sysAlertKey)){
			ChessBoard.setShowSysAlert(((Boolean) newValue).booleanValue());
		}else if( pref.getKey().equals(sysVibrateKey)){
			ChessBoard.setShowVibrateAlert(((Boolean) newValue).booleanValue());
		}else if( pref.getKey().equals("key_open_netgame")){
			MainHelper.setcanusenetgame_clt(this, ((Boolean) newValue).booleanValue());
		}else if( pref.getKey().equals(viewacceptinvite)){
			// 仅保存设置
		}else if( pref.getKey().equals("renji_open_ai_suggestion")){
			// 仅保存设置
		}else if (pref.getKey().equals("key_use_server_scanboard")) {
			// 仅保存设置
		}else if (pref.getKey().equals("key_use_server_judgestatus")) {
			// 仅保存设置
		}else if( pref.getKey().equals(movebutpos)){
			ChessBoard.setMoveBtnRightTop(((Boolean) newValue).booleanValue());
		}else{
			return false;
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Background music follows this screen's visibility: started on resume and paused on
		// pause.
		SoundEffectPlayer.startMusic();
	}
	@Override
	protected void onPause() {
		super.onPause();
		SoundEffectPlayer.pauseMusic();
	}

	/**
	 * From API 23 the overlay permission is a runtime setting queried via canDrawOverlays; on
	 * older versions the method returns true without checking.
	 */
	public boolean getFloatingSetting() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(getApplicationContext());
		}
		else {
			return true;
		}
	}

	/**
	 * Returns the permission state at the moment of the call; when it is missing, the toast and
	 * the overlay settings page for this package (request code 0) are started, and the user's
	 * choice there is not reflected in this return value.
	 */
	public boolean checkFloatingSetting() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean result =  (Settings.canDrawOverlays(getApplicationContext()));
			if (!result) {
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.shownofloatingright), Toast.LENGTH_SHORT).show();
				startActivityForResult(
						new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 0);
			}
			return result;
		} else {
			return true;
		}
	}

	/**
	 * The OK button's listener is empty; the dialog dismisses itself on the button press.
	 */
	protected void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		builder.show();
	}

	/**
	 * Confirmation dialog at 75% of the width. Confirming logs out of TUIKit and sends the server
	 * request only after logout succeeds; a logout error shows a toast with code and message and
	 * sends nothing. The negative button does nothing beyond dismissing.
	 */
	public void ask_cacel_account() {
		new TUIKitDialog(this).builder().setCancelable(true)
				.setCancelOutside(true).setTitle(getString(R.string.cancel_account_info)).setDialogWidth(0.75f)
				.setPositiveButton(getString(R.string.cancel_account_confirm_title), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TUIKit.logout(new IUIKitCallBack() {
							@Override
							public void onSuccess(Object data) {
								cancel_account();
							}
							@Override
							public void onError(String module, int errCode, String errMsg) {
								ToastUtil.toastLongMessage("logout fail: " + errCode + "=" + errMsg);
							}
						});
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	/**
	 * A fresh task is created per call because an AsyncTask instance can be executed only once.
	 */
	public void cancel_account() {
		new CancelAccount().execute();
	}

	/**
	 * 后台请求服务器注销当前账号
	 * **/
	public class CancelAccount extends AsyncTask<String,String, String> {
		@Override
		protected void onPostExecute(String result) {

			JSONObject json;
			try {
				// A null result, returned when the request fails, shows an error. An empty result
				// produces no message. Text that is not JSON throws JSONException, which is caught,
				// so no alert is shown.
				if (result == null) {
					ToastUtil.toastLongMessage("cancel account fail");
				} else if (result != "") {
					json = new JSONObject(result);
					int code = json.getInt("code");
					// Any code of zero or more counts as success and shows the success alert; a
					// negative code, e.g. -1, shows nothing.
					if (code >= 0) {
						showAlert(getResources().getString(R.string.cancel_account_success_info));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			NetworkEngine engine = NetworkEngine.instance();
			// The user id and session key are read from the NetworkEngine singleton; %d puts the
			// numeric id as the last path segment.
			int myuserid = engine.getMyUserId();
			String sessionkey = engine.getSessionKey();
			String urlStr = String.format("https://www.api-server.example/flask/v1/telnozo/tool/cancelaccount/%d", myuserid);
			String encodedKey = "";
			// Percent-encodes the key so reserved characters survive in the query string, e.g.
			// "a+b&c" becomes "a%2Bb%26c".
			try {
				encodedKey = URLEncoder.encode(sessionkey, "UTF-8");
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			urlStr += "?sessionkey=" + encodedKey;
			try
			{
				// The URL, already carrying the sessionkey parameter, is passed through
				// NetworkEngine.urlAddSessionKey before the connection is opened.
				URL url = new URL(NetworkEngine.urlAddSessionKey(urlStr));
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// Connecting longer than 5000 ms throws; like any other exception it is caught
				// below and the method returns null.
				connection.setConnectTimeout(5000);
				connection.setRequestProperty("Accept-Charset", "utf-8");
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				// Only an HTTP 200 body is returned. Other statuses and exceptions fall through to
				// the null result below.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// The body is turned into a string by NetUtils.readString and handed to
					// onPostExecute.
					InputStream inStream = connection.getInputStream();
					return NetUtils.readString(inStream);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
