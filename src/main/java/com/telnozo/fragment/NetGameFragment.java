/*
 * Shows the list of online game rooms and the buttons for the training modes, and drives the
 * network session behind them. onCreateView inflates the layout, wires the views in LoadMyView,
 * starts the network engine and tries to log in; onShow and onStart then ask for the room list
 * again. Server replies arrive on mHandler, built in initHandler, for the message types listed in
 * getNetMessageTypes. A room list reply is filtered to the current board size, turned into title
 * and description strings and handed to the list adapter, and then news and the tip banner are
 * requested. roomList, realroomcount, roomCategorys and roomDescriptions are shared along that
 * chain and must be rebuilt together, in the order FilterRoomList, initRoomList, getListItems.
 */
package com.telnozo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.activity.MainHelper;
import com.telnozo.activity.ManMachineFireActivity;
import com.telnozo.activity.ProductListActivity;
import com.telnozo.demo.beauty.utils.BeautyUtils;
import com.telnozo.guanzi.GuanZiMainActivity;
import com.telnozo.jni.common.GameRoomInfo;
import com.telnozo.jni.common.UserInfo;
import com.telnozo.life.LifeMainActivity;
import com.telnozo.live.LiveGameActivity;
import com.telnozo.live.LiveGameListActivity;
import com.telnozo.live.SvrQipu;
import com.telnozo.main.MainActivity;
import com.telnozo.menu.Menu;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.NetworkFireActivity;
import com.telnozo.network.RoomListViewAdapter;
import com.telnozo.network.UserProfileActivity;
import com.telnozo.network.dto.NetworkEnterRoomRet;
import com.telnozo.network.dto.NetworkPartnerAddFriendInfo;
import com.telnozo.network.dto.NetworkServerNewsRetInfo;
import com.telnozo.network.dto.NetworkServerRegisterUserRetInfo;
import com.telnozo.network.dto.NetworkSimpleReplyInfo;
import com.telnozo.network.dto.UserProfile;
import com.telnozo.network.util.NetUtils;
import com.telnozo.network.util.NetworkPreference;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.shoujin.ShouJinMainActivity;
import com.telnozo.tiku.TiKuWebActivity;
import com.telnozo.util.DensityUtils;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.util.NetworkHelper;
import com.telnozo.util.ResourceReader;
import com.telnozo.network.MessageType;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends TelnozoNetFragment, which supplies myActivity, mHandler, activityHelper, the progress
 * dialog, the active flag and the positive-request flag used throughout. The hosting context must
 * implement OnFragmentInteractionListener, or onAttach throws.
 */
public class NetGameFragment extends TelnozoNetFragment {

    /**
     * These are Bundle keys: newInstance writes both arguments under them and onCreate reads them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Passed to MainHelper.initBoardSize in onCreateView. The training launchers further down pass
     * 19 directly and do not use this field.
     */
    private int selectedboardsize = 19;

    private Button btnTab001, btnTab002, btnTab003;
    private Button goto_life, goto_shoujin, goto_guanzi, goto_miniprogram, goto_report;
    /**
     * Holds the server's list as received until FilterRoomList replaces it with an array of the
     * same length. In that array the rooms that are kept are packed at the front and the rest is
     * null. A list click uses its position directly as an index into this array, so list row i is
     * room i only because getListItems builds its rows in the same packed order.
     */
    private GameRoomInfo[] roomList;
    private List<Map<String, Object>> listItems;
    private Integer[] imgeIDs;
    private String[] roomCategorys, roomDescriptions;

    private View thisView;
    private ListView listView;
    private RoomListViewAdapter listViewAdapter;
    private TitleBarLayout mTitleBarLayout;
    private TextView userStateTextView;
    private String newNickName;

    /**
     * Both values are set by LoadLiveTipsAsyncTask. nTipsType selects the branch that TipsClick
     * takes. nTipsParam only picks the banner text colour: 0 gives gray and any other value gives
     * blue.
     */
    private int nTipsType = 0;
    private int nTipsParam = 0;

    /**
     * Filled only when a tip of type 0 arrives. TipsClick hands it to LiveGameActivity and then
     * clears it, so a second tap on the same tip does nothing until the next tip load fills it
     * again.
     */
    private SvrQipu livesvrQiPu = null;
    private String strTipsInfo = "";
    private String strTipsURL = "";
    /**
     * Cleared in LoadMyView when the default locale's language is not "zh". It then selects the
     * English room names and the "en" language parameter in openGoAll. Other texts depend on
     * MainHelper.language instead.
     */
    private boolean bChinese = true;
    /**
     * Set to true in LoadMyView and consumed by checkMyGame, so checkMyGame asks for the current
     * game at most once after each view creation.
     */
    private boolean bFirstCreate = false;
    /**
     * The number of rooms that FilterRoomList kept. initRoomList sizes its string arrays from this
     * value, not from the length of roomList.
     */
    private int realroomcount = 0;
    private TextView liveTips;
    /**
     * Set just before a room is entered by a list tap or by the resume dialog. The enter-room
     * reply opens an existing game desk only while this flag is set, and then clears it, so
     * entries started from elsewhere never jump straight to a desk.
     */
    private boolean bClickToEnterRoom = false;
    /**
     * Makes refresh ask for the current game only once per fragment instance, and only after
     * login. Later refreshes request only the room list.
     */
    private boolean bCalledCheckCurGame = false;
    private boolean bCalledDownloadMusic = false;
    private Menu mMenu;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NetGameFragment.
     */
    public static NetGameFragment newInstance(String param1, String param2) {
        // The arguments travel in a Bundle so that the system can re-create the fragment through
        // the empty constructor and still give the same values back to onCreate.
        NetGameFragment fragment = new NetGameFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public NetGameFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each timestamp closes one step, so the log line gives five durations in milliseconds:
        // board init, inflate, LoadMyView, launchnetgame and startlogin.
        long lvNetStartTime = System.currentTimeMillis();
        MainHelper.initBoardSize(myActivity.getApplicationContext(), selectedboardsize);

        long lvNetAfterinitBoardSizeTime = System.currentTimeMillis();

        thisView = View.inflate(myActivity, R.layout.room_list, null);

        long lvNetAfterInflateTime = System.currentTimeMillis();


        myActivity.getResources();

        // Must run before launchnetgame and startlogin. Both of them call updateUserState, which
        // returns early while userStateTextView is still null, and the room list reply needs
        // listView and liveTips to exist.
        LoadMyView();

        long lvNetAfterLoadMyViewTime = System.currentTimeMillis();

        launchnetgame();

        long lvNetAfterLaunchNetGameTime = System.currentTimeMillis();

        startlogin();

        long lvNetAfterstartloginTime = System.currentTimeMillis();

        // For example, steps of 2, 15, 40, 3 and 1 ms log as "CostTime is 2,15,40,3,1".
        String strMsg = String.format("NetGameFragment onCreateView CostTime is %d,%d,%d,%d,%d",
                lvNetAfterinitBoardSizeTime-lvNetStartTime, lvNetAfterInflateTime- lvNetAfterinitBoardSizeTime, lvNetAfterLoadMyViewTime- lvNetAfterInflateTime,
                lvNetAfterLaunchNetGameTime-lvNetAfterLoadMyViewTime, lvNetAfterstartloginTime-lvNetAfterLaunchNetGameTime);
        Log.i("console", strMsg);

        return thisView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing the fragment by a transaction toggles the active flag. Most reply
        // handlers check that flag before they show dialogs.
        if (hidden) {
            onHide();
        } else {
            onShow();
        }

    }

