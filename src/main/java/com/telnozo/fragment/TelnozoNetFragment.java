/*
 * Base fragment for screens that talk to the game server through the NetworkEngine singleton. In
 * onCreate it registers two Handlers: the subclass's own, built by initHandler and filtered by
 * getNetMessageTypes, and a shared one that reacts to connection, login, invite, server-push,
 * judge and four-player messages. Both are detached again in onDestroy or finish. The active flag,
 * true between onStart and onStop, gates most dialogs so they appear only while the fragment is
 * visible. Invite JSON runs handleWXLaunchMsg, then handlePlayerGameInvite, then
 * GetGameInfoProcess, whose HTTP reply goes to showJoinFourPlayer or processJoinCommonGame.
 * myActivity is set in onAttach and must exist before onCreate runs.
 */
package com.telnozo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.NetworkFireActivity;
import com.telnozo.network.NetworkWatchActivity;
import com.telnozo.network.dto.FourPlayerGameInfo;
import com.telnozo.network.dto.KickPlayerResult;
import com.telnozo.network.dto.NetworkCheckRedirectRetInfo;
import com.telnozo.network.dto.NetworkPartnerInviteInfo;
import com.telnozo.network.dto.NetworkServerNotifyGameStartInfo;
import com.telnozo.network.dto.NetworkSimpleReplyInfo;
import com.telnozo.network.dto.NewGameID;
import com.telnozo.network.dto.SvrPushMsgOpenURL;
import com.telnozo.network.util.ActivityHelper;
import com.telnozo.network.util.NetUtils;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.util.GameEngineHelper;
import com.telnozo.util.TelnozoProgressDialog;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.util.SoundEffectPlayer;
import com.telnozo.network.MessageType;
import com.umeng.analytics.MobclickAgent;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TelnozoNetFragment extends Fragment {
    /**
     * Handler built by the subclass in initHandler and attached in onCreate for the message types
     * from getNetMessageTypes.
     */
    protected Handler mHandler;
    /**
     * Handler built by initCommonEventHandler and attached for the types from
     * getCommonMessageTypes.
     */
    private Handler commonEventHandler;
    /**
     * The one progress dialog this fragment tracks. Every show method cancels it before replacing
     * it, so at most one tracked dialog is open at a time.
     */
    private ProgressDialog progressDialog = null;
    protected ActivityHelper activityHelper;
    /**
     * Set to true by login and login_session before the request is sent. Nothing in this class
     * sets it back to false.
     */
    private boolean isPositiveRequest;
    /**
     * True from onStart until onStop. The common handler and handleServerNotifyGameStartInfo read
     * it to decide whether to show UI.
     */
    private boolean active;
    /**
     * Host activity captured in onAttach. Dialogs, intents and string lookups all go through it,
     * so it must be set before any of them run.
     */
    protected Activity myActivity;

    @Override
    public void onStart(){
        super.onStart();
        // Set after super.onStart so that messages handled from now on are treated as visible.
        setActive(true);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // an Activity.
        myActivity = (Activity) context;
    }
    @Override
    public void onStop(){
        // Cleared before super.onStop, so any message processed afterwards is treated as arriving
        // while hidden.
        setActive(false);
        super.onStop();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so the MainHelper record follows whichever fragment resumed most
        // recently.
        MainHelper.setTopActivity(myActivity);
        // Music and analytics are started here and paused in onPause; keep the two lifecycle
        // methods paired when editing either one.
        SoundEffectPlayer.startMusic();
        MobclickAgent.onResume(myActivity);
    }

    @Override
    public void onPause(){
        super.onPause();
        SoundEffectPlayer.pauseMusic();
        MobclickAgent.onPause(myActivity);
    }

    @Override
    public void onDestroy(){
        // finish also detaches both handlers, so a fragment that called finish runs these detaches
        // a second time.
        NetworkEngine.instance().detachHandler(mHandler);
        NetworkEngine.instance().detachHandler(commonEventHandler);
        super.onDestroy();
    }


    protected void cancelProgressDialog(){
        if(progressDialog != null){
            // The field is not cleared, so a later cancel or show calls cancel again on the same
            // dialog object.
            progressDialog.cancel();
        }
    }

    protected void showProgressDialog() {
        // Cancelling first keeps an older progress dialog from staying on screen under the new
        // one.
        cancelProgressDialog();
        progressDialog = TelnozoProgressDialog.show(myActivity);
    }

    protected void showNetReConnProgressDialog(){
        cancelProgressDialog();
        // Uses the same string resource for both title and message, with the cancel label passed
        // as the button text.
        progressDialog = TelnozoProgressDialog.show(myActivity,myActivity.getApplicationContext().getString(R.string.activity_021),
                myActivity.getApplicationContext().getString(R.string.activity_021),true, false,
                myActivity.getApplicationContext().getString(R.string.cancel));
    }


    protected void showLoginProgressDialog(){
        cancelProgressDialog();
        // Login variant: the title comes from the login string and the message from activity_023.
        progressDialog = TelnozoProgressDialog.show(myActivity,myActivity.getApplicationContext().getString(R.string.login),
                myActivity.getApplicationContext().getString(R.string.activity_023),true, false,
                myActivity.getApplicationContext().getString(R.string.cancel));
    }

    /**
     * Generic variant with caller-supplied title and message and the same flags and cancel label
     * as the other two.
     */
    protected void showProgressDialogMsg(String title, String msg){
        cancelProgressDialog();
        progressDialog = TelnozoProgressDialog.show(myActivity,title,
                msg,true, false,
                myActivity.getApplicationContext().getString(R.string.cancel));
    }

    /**
     * Called from the common handler on MSG_NET_CONN_FAILED with no active check, so subclasses
     * hear about drops even while stopped.
     */
    protected abstract void networkdisconn();

    /**
     * Called on MSG_NET_CONN_SUCCESS before the redirect check is sent.
     */
    protected abstract void networkconnected();

    /**
     * Called after every login reply, whether the fragment is active or not.
     */
    protected abstract void refresh();

    /**
     * Empty hook that subclasses may override; nothing in this class calls it.
     */
    protected void initActivityData(){

    }

    /**
     * Read once, in onCreate, when mHandler is attached.
     */
    protected abstract HashSet<Integer> getNetMessageTypes();

    private void initCommonEventHandler(){

        // A Handler made with no Looper argument binds to the thread that builds it. onCreate runs
        // on the main thread, so handleMessage and all the dialogs below run there.
        commonEventHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                // msg.obj has a different type for each case. The casts below assume the engine
                // sends the matching object, and a mismatch throws ClassCastException.
                switch (msg.what) {
                    // network disconnected
                    case MessageType.MSG_NET_CONN_FAILED: {
                        networkdisconn();
                    }
                    break;
                    // network connected
                    case MessageType.MSG_NET_CONN_SUCCESS: {
                        networkconnected();
                        if (isActive()) {
                            // The redirect check is sent only while visible; its reply comes back
                            // through the MSG_CHECK_REDIRECT_RET_INFO case.
                            NetworkEngine.instance().checkRedirect();
                        }
                    }
                    break;
                    // check redirect result
                    case MessageType.MSG_CHECK_REDIRECT_RET_INFO: {
                        if (isActive()) {
                            NetworkCheckRedirectRetInfo info = (NetworkCheckRedirectRetInfo) msg.obj;
                            handleCheckRedirectRetInfo(info);
                        }
                    }
                    break;
                    // login result
                    case MessageType.MSG_LOGIN_RET_INFO:{
                        if(isActive()){
                            NetworkSimpleReplyInfo info = (NetworkSimpleReplyInfo) msg.obj;
                            handleLoginRetInfo(info);
                        }
                        // refresh() runs once for every login reply, even when inactive.
                        refresh();
                    }
                    break;
                    // partner invite
                    case MessageType.MSG_BE_INVITED_INFO: {
                        if (isActive()) {
                            NetworkPartnerInviteInfo info = (NetworkPartnerInviteInfo) msg.obj;
                            handleNetworkPartnerInviteInfo(info);
                        }
                    }
                    break;
                    // server text alert
                    case MessageType.MSG_SVR_PUSH_ALERT: {
                        if (isActive()) {
                            String msgstr = (String) msg.obj;
                            showAlert(msgstr);
                        } else if (getFloatingSetting()) {
                            MainHelper.showSystemAlert((String) msg.obj);
                        }
                    }
                    break;
                    // server notifies game start
                    case MessageType.MSG_SRV_NOTIFY_GAME_START: {
                        NetworkServerNotifyGameStartInfo info = (NetworkServerNotifyGameStartInfo) msg.obj;
                        // No active check here, because handleServerNotifyGameStartInfo makes that
                        // check itself.
                        handleServerNotifyGameStartInfo(info);
                    }
                    break;
                    // WeChat launch message
                    case MessageType.MSG_GET_WX_LAUNCH_INVITE: {
                        String msgstr = (String) msg.obj;
                        if (isActive()) {
                            handleWXLaunchMsg(msgstr);
                        }
                    }
                    break;
                    // new game id
                    case MessageType.MSG_CLT_CREATE_NEW_GAMEID: {
                        NewGameID newGameIDInfo = (NewGameID) msg.obj;
                        if (isActive()) {
                            handleNewGameIDMsg(newGameIDInfo);
                        }
                    }
                    break;

                    // server push: open URL
                    case MessageType.MSG_SVR_PUSH_MSG_OPEN_URL: {
                        if(isActive()){
                            SvrPushMsgOpenURL msgurl = (SvrPushMsgOpenURL) msg.obj;
                            // The URL is handed on only when the fragment is active and overlay
                            // drawing is allowed.
                            if(getFloatingSetting())
                                MainHelper.OnSvrPushMsgOpenURL(msgurl);
                        }
                    }
                    break;

                    // server push: JSON alert
                    case MessageType.MSG_SVR_PUSH_ALERT_JSON: {
                        String msgstr = (String) msg.obj;
                        if (isActive()) {
                            handleSvrPushAlertJson(msgstr);
                        }
                    }
                    break;

                    // create four-player game result
                    case MessageType.MSG_CREATE_FOURPLAYER_GAME:{
                        FourPlayerGameInfo info = (FourPlayerGameInfo) msg.obj;
                        if(isActive()){
                            // A non-negative nResult counts as success. The codes -201 and -301
                            // have their own strings, and any other negative code is put into the
                            // generic format; for example -5 fills its placeholder with -5.
                            if(info.nResult >= 0){
                                showCreateFourPlayerSuccess(info);
                            }
                            else{
                                if(info.nResult == -201) {
                                    showAlert(myActivity.getApplicationContext().getString(R.string.fourplayertitle_create_failed_isowner));
                                }
                                else if(info.nResult == -301) {
                                    showAlert(myActivity.getApplicationContext().getString(R.string.fourplayertitle_create_failed_nodesk));
                                }else {
                                    showAlert(String.format(myActivity.getApplicationContext().getString(R.string.fourplayertitle_create_failed), info.nResult));
                                }
                            }
                        }
                    }
                    break;

                    // join four-player game result
                    case MessageType.MSG_JOIN_FOURPLAYER_GAME:{
                        FourPlayerGameInfo info = (FourPlayerGameInfo) msg.obj;
                        if(isActive()){
                            if(info.nResult >= 0){
                                // On success the room from the reply is entered before the
                                // confirmation alert is shown.
                                NetworkEngine.instance().enterGameRoom(info.nRoomID);
                                showAlert(myActivity.getApplicationContext().getString(R.string.fourplayertitle_join_success));
                            }
                            else{
                                String strFailMsg = "";
                                // Codes -101, -102 and -103 map to their own strings; any other
                                // negative code is formatted into the generic join-failure text.
                                if(info.nResult == -101){
                                    strFailMsg = myActivity.getApplicationContext().getString(R.string.fourplayertitle_join_failed_isingame);
                                }
                                else if(info.nResult == -102){
                                    strFailMsg = myActivity.getApplicationContext().getString(R.string.fourplayertitle_join_failed_seat_isused);
                                }
                                else if(info.nResult == -103){
                                    strFailMsg = myActivity.getApplicationContext().getString(R.string.fourplayertitle_join_failed_owner_leave);
                                }
                                else{
                                    strFailMsg = String.format(myActivity.getApplicationContext().getString(R.string.fourplayertitle_join_failed), info.nResult);
                                }
                                showAlert(strFailMsg);
                            }
                        }
                    }
                    break;

                    case MessageType.MSG_GET_MY_FOURPLAYER_GAME:{
                        FourPlayerGameInfo info = (FourPlayerGameInfo) msg.obj;
                    }
                    break;

                    case MessageType.MSG_GAME_KICK_OFF_PLAYER:{
                        KickPlayerResult info = (KickPlayerResult) msg.obj;
                    }
                    break;

                    // no packets for too long
                    case MessageType.MSG_NETWORK_LONGTIME_NO_HELLO:{
                        if(isActive()){
                            // Uses getContext() where the other cases use myActivity's application
                            // context.
                            showAlert(getContext().getString(R.string.network_longtime_no_hello));
                        }
                    }
                    break;

                    // room change notice
                    case MessageType.MSG_NOTIFY_ROOM_CHANGED: {
                        NetworkSimpleReplyInfo info = (NetworkSimpleReplyInfo)msg.obj;
                        if(isActive()){
                            showAlert(String.format(myActivity.getApplicationContext().getString(R.string.room_change_notify), info.getnResult() + 1));
                        }
                    }
                    break;

                    // apply-judge notice
                    case MessageType.MSG_USER_APPLY_JUDGE_HELP: {
                        if(isActive()){
                            String msgStr = (String)msg.obj;
                            processApplyJudge(msgStr);
                        }
                    }
                    break;

                    // get game info failed
                    case MessageType.MSG_GAME_INFO_FAILED: {
                        if(isActive()){
                            showAlert(myActivity.getApplicationContext().getString(R.string.get_game_info_failed));
                        }
                    }
                    break;

                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keep-screen-on flag is set on the host window and is not cleared anywhere in this
        // class.
        myActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The common handler is built before the subclass handler so that both exist before the
        // attach calls that follow.
        initCommonEventHandler();
        initHandler();
        // initHandler must assign mHandler before this call. Both handlers stay registered with
        // the engine until finish() or onDestroy detaches them.
        NetworkEngine.instance().attachHandler(mHandler,getNetMessageTypes());
        NetworkEngine.instance().attachHandler(commonEventHandler, getCommonMessageTypes());
        // Created last, once the handlers are attached.
        activityHelper = new ActivityHelper(myActivity);
    }

    protected abstract void initHandler();

    protected void toDoJudge(String msgStr){

        // Both IDs start at -1, so text without the markers fails the range check below and
        // nothing starts.
        int nRoomID = -1;
        int nGameDeskID = -1;
        // The room digits sit between the end of the first two-character marker and the start of
        // the second. The desk digits run from the end of the second marker up to the first "]".
        int nRoomIDFlagPos = msgStr.indexOf("[房");
        int nDeskIDFlagPos = msgStr.indexOf(",桌");
        int nDeskIDEndFlagPos = msgStr.indexOf("]");

        if(nRoomIDFlagPos >= 0 && nDeskIDFlagPos > 0 && nDeskIDEndFlagPos > 0){
            // The +2 skips each two-character marker. For example, room digits "3" and desk digits
            // "12" give nRoomID 2 after the subtraction below and nGameDeskID 12.
            String strRoomID = msgStr.substring(nRoomIDFlagPos + 2, nDeskIDFlagPos);
            nRoomID = Integer.parseInt(strRoomID);
            // The room number in the text is one higher than the ID the engine uses.
            nRoomID = nRoomID - 1;

            String strDeskID = msgStr.substring(nDeskIDFlagPos + 2, nDeskIDEndFlagPos);
            nGameDeskID = Integer.parseInt(strDeskID);
        }

        // Only a room of 0 or more and a desk from 1 to 100 open the watch screen.
        if(nRoomID >= 0 && nGameDeskID > 0 && nGameDeskID <= 100){
            startNetworkWatchActivity(nRoomID,nGameDeskID);
        }
    }

    protected void startNetworkWatchActivity(int nRoomID, int nGameDeskID){
        Intent intent = new Intent(myActivity, NetworkWatchActivity.class);
        // The extras hold ints even though the keys start with STR_. enterMyGame uses the same
        // keys for NetworkFireActivity.
        intent.putExtra("STR_ROOM_ID", nRoomID);
        intent.putExtra("STR_DESK_ID", nGameDeskID);
        myActivity.startActivity(intent);
    }

    protected void processApplyJudge(final String msgStr){
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setMessage(msgStr);
        builder.setNegativeButton(myActivity.getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(myActivity.getApplicationContext().getString(R.string.goto_do_judge_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toDoJudge(msgStr);
            }
        });
        builder.show();
    }

    protected void handleNetworkPartnerInviteInfo(final NetworkPartnerInviteInfo beInvitedInfo) {
        StringBuffer sb = new StringBuffer();
        // Builds the invite text: the inviter's name, or their user ID when the name is null, then
        // an honorific chosen by isnFemale, then the level computed from the score, the score
        // label and the score in parentheses, then the activity_005 suffix.
        sb.append(beInvitedInfo.getStrInvitedName() != null ? beInvitedInfo.getStrInvitedName() : beInvitedInfo.getnInvitedUserID()).append(beInvitedInfo.isnFemale() ? myActivity.getApplicationContext().getString(R.string.lady) : myActivity.getApplicationContext().getString(R.string.gentleman)).append("(").append(UserProfileHelper.calculateLevel(myActivity.getApplicationContext(),beInvitedInfo.getnInvitedUserScore())).append(" ").append(myActivity.getApplicationContext().getString(R.string.activity_004)).append(" ").append(beInvitedInfo.getnInvitedUserScore()).append(")");
        sb.append(myActivity.getApplicationContext().getString(R.string.activity_005));
        // The invite sound plays before the dialog is built.
        GameEngineHelper.playGameInviteSound();

        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setTitle(myActivity.getApplicationContext().getString(R.string.activity_006));
        builder.setMessage(sb.toString());
        builder.setPositiveButton(myActivity.getApplicationContext().getString(R.string.activity_007), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button sends false as the first argument of acceptPlayerInvite.
                NetworkEngine.instance().acceptPlayerInvite(false,beInvitedInfo.getnInvitedUserID(),false,0);
            }
        });

        builder.setNegativeButton(myActivity.getApplicationContext().getString(R.string.activity_008), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button runs the subclass hook and then sends true as the first
                // argument; the hook runs only on this path.
                doSthBeforeAcceptInvite();
                NetworkEngine.instance().acceptPlayerInvite(true,beInvitedInfo.getnInvitedUserID(),false,0);
            }
        });
        builder.show();
    }

    /**
     * Empty hook that subclasses may override. It runs just before acceptPlayerInvite(true, ...)
     * from the invite dialog.
     */
    protected void doSthBeforeAcceptInvite(){
    }

    /**
     * The two handlers are detached from NetworkEngine here and in onDestroy. It then hands
     * control back through the activity's back handling.
     */
    public void finish()
    {
        // Detaching here stops engine messages from reaching this fragment while the host handles
        // the back action.
        NetworkEngine.instance().detachHandler(mHandler);
        NetworkEngine.instance().detachHandler(commonEventHandler);
        myActivity.onBackPressed();
    }

    /**
     * Not a Fragment callback; the host activity must forward key events to it.
     */
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    public boolean isPositiveRequest() {
        return isPositiveRequest;
    }



    public void setPositiveRequest(boolean positiveRequest) {
        isPositiveRequest = positiveRequest;
    }


    /**
     * Builds a new set on each call. Every type that the common switch handles appears here, and
     * only those, 19 in all. A new case must be added here too, or it will never be attached.
     */
    private HashSet<Integer> getCommonMessageTypes() {
        HashSet<Integer> set = new HashSet<Integer>();
        set.add(MessageType.MSG_LOGIN_RET_INFO);
        set.add(MessageType.MSG_CHECK_REDIRECT_RET_INFO);
        set.add(MessageType.MSG_NETWORK_LONGTIME_NO_HELLO);
        set.add(MessageType.MSG_NET_CONN_FAILED);
        set.add(MessageType.MSG_NET_CONN_SUCCESS);
        set.add(MessageType.MSG_BE_INVITED_INFO);
        set.add(MessageType.MSG_SRV_NOTIFY_GAME_START);
        set.add(MessageType.MSG_SVR_PUSH_ALERT);
        set.add(MessageType.MSG_USER_APPLY_JUDGE_HELP);
        set.add(MessageType.MSG_GAME_INFO_FAILED);
        set.add(MessageType.MSG_SVR_PUSH_MSG_OPEN_URL);
        set.add(MessageType.MSG_NOTIFY_ROOM_CHANGED);
        set.add(MessageType.MSG_CREATE_FOURPLAYER_GAME);
        set.add(MessageType.MSG_JOIN_FOURPLAYER_GAME);
        set.add(MessageType.MSG_GET_MY_FOURPLAYER_GAME);
        set.add(MessageType.MSG_GAME_KICK_OFF_PLAYER);
        set.add(MessageType.MSG_GET_WX_LAUNCH_INVITE);
        set.add(MessageType.MSG_CLT_CREATE_NEW_GAMEID);
        set.add(MessageType.MSG_SVR_PUSH_ALERT_JSON);

        return set;
    }

    protected void showAlert(String msg) {
        // Builds a new dialog on each call, so several alerts can stack on screen. The OK button's
        // listener is empty, and the button just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setMessage(msg);
        builder.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        // Public, so code outside the lifecycle methods can also change what the handlers treat as
        // visible.
        this.active = active;
    }

    protected void handleCheckRedirectRetInfo(NetworkCheckRedirectRetInfo checkRedirectRetInfo) {

        // When an upgrade is needed, the progress dialog is left open and the notice is shown
        // above it. Otherwise the pending progress dialog is closed.
        if(checkRedirectRetInfo.isbNeedToUpgrade()) {
            Log.d(MainHelper.class.getCanonicalName(), "upgrade required.");
            AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
            builder.setMessage(myActivity.getApplicationContext().getString(R.string.main_007));
            builder.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
        else {
            cancelProgressDialog();
        }

    }

    protected void handleLoginRetInfo(NetworkSimpleReplyInfo loginRetInfo) {

        // The progress dialog is closed whatever the result; only a failure adds the activity_024
        // alert.
        cancelProgressDialog();
        if(!loginRetInfo.isSuccess()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
            builder.setMessage(myActivity.getApplicationContext().getString(R.string.activity_024));
            builder.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    protected void login(int userID,String password) {
        // The flag is set before the request is sent, so it is already true when the reply is
        // handled.
        setPositiveRequest(true);
        NetworkEngine.instance().login(userID, password);
    }

    protected void login_session(int userID,String session) {
        setPositiveRequest(true);
        NetworkEngine.instance().login_Session(userID, session);
    }

    protected void enterMyGame(int nRoomID,int nGameDeskID){

        // TelnozoUtil.isInNetworkFire is a shared static guard against starting a second
        // NetworkFireActivity. It is set here and not cleared in this class.
        if(!TelnozoUtil.isInNetworkFire) {
            TelnozoUtil.isInNetworkFire = true;
            Intent intent = new Intent(myActivity, NetworkFireActivity.class);
            intent.putExtra("STR_ROOM_ID", nRoomID);
            intent.putExtra("STR_DESK_ID", nGameDeskID);
            myActivity.startActivity(intent);
        }
    }

    protected void handleServerNotifyGameStartInfo(NetworkServerNotifyGameStartInfo serverNotifyGameStartInfo) {
        // Enters the game only while visible and only for a successful notice; otherwise the
        // notice has no effect.
        if (isActive()) {
            if (serverNotifyGameStartInfo.isSuccess()) {
                enterMyGame(serverNotifyGameStartInfo.getnRoomID(),serverNotifyGameStartInfo.getnGameDeskID());
            }
        }
    }

    public boolean getFloatingSetting() {
        // Below API 23 (M) the overlay permission is granted at install time, so the method
        // returns true. From M onward Settings.canDrawOverlays decides.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(myActivity.getApplicationContext());
    }

    public void processCanNotLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setTitle(myActivity.getApplicationContext().getString(R.string.login));
        builder.setMessage(myActivity.getApplicationContext().getString(R.string.forbid_login_text));
        // Not cancelable, so the only way out is the OK button, which ends the process with
        // System.exit(0).
        builder.setCancelable(false);
        builder.setPositiveButton(myActivity.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
        builder.show();
    }

    public void processNeedUpgrade() {
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setTitle(myActivity.getApplicationContext().getString(R.string.login_003));
        builder.setMessage(myActivity.getApplicationContext().getString(R.string.upgrade_info_text));
        // Optional upgrade: download opens the web page, and cancel just closes the dialog.
        builder.setPositiveButton(myActivity.getApplicationContext().getString(R.string.goto_download),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goDownload();
            }
        });
        builder.setNegativeButton(myActivity.getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public void goDownload(){
        // Opens a fixed web address in whatever app handles ACTION_VIEW for it.
        Uri uri = Uri.parse("https://www.gamehost.example");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        myActivity.startActivity(intent);
    }

    /**
     * Forced upgrade: the cancel button ends the process. setCancelable is not called, so the back
     * key can still close the dialog.
     */
    public void processForceUpgrade() {
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setTitle(myActivity.getApplicationContext().getString(R.string.login_003));
        builder.setMessage(myActivity.getApplicationContext().getString(R.string.force_upgrade_info_text));
        builder.setPositiveButton(myActivity.getApplicationContext().getString(R.string.goto_download),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goDownload();
            }
        });
        builder.setNegativeButton(myActivity.getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
        builder.show();
    }

    public void checkLoginAndUpgrade(){
        // The first matching check wins. For example, if both notifyupgrade and forceupgrade
        // return true, only the optional upgrade dialog appears.
        if(!MainHelper.canlogin()){
            processCanNotLogin();
        }
        else if(MainHelper.notifyupgrade()){
            processNeedUpgrade();
        }
        else if(MainHelper.forceupgrade()){
            processForceUpgrade();
        }
    }

    /**
     * info is the body returned by GetGameInfoProcess. Any exception, including bad JSON or a
     * missing key, ends in the get_game_info_failed alert.
     */
    public void processJoinCommonGame(String info, final int fromuserid, final int roomid, final int gameid, final int nInviteTime){
        try {
            JSONObject json = new JSONObject(info);
            int result = json.getInt("Result");
            // A negative Result still lets the invite go ahead, unless it is too old or was sent
            // by this user.
            if(result < 0){
                int nTimeNow = TelnozoUtil.GetTimeNow();
                // An nInviteTime of 0 or less skips the age check. Otherwise more than 3 * 60 =
                // 180 units of TelnozoUtil.GetTimeNow() past the invite counts as expired.
                if (nInviteTime > 0 && (nTimeNow - nInviteTime) > 3 * 60) {
                    showAlert(getString(R.string.invite_timeout_msg));
                } else {
                    // Nothing is sent when the invite came from this user's own ID.
                    if(NetworkEngine.instance().getMyUserId() != fromuserid) {
                        NetworkEngine.instance().enterGameRoom(roomid);
                        NetworkEngine.instance().acceptPlayerInvite(true, fromuserid, true, gameid);
                    }
                }
            }
            else{
                int buserid = json.getInt("BUserID");
                int wuserid = json.getInt("WUserID");

                final int infoRoomID = json.getInt("RoomID");
                final int infoGameDeskID = json.getInt("GameDeskID");

                // When both players' IDs are positive, the game already has two players: this user
                // re-enters if they are one of them, and otherwise is offered to watch.
                if(buserid > 0 && wuserid > 0){
                    if(buserid == NetworkEngine.instance().getMyUserId() || wuserid == NetworkEngine.instance().getMyUserId()){
                        enterMyGame(infoRoomID,infoGameDeskID);
                    }
                    else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                        builder.setMessage(getString(R.string.wx_invite_msg_failed_has_ingame_msg));
                        builder.setPositiveButton(myActivity.getApplicationContext().getString(R.string.btn_view_game_title), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startNetworkWatchActivity(infoRoomID,infoGameDeskID);
                            }
                        });
                        builder.setNegativeButton(myActivity.getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                }
                else{
                    // Otherwise the room is entered and the invite accepted with the gameid that
                    // came with the invite.
                    NetworkEngine.instance().enterGameRoom(roomid);
                    NetworkEngine.instance().acceptPlayerInvite(true, fromuserid, true, gameid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showAlert(getString(R.string.get_game_info_failed));
        }
    }

    public void showJoinFourPlayer(String info){

        try {
            JSONObject json = new JSONObject(info);
            // These four keys are read before Result, so a reply missing any of them goes to the
            // catch.
            final int roomid = json.getInt("RoomID");
            final int deskid = json.getInt("GameDeskID");
            final int gameid = json.getInt("GameID");
            int result = json.getInt("Result");

            if(result < 0){
                // The failure text is filled with room, desk, game ID and the result code, in that
                // order.
                showAlert(String.format(getString(R.string.fourplayertitle_join_failed_2),roomid,deskid,gameid,result));
            }
            else{
                final int buserid = json.getInt("BUserID");
                final int wuserid = json.getInt("WUserID");
                final int buserid2 = json.getInt("BUserID2");
                final int wuserid2 = json.getInt("WUserID2");
                // If this user already holds any of the four seats, joining is refused.
                if (buserid == NetworkEngine.instance().getMyUserId() || wuserid == NetworkEngine.instance().getMyUserId() || buserid2 == NetworkEngine.instance().getMyUserId() || wuserid2 == NetworkEngine.instance().getMyUserId()) {
                    showAlert(getString(R.string.fourplayertitle_join_failed_isingame));
                }
                else{
                    // The table counts as full only when IsValidUserID accepts all four seat IDs,
                    // and then the user can only watch.
                    if(TelnozoUtil.IsValidUserID(buserid) && TelnozoUtil.IsValidUserID(wuserid) && TelnozoUtil.IsValidUserID(buserid2) && TelnozoUtil.IsValidUserID(wuserid2)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                        builder.setMessage(getString(R.string.fourplayertitle_join_failed_3));
                        builder.setPositiveButton(myActivity.getApplicationContext().getString(R.string.btn_view_game_title), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startNetworkWatchActivity(roomid, deskid);
                            }
                        });
                        builder.setNegativeButton(myActivity.getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                    else {
                        final Dialog dialog = new Dialog(getContext());
                        dialog.setContentView(R.layout.fourplayersetting);
                        dialog.setCanceledOnTouchOutside(false);

                        View selectGamePinView = dialog.findViewById(R.id.select_gamepin);
                        // The game-pin row of the shared layout is hidden for joining.
                        selectGamePinView.setVisibility(View.GONE);

                        TextView tv = (TextView) dialog.findViewById(R.id.fourplayer_title);
                        tv.setText(getString(R.string.fourplayertitle_join));

                        // A seat whose user ID is positive is labelled with that player's nick and
                        // disabled. The fullness test above uses IsValidUserID, while this test
                        // uses > 0.
                        if (buserid > 0) {
                            RadioButton rb = (RadioButton) dialog.findViewById(R.id.pos_black1);
                            rb.setText(json.getString("BNick"));
                            rb.setEnabled(false);
                        }

                        if (wuserid > 0) {
                            RadioButton rb = (RadioButton) dialog.findViewById(R.id.pos_white1);
                            rb.setText(json.getString("WNick"));
                            rb.setEnabled(false);
                        }

                        if (buserid2 > 0) {
                            RadioButton rb = (RadioButton) dialog.findViewById(R.id.pos_black2);
                            rb.setText(json.getString("BNick2"));
                            rb.setEnabled(false);
                        }

                        if (wuserid2 > 0) {
                            RadioButton rb = (RadioButton) dialog.findViewById(R.id.pos_white2);
                            rb.setText(json.getString("WNick2"));
                            rb.setEnabled(false);
                        }

                        Button btn = (Button) dialog.findViewById(R.id.cancel_btn);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        btn = (Button) dialog.findViewById(R.id.ok_btn);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Seats map to 0..3 in the order black1, white1, black2, white2.
                                // With no seat checked, joinpos stays 0.
                                int joinpos = 0;
                                RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.selectfourplayerpos);
                                if (rg.getCheckedRadioButtonId() == R.id.pos_black1) {
                                    joinpos = 0;
                                } else if (rg.getCheckedRadioButtonId() == R.id.pos_white1) {
                                    joinpos = 1;
                                } else if (rg.getCheckedRadioButtonId() == R.id.pos_black2) {
                                    joinpos = 2;
                                } else if (rg.getCheckedRadioButtonId() == R.id.pos_white2) {
                                    joinpos = 3;
                                }
                                dialog.dismiss();

                                //发送进入四人围棋请求
                                if (NetworkEngine.instance().ccmdLayer != null) {
                                    NetworkEngine.instance().ccmdLayer.cmd_JoinFourPlayerGame(roomid, deskid, joinpos, 0);
                                }
                            }
                        });

                        dialog.show();

                    }
                }
            }
        } catch (Exception e) {
            showAlert(e.getMessage());
            e.printStackTrace();
        }
    }

    protected void showCreateFourPlayerSuccess(final FourPlayerGameInfo fourPlayerGameInfo){
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        // Fills the message with the desk ID and then the game pin.
        builder.setMessage(String.format(getString(R.string.create_fourplayergame_msg_format),fourPlayerGameInfo.nGameDeskID, fourPlayerGameInfo.nGamePin));
        builder.setNegativeButton(myActivity.getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(myActivity.getApplicationContext().getString(R.string.wechat_invite_btn_title), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!MainHelper.caninvitewechatplayer()) {
                    showAlert(getString(R.string.wx_invite_msg_not_support));
                } else {
                    // The last argument is true for a four-player invite; handleNewGameIDMsg
                    // passes false.
                    MainHelper.sendInviteToWX(getContext(), NetworkEngine.instance().getMyUserId(), fourPlayerGameInfo.nRoomID, fourPlayerGameInfo.nGameDeskID, fourPlayerGameInfo.nGameID, true);
                }
            }
        });
        builder.show();
    }

    /**
     * Dispatches on the numeric cmd field; unknown commands and JSON errors show nothing.
     */
    protected void handleSvrPushAlertJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            int nCmd = json.getInt("cmd");
            if(nCmd == 100001){
                //服务器推送：您已被踢出指定的围棋桌！
                int nRoomID = json.getInt("roomid");
                int nGameDeskID = json.getInt("deskid");
                int fromuseer = json.getInt("fromuseer");
                int touserid = json.getInt("touserid");

                // The alert is skipped only when sender, target and this user are the same ID. For
                // example, with my ID 7, sender 7 and target 7 there is no alert, but sender 7 and
                // target 9 alerts.
                if(fromuseer != touserid || fromuseer != NetworkEngine.instance().getMyUserId()){//主动离开不推送此消息
                    // The room is shown one higher than received, as in the room-change case.
                    showAlert(String.format(getString(R.string.fourplayer_kick_off_msg), nRoomID + 1, nGameDeskID));
                }
            }
            else if(nCmd == 100002){

                //服务器推送：桌主已更改。
                int nRoomID = json.getInt("roomid");
                int nGameDeskID = json.getInt("deskid");
                int owneruserid = json.getInt("owneruserid");
                String ownernick = json.getString("ownernick");

                // Room shown +1, then desk and the new owner's nick.
                showAlert(String.format(getString(R.string.fourplayer_change_owner_msg), nRoomID + 1, nGameDeskID, ownernick));
            }
            else if(nCmd == 100003){
                //服务器推送：加入失败！对弈者暂时不在线。
                showAlert(getString(R.string.fourplayer_join_faild_svr_msg));
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void handleWXLaunchMsg(String msgStr){
        try {
            JSONObject json = new JSONObject(msgStr);
            // Only cmd "invite" is acted on; other commands are ignored.
            String strCmd = json.getString("cmd");
            if(strCmd.equals("invite")) {
                int fromuserid = json.getInt("fromuserid");
                int roomid = json.getInt("roomid");
                int deskid = json.getInt("deskid");
                int fourplayfalg = json.getInt("fourplaygameflag");
                int nInviteTime = json.getInt("invitetime");

                int nTimeNow = TelnozoUtil.GetTimeNow();
                // Here the window is 3600 units of GetTimeNow, against 180 in
                // processJoinCommonGame. For example, invitetime 1000 and now 4700 give 3700,
                // which counts as expired.
                if (nInviteTime > 0 && (nTimeNow - nInviteTime) > 3600) {
                    showAlert(getString(R.string.invite_timeout_msg_2));
                } else {
                    if (fromuserid == NetworkEngine.instance().getMyUserId()) {
                        showAlert(getString(R.string.invite_myself_err_msg));
                    } else {
                        // The whole string is parsed again downstream, which also needs a gameid
                        // key. If that key is missing, the JSONException there is only logged.
                        handlePlayerGameInvite(msgStr);
                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void handleNewGameIDMsg(NewGameID newGameIDInfo){
        // On success the WX invite goes out with desk 0 and the four-player flag false; a negative
        // nResult shows the failure alert instead.
        if(newGameIDInfo.nResult >= 0){
            MainHelper.sendInviteToWX(getActivity(), NetworkEngine.instance().getMyUserId(), newGameIDInfo.nRoomID, 0, newGameIDInfo.nGameID, false);
        }
        else {
            showAlert(getContext().getString(R.string.wx_invite_msg_creatnewgameid_failed));
        }
    }

    /**
     * Turns the JSON fields into decimal strings, because the AsyncTask takes String parameters.
     * doInBackground parses them back in the same order.
     */
    protected void handlePlayerGameInvite(String launchInfoJsonStr){

        try {
            JSONObject json = new JSONObject(launchInfoJsonStr);
            int fromuserid = json.getInt("fromuserid");
            int roomid = json.getInt("roomid");
            int deskid = json.getInt("deskid");
            int gameid = json.getInt("gameid");
            int fourplayfalg = json.getInt("fourplaygameflag");
            int nInviteTime = json.getInt("invitetime");

            // execute must be called on the main thread. The network call then runs on a worker
            // thread, and onPostExecute comes back on the main thread, where dialogs can be shown.
            new GetGameInfoProcess().execute(
                    String.format("%d",fromuserid),
                    String.format("%d",roomid),
                    String.format("%d",deskid),
                    String.format("%d",gameid),
                    String.format("%d",fourplayfalg),
                    String.format("%d", nInviteTime));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so each task keeps a reference to the fragment. Its fields are written in
     * doInBackground and read in onPostExecute, and AsyncTask makes those writes visible across
     * the two threads.
     */
    class GetGameInfoProcess extends AsyncTask<String, String, String>{

        public int fourplayerflag = 0;
        public int fromuserid = 0;
        public int deskid = 0;
        public int roomid = 0;
        public int gameid = 0;
        public int invitetime = 0;

        @Override
        protected void onPostExecute(String s) {

            try {
                // A positive flag sends the reply to the four-player seat flow; zero or less sends
                // it to the two-player join logic.
                if(fourplayerflag > 0){
                    showJoinFourPlayer(s);
                }
                else{
                    processJoinCommonGame(s, fromuserid, roomid, gameid,invitetime);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... params) {

            try{
                // Parameter order must match the execute call: fromuserid, roomid, deskid, gameid,
                // fourplaygameflag, invitetime.
                fromuserid = Integer.parseInt(params[0]);
                roomid = Integer.parseInt(params[1]);
                deskid = Integer.parseInt(params[2]);
                gameid = Integer.parseInt(params[3]);
                fourplayerflag = Integer.parseInt(params[4]);
                invitetime = Integer.parseInt(params[5]);

                JSONObject playreq = new JSONObject();

                try {
                    // Four-player requests name the room and desk. Two-player requests send zeros
                    // there, so only gameid identifies the game.
                    if(fourplayerflag > 0){
                        playreq.put("roomid", roomid);
                        playreq.put("deskid", deskid);
                    }
                    else{
                        playreq.put("roomid", 0);
                        playreq.put("deskid", 0);
                    }
                    playreq.put("gameid", gameid);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String dataString = playreq.toString();

                // The current user's ID goes in the path of the request.
                String target = String.format("https://www.gamehost.example/flask/v1/telnozo/tool/gameinfo/%d", NetworkEngine.instance().getMyUserId());
                URL url = new URL(target);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // 5000 ms limit on connecting.
                connection.setConnectTimeout(5000);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Charset", "utf-8");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Type", "application/json");
                // The length is counted from the same getBytes() call that is written below, so
                // the header matches the bytes sent.
                connection.setRequestProperty("Content-Length",String.valueOf(dataString.getBytes().length));

                OutputStream os = connection.getOutputStream();
                os.write(dataString.getBytes());
                os.flush();
                os.close();

                int respcode = connection.getResponseCode();
                // Only an HTTP 200 body is returned; any other status falls through to the
                // fallback return.
                if(respcode == 200){
                    return NetUtils.readString(connection.getInputStream());
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }

            // Any exception, or any status other than 200, ends up here. The literal "success" is
            // not JSON, so processJoinCommonGame shows a failure alert, while
            // showJoinFourPlayer shows the exception message in an alert.
            return "success";
        }
    }
}
