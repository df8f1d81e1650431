/*
 * Abstract base for networked screens, routing NetworkEngine events to two Handlers created on the
 * UI thread in onCreate. The private common handler serves the fixed set from
 * getCommonMessageTypes, covering login, redirect check, connection changes, invites, alerts and
 * game start. The subclass's mHandler serves getNetMessageTypes. Most common events only show UI
 * while isActive() is true. Both handlers are detached in finish and onDestroy. The show helpers
 * keep one tracked progressDialog by cancelling the previous one first.
 */
package com.telnozo.network;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.telnozo.R;
import com.telnozo.activity.TelnozoActivity;
import com.telnozo.activity.MainHelper;
import com.telnozo.network.dto.NetworkCheckRedirectRetInfo;
import com.telnozo.network.dto.NetworkPartnerInviteInfo;
import com.telnozo.network.dto.NetworkServerNotifyGameStartInfo;
import com.telnozo.network.dto.NetworkSimpleReplyInfo;
import com.telnozo.network.dto.SvrPushMsgOpenURL;
import com.telnozo.network.util.ActivityHelper;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.util.GameEngineHelper;
import com.telnozo.util.TelnozoProgressDialog;
import com.telnozo.util.TelnozoUtil;

import java.util.HashSet;

/**
 * 所有需要网络的activity，都要继承这个类。
 */
public abstract class TelnozoNetActivity extends TelnozoActivity {
	/** 处理所有网络activity共用的消息 */
	private Handler commonEventHandler;
	/**
	 * Assigned by the subclass in initHandler; onCreate attaches it right after that call, so it
	 * must be set there.
	 */
	protected Handler mHandler;
	/**
	 * This is the single progress dialog the activity tracks. Each show helper replaces it after
	 * cancelling the previous one.
	 */
	protected ProgressDialog progressDialog = null;
	/** 网络连接时的助手 **/
	protected ActivityHelper activityHelper;

	/**
	 * This is set to true by login(); in the shown code only setPositiveRequest changes it again.
	 */
	private boolean isPositiveRequest;
	