    public void onHide() {
        // While the fragment is inactive, the handler drops most replies and networkdisconn and
        // networkconnected leave the label alone.
        setActive(false);
    }

    public void onShow() {
        // The fragment is marked active first, so that the replies caused by refresh,
        // updateUserState and checkLoginAndUpgrade below are not dropped.
        setActive(true);

        if (mTitleBarLayout != null) {
            mTitleBarLayout.ensureStatusBarInset();
        }

        refresh();
        updateUserState();
        checkLoginAndUpgrade();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once detached, onButtonPressed becomes a no-op instead of calling into the old host.
        mListener = null;
    }

    protected void openMiniProgram() {
        String appID = "YOUR_WECHAT_APP_ID"; // 填应用AppId
        // The WeChat API handle is created for this app id. When WeChat is not installed, only an
        // alert is shown and no request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(myActivity, appID);

        if (!api.isWXAppInstalled()) {
            String strNeedWxText = getActivity().getString(R.string.need_install_wx_text_2);
            showAlert(strNeedWxText);
        } else {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINIPROGRAM_ID"; // 填小程序原始id
            req.path = "/";                  // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
            // Opens the released build of the mini program at the root path given above.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            api.sendReq(req);
        }
    }

    public void openReportMain() {
        Intent webInIntent = new Intent(myActivity, TelnozoWebActivity.class);
        webInIntent.putExtra("type", 0xff);
        webInIntent.putExtra("url", NetworkEngine.urlAddSessionKey("https://www.weiqi-server.example/analysis/reportmain"));
        startActivity(webInIntent);
    }

    public void openGoAll() {
        // The session must be usable before the page is built. Without a running engine, a
        // positive user id and a non-empty session key, the method falls back to startlogin, which
        // itself does nothing while the network is unavailable.
        if ((NetworkEngine.instance() == null) || (!NetworkEngine.instance().isValid())) {
            startlogin();
            return;
        }

        int nUserID = NetworkEngine.instance().getMyUserId();
        String sessionkey = NetworkEngine.instance().getSessionKey();
        if ((nUserID <= 0) || (sessionkey == null) || (sessionkey.length() == 0)) {
            startlogin();
            return;
        }

        try {
            // Characters such as '+', '/' and '=' in the key are percent-encoded so that they
            // survive in the query string. If the exception were thrown, the raw key would be
            // used.
            sessionkey = URLEncoder.encode(sessionkey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // For user 42 in a non-Chinese locale, the result is the base URL followed by
        // "42&sessionkey=<encoded key>&language=en&from=android".
        String openUrl = "https://www.weiqi-server.example/flask/v1/gochat/embed/?userid=";
        openUrl += nUserID;
        openUrl += "&sessionkey=";
        openUrl += sessionkey;
        openUrl += "&language=";
        openUrl += (bChinese) ? "zh" : "en";
        openUrl += "&from=android";

        Intent webInIntent = new Intent(myActivity, TelnozoWebActivity.class);
        webInIntent.putExtra("type", 0x00ff);
        webInIntent.putExtra("url", openUrl);
        startActivity(webInIntent);
    }

    public void LoadMyView() {
        // Arms checkMyGame for one current-game request.
        bFirstCreate = true;
        mTitleBarLayout = (TitleBarLayout) thisView.findViewById(R.id.roomlist_title);
        // The left group is hidden. The right icon toggles mMenu through the listener set at the
        // end of this method.
        mTitleBarLayout.getLeftGroup().setVisibility(View.GONE);
        mTitleBarLayout.setRightIcon(R.drawable.more_black);
        mMenu = new Menu(getActivity(), mTitleBarLayout, 3);


        listView = (ListView) thisView.findViewById(R.id.roomlist);
        String strLangFull = Locale.getDefault().getLanguage();
        if (!"zh".equals(strLangFull))
            bChinese = false;

        liveTips = (TextView) thisView.findViewById(R.id.live_tips);
        // A height of 0 keeps the banner collapsed while it shows the loading text. onPostExecute
        // gives it a height only after a tip with non-empty text arrives.
        liveTips.setHeight(0);
        liveTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipsClick();
            }
        });
        liveTips.setText(getString(R.string.data_is_loading_text));
        liveTips.setTextColor(Color.BLACK);

