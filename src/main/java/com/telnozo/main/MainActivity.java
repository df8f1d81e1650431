/*
 * MainActivity is the app's tabbed home screen: it sets up crash reporting, the IM kit and the
 * network engine, then shows one of eleven fragments under a row of tab buttons. onCreate runs the
 * setup steps in a fixed order and builds the fragment list; then LoadMainTask attempts the saved
 * login on a background thread and calls initView on the UI thread, which picks a layout, finds
 * the tab views and shows the first page. Tab taps go through tabClick to setFragmentPosition,
 * which swaps fragments and records the visible one in lastIndex. resetMenuState, the badge
 * methods and the back key all read lastIndex; the static nFirstTabStatus remembers which sub-page
 * the first tab last showed.
 */
package com.telnozo.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.zalretro.adsuyi.ad.ADSuyiInterstitialAd;
import cn.zalretro.adsuyi.ad.data.ADSuyiInterstitialAdInfo;
import cn.zalretro.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiInterstitialAdListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.telnozo.BaseActivity;
import com.telnozo.TelnoZoApplication;
import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.contact.ContactFragment;
import com.telnozo.conversation.ConversationFragment;
import com.telnozo.fragment.AIFragment;
import com.telnozo.fragment.DeskListFragment;
import com.telnozo.fragment.TelnoZoCameraFragment;
import com.telnozo.fragment.TelnozoNetFragment;
import com.telnozo.fragment.LiveFragment;
import com.telnozo.fragment.MeFragment;
import com.telnozo.fragment.NetGameFragment;
import com.telnozo.fragment.PlayerListFragment;
import com.telnozo.helper.ConfigHelper;
import com.telnozo.jni.CWyGo;
import com.telnozo.live.QiPuKuListFragment;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.UserProfileActivity;
import com.telnozo.network.dto.UserProfile;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.profile.ProfileFragment;
import com.telnozo.util.FileHelper;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.util.NetworkHelper;
import com.telnozo.util.SoundEffectPlayer;
import com.telnozo.utils.DemoLog;
import com.telnozo.network.MessageType;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSignalingInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.liteav.model.CallModel;
import com.tencent.liteav.model.TRTCAVCallImpl;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.utils.FileUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the interaction listener of each hosted fragment; they share one
 * onFragmentInteraction(Uri) method, which does nothing here.
 */
public class MainActivity extends BaseActivity implements ConversationManagerKit.MessageUnreadWatcher, NetGameFragment.OnFragmentInteractionListener, AIFragment.OnFragmentInteractionListener, LiveFragment.OnFragmentInteractionListener, MeFragment.OnFragmentInteractionListener, DeskListFragment.OnFragmentInteractionListener, PlayerListFragment.OnFragmentInteractionListener, QiPuKuListFragment.OnFragmentInteractionListener, TelnoZoCameraFragment.OnFragmentInteractionListener  {
    private static final String TAG = "MainActivity";

    /**
     * These constants are indexes into mFragments, so each value must match the position where
     * initData adds that fragment; 0 is NetGameFragment and 10 is TelnoZoCameraFragment.
     */
    public static int FRAGMENT_ROOM_LIST = 0;
    public static int FRAGMENT_RENJI_VIEW = 1;
    public static int FRAGMENT_LIVE_VIEW = 2;
    public static int FRAGMENT_ME_VIEW = 3;
    public static int FRAGMENT_DESK_LIST = 4;
    public static int FRAGMENT_PLAYER_LIST = 5;
    public static int FRAGMENT_CONVERSATION_LIST = 6;
    public static int FRAGMENT_CONTACT_LIST = 7;
    public static int FRAGMENT_PROFILE_SETTING = 8;
    public static int FRAGMENT_QIPU_VIEW = 9;
    public static int FRAGMENT_CAMERA_VIEW = 10;

    /**
     * Holds one of FRAGMENT_ROOM_LIST, FRAGMENT_DESK_LIST or FRAGMENT_PLAYER_LIST, the sub-page
     * the first tab last showed. Only setFragmentPosition changes it, and only for those three
     * positions, so tapping the first tab reopens the last of them. Being static, it keeps its
     * value across new instances of the activity in the same process.
     */
    public static int nFirstTabStatus = FRAGMENT_ROOM_LIST;

    private TextView mMsgUnread;//铃铛的最新未读数
    private TextView mNetGameBtn;//网络对战
    private TextView mAIGameBtn;//单机对战
    private TextView mCameraBtn;//实物对战
    private TextView mConversationBtn;//消息界面
    private TextView mContactBtn;//关系界面
    private TextView mProfileSelfBtn;//我的个人信息展示
    public ImageView mAIGameBtn_RedDot;//小红点：人机对战
    public ImageView mNetGame_RedDot;//小红点：网路对战
    public ImageView mConversationBtn_RedDot;//小红点：消息
    public ImageView mContactBtn_RedDot;
    public ImageView mCameraBtn_RedDot;//小红点：图片对战
    public ImageView mProfileSelfBtn_RedDot;

    /**
     * Both notifiers are fetched as singletons in Init and are handed this activity.
     */
    private ChatMsgNotify chatmsgnotify;//消息通知引擎
    private FriendShipNotify friendshipnotfiy;//关系通知引擎