	protected void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}
	
	/**
	 * Cancelling first keeps earlier dialogs from being orphaned, since only the newest one stays
	 * referenced.
	 */
	protected void showProgressDialog() {
		cancelProgressDialog();
		progressDialog = TelnozoProgressDialog.show(this);
	}
	
	/** 网络断后正在重连的dialog */
	protected void showNetReConnProgressDialog() {
		cancelProgressDialog();
		progressDialog = TelnozoProgressDialog.show(this, getApplicationContext().getString(R.string.activity_021),
				getApplicationContext().getString(R.string.activity_021), true, false, getApplicationContext().getString(R.string.cancel));
	}
	
	protected void showLoginProgressDialog() {
		cancelProgressDialog();
		progressDialog = TelnozoProgressDialog.show(this, getApplicationContext().getString(R.string.login),
				getApplicationContext().getString(R.string.activity_023), true, false, getApplicationContext().getString(R.string.cancel));
	}
	
	protected void showProgressDialogMsg(String title, String Msg) {
		cancelProgressDialog();
		progressDialog = TelnozoProgressDialog.show(this, 
				title, Msg, true, false, getApplicationContext().getString(R.string.cancel));
	}
	protected void showGameStartWaitingDialog() {
		cancelProgressDialog();
		progressDialog = TelnozoProgressDialog.show(this, getApplicationContext().getString(R.string.waiting_for_start_new_game_title),
				getApplicationContext().getString(R.string.waiting_for_start_new_game), true, false, getApplicationContext().getString(R.string.cancel));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays on for as long as this activity's window is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The order matters: both handlers must exist before the two attachHandler calls below
		// register them.
		initCommonEventHandler();
		initHandler();
		
		NetworkEngine.instance().attachHandler(mHandler, getNetMessageTypes());
		NetworkEngine.instance().attachHandler(commonEventHandler, this.getCommonMessageTypes());
		activityHelper = new ActivityHelper(this);
	}

	private void initCommonEventHandler(){
		// The anonymous Handler refers back to the activity through me.
		final TelnozoNetActivity me = this;
		
		// A Handler built without a Looper binds to the current thread's looper. Because onCreate
		// runs on the main thread, every case below runs on the UI thread.
		this.commonEventHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MessageType.MSG_CHECK_REDIRECT_RET_INFO:
					// Redirect and login results are dropped while the activity is inactive.
					if (me.isActive()) {
						NetworkCheckRedirectRetInfo info = (NetworkCheckRedirectRetInfo) msg.obj;
						me.handleCheckRedirectRetInfo(info);
					}
					break;
					
				case MessageType.MSG_LOGIN_RET_INFO:
					if (me.isActive()) {
						NetworkSimpleReplyInfo info = (NetworkSimpleReplyInfo) msg.obj;
						me.handleLoginRetInfo(info);
					}
					break;

				case MessageType.MSG_NET_CONN_FAILED:
					// The disconnect and connect callbacks run even when the activity is inactive.
					// Only the redirect check that follows a successful connection is limited to
					// the active screen.
					me.networkdisconn();
					break;
					
				case MessageType.MSG_NET_CONN_SUCCESS:
					me.networkconnected();
					
					if(me.isActive()){
						NetworkEngine.instance().checkRedirect();
					}
					break;

				case MessageType.MSG_SRV_NOTIFY_GAME_START:
					// This passes through without checking state, because
					// handleServerNotifyGameStartInfo does its own isActive() check.
					NetworkServerNotifyGameStartInfo info = (NetworkServerNotifyGameStartInfo)msg.obj;
					me.handleServerNotifyGameStartInfo(info);
					break;

				case com.telnozo.network.MessageType.MSG_NETWORK_LONGTIME_NO_HELLO:
					if(me.isActive()){
						me.showAlert(getApplicationContext().getString(R.string.network_longtime_no_hello));
					}
					break;
					
				case MessageType.MSG_SVR_PUSH_ALERT:{
					String strAlert = (String)msg.obj;
					if(me.isActive()){
						me.showAlert(strAlert);
					}else{
						// An inactive screen can only show the alert as a system alert, and only
						// when overlay drawing is allowed. Otherwise the alert is dropped.
						if(me.getFloatingSetting()){
							MainHelper.showSystemAlert(strAlert);
						}
					}
				}
				break;
					
				case MessageType.MSG_NOTIFY_ROOM_CHANGED:
					NetworkSimpleReplyInfo roomChangedInfo = (NetworkSimpleReplyInfo)msg.obj;
					if(me.isActive()){
						me.showAlert(String.format(me.getApplicationContext().getString(R.string.room_change_notify), roomChangedInfo.getnResult() + 1));
					}
					break;
					
				case MessageType.MSG_BE_INVITED_INFO:
					if(me.isActive()){
						NetworkPartnerInviteInfo beInvitedInfo = (NetworkPartnerInviteInfo)msg.obj;
						me.handleNetworkPartnerInviteInfo(beInvitedInfo);
					}
					break;
					
				case MessageType.MSG_GAME_INFO_FAILED:
					if(me.isActive()){
						me.showAlert(me.getApplicationContext().getString(R.string.get_game_info_failed));
					}
					break;
					
				case com.telnozo.network.MessageType.MSG_USER_APPLY_JUDGE_HELP:
					if(me.isActive()){
						String strAlert = (String)msg.obj;
						me.processApplyJudge(strAlert);
					}
					
					break;
					
				case com.telnozo.network.MessageType.MSG_SVR_PUSH_MSG_OPEN_URL:{
					if(me.isActive()){
						SvrPushMsgOpenURL info2 = (SvrPushMsgOpenURL)msg.obj;
						// The URL push is handled only when the activity is active and overlay
						// drawing is allowed; in every other case it is ignored.
						if(me.getFloatingSetting()){
							MainHelper.OnSvrPushMsgOpenURL(info2);
						}
					}
				}break;
				}
			}
		};
	}
	
	/**
	 * Looks for a "[房<room>,桌<desk>]" marker in the alert text. For example, "...[房3,桌12]" parses
	 * as room 2 (3 - 1) and desk 12, and opens the watch screen for them.
	 */
	protected void toDoJudge(final String strAlert){
		// 看看是哪个赛程，哪个房间
		int nRoomID = -1;
		int nDeskID = -1;
		
		int beginIndex = strAlert.indexOf("[房");
		int midIndex = strAlert.indexOf(",桌");
		int endIndex = strAlert.indexOf("]");
		// If any marker is missing, both ids stay -1 and nothing is opened. Text between the
		// markers that is not an integer makes parseInt throw NumberFormatException.
		if(beginIndex <0 || midIndex<=0|| endIndex <= 0){
			nRoomID = -1;
			nDeskID = -1;
		}else{
			// Adding 2 skips the two characters "[房", and on the next line ",桌", so only the
			// digits are parsed.
			nRoomID = Integer.parseInt(strAlert.substring(beginIndex+2, midIndex)) - 1;
			nDeskID = Integer.parseInt(strAlert.substring(midIndex+2,endIndex));
		}
		
		// The room must be at least 0, so a room written as 0 becomes -1 and is rejected. The desk
		// must be between 1 and 100 inclusive.
		if(nRoomID >= 0 && nDeskID > 0 && nDeskID <= 100 ){
			startNetworkWatchActivity(nRoomID,nDeskID);
		}
	}
	
	protected void startNetworkWatchActivity(int roomId,int deskId){
		Intent intent = new Intent(TelnozoNetActivity.this, NetworkWatchActivity.class);
		intent.putExtra(MessageType.STR_ROOM_ID, roomId);
		intent.putExtra(MessageType.STR_DESK_ID, deskId);
   		startActivity(intent);
	}
	
	protected void processApplyJudge(final String strAlert){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(strAlert);
		
		builder.setNegativeButton(getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		builder.setPositiveButton(getApplicationContext().getString(R.string.goto_do_judge_title), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				toDoJudge(strAlert);
			}
		});
		
		builder.show();
	}
	
	protected void initActivityData(){
		
	}
	
	/**
	 * Builds the invite text from the inviter's name, or the user id if the name is null. It adds
	 * the lady or gentleman string, then "(level activity_004 score)", then activity_005. The
	 * invite sound plays before the dialog appears.
	 */
	protected void handleNetworkPartnerInviteInfo(final NetworkPartnerInviteInfo beInvitedInfo){
		StringBuffer buf = new StringBuffer();
		if(beInvitedInfo.getStrInvitedName() != null){
			buf.append(beInvitedInfo.getStrInvitedName());
		}else{
			buf.append(beInvitedInfo.getnInvitedUserID());
		}
		
		if(beInvitedInfo.isnFemale()){
			buf.append(getApplicationContext().getString(R.string.lady));
		}else{
			buf.append(getApplicationContext().getString(R.string.gentleman));
		}
		buf.append("(").append(UserProfileHelper.calculateLevel(getApplicationContext(), beInvitedInfo.getnInvitedUserScore()))
			.append(" ").append(getApplicationContext().getString(R.string.activity_004))
			.append(" ").append(beInvitedInfo.getnInvitedUserScore()).append(")");
		
		buf.append(getApplicationContext().getString(R.string.activity_005));
		
		GameEngineHelper.playGameInviteSound();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getApplicationContext().getString(R.string.activity_006));
		builder.setMessage(buf.toString());
		
		builder.setPositiveButton(getApplicationContext().getString(R.string.activity_007), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The positive button sends acceptPlayerInvite with false as its first argument
				// and skips the doSthBeforeAcceptInvite hook.
				NetworkEngine.instance().acceptPlayerInvite(false,beInvitedInfo.getnInvitedUserID(), false, 0);
			}
		});
		
		builder.setNegativeButton(getApplicationContext().getString(R.string.activity_008), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The hook runs before the request that passes true, so a subclass can prepare its
				// state before the engine acts.
				TelnozoNetActivity.this.doSthBeforeAcceptInvite();
				NetworkEngine.instance().acceptPlayerInvite(true, beInvitedInfo.getnInvitedUserID(), false, 0);
			}
		});
		
		builder.show();
	}
	
	/**
	 * This hook is called only from the invite dialog's negative button; by default it does
	 * nothing.
	 */
	protected void doSthBeforeAcceptInvite(){
		
	}

	/**
	 * getNetMessageTypes is read once in onCreate as mHandler's filter. refresh runs after a
	 * successful login, and when a game start arrives while a network game is already open.
	 */
	protected abstract HashSet<Integer> getNetMessageTypes();
	protected abstract void initHandler();
	protected abstract void refresh();
	protected abstract void networkconnected();
	protected abstract void networkdisconn();
	
	@Override
	public void finish() {
		// Detaching here stops delivery as soon as the activity starts closing. onDestroy repeats
		// this for activities that are destroyed without calling finish().
		NetworkEngine.instance().detachHandler(mHandler);
		NetworkEngine.instance().detachHandler(commonEventHandler);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		NetworkEngine.instance().detachHandler(mHandler);
		NetworkEngine.instance().detachHandler(commonEventHandler);
		super.onDestroy();
	}
	/**
	 * This set must match the cases in the common handler's switch. A case added there receives
	 * nothing until its code is added here as well.
	 */
	private HashSet<Integer> getCommonMessageTypes() {
		HashSet<Integer> messageTypes = new HashSet<Integer>();
		messageTypes.add(MessageType.MSG_LOGIN_RET_INFO);
		messageTypes.add(MessageType.MSG_CHECK_REDIRECT_RET_INFO);
		messageTypes.add(MessageType.MSG_NETWORK_LONGTIME_NO_HELLO);
		messageTypes.add(MessageType.MSG_NET_CONN_FAILED);
		messageTypes.add(MessageType.MSG_NET_CONN_SUCCESS);
		messageTypes.add(MessageType.MSG_BE_INVITED_INFO);
		messageTypes.add(MessageType.MSG_SRV_NOTIFY_GAME_START);
		messageTypes.add(MessageType.MSG_SVR_PUSH_ALERT);
		messageTypes.add(MessageType.MSG_NOTIFY_ROOM_CHANGED);
		messageTypes.add(MessageType.MSG_GAME_INFO_FAILED);
		messageTypes.add(MessageType.MSG_USER_APPLY_JUDGE_HELP);
		messageTypes.add(com.telnozo.network.MessageType.MSG_SVR_PUSH_MSG_OPEN_URL);
		
		
		return messageTypes;
	}
	
	/**
	 * The OK listener is empty, so pressing it only closes the dialog.
	 */
	protected void showAlert(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}
	
	protected void handleCheckRedirectRetInfo(NetworkCheckRedirectRetInfo info) {
		// When an upgrade is required, the progress dialog is left open under the notice; it is
		// cancelled only on the no-upgrade path.
		if (info.isbNeedToUpgrade()) {
			Log.d(MainHelper.class.getCanonicalName(), "upgrade required.");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getApplicationContext().getString(R.string.main_007));
			builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.show();
		}else{
			cancelProgressDialog();
		}
	}

	/**
	 * The progress dialog is cancelled whatever the outcome. Only success triggers refresh, while
	 * failure shows the activity_024 message.
	 */
	protected void handleLoginRetInfo(final NetworkSimpleReplyInfo info) {
		if( info.isSuccess() ) {
			cancelProgressDialog();
			refresh();
		} else {
			cancelProgressDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage(getApplicationContext().getString(R.string.activity_024));
			builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
			});
			builder.show();
		}
	}
	
	protected void login(int uid, String pass) {
		// The flag is set before the request is sent, so it is already true when the login reply
		// reaches handleLoginRetInfo.
		setPositiveRequest(true);
		NetworkEngine.instance().login(uid, pass);
	}

	public boolean isPositiveRequest() {
		return isPositiveRequest;
	}

	public void setPositiveRequest(boolean isPositiveRequest) {
		this.isPositiveRequest = isPositiveRequest;
	}
	
	protected void handleServerNotifyGameStartInfo(NetworkServerNotifyGameStartInfo info){
		if (!isActive()) // 如果已经inactive了，不走这里的逻辑
			return;
		
		if (info.isSuccess()) {
			// The global flag is set before starting NetworkFireActivity, so a second start notice
			// refreshes this screen instead of opening another instance. An unsuccessful notice
			// does nothing at all.
			if(!TelnozoUtil.isInNetworkFire) {
				TelnozoUtil.isInNetworkFire = true;
				
				Intent intent = new Intent(this, NetworkFireActivity.class);
				intent.putExtra(MessageType.STR_ROOM_ID, info.getnRoomID());
				intent.putExtra(MessageType.STR_DESK_ID, info.getnGameDeskID());
				startActivity(intent);
			}else{
				refresh();
			}

		}
	}
	
	public boolean getFloatingSetting() {
		// From API 23 the result follows Settings.canDrawOverlays. Older versions have no runtime
		// check, so the method returns true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(getApplicationContext())) {
				return false;
			}
		}

		return true;
	}
}