        // 大全
        View goAllView = thisView.findViewById(R.id.goto_goall_banner);
        // The null check lets a layout leave out the banner. When it is present,
        // MainHelper.DAQUAN_AVAILABLE decides whether it is shown and whether a tap opens
        // openGoAll.
        if (goAllView != null) {
            if (MainHelper.DAQUAN_AVAILABLE) {
                goAllView.setVisibility(View.VISIBLE);
                goAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openGoAll();
                    }
                });
            } else {
                goAllView.setVisibility((View.GONE));
            }
        }

        // The life, shoujin and guanzi buttons first cancel any progress dialog. They then open
        // their mode only when TelnozoUtil.lifeNeedToLogin returns false; otherwise they show the
        // need-login alert.
        goto_life = (Button) thisView.findViewById(R.id.goto_life);
        goto_life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLifeActivity();
            }
        });
        goto_shoujin = (Button) thisView.findViewById(R.id.goto_shoujin);
        goto_shoujin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startShouJinActivity();
            }
        });
        goto_guanzi = (Button) thisView.findViewById(R.id.goto_guanzi);
        goto_guanzi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGuanZiActivity();
            }
        });
        goto_miniprogram = (Button) thisView.findViewById(R.id.goto_miniprogram);
        goto_miniprogram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMiniProgram();
            }
        });
        goto_report = (Button) thisView.findViewById(R.id.goto_report);
        goto_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openReportMain();
            }
        });

        // The middle title serves two purposes: updateUserState writes the login state into it,
        // and a long press opens the nickname editor.
        userStateTextView = mTitleBarLayout.getMiddleTitle();
        userStateTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // The editor is offered only to logged-in users. The listener returns false on
                // both paths.
                if (!NetworkEngine.instance().isUserLogin())
                    return false;

                Dialog builder = new Dialog(myActivity);
                builder.setContentView(R.layout.user_modify_nick_dialog);
                builder.setTitle(myActivity.getApplicationContext().getString(R.string.mod_user_nick_title));
                // The dialog cannot be dismissed by a tap outside it, so only the cancel button or
                // a successful submit closes it.
                builder.setCanceledOnTouchOutside(false);
                Button cancel_btn = (Button) builder.findViewById(R.id.cancel_btn);
                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        builder.dismiss();
                    }
                });
                Button ok_btn = (Button) builder.findViewById(R.id.ok_btn);
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText nick = (EditText)builder.findViewById(R.id.nick);
                        // The name is kept in a field because the server's answer comes later as
                        // MSG_UPDATE_USER_NICKNAME. The handler then saves whatever this field
                        // holds, so a second submit before that reply replaces the name that will
                        // be saved.
                        newNickName = nick.getText().toString();

                        // An empty or whitespace-only name only raises an alert. The editor stays
                        // open and nothing is sent.
                        if (newNickName==null || newNickName.trim().length()<=0) {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(myActivity);
                            builder1.setMessage(myActivity.getApplicationContext().getString(R.string.mod_user_nick_err));
                            builder1.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                            builder1.show();
                        }
                        else {
                            // The progress dialog stays up until the nickname reply arrives, and
                            // the handler then cancels it.
                            showProgressDialog();
                            NetworkEngine.instance().modifyNickName(newNickName);
                            builder.dismiss();
                        }
                    }
                });

                builder.show();

                return false;
            }
        });
        mTitleBarLayout.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right icon works as a toggle: a second tap closes the menu that the first
                // tap opened.
                if (mMenu.isShowing()) {
                    mMenu.hide();
                } else {
                    mMenu.show();
                }
            }
        });

    }

    private void startlogin() {
        // Does nothing while the network is unavailable. If the user is already logged in it only
        // refreshes the label; otherwise doLogin decides whether the profile screen is needed.
        if (NetworkHelper.isNetworkAvailable(myActivity))
        {
            if (NetworkEngine.instance().isUserLogin())
                updateUserState();
            else
                doLogin();
        }
    }

    private void setTabSelected(Button tab) {
        // The indicator is half the screen wide and 3 dp tall. On a screen 1080 px wide, it gets
        // bounds of 540 px by 3 dp converted to pixels.
        Drawable resindicator = ResourceReader.readDrawable(myActivity, R.drawable.shape_nav_indicator);
        int screenWidth = DensityUtils.getScreenSize(myActivity)[0];
        resindicator.setBounds(0, 0, screenWidth/2, DensityUtils.dipTopx(myActivity, 3.0F));

        tab.setSelected(true);
        tab.setCompoundDrawables(null, null, null, resindicator);
        // The indicator is cleared from the other two tabs, so at most one tab shows it. A button
        // that is none of the three only gets the indicator itself.
        if (tab == btnTab001) {
            btnTab002.setCompoundDrawables(null, null, null, null);
            btnTab003.setCompoundDrawables(null, null, null, null);
        } else if (tab == btnTab002) {
            btnTab001.setCompoundDrawables(null, null, null, null);
            btnTab003.setCompoundDrawables(null, null, null, null);
        } else if (tab == btnTab003) {
            btnTab001.setCompoundDrawables(null, null, null, null);
            btnTab002.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    protected void refresh() {
        // Every call asks for the room list again. Its reply, MSG_ROOM_LIST, rebuilds the whole
        // list, reloads news and reloads the tip banner.
        if (NetworkEngine.instance() != null) {
            NetworkEngine.instance().listGameRoom();

            // The current-game check waits for login and then runs once. checkMyGame is a separate
            // one-shot path that uses bFirstCreate.
            if (NetworkEngine.instance().isUserLogin() && !bCalledCheckCurGame) {
                bCalledCheckCurGame = true;
                NetworkEngine.instance().getCurrentGame();
            }
        }
    }

    @Override
    protected void networkdisconn() {
        // Only the label changes when the connection is lost. Nothing is restarted from here.
        if (isActive()) {
            updateUserState();
        }
    }

    @Override
    protected void networkconnected() {
        if (isActive()) {
            updateUserState();
        }
    }

    /**
     * Returns true when the engine is already running or starts successfully, and in both cases
     * refreshes the label and the room list. Returns false, after an alert, when the network is
     * unavailable or the start fails.
     */
    protected boolean launchnetgame() {
        if (NetworkHelper.isNetworkAvailable(myActivity.getApplicationContext())) {
            NetworkEngine engine = NetworkEngine.instance();

            if (!engine.getState().equals(NetworkEngine.State.STOP)) {
                updateUserState();
                refresh();
                return true;
            }
            // The request is marked as positive before start, so the resulting login reply goes to
            // handleLoginRetInfo here rather than to the superclass.
            setPositiveRequest(true);

            boolean started = engine.start();
            if (started) {
                updateUserState();
                refresh();
                return true;
            }
            cancelProgressDialog();
            showAlert(myActivity.getApplicationContext().getString(R.string.main_001));
        } else
            showAlert(myActivity.getApplicationContext().getString(R.string.main_001));

        return false;
    }

    /**
     * The room list is filtered first, because initRoomList relies on the packed array and on the
     * realroomcount that FilterRoomList leaves behind.
     */
    protected void refreshLocalRoomList() {
        FilterRoomList();
        initActivityData();
    }

    /**
     * Unlike launchnetgame, this shows the progress dialog first and does not refresh. It cancels
     * the dialog only when the start fails; otherwise the login reply cancels it in
     * handleLoginRetInfo, if the fragment is active.
     */
    void initNetGame() {
        if (NetworkHelper.isNetworkAvailable(myActivity.getApplicationContext())) {
            showProgressDialog();
            NetworkEngine engine = NetworkEngine.instance();
            if (engine.getState().equals(NetworkEngine.State.STOP)) {
                setPositiveRequest(true);
                boolean started = engine.start();
                if (!started) {
                    cancelProgressDialog();
                    showAlert(myActivity.getApplicationContext().getString(R.string.main_001));
                }
            }

        } else
            showAlert(myActivity.getApplicationContext().getString(R.string.main_001));


    }

    @Override
    protected void initActivityData() {
        // The strings must be rebuilt before getListItems, because getListItems reads
        // roomCategorys and roomDescriptions.
        initRoomList();
        listItems = getListItems();

        // The adapter and the click listener are created only once. Later room lists only pass new
        // rows to the same adapter.
        if (listViewAdapter == null) {
            listViewAdapter = new RoomListViewAdapter(myActivity, listItems);
            listView.setAdapter(listViewAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // Taps made before login are ignored without any message.
                    if (NetworkEngine.instance().isUserLogin()) {
                        MobclickAgent.onEvent(myActivity, "clickToEnterRoom");

                        // The flag is set before the request, so that the enter-room reply treats
                        // this entry as one the user started.
                        bClickToEnterRoom = true;
                        NetworkEngine.instance().enterGameRoom(roomList[position].getnRoomID());
                    }
                }
            });
        } else {
            listViewAdapter.update(listItems);
        }
    }

    @Override
    protected void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setMessage(msg);
        builder.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    private void showNeedLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setMessage(myActivity.getApplicationContext().getString(R.string.need_login_title));
        builder.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    private void toExitApp() {
        // The OK button finishes the fragment's host and then casts myActivity to MainActivity, so
        // this path needs the host to be a MainActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setMessage(myActivity.getApplicationContext().getString(R.string.exit_telnozo_msg));
        builder.setNegativeButton(myActivity.getApplicationContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setPositiveButton(myActivity.getApplicationContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        ((MainActivity)myActivity).exitapp();
                    }
                });
        builder.show();
    }

    private void doLogin() {

        // Opens the profile screen only when no user id has been stored (an id of zero or less).
        // With a stored id, this method does nothing.
        UserProfile userProfile = UserProfileHelper.load(myActivity.getBaseContext());
        if (userProfile.getUserId() <= 0) {
            Intent intent = new Intent(myActivity, UserProfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("LAYOUT_TYPE", 1);
            intent.putExtras(bundle);
            myActivity.startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        // Every start of the fragment asks for the room list again and redraws the label.
        super.onStart();
        refresh();
        updateUserState();
    }

    private void updateUserState() {
        // The label may not exist yet during onCreateView, before LoadMyView has run.
        if (userStateTextView == null)
            return;

        // Login takes priority over connection state. A logged-in user sees the state text
        // followed by the stored nickname in parentheses. Otherwise the label shows either
        // "connected but logged out" or "network failed".
        if (NetworkEngine.instance().isUserLogin())
            userStateTextView.setText(myActivity.getApplicationContext().getString(R.string.activity_011) +
                    "(" + UserProfileHelper.getNickName(myActivity.getBaseContext()) + ")");
        else if (NetworkEngine.instance().isConnected())
            userStateTextView.setText(myActivity.getApplicationContext().getString(R.string.logout_state_networkconnected));
        else
            userStateTextView.setText(myActivity.getApplicationContext().getString(R.string.logout_state_networkfailed));
    }

    @Override
    protected HashSet<Integer> getNetMessageTypes() {
        // The base class uses this set to choose which messages reach mHandler. A type left out
        // here never arrives, and a type that is listed but has no case in initHandler reaches the
        // default branch and is ignored.
        HashSet<Integer> netMessageTypes = new HashSet<Integer>();
        netMessageTypes.add(MessageType.MSG_USER_PROFILE);
        netMessageTypes.add(MessageType.MSG_UPDATE_USER_NICKNAME);
        netMessageTypes.add(MessageType.MSG_NEWS_RET_INFO);
        netMessageTypes.add(MessageType.MSG_ROOM_LIST);
        netMessageTypes.add(MessageType.MSG_REGISTER_USER_RET_INFO);
        netMessageTypes.add(MessageType.MSG_USER_ENTER_ROOM_RET);
        netMessageTypes.add(MessageType.MSG_SVR_PUSH_WEB_AD);
        netMessageTypes.add(MessageType.MSG_ASK_START_IM);
        netMessageTypes.add(MessageType.MSG_ACCEPT_START_IM);
        netMessageTypes.add(MessageType.MSG_ASK_START_IM_RET);
        netMessageTypes.add(MessageType.MSG_RELOGIN_FROM_OTHER_DEVICE);
        netMessageTypes.add(MessageType.MSG_HAVE_CURRENT_GAME);
        return netMessageTypes;
    }

    /**
     * Keeps only rooms whose board size equals MainHelper.WYLINES. Example: boards 19, 13, 19, 9
     * and 19 with WYLINES 19 give [r0, r2, r4, null, null] and realroomcount 3.
     */
    protected void FilterRoomList() {
        int roomcount = roomList.length;
        GameRoomInfo[] filteredroomlist = new GameRoomInfo[roomcount];
        realroomcount = 0;
        for (int i = 0; i < roomcount; i++) {
            if (roomList[i].getnBoardSize() == MainHelper.WYLINES) {
                filteredroomlist[realroomcount++] = roomList[i];
            }
        }

        roomList = filteredroomlist;
    }

    private void initRoomList() {
        // The string arrays have realroomcount slots, but the loop bound is the full length of
        // roomList. The break on the first null keeps i below realroomcount, because
        // FilterRoomList packs every kept room before the nulls.
        int max_room = roomList.length;
        int inroomcount = realroomcount;
        roomCategorys = new String[inroomcount];
        roomDescriptions = new String[inroomcount];
        for (int i = 0; i < max_room; i++) {
            if (roomList[i] == null)
                break;

            int nTimeoutTimes = roomList[i].nTimeoutTimes;

            int nRoomType = 0;
            String roomDesc = "";
            // Both limits are divided by 60 with integer division. For example, 1800 becomes 30
            // and 90 becomes 1.
            int roomMaxGameCostTime = roomList[i].getnRoomMaxGameCostTime();
            roomMaxGameCostTime /= 60;
            int roomMaxDisconnTime = roomList[i].getnRoomMaxDisconnTime();
            roomMaxDisconnTime /= 60;
            int nRoomPlayerCount = roomList[i].getnRoomPlayerCount();
            roomList[i].getnBoardSize();
            nRoomType = roomList[i].getnRoomType();
            // Room ids are shown starting at one, so room 0 appears as room 1. The enter request
            // still uses the raw id from roomList.
            int nRoomID = roomList[i].getnRoomID() + 1;
            boolean bRoomFull = roomList[i].isFull();
            int nMinScoreLimit = roomList[i].getnMinScoreLimit();
            int nMaxScoreLimit = roomList[i].getnMaxScoreLimit();
            String scoreLimitText = new String();
            // The full marker depends on MainHelper.language, not on bChinese. It is added after
            // the name has been registered with the engine.
            String fullText = (bRoomFull) ? (MainHelper.language == 0 ? "[已满]" : "[Full]") : "";

            // A limit of zero means that side has no bound. Only a minimum gives "over" text, only
            // a maximum gives "less" text, and both give a range. When both are zero,
            // scoreLimitText stays empty.
            if (MainHelper.language==0) {
                if (nMinScoreLimit != 0 && nMaxScoreLimit == 0) {
                    scoreLimitText = String.format(",限%s以上下棋", UserProfileHelper.calculateLevel(myActivity, nMinScoreLimit));
                } else if (nMinScoreLimit == 0 && nMaxScoreLimit != 0) {
                    scoreLimitText = String.format(",限%s以下下棋", UserProfileHelper.calculateLevel(myActivity, nMaxScoreLimit));
                } else if (nMinScoreLimit != 0 && nMaxScoreLimit != 0) {
                    scoreLimitText = String.format(",限%s-%s下棋", UserProfileHelper.calculateLevel(myActivity, nMinScoreLimit), UserProfileHelper.calculateLevel(myActivity, nMaxScoreLimit));
                }
            }
            else {
                if (nMinScoreLimit != 0 && nMaxScoreLimit == 0) {
                    scoreLimitText = String.format(",over %s can play", UserProfileHelper.calculateLevel(myActivity, nMinScoreLimit));
                } else if (nMinScoreLimit == 0 && nMaxScoreLimit != 0) {
                    scoreLimitText = String.format(",less %s can play", UserProfileHelper.calculateLevel(myActivity, nMaxScoreLimit));
                } else if (nMinScoreLimit != 0 && nMaxScoreLimit != 0) {
                    scoreLimitText = String.format(",%s to %s can play", UserProfileHelper.calculateLevel(myActivity, nMinScoreLimit), UserProfileHelper.calculateLevel(myActivity, nMaxScoreLimit));
                }
            }

            // Types 0 to 3 use the minutes directly. Types 4 and 5 divide them by 60 again, so
            // 7200 becomes 120 and then 2. Types 6 to 9 and 12 pass fixed second arguments of 30,
            // 60, 10, 15 and 30. Types 10, 11 and 13 pass 60, 30 and 15 together with the timeout
            // count. Any other type leaves both slots unset.
            switch (nRoomType) {
                case 0:
                case 1:
                case 2:
                case 3:
                    roomCategorys[i] =
                            String.format(myActivity.getApplicationContext().getString(R.string.room_001),
                                    nRoomID,
                                    roomMaxGameCostTime);
                    roomDescriptions[i] =
                            String.format(myActivity.getApplicationContext().getString(R.string.room_002),
                                    nRoomPlayerCount,
                                    roomMaxGameCostTime,
                                    roomMaxDisconnTime);
                    break;
                case 4:
                case 5:
                    roomDesc = myActivity.getApplicationContext().getString(R.string.room_003);
                    roomCategorys[i] =
                            String.format(roomDesc,
                                    nRoomID, (roomMaxGameCostTime / 60));
                    roomDesc = myActivity.getApplicationContext().getString(R.string.room_004);
                    roomDescriptions[i] =
                            String.format(roomDesc,
                                    nRoomPlayerCount,
                                    (roomMaxGameCostTime / 60),
                                    roomMaxDisconnTime);
                    break;
                case 6:
                    roomDesc = myActivity.getApplicationContext().getString(R.string.room_005);
                    roomCategorys[i] =
                            String.format(roomDesc,
                                    nRoomID, 30);
                    roomDesc = myActivity.getApplicationContext().getString(R.string.room_006);
                    roomDescriptions[i] =
                            String.format(roomDesc,
                                    nRoomPlayerCount, roomMaxGameCostTime, roomMaxDisconnTime);
                    break;

                case 7:
                    roomDesc = myActivity.getApplicationContext().getString(R.string.room_005);
                    roomCategorys[i] =
                            String.format(roomDesc,
                                    nRoomID, 60);
                    roomDesc = myActivity.getApplicationContext().getString(R.string.room_006);
                    roomDescriptions[i] =
                            String.format(roomDesc,
                                    nRoomPlayerCount, roomMaxGameCostTime, roomMaxDisconnTime);
                    break;
                case 8:
                    roomDesc = myActivity.getApplicationContext().getString(R.string.room_005);
                    roomCategorys[i] =
                            String.format(roomDesc,
                                    nRoomID, 10);
                    roomDesc = myActivity.getApplicationContext().getString(R.string.room_006);
                    roomDescriptions[i] =
                            String.format(roomDesc,
                                    nRoomPlayerCount, roomMaxGameCostTime, roomMaxDisconnTime);
                    break;
                case 9:
                    roomDesc = myActivity.getApplicationContext().getString(R.string.room_005);
                    roomCategorys[i] =
                            String.format(roomDesc,
                                    nRoomID, 15);
                    roomDesc = myActivity.getApplicationContext().getString(R.string.room_006);
                    roomDescriptions[i] =
                            String.format(roomDesc,
                                    nRoomPlayerCount, roomMaxGameCostTime, roomMaxDisconnTime);
                    break;


                case 10:
                    roomDesc = myActivity.getApplicationContext().getString(R.string.room_008);
                    roomCategorys[i] =
                            String.format(roomDesc,
                                    nRoomID, roomMaxGameCostTime, 60, nTimeoutTimes);
                    roomDesc = myActivity.getApplicationContext().getString(R.string.room_009);
                    roomDescriptions[i] =
                            String.format(roomDesc,
                                    nRoomPlayerCount, roomMaxGameCostTime, 60, nTimeoutTimes);
                    break;
                case 11:
                    roomDesc = myActivity.getApplicationContext().getString(R.string.room_008);
                    roomCategorys[i] =
                            String.format(roomDesc,
                                    nRoomID, roomMaxGameCostTime, 30, nTimeoutTimes);
                    roomDesc = myActivity.getApplicationContext().getString(R.string.room_009);
                    roomDescriptions[i] =
                            String.format(roomDesc,
                                    nRoomPlayerCount, roomMaxGameCostTime, 30, nTimeoutTimes);
                    break;

                case 12:
                    roomDesc = myActivity.getApplicationContext().getString(R.string.room_005);
                    roomCategorys[i] =
                            String.format(roomDesc,
                                    nRoomID, 30);
                    roomDesc = myActivity.getApplicationContext().getString(R.string.room_006);
                    roomDescriptions[i] =
                            String.format(roomDesc,
                                    nRoomPlayerCount, roomMaxGameCostTime, roomMaxDisconnTime);
                    break;
                case 13:
                    roomDesc = myActivity.getApplicationContext().getString(R.string.room_008);
                    roomCategorys[i] =
                            String.format(roomDesc,
                                    nRoomID, roomMaxGameCostTime, 15, nTimeoutTimes);
                    roomDesc = myActivity.getApplicationContext().getString(R.string.room_009);
                    roomDescriptions[i] =
                            String.format(roomDesc,
                                    nRoomPlayerCount, roomMaxGameCostTime, 15, nTimeoutTimes);
                    break;
                default:
                    break;
            }

            // A non-empty name from the server replaces the generated title. The English name is
            // used when bChinese is false.
            String roomname = roomList[i].getStrRoomName();
            if (!bChinese) {
                roomname = roomList[i].getStrRoomNameEng();
            }
            if (roomname.length() > 0) {
                roomCategorys[i] = roomname;
            }
            // The engine receives the name before the full marker is appended, so the name it
            // stores never includes that marker.
            NetworkEngine.instance().setRoomName(i, roomCategorys[i]);
            roomCategorys[i] += fullText;
            // The score limit text is appended to the description, not to the title.
            roomDescriptions[i] += scoreLimitText;

        }
    }

    private List<Map<String, Object>> getListItems() {
        // Each row is a map with the keys room_image, room_category and room_desc. Every row uses
        // the same image, and the row order follows the array index.
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < roomCategorys.length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("room_image", R.drawable.room);
            listItem.put("room_category", roomCategorys[i]);
            listItem.put("room_desc", roomDescriptions[i]);
            listItems.add(listItem);
        }
        return listItems;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each volume key changes the music stream by one step and shows the system volume UI. The
        // method returns true for every key code, including codes it does not handle.
        if (getContext() != null) {
            AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    break;
            }
        }

        return true;
    }

    private void confirmExit() {
        // OK finishes the host. Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setMessage(myActivity.getApplicationContext().getString(R.string.activity_045));

        builder.setNegativeButton(myActivity.getApplicationContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.setPositiveButton(myActivity.getApplicationContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                });
        builder.show();
    }

    @Override
    protected void handleLoginRetInfo(NetworkSimpleReplyInfo info) {
        // The positive-request flag marks a login this fragment started. The reply consumes the
        // flag and is handled here, updating the login state only when it succeeds and the
        // fragment is active. All other login replies go to the superclass.
        if (isPositiveRequest()) {
            setPositiveRequest(false);
            if (isActive()) {
                cancelProgressDialog();
                if (info.isSuccess()) {
                    NetworkEngine.instance().setUserLogin(true);
                    updateUserState();
                }
            }
            return;
        }

        super.handleLoginRetInfo(info);
    }


    @Override
    protected void initHandler() {
        // The no-argument Handler binds to the looper of the thread that calls initHandler. Every
        // reply below is therefore handled on that thread, one message at a time.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MessageType.MSG_ROOM_LIST: // room list
                        // The message carries the full array from the server. refreshLocalRoomList
                        // filters it and rebuilds the list before anything else reads roomList.
                        roomList = (GameRoomInfo[]) msg.obj;
                        refreshLocalRoomList();

                        {
                            int retnewseq = 0;
                            // The saved NEWS_SEQ is passed to the news request. Each news reply
                            // stores a new sequence number under the same key.
                            retnewseq = NetworkPreference.getInt(myActivity.getBaseContext(), "NEWS_SEQ");
                            NetworkEngine.instance().getNews(retnewseq);
                        }

                        updateUserState();

                        // The tip banner is fetched again on every room list reply, not just the
                        // first one.
                        startLoadLiveTips();
                        break;
                    case MessageType.MSG_REGISTER_USER_RET_INFO: { // register user result
                        if (!isActive())
                            return;

                        NetworkServerRegisterUserRetInfo info = (NetworkServerRegisterUserRetInfo) msg.obj;
                        // On success the new id is stored as the local profile and then logged in
                        // with an empty string as the second argument. On failure an alert is
                        // shown and nothing is stored.
                        if (info.isSuccess()) {
                            UserProfileHelper.save(myActivity.getBaseContext(),
                                    new UserProfile(info.getnUserID()));
                            login(info.getnUserID(), "");
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                            builder.setMessage(myActivity.getApplicationContext().getString(R.string.register_user_failed));
                            builder.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            builder.show();
                            return;
                        }

                    }
                    break;
                    case MessageType.MSG_USER_ENTER_ROOM_RET: // enter room result
                        if (isActive()) {
                            cancelProgressDialog();
                            NetworkEnterRoomRet info = (NetworkEnterRoomRet) msg.obj;
                            // Negative results fail. -3 and -2 each have their own message, and
                            // any other negative value gets a generic one. All three dialogs also
                            // offer a button that leads to toBuyVIP.
                            if (info.getnResult() < 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                                if (info.getnResult() == -3) {
                                    builder.setMessage(myActivity.getApplicationContext().getString(R.string.forbid_enterroom_forai));
                                } else if (info.getnResult() == -2) {
                                    builder.setMessage(myActivity.getApplicationContext().getString(R.string.user_enter_room_full_failed));
                                } else {
                                    builder.setMessage(myActivity.getApplicationContext().getString(R.string.user_enter_room_failed));
                                }
                                builder.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                builder.setPositiveButton(myActivity.getApplicationContext().getString(R.string.life_to_buy_vip),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                toBuyVIP();
                                            }
                                        });
                                builder.show();
                                return;
                            }

                            // The engine is told which room was entered before MainActivity opens
                            // that room's desk list.
                            NetworkEngine.instance().onUserEnterRoom(info.getnRoomID());

                            ((MainActivity)myActivity).openDeskList(info.getnRoomID());
                            {
                                if (bClickToEnterRoom) {
                                    bClickToEnterRoom = false;
                                    // A positive existing desk id means the user already has a
                                    // game there. It is opened directly, but only for an entry the
                                    // user started.
                                    if (info.getnExistGameDeskID() > 0) {
                                        startNetworkFireActivity(info.getnRoomID(), info.getnExistGameDeskID());
                                    }
                                }
                            }
                        } else {
                            return;
                        }
                        break;
                    case MessageType.MSG_USER_PROFILE: { // user info
                        if (!isActive())
                            return;

                        UserInfo info = (UserInfo) msg.obj;
                        // Only the logged-in user's own profile is saved locally, with a null
                        // fourth field. Profiles of other users are ignored.
                        if (info.getnUserID() == NetworkEngine.instance().getMyUserId()) {
                            UserProfile userProfile = new UserProfile(
                                    info.getnUserID(),
                                    info.getStrUserEmail(),
                                    info.getStrNickName(),
                                    null,
                                    info.getnFemale());
                            UserProfileHelper.save(myActivity.getBaseContext(), userProfile);
                        }
                    }
                    break;
                    case MessageType.MSG_UPDATE_USER_NICKNAME: // nick name change result
                        // Unlike most cases, this one runs even while the fragment is inactive. On
                        // success it saves newNickName, the value the editor stored at submit
                        // time.
                        cancelProgressDialog();
                        int titleOfMsgId = R.string.mod_user_nick_mod_fail;
                        if (((NetworkSimpleReplyInfo) msg.obj).isSuccess()) {
                            UserProfileHelper.updateNickName(myActivity.getBaseContext(), newNickName);
                            titleOfMsgId = R.string.mod_user_nick_mod_success;
                            updateUserState();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                        builder.setMessage(myActivity.getApplicationContext().getString(titleOfMsgId));
                        builder.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        builder.show();
                        break;
                    case MessageType.MSG_NEWS_RET_INFO: { // server news
                        if (!isActive())
                            return;

                        updateUserState();

                        NetworkServerNewsRetInfo info = (NetworkServerNewsRetInfo) msg.obj;
                        // The sequence is saved before the news is shown, so the next room list
                        // reply asks for news after this one.
                        NetworkPreference.setInt(myActivity.getBaseContext(), "NEWS_SEQ", info.getnNewsSeq());

                        AlertDialog.Builder builder2 = new AlertDialog.Builder(myActivity);
                        builder2.setMessage(info.getStrNews());
                        builder2.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        builder2.show();
                    }
                    break;
                    case MessageType.MSG_ASK_START_IM: // partner invitation
                        if (isActive()) {
                            NetworkPartnerAddFriendInfo info = (NetworkPartnerAddFriendInfo) msg.obj;
                            // The invitation goes to activityHelper only while the fragment is
                            // active.
                            activityHelper.processAskStartIM(info);
                        }
                        break;
                    case MessageType.MSG_ASK_START_IM_RET: // partner answer
                        if (isActive()) {
                            NetworkSimpleReplyInfo info = (NetworkSimpleReplyInfo) msg.obj;
                            if (isActive()) {
                                // Only refusals are passed on to activityHelper. Accepted answers
                                // need nothing here.
                                if (!info.isSuccess()) {
                                    activityHelper.processAskStartIMRet(info);
                                }
                            }
                        }
                        break;
                    case MessageType.MSG_SVR_PUSH_WEB_AD: { // open a web page
                        // This case runs without an active check, so a pushed page opens even
                        // while the fragment is hidden.
                        String url = (String) msg.obj;
                        Intent webInIntent = new Intent(myActivity, TelnozoWebActivity.class);
                        webInIntent.putExtra("type", 254);
                        webInIntent.putExtra("url", url);
                        myActivity.startActivity(webInIntent);
                    }
                    break;
                    case MessageType.MSG_HAVE_CURRENT_GAME: { // current game: room * 1000 + desk
                        if (isActive()) {
                            NetworkSimpleReplyInfo info = (NetworkSimpleReplyInfo) msg.obj;
                            if (isActive()) {
                                updateUserState();
                                int nRetValue = info.getnResult();
                                // For example, a result of 12005 splits into room 12 and desk 5.
                                int nRoomID = nRetValue/1000;
                                int nDeskID = nRetValue%1000;

                                handleHaveCurrentGame(nRoomID, nDeskID);
                            }
                        }
                    }
                    break;
                    case MessageType.MSG_RELOGIN_FROM_OTHER_DEVICE:
                        if (isActive()) {
                            updateUserState();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    protected void checkMyGame() {
        // Runs only once after each LoadMyView. Later calls do nothing until the view is created
        // again.
        if (bFirstCreate) {
            bFirstCreate = false;
            NetworkEngine.instance().getCurrentGame();
        }
    }

    protected void handleHaveCurrentGame(final int roomID, final int deskID) {
        // A current game is offered only when its room is in the filtered list. Before the first
        // room list arrives, or for a room of another board size, the message is dropped.
        if (roomList == null)
            return;

        boolean bValid = false;
        int roomcount = roomList.length;
        for (int i = 0; i < roomcount; i++) {
            GameRoomInfo roomInfo = roomList[i];
            if (roomInfo == null)
                continue;

            if (roomInfo.getnRoomID() == roomID) {
                bValid = true;
                break;
            }
        }

        if (!bValid)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        String strmsgformat = myActivity.getApplicationContext().getString(R.string.have_current_room);
        // The room number is shown starting at one, to match the list titles. The desk number is
        // shown as received.
        String strmsg = String.format(strmsgformat, roomID + 1, deskID);
        builder.setMessage(strmsg);
        builder.setNeutralButton(myActivity.getApplicationContext().getString(R.string.have_current_room_enter),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming sets the flag, so the enter-room reply goes straight on to
                        // the existing desk.
                        bClickToEnterRoom = true;
                        NetworkEngine.instance().enterGameRoom(roomID);
                    }
                });
        builder.setPositiveButton(myActivity.getApplicationContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    protected void startRecentQiPuView() {
        Intent inIntent;
        inIntent = new Intent(myActivity, LiveGameListActivity.class);
        // Both list screens open LiveGameListActivity. The STR_QIPU_TYPE extra, RECENT here and
        // LIVE below, selects which list it shows.
        inIntent.putExtra("STR_QIPU_TYPE", "RECENT");
        myActivity.startActivity(inIntent);
    }

    protected void startLiveView() {
        Intent inIntent;
        inIntent = new Intent(myActivity, LiveGameListActivity.class);
        inIntent.putExtra("STR_QIPU_TYPE", "LIVE");
        myActivity.startActivity(inIntent);
    }

    protected void startLifeActivity() {
        // Any open progress dialog is cancelled first. The login check then decides between the
        // need-login alert and the mode screen.
        cancelProgressDialog();
        if (TelnozoUtil.lifeNeedToLogin(myActivity.getApplicationContext())) {
            showAlert(myActivity.getApplicationContext().getString(R.string.need_login_title));
        } else {
            real_startLifeView();
        }
    }

    protected void real_startLifeView() {
        Intent intent = new Intent(myActivity, LifeMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("lifeviewlevel", 0);
        bundle.putInt("keyvalue", 0);
        intent.putExtras(bundle);
        // The global board size is reset to 19 before the mode starts. The shoujin, guanzi and
        // tiku launchers do the same.
        MainHelper.initBoardSize(myActivity.getApplicationContext(), 19);
        myActivity.startActivity(intent);
    }

    protected void real_startShouJinView() {
        Intent intent = new Intent(myActivity, ShouJinMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("shoujinviewlevel", 0);
        bundle.putInt("keyvalue", 0);
        intent.putExtras(bundle);
        MainHelper.initBoardSize(myActivity.getApplicationContext(), 19);
        myActivity.startActivity(intent);
    }

    protected void startShouJinActivity() {
        cancelProgressDialog();
        if (TelnozoUtil.lifeNeedToLogin(myActivity.getApplicationContext())) {
            showAlert(myActivity.getApplicationContext().getString(R.string.need_login_title));
        } else {
            real_startShouJinView();
        }
    }

    protected void real_startGuanZiView() {
        Intent intent = new Intent(myActivity, GuanZiMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("guanziviewlevel", 0);
        bundle.putInt("keyvalue", 0);
        intent.putExtras(bundle);
        MainHelper.initBoardSize(myActivity.getApplicationContext(), 19);
        myActivity.startActivity(intent);
    }

    protected void startGuanZiActivity() {
        cancelProgressDialog();
        if (TelnozoUtil.lifeNeedToLogin(myActivity.getApplicationContext())) {
            showAlert(myActivity.getApplicationContext().getString(R.string.need_login_title));
        } else {
            real_startGuanZiView();
        }
    }

    public void toBuyVIP() {
        MobclickAgent.onEvent(myActivity, "LifeToBuyVIP");
        Intent webInIntent = new Intent(myActivity, ProductListActivity.class);
        myActivity.startActivity(webInIntent);
    }

    protected void TipsClick() {
        // Type 0 opens the live game built by the tip task, but only for a logged-in user with a
        // network. Type 1 opens a non-empty tip URL in the web activity. Type 2 opens
        // ManMachineFireActivity. Type 3 goes through the login check of startLifeActivity. Type 4
        // depends on MainHelper.language. Any other type does nothing.
        if (nTipsType == 0) {
            if (!NetworkEngine.instance().isUserLogin())
                return;

            if (NetworkHelper.isNetworkAvailable(myActivity.getApplicationContext())) {
                if (livesvrQiPu != null) {
                    Intent inIntent;
                    inIntent = new Intent(myActivity, LiveGameActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("STR_LIVE_GAME", livesvrQiPu);
                    inIntent.putExtras(bundle);
                    myActivity.startActivity(inIntent);
                    livesvrQiPu = null;
                }

            } else {
                showAlert(myActivity.getApplicationContext().getString(R.string.main_001));
            }
        } else if (nTipsType == 1) {
            if (strTipsURL != null && strTipsURL.length() > 0) {
                Intent webInIntent = new Intent(myActivity, TelnozoWebActivity.class);
                webInIntent.putExtra("type", 0xff);
                webInIntent.putExtra("url", strTipsURL);
                myActivity.startActivity(webInIntent);
            }
        } else if (nTipsType == 2) {
            Intent inIntent;
            inIntent = new Intent(myActivity, ManMachineFireActivity.class);
            myActivity.startActivity(inIntent);
        } else if (nTipsType == 3) {
            startLifeActivity();
        } else if (nTipsType == 4) {
            // A language value above 0 opens the tiku web view. A value of 0 opens the mini
            // program instead.
            if (MainHelper.language > 0)
                startTiKuView();
            else{
                openMiniProgram();
            }
        }
    }

    protected void startWatchList() {
        // The URL carries only the numeric user id from the engine, with no session key.
        String url = "https://www.weiqi-server.example/telnozo/watchlist.html?userid=" + NetworkEngine.instance().getMyUserId();
        Intent webInIntent = new Intent(myActivity, TelnozoWebActivity.class);
        webInIntent.putExtra("type", 255);
        webInIntent.putExtra("url", url);
        myActivity.startActivity(webInIntent);
    }

    protected void startTiKuView() {
        Intent intent = new Intent(myActivity, TiKuWebActivity.class);
        MainHelper.initBoardSize(myActivity.getApplicationContext(), 19);
        myActivity.startActivity(intent);
    }

    protected void startLoadLiveTips() {
        // An AsyncTask instance can execute only once, so every call creates a new task. Each task
        // fetches the tip and replaces whatever the banner held before.
        new LoadLiveTipsAsyncTask().execute();
    }

    protected void startDownloadMusic() {
        if (bCalledDownloadMusic)
            return;

        bCalledDownloadMusic = true;

        File file = BeautyUtils.getExternalFilesDir(myActivity,
                "joygodownraw/newmusic");
        if (file != null) {
            file.exists();
        }
    }

    protected void startNetworkFireActivity(int nRoomID, int nDeskID) {
        // The flag is a shared static in TelnozoUtil. While it is true no second fire activity is
        // opened from here, and this method never resets it.
        if (!TelnozoUtil.isInNetworkFire) {
            TelnozoUtil.isInNetworkFire = true;

            Intent inIntent;
            inIntent = new Intent(myActivity, NetworkFireActivity.class);
            inIntent.putExtra("STR_ROOM_ID", nRoomID);
            inIntent.putExtra("STR_DESK_ID", nDeskID);
            myActivity.startActivity(inIntent);
        }
    }

    /**
     * An inner, non-static class, so it can write the fragment's tip fields and liveTips.
     * doInBackground runs off the main thread, and onPostExecute runs on it.
     */
    class LoadLiveTipsAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // The result stays at its starting value when the response is not HTTP 200 or any
            // exception occurs. onPostExecute then fails to parse it as JSON, and the banner keeps
            // its old state.
            String result = "success";
            HttpURLConnection urlConn = null;
            try {

                //连接地址
                URL url = new URL("https://www.weiqi-server.example/tips.json");
                //打开连接
                urlConn = (HttpURLConnection) url.openConnection();
                //设置连接超时时间
                urlConn.setConnectTimeout(5000);
                //设置请求头参数
                urlConn.setRequestProperty("Accept-Charset", "utf-8");
                //使用Url方式提交数据
                urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                //判断请求Url是否成功
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    //获取响应的输入流对象
                    InputStream inputStream = urlConn.getInputStream();
                    result = NetUtils.readString(inputStream);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is closed in finally, so it is released on both success and
                // failure.
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }


            return result;
        }


        //doInBackground返回時触发，换句话说，就是doInBackground执行完后触发
        @Override
        protected void onPostExecute(String result) {

            // Parsing is attempted whenever the result is non-null.
            if (result != null && result != "") {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.has("type")) {
                        // The "type" key is checked before anything is read, but "param" and the
                        // later keys are read with getters that throw when a key is missing. If
                        // "param" is missing, nTipsType is already updated while every later step
                        // is skipped.
                        nTipsType = jsonObj.getInt("type");
                        nTipsParam = jsonObj.getInt("param");

                        if (nTipsType == 0) {
                            // Every key below must be present. A missing one throws a
                            // JSONException, and livesvrQiPu keeps its earlier value.
                            String value = jsonObj.getString("value");
                            String url = jsonObj.getString("url");
                            String blackplayer = jsonObj.getString("blackplayer");
                            int blackplayerid = jsonObj.getInt("blackuserid");
                            String whiteplayer = jsonObj.getString("whiteplayer");
                            int whiteplayerid = jsonObj.getInt("whiteuserid");
                            String date = jsonObj.getString("date");
                            String strresult = jsonObj.getString("result");
                            int starttime = jsonObj.getInt("starttime");
                            int status = jsonObj.getInt("status");
                            int nQiPuID = jsonObj.getInt("id");
                            livesvrQiPu = new SvrQipu(value, url, date, 0, starttime, blackplayer, blackplayerid, whiteplayer, whiteplayerid, true, date, strresult, status, nQiPuID);
                        } else if (nTipsType == 1) {
                            strTipsURL = jsonObj.getString("url");
                        }

                        // Language 0 uses "value". Any other language uses "valueen" and falls
                        // back to "value" when that text is empty.
                        strTipsInfo = "";
                        if (MainHelper.language == 0) {
                            strTipsInfo = jsonObj.getString("value");
                            strTipsInfo = strTipsInfo;
                        }
                        else {
                            strTipsInfo = jsonObj.getString("valueen");
                            if (strTipsInfo == null || strTipsInfo.length() == 0) {
                                strTipsInfo = jsonObj.getString("value");
                            }
                            strTipsInfo = strTipsInfo;
                        }

                        // The banner is shown only for non-empty text. setHeight takes pixels, so
                        // the banner is 50 px tall whatever the screen density.
                        if (strTipsInfo != null && strTipsInfo.length() > 0) {
                            liveTips.setVisibility(View.VISIBLE);
                            liveTips.setHeight(50);
                            liveTips.setText(strTipsInfo);
                            if (nTipsParam == 0) {
                                liveTips.setTextColor(Color.GRAY);
                            } else {
                                liveTips.setTextColor(Color.BLUE);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            super.onPostExecute(result);

        }


    }

    public interface OnFragmentInteractionListener {
        /**
         * The host activity must implement this interface, and onAttach checks that it does.
         * onButtonPressed forwards URIs to the host through it.
         */
        void onFragmentInteraction(Uri uri);
    }

    public void exitapp() {
        // The host is finished first, and then System.exit(0) ends the whole process.
        finish();
        System.exit(0);
    }
}