    /**
     * Filled by checkDefaultPermission with each entry of PERMISSIONS not yet granted. It is never
     * cleared, so repeated checks can add the same permission again.
     */
    private List<String> permissionList = new ArrayList<>();//权限数组声明

    /**
     * The tab view last selected, or null before initView. tabClick compares it by view id to
     * ignore repeated taps, and onDestroy sets it back to null.
     */
    private View mLastTab;//当前选择的窗口
    private static final int REQUEST_CODE = 7722;

    /**
     * Filled by onNewIntent from the "chatInfo" extra and used once in onResume, which then sets
     * it back to null.
     */
    private CallModel mCallModel;
    private static final String PERMISSIONS[] = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//文件写入
            Manifest.permission.READ_EXTERNAL_STORAGE//文件读取
    };

    /**
     * Index into mFragments of the fragment now shown. setFragmentPosition hides this entry before
     * showing the new one, so it must always be a valid index into mFragments.
     */
    public int lastIndex = FRAGMENT_ROOM_LIST;//上一次打开的页面
    public List<TelnozoNetFragment> mFragments;//主页的几个tab
    /**
     * State for the double back press: exitpresstimes becomes 1 after the first press, and
     * exittime holds that press's time in whole seconds, not milliseconds.
     */
    private long exitpresstimes = 0;
    private long exittime = 0;//退出悦狗中的时间

    /**
     * Set by initView to 0, 1, 2 or 3 according to which of the four layouts it inflated.
     */
    private int mainactivitymode = 0;//主界面的模型
    /**
     * Taken from the "extInfo" intent extra and can be null. When it is non-empty, it is forwarded
     * to NetworkEngine as MSG_GET_WX_LAUNCH_INVITE.
     */
    public String wxExtInfo = "";//微信信息

    public static boolean INTERSTITIAL_AD_AUTO_CLOSE = true;//广告自动关闭
    public static String INTERSTITIAL_AD_ONLY_SUPPORT_PLATFORM = null;//仅支持的广告平台
    public static boolean INTERSTITIAL_AD_PLAY_WITH_MUTE = false;//视频广告静音播放
    private ADSuyiInterstitialAd interstitialAd;//插屏广告
    private ADSuyiInterstitialAdInfo interstitialAdInfo;//广告的信息
    /**
     * Static, so the interstitial ad is requested at most until one is received or shown in this
     * process. The ad listener sets it to true in both onAdReceive and onAdExpose.
     */
    public static boolean showedchapingad = false;

    /**
     * Does nothing below API 23. On newer systems it collects the storage permissions that are not
     * yet granted into permissionList; nothing in this method asks the user for them.
     */
    private void checkDefaultPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//仅支持安卓6.0以上的系统（含）
            return;
        }
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                //当前申请的权限
                permissionList.add(permission);//添加权限到字符串队列
            }
        }
        if (permissionList.isEmpty()) {
            //所有的权限都获得了
        }
    }

    /**
     * The order of the steps matters. initOtherSdk sets up the crash reporter and TUIKit first,
     * the native library is loaded before Init starts the engine, and initData must fill
     * mFragments before initView runs, because setFragmentPosition returns early while mFragments
     * is null. No content view is set here; initView sets it later, when LoadMainTask finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DemoLog.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        TelnoZoApplication.markMainUiReady(); // 标记主界面准备完成

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        wxExtInfo = getIntent().getStringExtra("extInfo");//获取微信扩展消息

        long starttime2 = System.currentTimeMillis();//启动消耗时间0
        initOtherSdk();//初始化bugly和IM
        long starttime3 = System.currentTimeMillis();//启动消耗时间1
        LoadLibrary();//链接c库
        long starttime4 = System.currentTimeMillis();//启动消耗时间2
        Init();//初始化引擎和服务
        long starttime5 = System.currentTimeMillis();//启动消耗时间3
        initData();//创建各tab的Fragment
        long starttime6 = System.currentTimeMillis();//启动消耗时间4
        prepareThirdPushToken();//预备第三方推送
        long starttime7 = System.currentTimeMillis();//启动消耗时间5
        // Logs the milliseconds each setup step took, in call order.
        Log.i("console",String.format("onCreate CostTime is %d,%d,%d,%d,%d",starttime3-starttime2,starttime4-starttime3,starttime5-starttime4,starttime6-starttime5,starttime7-starttime6));

        //之后操作
        new LoadMainTask(this).execute("");//启动页面任务
        checkDefaultPermission();//进行组件权限检查
        // With the default serial executor of AsyncTask.execute, this asset copy starts only after
        // LoadMainTask's background work has finished.
        new LoadMainSuspendTask(this).execute("");//悬挂任务
    }
    /**
     * Android calls onResume after onNewIntent, so a call model stored here is processed there.
     * The extInfo value is forwarded at once; the same value read in onCreate is instead sent from
     * initView after a 300 ms delay.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DemoLog.i(TAG, "onNewIntent");
        // Overwrites any call model not yet handled, and sets it to null when the intent has no
        // "chatInfo" extra.
        mCallModel = (CallModel) intent.getSerializableExtra("chatInfo");//聊天流

        wxExtInfo = intent.getStringExtra("extInfo");//获取微信聊天流
        if(wxExtInfo!=null&&wxExtInfo.length()>0){
            NetworkEngine.instance().notice(wxExtInfo, MessageType.MSG_GET_WX_LAUNCH_INVITE);
        }
    }

    /**
     * Runs on the UI thread after the saved-login attempt. Layout choice: the Huawei flag always
     * gives mode 1 (no IM); otherwise net game allowed with IM gives mode 0, net game without IM
     * gives 1, no net game with IM gives 2, and neither gives 3. A view id that the chosen layout
     * lacks comes back null from findViewById, which is why later code checks the tab views for
     * null.
     */
    private void initView(){
        if(MainHelper.OS_ISHUAWEI_SYSTEM){
            mainactivitymode = 1;
            setContentView(R.layout.main_activity_noim);
        }else{
            if(MainHelper.canusenetgame(this)){
                if(MainHelper.imavailable(this)){
                    mainactivitymode = 0;
                    setContentView(R.layout.main_activity);
                }
                else{
                    mainactivitymode = 1;
                    setContentView(R.layout.main_activity_noim);
                }
            }else{
                if(MainHelper.imavailable(this)){
                    mainactivitymode = 2;
                    setContentView(R.layout.main_activity_nonetgame);
                }
                else{
                    mainactivitymode = 3;
                    setContentView(R.layout.main_activity_nonetgame_noim);
                }
            }
        }

        //刘海屏幕的包含关系处理
        MainHelper.applyFoldLetterboxAfterLayout(this);

        //获取tab上的nav元素
        mNetGameBtn = findViewById(R.id.gameroom);
        mAIGameBtn = findViewById(R.id.ai_tab_text);
        mAIGameBtn_RedDot = findViewById(R.id.ai_img_badge);
        mCameraBtn = findViewById(R.id.camera_tab_text);
        mCameraBtn_RedDot = findViewById(R.id.camera_img_badge);
        // The conversation views are looked up only when IM is available; otherwise they stay null
        // and the badge and unread methods skip them.
        if(MainHelper.imavailable(this)){
            mConversationBtn = findViewById(R.id.conversation);
            mConversationBtn_RedDot = findViewById(R.id.conversation_img_badge);
            mMsgUnread = findViewById(R.id.msg_total_unread);
        }

        mProfileSelfBtn = findViewById(R.id.mine);
        mProfileSelfBtn_RedDot = findViewById(R.id.mine_img_badge);

        //加载sdcard的本地配置信息：IM
        FileUtil.initPath();
        // Registers this activity so that unread-count changes arrive in updateUnread.
        ConversationManagerKit.getInstance().addUnreadWatcher(this);
        GroupChatManagerKit.getInstance();

        //根据用户身份切换页面显示。
        if(mLastTab==null){
            // On the first call the first tab counts as selected by default, without a click.
            mLastTab = findViewById(R.id.gameroom_group);
        }else{
            // When initView runs again, the stored tab is set to null for a moment so that
            // tabClick does not treat the replayed tap as a repeat. It is then put back.
            View temp = mLastTab;
            mLastTab = null;
            tabClick(temp);
            mLastTab = temp;
        }
        // Sets the starting page: the room list when the net game is allowed, otherwise the AI
        // page.
        if(MainHelper.canusenetgame(this)){
            setFragmentPosition(FRAGMENT_ROOM_LIST);
        }else{
            setFragmentPosition(FRAGMENT_RENJI_VIEW);
        }

        //是否要显示插屏广告
        if(!showedchapingad&&MainHelper.canShowChaPingAd(this)&&!TelnozoUtil.lifeIsUsedByStar(this)){
            initChaiPingAd();
        }

        //微信自动创建房间
        if(wxExtInfo!=null&&wxExtInfo.length()>0){
            // The invite is forwarded from a new thread after a 300 ms sleep. If the sleep is
            // interrupted, the stack trace is printed and the invite is still sent.
            new Thread(){
                @Override
                public void run() {
                    try {
                        sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    NetworkEngine.instance().notice(wxExtInfo, MessageType.MSG_GET_WX_LAUNCH_INVITE);
                }
            }.start();
        }
    }

    /**
     * The friend application list is fetched asynchronously. On success, the contact badge is
     * shown if at least one request came in. On error, code 6014 calls getSigProcess on the engine
     * and any other code shows a toast. This method never hides the badge.
     */
    public void checkNewFriendApp(){
        V2TIMManager.getFriendshipManager().getFriendApplicationList(new V2TIMValueCallback<V2TIMFriendApplicationResult>() {//获取好友申请列表
            @Override
            public void onError(int code, String desc) {
                DemoLog.e(TAG, "getPendencyList err code = " + code + ", desc = " + desc);
                if(code == 6014){
                    //重新获取登录签名
                    NetworkEngine.instance().getSigProcess();
                }else{
                    ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
                }
            }

            @Override
            public void onSuccess(V2TIMFriendApplicationResult result) {
                DemoLog.i(TAG, "getFriendApplicationList success");
                if(result.getFriendApplicationList() != null){
                    // Only requests sent to this user count; the list also holds the ones the user sent.
                    for (V2TIMFriendApplication application : result.getFriendApplicationList()) {
                        if (application.getType() == V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN) {
                            showContactBadge();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens UserProfileActivity with LAYOUT_TYPE 1 in its extras.
     */
    public void openLogin() {
        Intent service = new Intent(MainActivity.this, UserProfileActivity.class);
        Bundle param = new Bundle();
        param.putInt("LAYOUT_TYPE", 1);
        service.putExtras(param);
        startActivity(service);
    }
    public void tabClick(View v) {
        DemoLog.i(TAG, "tabClick last: " + mLastTab + " current: " + v);
        // A second tap on the current tab is ignored. A tap that only opens the login screen (or
        // the IM login) leaves the page and the current tab unchanged, so it may be tapped again.
        if (mLastTab != null && mLastTab.getId() == v.getId()) {
            return;
        }
        // The previous tab and page are saved so that the check after the switch can undo the tab
        // change when no page switch happened.
        View last = mLastTab;
        int page = lastIndex;
        mLastTab = v;
        // This first call still uses the old lastIndex. When a case switches pages,
        // setFragmentPosition calls resetMenuState again with the new index.
        resetMenuState();//复位状态保存
        switch (v.getId()) {
            case R.id.gameroom_group://首次tab，根据不同的首界面进行显示
                {
                    MobclickAgent.onEvent(this, "2021_tab_gameroom_group");
                    // Reopens whichever of the room, desk or player list the first tab showed
                    // last, and asks for the current game only when that is the room list.
                    setFragmentPosition(MainActivity.nFirstTabStatus);
                    if(MainActivity.nFirstTabStatus==FRAGMENT_ROOM_LIST){
                        NetworkEngine.instance().getCurrentGame();
                    }
                }
                break;
            case R.id.conversation_btn_group://消息
                    {
                        if(NetworkEngine.instance().getMyUserId()==0){
                            openLogin();
                        }else{
                            if(NetworkEngine.instance().isImLogin()){
                                MobclickAgent.onEvent(MainActivity.this, "2021_tab_conversation_btn_group");
                                setFragmentPosition(FRAGMENT_CONVERSATION_LIST);
                                closeConversationBadge();
                            }
                            else{
                                //登录IM
                                NetworkEngine.instance().checkIMLogin();
                            }
                        }
                    }
                    break;
            case R.id.ai_btn_group://人机
                // Unlike the conversation and profile tabs, a user with no id gets the login
                // screen and the AI page is still shown behind it.
                if(NetworkEngine.instance().getMyUserId()==0){
                    openLogin();
                }
                setFragmentPosition(FRAGMENT_RENJI_VIEW);
                MobclickAgent.onEvent(this, "2021_tab_ai_btn_group");
                break;
            case R.id.camera_btn_group://实物对战
                setFragmentPosition(FRAGMENT_CAMERA_VIEW);
                break;
            case R.id.myself_btn_group://我的
                if(NetworkEngine.instance().getMyUserId()==0){
                    openLogin();
                }else{
                    if(NetworkEngine.instance().isImLogin()){
                        setFragmentPosition(FRAGMENT_PROFILE_SETTING);
                        MobclickAgent.onEvent(this, "2021_tab_myself_btn_group");
                    }else{
                        //登录IM
                        NetworkEngine.instance().checkIMLogin();
                    }
                }
                break;
        }

        // Example: a user with id 0 taps the profile tab, so only openLogin runs. lastIndex still
        // equals page, so mLastTab returns to the old tab and the next tap on profile is not
        // ignored.
        if (lastIndex == page) {
            mLastTab = last;
        }
        // Runs after every tap that was not ignored as a repeat, whether or not the page changed.
        checkNewFriendApp();
    }

    /**
     * Every tab that exists in the layout is reset to its normal color and icon, and then one tab
     * is lit according to lastIndex. The AI tab covers both the AI and QiPu pages. The first tab
     * is lit for the room list, and also whenever nFirstTabStatus is the desk or player list and
     * no earlier branch matched; for example lastIndex 4 with nFirstTabStatus 4 lights it.
     */
    private void resetMenuState() {
        if(mNetGameBtn!=null){
            mNetGameBtn.setTextColor(getResources().getColor(R.color.tab_text_normal_color));
            mNetGameBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fight), null, null);
        }
        if(mAIGameBtn!=null){
            mAIGameBtn.setTextColor(getResources().getColor(R.color.tab_text_normal_color));
            mAIGameBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ai), null, null);
        }
        if(mCameraBtn!=null){
            mCameraBtn.setTextColor(getResources().getColor(R.color.tab_text_normal_color));
            mCameraBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.camera), null, null);
        }
        if(mConversationBtn!=null){
            mConversationBtn.setTextColor(getResources().getColor(R.color.tab_text_normal_color));
            mConversationBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.message), null, null);
        }
        if(mContactBtn!=null) {
            mContactBtn.setTextColor(getResources().getColor(R.color.tab_text_normal_color));
            mContactBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.address), null, null);
        }
        if(mProfileSelfBtn!=null) {
            mProfileSelfBtn.setTextColor(getResources().getColor(R.color.tab_text_normal_color));
            mProfileSelfBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.me), null, null);
        }
        if(lastIndex == FRAGMENT_RENJI_VIEW||lastIndex == FRAGMENT_QIPU_VIEW){
            mAIGameBtn.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
            mAIGameBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ai_hover), null, null);
        }
        else if(lastIndex == FRAGMENT_CAMERA_VIEW){
            if(mCameraBtn!=null) {
                mCameraBtn.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
                mCameraBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.camera_hover), null, null);
            }
        }else if(lastIndex == FRAGMENT_CONVERSATION_LIST){
            if(mConversationBtn!=null) {
                mConversationBtn.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
                mConversationBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.message_hover), null, null);
            }
        }else if(lastIndex == FRAGMENT_CONTACT_LIST){
            if(mContactBtn!=null) {
                mContactBtn.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
                mContactBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.address_hover), null, null);
            }
        }else if(lastIndex == FRAGMENT_PROFILE_SETTING){
            mProfileSelfBtn.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
            mProfileSelfBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.me_hover), null, null);
        }else if(lastIndex == FRAGMENT_ROOM_LIST||nFirstTabStatus == FRAGMENT_DESK_LIST||nFirstTabStatus == FRAGMENT_PLAYER_LIST){
            if(mNetGameBtn!=null){
                mNetGameBtn.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
                mNetGameBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.fight_hover), null, null);
            }
        }
    }

    // 物理按键处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode != KeyEvent.KEYCODE_BACK){
            AudioManager audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
            switch (keyCode)//用switch语句捕获当前键盘指令
            {
                case KeyEvent.KEYCODE_VOLUME_UP: //捕获音量up事件
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);//调节，增加音量
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN: //捕获音量dowm事件
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);//调节，降低音量
                    return true;
            }
            return true;
        }
        //点击返回按钮，如果在二级窗口，直接退出；如果在主窗底层2秒钟双点击返回，产生提示，再次点击退出app
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mFragments != null) {
                int my_idx = lastIndex;
                Fragment current_fragment = mFragments.get(my_idx);
                ((TelnozoNetFragment) current_fragment).onKeyDown(keyCode, event);
                if(lastIndex==FRAGMENT_ROOM_LIST||lastIndex == FRAGMENT_RENJI_VIEW||lastIndex==FRAGMENT_CAMERA_VIEW||lastIndex==FRAGMENT_PROFILE_SETTING){
                    if(exitpresstimes==0){
                        exitpresstimes = 1;
                        exittime = (int)(System.currentTimeMillis()/1000);
                        Toast toast = Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.main_008), Toast.LENGTH_SHORT);
                        // The toast is moved down from the screen center by half the stored screen
                        // height minus 120. For a height of 1920 that is 840 pixels.
                        toast.setGravity(Gravity.CENTER, 0, MainHelper.screenHight/2-120);
                        toast.show();
                    }else{
                        int nowtime = (int)(System.currentTimeMillis()/1000);
                        if(exittime>0&&(nowtime-exittime)>0&&(nowtime-exittime)<3){//在2秒钟内，退出app
                            exitapp();
                            return false;
                        }else{//大于2秒钟，激发提醒
                            exitpresstimes = 1;
                            exittime = (int)(System.currentTimeMillis()/1000);
                            Toast toast = Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.main_008), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, MainHelper.screenHight/2-120);
                            toast.show();
                        }
                    }
                }else{
                    exitpresstimes = 0;
                    exittime = 0;//归零
                }
                // Returns false for back without calling super.onKeyDown.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onStart() {
        DemoLog.i(TAG, "onStart");
        super.onStart();
    }

    /**
     * A pending call model from onNewIntent is handled by first stopping any current call. A
     * signaling info object is then built from the model's fields and passed to processInvite, and
     * the model is cleared so the invite runs only once.
     */
    @Override
    protected void onResume() {
        DemoLog.i(TAG, "onResume");
        super.onResume();
        //进入前台立即处理通话邀请
        if (mCallModel != null){
            ((TRTCAVCallImpl)TRTCAVCallImpl.sharedInstance(TelnoZoApplication.instance())).stopCall();
            final V2TIMSignalingInfo v2TIMSignalingInfo = new V2TIMSignalingInfo();
            v2TIMSignalingInfo.setInviteID(mCallModel.callId);
            v2TIMSignalingInfo.setInviteeList(mCallModel.invitedList);
            v2TIMSignalingInfo.setGroupID(mCallModel.groupId);
            v2TIMSignalingInfo.setInviter(mCallModel.sender);
            v2TIMSignalingInfo.setData(mCallModel.data);
            ((TRTCAVCallImpl)TRTCAVCallImpl.sharedInstance(TelnoZoApplication.instance())).processInvite(v2TIMSignalingInfo.getInviteID(), v2TIMSignalingInfo.getInviter(),
                    v2TIMSignalingInfo.getGroupID(), v2TIMSignalingInfo.getInviteeList(), v2TIMSignalingInfo.getData());
            mCallModel = null;
        }//处理完成后，打开音源
        SoundEffectPlayer.startMusic();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {//退出时候关闭音源
        DemoLog.i(TAG, "onPause");
        super.onPause();
        SoundEffectPlayer.pauseMusic();
        MobclickAgent.onPause(this);
    }

    /**
     * The IM conversation data is torn down on every stop, including when the app only goes to the
     * background.
     */
    @Override
    protected void onStop() {
        DemoLog.i(TAG, "onStop");
        ConversationManagerKit.getInstance().destroyConversation();//销毁会话
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        DemoLog.i(TAG, "onDestroy");
        mLastTab = null;
        super.onDestroy();
    }

    /**
     * position must be a valid index into mFragments (0 to 10). Each fragment is added to the
     * empty_view container the first time it is shown and is only hidden and shown after that.
     * When position equals lastIndex, the same fragment is hidden and shown in one transaction.
     * commitAllowingStateLoss lets the switch commit even after state has been saved, but that
     * switch can then be lost on restore.
     */
    public void setFragmentPosition(int position) {

        if (mFragments == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment to = mFragments.get(position);
        Fragment from = mFragments.get(lastIndex);
        lastIndex = position;
        transaction.hide(from);
        if (!to.isAdded()) {
            transaction.add(R.id.empty_view, to);
        }
        transaction.show(to);
        transaction.commitAllowingStateLoss();
        if(position == FRAGMENT_ROOM_LIST||position == FRAGMENT_DESK_LIST||position == FRAGMENT_PLAYER_LIST){
            nFirstTabStatus = position;
        }
        resetMenuState();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Runs after the native library is loaded. It starts the engine, gives NetworkEngine the
     * application context, measures the screen, initializes and binds the engine service, gets the
     * two notifier singletons and registers with the messaging app.
     */
    private void Init(){
        CWyGo.InitEngine(19);//初始化引擎
        NetworkEngine.instance().setWyContext(getApplicationContext());//设置网络引擎的上下文
        MainHelper.initScreenSize(getApplicationContext());//初始化屏幕尺寸
        MainHelper.initApp(getApplicationContext(),19);//初始化应用
        MainHelper.bindService(getApplicationContext());//绑定网络引擎的服务对象
        chatmsgnotify = ChatMsgNotify.getInstance(this);//获取单例的消息通知
        friendshipnotfiy = FriendShipNotify.getInstance(this);//获取单例的关系通知引擎
        MainHelper.registToWX(getApplicationContext());//注册微信
    }

    /**
     * Loads the "telnozo" native library; onCreate calls this before Init.
     */
    private void LoadLibrary() {
        try {
            System.loadLibrary("telnozo");//去掉“lib”和拓展名，就是库名
        } catch (Exception e) {
            System.loadLibrary("telnozo");//去掉“lib”和拓展名，就是库名
            e.printStackTrace();
        }
    }

    /**
     * This and the three navigation methods below only switch pages from one specific page: room
     * list to desk list, QiPu to AI, AI to QiPu and conversations to contacts. From any other page
     * a call does nothing. The id argument is not used.
     */
    public void openDeskList(int id){
        if(lastIndex == FRAGMENT_ROOM_LIST){
            setFragmentPosition(FRAGMENT_DESK_LIST);
        }
    }

    public void backAIFragment(){
        if(lastIndex == FRAGMENT_QIPU_VIEW){
            setFragmentPosition(FRAGMENT_RENJI_VIEW);
        }
    }

    public void openQiPuKu(){
        if(lastIndex == FRAGMENT_RENJI_VIEW){
            setFragmentPosition(FRAGMENT_QIPU_VIEW);
        }
    }
    public void openContactList(){
        if(lastIndex == FRAGMENT_CONVERSATION_LIST){
            setFragmentPosition(FRAGMENT_CONTACT_LIST);
        }
    }

    /**
     * Below API 23, the overlay permission is granted at install time, so the method returns true
     * without asking the system.
     */
    public boolean getFloatingSetting(){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M||Settings.canDrawOverlays(getApplicationContext());
    }
    /**
     * When the overlay permission is missing, this shows a toast, opens the system settings page
     * for this package and returns false at once. Callers must check again later, after the user
     * returns.
     */
    public boolean checkFloatingSetting(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.shownofloatingright), Toast.LENGTH_SHORT).show();
                // 启动Activity让用户授权
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 0);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the engine is already in any state other than STOP. Otherwise it returns
     * the result of start().
     */
    protected boolean launchnetgame(){//启动网络引擎
        NetworkEngine engine = NetworkEngine.instance();
        //网络引擎已启动则直接返回，否则启动
        if (!engine.getState().equals(NetworkEngine.State.STOP)) {
            return true;
        }
        return engine.start();
    }

    protected void login(int user_id, String password){//登录围棋服务器
        NetworkEngine engine = NetworkEngine.instance();
        engine.login(user_id, password);
    }

    protected void login_session(int user_id, String session_key){//登录围棋服务器

        NetworkEngine engine = NetworkEngine.instance();
        engine.login_Session(user_id, session_key);
    }

    /**
     * Runs on LoadMainTask's background thread and assumes UserProfileHelper.load returns
     * non-null. With a saved id above 0 and a network connection, it logs in only if the engine
     * was stopped and start() succeeds. It uses the session key when getLoginUserWX is above 0 and
     * the saved password otherwise. With no saved id or no network, it only starts the engine.
     */
    private void initToLogin(){
        //从已保存的用户的信息中登录
        UserProfile userprofile = UserProfileHelper.load(getBaseContext());//加载已保存的用户信息
        int user_id = userprofile.getUserId();
        if (user_id > 0 && NetworkHelper.isNetworkAvailable(getApplicationContext())) {//存在用户id且网络可用，否则直接启动网络引擎
            if(NetworkEngine.instance().getState().equals(NetworkEngine.State.STOP)){//仅适合第一次操作
                if(NetworkEngine.instance().start()){//启动成功后登录
                    if(TelnozoUtil.getLoginUserWX(getApplicationContext(),user_id)>0){
                        login_session(user_id, TelnozoUtil.getUserLoginSessionKey(getApplicationContext(),user_id));
                    }else{
                        login(user_id, userprofile.getPassword());
                    }
                }
            }
        }else{
            launchnetgame();
        }
    }

    /**
     * The OK button's listener is empty; the dialog closes itself when the button is clicked.
     */
    protected void showAlert(String alert_msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alert_msg);
        builder.setPositiveButton(this.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * The red dot is not shown while the conversation list is already open. Tapping the
     * conversation tab hides it again through closeConversationBadge.
     */
    public void showConversationBadge() {
        if(lastIndex!=FRAGMENT_CONVERSATION_LIST){
            if(mConversationBtn_RedDot!=null){
                mConversationBtn_RedDot.setVisibility(View.VISIBLE);
            }
        }
    }
    public void closeConversationBadge() {
        if(mConversationBtn_RedDot!=null){
            mConversationBtn_RedDot.setVisibility(View.GONE);
        }
    }

    /**
     * As with the conversation badge, the dot is not shown while the contact list is the current
     * page.
     */
    public void showContactBadge() {
        if(lastIndex!=FRAGMENT_CONTACT_LIST){
            if(mContactBtn_RedDot!=null){
                mContactBtn_RedDot.setVisibility(View.VISIBLE);
            }
        }
    }
    public void closeContactBadge() {
        if(mContactBtn_RedDot!=null){
            mContactBtn_RedDot.setVisibility(View.GONE);
        }
    }

    //退出app，淘汰所有的关联操作
    public void exitapp(){
        MainHelper.unBind(getApplicationContext());
        MainHelper.stopService(getApplicationContext());
        finish();
        System.exit(0);//再次强制退出
    }

    /**
     * The add order defines the FRAGMENT_* indexes, 0 to 10, so inserting or reordering fragments
     * here means changing those constants too. All eleven instances are created now but are added
     * to the container only when first shown. The log prints the milliseconds each step took.
     */
    public void initData(){
        long starttime10 = System.currentTimeMillis();//启动消耗时间11
        mFragments = new ArrayList<>();
        long starttime11 = System.currentTimeMillis();//启动消耗时间12
        mFragments.add(new NetGameFragment());//网络游戏
        long starttime12 = System.currentTimeMillis();//启动消耗时间13
        mFragments.add(new AIFragment());//人机
        long starttime13 = System.currentTimeMillis();//启动消耗时间14
        mFragments.add(new LiveFragment());//直播
        long starttime14 = System.currentTimeMillis();//启动消耗时间15
        mFragments.add(new MeFragment());
        long starttime15 = System.currentTimeMillis();//启动消耗时间16
        mFragments.add(new DeskListFragment());//桌子列表
        long starttime16 = System.currentTimeMillis();//启动消耗时间17
        mFragments.add(new PlayerListFragment());//用户列表
        long starttime17 = System.currentTimeMillis();//启动消耗时间18
        mFragments.add(new ConversationFragment());//会话
        long starttime18 = System.currentTimeMillis();//启动消耗时间19
        mFragments.add(new ContactFragment());//联系人
        long starttime19 = System.currentTimeMillis();//启动消耗时间20
        mFragments.add(new ProfileFragment());//个人设置
        long starttime20 = System.currentTimeMillis();//启动消耗时间21
        mFragments.add(new QiPuKuListFragment());//棋谱库
        long starttime21 = System.currentTimeMillis();//启动消耗时间22
        mFragments.add(new TelnoZoCameraFragment());//实物对战
        long starttime22 = System.currentTimeMillis();//启动消耗时间23
        Log.i("console",String.format("initData CostTime is %d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,",starttime11-starttime10,starttime12-starttime11,starttime13-starttime12,starttime14-starttime13,starttime15-starttime14,starttime16-starttime15,starttime17-starttime16,starttime18-starttime17,starttime19-starttime18,starttime20-starttime19,starttime21-starttime20,starttime22-starttime21));
    }


    /**
     * Called by ConversationManagerKit as an unread watcher. A count of 0 or less hides the
     * counter; the text is updated either way. Nothing happens in layouts without the counter
     * view.
     */
    @Override
    public void updateUnread(int count) {
        if(mMsgUnread!=null){
            mMsgUnread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            mMsgUnread.setText(String.valueOf(count));
        }
    }

    /**
     * Reports the versionName of the com.telnozo package to the crash reporter, or "10.0" if that
     * package is not found. It then puts new SDK, custom-face and general config objects into
     * TUIKit's configs before TUIKit.init is called with ConfigHelper's configs.
     */
    public void initOtherSdk(){//基础库
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());

        String ver_str = "10.0";
        try {
            // The version name is read from the com.telnozo package; "10.0" is reported if that
            // package is not found.
            PackageInfo packageInfo = getApplicationContext().getPackageManager()
                    .getPackageInfo("com.telnozo",
                            PackageManager.GET_CONFIGURATIONS);
            ver_str = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        strategy.setAppVersion(ver_str);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);//设置了异常捕获场所

        TUIKitConfigs configs = TUIKit.getConfigs();
        //IM SDK配置
        V2TIMSDKConfig v2TIMSDKConfig = new V2TIMSDKConfig();
        configs.setSdkConfig(v2TIMSDKConfig);
        //自定义的表情包配置
        CustomFaceConfig customFaceConfig  = new CustomFaceConfig();
        configs.setCustomFaceConfig(customFaceConfig);
        //IM通用配置
        GeneralConfig generalConfig = new GeneralConfig();
        configs.setGeneralConfig(generalConfig);
        ConfigHelper configHelper = new ConfigHelper();
        TUIKit.init(TelnoZoApplication.instance(), 0 /* IM SDKAppID */, configHelper.getConfigs());
    }

    //第三方推送预处理，目前为空
    private void prepareThirdPushToken(){
    }

    /**
     * Runs initToLogin off the main thread and then calls initView on the UI thread in
     * onPostExecute. The constructor ignores its argument, and as an inner class the task holds a
     * reference to the activity.
     */
    private class LoadMainTask extends AsyncTask<Object,Object,View>{
        public LoadMainTask(Context Context){
        }

        @Override
        protected View doInBackground(Object... objs){
            try {
                long starttime15 = System.currentTimeMillis();//启动消耗时间16
                initToLogin();
                long starttime16 = System.currentTimeMillis();//启动消耗时间17
                Log.i("console",String.format("LoadMainTask doInBackground CostTime is %d",starttime16-starttime15));
                // A zero-length sleep, so the InterruptedException catch only covers an interrupt
                // that is already pending.
                Thread.sleep(0L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(View result) {
            //异步任务结束后加载界面
            initView();
        }
    }

    /**
     * Copies four data files from assets into the app's files area and three databases into its
     * database area. onPostExecute does nothing, so no other code waits for the copy to finish.
     */
    private class LoadMainSuspendTask extends AsyncTask<Object,Object,View> {
        public LoadMainSuspendTask(Context Context) {
        }

        @Override
        protected View doInBackground(Object... objs) {
            try {
                long starttime9 = System.currentTimeMillis();//启动消耗时间10
                FileHelper.copyFileFromAssetsToFiles(getApplicationContext(), "wy.xml");
                FileHelper.copyFileFromAssetsToFiles(getApplicationContext(), "all.names");
                FileHelper.copyFileFromAssetsToFiles(getApplicationContext(), "all_v4.cfg");
                FileHelper.copyFileFromAssetsToFiles(getApplicationContext(), "tiny_best_640.ort");
                FileHelper.copyFileFromAssetsToDatabase(getApplicationContext(),"life.db");
                FileHelper.copyFileFromAssetsToDatabase(getApplicationContext(),"shoujin.db");
                FileHelper.copyFileFromAssetsToDatabase(getApplicationContext(),"guanzi.db");
                long starttime10 = System.currentTimeMillis();
                long starttime11 = System.currentTimeMillis();
                long starttime12 = System.currentTimeMillis();
                long starttime13 = System.currentTimeMillis();

                Log.i("console",String.format("LoadMainSuspendTask doInBackground CostTime is %d,%d,%d",starttime10-starttime9,starttime11-starttime10,starttime13-starttime12));
                Thread.sleep(0L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(View result) {
        }
    }

    /**
     * Creates the interstitial with the static platform restriction and mute setting. The ad is
     * shown right away from onAdReceive through ADSuyiAdUtil. Setting showedchapingad in both
     * onAdReceive and onAdExpose keeps later initView calls in this process from requesting
     * another ad. A failed load only logs, so a later initView may try again.
     */
    private void initChaiPingAd(){

        interstitialAd = new ADSuyiInterstitialAd(this);//实例化插屏广告对象
        interstitialAd.setOnlySupportPlatform(INTERSTITIAL_AD_ONLY_SUPPORT_PLATFORM);

        //初始化额外配置项
        ADSuyiExtraParams localExtraParams = new ADSuyiExtraParams.Builder()
                .setVideoWithMute(INTERSTITIAL_AD_PLAY_WITH_MUTE)
                .build();
        //添加额外配置项
        interstitialAd.setLocalExtraParams(localExtraParams);

        interstitialAd.setListener(new ADSuyiInterstitialAdListener() {
            @Override
            public void onAdReady(ADSuyiInterstitialAdInfo adSuyiInterstitialAdInfo) {
                //广告结果返回时的回调
                Log.d("joygoad", "onAdReady...");
            }

            @Override
            public void onAdReceive(ADSuyiInterstitialAdInfo adSuyiInterstitialAdInfo) {
                //广告拉取成功回调
                showedchapingad = true;
                interstitialAdInfo = adSuyiInterstitialAdInfo;
                ADSuyiAdUtil.showInterstitialAdConvenient(MainActivity.this, interstitialAdInfo);
                Log.d("joygoad", "onAdReceive...");
            }

            @Override
            public void onAdExpose(ADSuyiInterstitialAdInfo adSuyiInterstitialAdInfo) {
                //广告展示成功时的回调
                Log.d("joygoad", "onAdExpose...");
                showedchapingad = true;
                if(INTERSTITIAL_AD_AUTO_CLOSE){
                    //自动关闭，无需处理
                }
            }

            @Override
            public void onAdClick(ADSuyiInterstitialAdInfo adSuyiInterstitialAdInfo) {
                //广告点击的回调
                Log.d("joygoad", "onAdClick...");
            }

            @Override
            public void onAdClose(ADSuyiInterstitialAdInfo adSuyiInterstitialAdInfo) {
                //广告关闭的回调
                Log.d("joygoad", "onAdClose...");
            }

            @Override
            public void onAdFailed(ADSuyiError adSuyiError) {
                //广告失败时的回调
                if (adSuyiError != null){
                    Log.d("joygoad", "onAdFailed..." + adSuyiError.toString());
                }
            }
        });

        //加载插屏广告
        interstitialAd.loadAd("YOUR_INTERSTITIAL_AD_ID");//自动展示
    }
}
