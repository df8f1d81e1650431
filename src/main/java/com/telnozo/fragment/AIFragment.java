/*
 * Builds a menu screen that launches the man-machine game modes, the live game list, game history
 * and the game library, and, in the full layout, adds a title bar showing login state, shortcut
 * buttons and a tip bar filled from a JSON document fetched in the background. onCreateView picks
 * the layout from MainHelper.canusenetgame. When it returns true, only the menu list is wired.
 * Otherwise the title bar, buttons and tip bar are wired, the network engine is started, login is
 * prompted and the tip download begins. The tip task writes nTipsType, nTipsParam, strTipsURL and
 * livesvrQiPu, which TipsClick later reads to decide where a tap leads. Network callbacks, refresh
 * and showing the fragment all end in updateUserState.
 */
package com.telnozo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.activity.MainHelper;
import com.telnozo.activity.ManMachineFireActivity;
import com.telnozo.guanzi.GuanZiMainActivity;
import com.telnozo.life.LifeMainActivity;
import com.telnozo.live.LiveGameActivity;
import com.telnozo.live.LiveGameListActivity;
import com.telnozo.live.SvrQipu;
import com.telnozo.main.MainActivity;
import com.telnozo.menu.Menu;
import com.telnozo.network.GameHistoryListActivity;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.UserProfileActivity;
import com.telnozo.network.util.NetUtils;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.shoujin.ShouJinMainActivity;
import com.telnozo.tiku.TiKuWebActivity;
import com.telnozo.util.TelnozoUtil;
import com.telnozo.util.NetworkHelper;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the {@link AIFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AIFragment extends TelnozoNetFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Cleared in onDetach; onButtonPressed forwards to it only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    private TitleBarLayout mTitleBarLayout;
    private boolean bFirstCreate = false;
    private View thisView;
    private Menu mMenu;
    private boolean bChinese = true;
    /**
     * Tip bar from the full layout. It starts at height 0 and only gets height 50 when a
     * downloaded tip has text, so it stays hidden if the download or parse fails.
     */
    private TextView liveTips;
    /**
     * Beyond these, 2 opens the man-machine screen, 3 the life screen behind the login check, and
     * 4 TiKuWebActivity or the mini program. Any other value makes a tap do nothing.
     */
    private int nTipsType = 0; //0: LiveGame, 1:URL
    /**
     * Read from the tip JSON "param": 0 paints the tip text grey, and any other value paints it
     * blue.
     */
    private int nTipsParam = 0;
    /**
     * Live game built from a tip of type 0. TipsClick hands it to LiveGameActivity once and then
     * sets it to null, so a second tap does nothing until a new tip is loaded.
     */
    private SvrQipu livesvrQiPu = null;
    private String strTipsInfo = "";
    /**
     * Set only when the tip type is 1. A tip of another type leaves any earlier value in place.
     */
    private String strTipsURL = "";
    private Button goto_life;
    private Button goto_shoujin;
    private Button goto_guanzi;
    private Button goto_miniprogram;
    private Button goto_report;
    private ListView menuListView;

    /**
     * Middle title of the title bar, bound only in loadMyView. It stays null under the reduced
     * layout, which updateUserState checks for.
     */
    private TextView userStateTextView;
    /**
     * Last nickname submitted from the dialog; it is kept after the dialog closes.
     */
    private String newNickName;

    public AIFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AIFragment.
     */
    public static AIFragment newInstance(String param1, String param2) {
        AIFragment fragment = new AIFragment();
        // The arguments go into a Bundle, so they are restored when the system recreates the
        // fragment; onCreate reads them back.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the empty constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (MainHelper.canusenetgame(getActivity())) {
            // When canusenetgame returns true, the reduced layout is used and only the menu list
            // is wired. The title bar, tip bar and login flow stay unbound.
            thisView = View.inflate(myActivity, R.layout.aimain, null);
            loadMyViewBase();
        } else {
            // Full layout: loadMyView must run before startLoadLiveTips, because the tip task's
            // onPostExecute writes to liveTips, which loadMyView binds. loadMyView also starts the
            // network engine and the login check.
            thisView = View.inflate(myActivity, R.layout.aimain_full, null);
            loadMyView();
            loadMyViewBase();
            updateUserState();           //调整连接状态显示
            startLoadLiveTips();
        }
        return thisView;
    }

    /**
     * Wires the full layout: a title bar with both side groups hidden, the tip bar, five shortcut
     * buttons and a nickname dialog on long press of the title. It then starts the network engine
     * and runs the login check.
     */
    private boolean loadMyView() {
        bFirstCreate = true;
        mTitleBarLayout = (TitleBarLayout) thisView.findViewById(R.id.roomlist_title);
        mTitleBarLayout.getLeftGroup().setVisibility(View.GONE);
        mTitleBarLayout.setRightIcon(R.drawable.camera_black);
        mTitleBarLayout.getRightGroup().setVisibility(View.GONE);

        mMenu = new Menu(getActivity(), mTitleBarLayout,3);        //3, AI
        String chinese = "zh";

        // bChinese is cleared for any default language code other than "zh". For example, "en"
        // gives false, while every "zh" locale keeps true whatever its country.
        String language = Locale.getDefault().getLanguage();
        if (!chinese.equals(language)) {
            bChinese = false;
        }
        liveTips = (TextView) thisView.findViewById(R.id.live_tips);
        // Height 0 hides the bar until onPostExecute gives it text, so the loading text set below
        // is not visible at that height.
        liveTips.setHeight(0);
        liveTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipsClick();
            }
        });
        liveTips.setText(getString(R.string.data_is_loading_text));
        liveTips.setTextColor(0xff000000);

        goto_life = (Button) thisView.findViewById(R.id.goto_life);
        goto_life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLifeActivity();
            }
        });
        goto_shoujin = (Button) thisView.findViewById(R.id.goto_shoujin);
        goto_shoujin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShouJinActivity();
            }
        });
        goto_guanzi = (Button) thisView.findViewById(R.id.goto_guanzi);
        goto_guanzi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGuanZiActivity();
            }
        });
        goto_miniprogram = (Button) thisView.findViewById(R.id.goto_miniprogram);
        goto_miniprogram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMiniProgram();
            }
        });
        goto_report = (Button) thisView.findViewById(R.id.goto_report);
        goto_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReportMain();
            }
        });

        userStateTextView = mTitleBarLayout.getMiddleTitle();
        // The nickname dialog opens only for a logged-in user. Both paths return false, so the
        // long press is left unconsumed.
        userStateTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!NetworkEngine.instance().isUserLogin()) {
                    return false;
                }
                final Dialog dialog = new Dialog(myActivity);    //修改昵称对话框
                dialog.setContentView(R.layout.user_modify_nick_dialog);
                dialog.setTitle(myActivity.getApplicationContext().getString(R.string.mod_user_nick_title));
                dialog.setCanceledOnTouchOutside(false);
                // The button with id cancel_btn, held in ok_btn, only closes the dialog. The one
                // with id ok_btn, held in later_btn, submits the nickname.
                Button ok_btn = (Button) dialog.findViewById(R.id.cancel_btn);
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Button later_btn = (Button) dialog.findViewById(R.id.ok_btn);
                later_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        EditText nicknameText = (EditText) dialog.findViewById(R.id.nick);
                        newNickName = nicknameText.getText().toString();
                        // Whitespace-only input such as "  " trims to length 0. It shows the error
                        // alert, and the nickname dialog stays open for another try.
                        if (newNickName == null || newNickName.trim().length() <= 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                            builder.setMessage(myActivity.getApplicationContext().getString(R.string.mod_user_nick_err));
                            builder.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                        }
                                    });
                            builder.show();
                        } else {
                            // showProgressDialog comes before the network call, and the nickname
                            // dialog closes once modifyNickName returns.
                            showProgressDialog();
                            NetworkEngine.instance().modifyNickName(newNickName);
                            dialog.dismiss();
                        }
                    }
                });

                dialog.show();
                return false;
            }
        });


        mTitleBarLayout.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // launchnetgame runs first and shows the no-network alert when there is no network.
        // startlogin then does nothing in that case, since it also checks network availability.
        launchnetgame();
        startlogin();
        return true;
    }

    public void openReportMain() {
        // Opens the report page in TelnozoWebActivity with type 255, the same type TipsClick uses
        // for tip URLs. The URL passes through NetworkEngine.urlAddSessionKey before it becomes
        // the "url" extra.
        Intent intent = new Intent(myActivity, TelnozoWebActivity.class);
        intent.putExtra("type", 255);
        String strURL = "https://www.go-service.example/analysis/reportmain";
        strURL = NetworkEngine.urlAddSessionKey(strURL);
        intent.putExtra("url", strURL);
        startActivity(intent);
    }

    private boolean loadMyViewBase() {
        // Runs under both layouts, so each layout must contain the menulist view. getData builds
        // one map per row keyed "itemtext", which the adapter binds to R.id.itemtext.
        menuListView = (ListView) thisView.findViewById(R.id.menulist);
        SimpleAdapter adapterl = new SimpleAdapter(myActivity, getData(), R.layout.mainmenu,
                new String[]{"itemtext"},
                new int[]{R.id.itemtext});
        menuListView.setAdapter(adapterl);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                // Positions follow the order of the titles in getData, and reordering one without
                // the other sends taps to the wrong screen. Each ManMachineFireActivity row logs
                // an analytics event and passes its own type: positions 1 to 5 send 100, 101, 102,
                // 104 and 106, position 6 sends 107, and position 7 sends 103.
                switch (position) {
                    case 0:
                        startLiveView();
                        break;
                    case 1: {
                        MobclickAgent.onEvent(myActivity.getApplicationContext(), "startrenji_rumen");
                        Intent intent = new Intent(myActivity, ManMachineFireActivity.class);
                        intent.putExtra("type", 100);
                        myActivity.startActivity(intent);
                        break;
                    }
                    case 2: {
                        MobclickAgent.onEvent(myActivity.getApplicationContext(), "startrenji_normal");
                        Intent intent = new Intent(myActivity, ManMachineFireActivity.class);
                        intent.putExtra("type", 101);
                        myActivity.startActivity(intent);
                        break;
                    }
                    case 3: {
                        MobclickAgent.onEvent(myActivity.getApplicationContext(), "startrenji_gaoji");
                        Intent intent = new Intent(myActivity, ManMachineFireActivity.class);
                        intent.putExtra("type", 102);
                        myActivity.startActivity(intent);
                        break;
                    }
                    case 4: {
                        MobclickAgent.onEvent(myActivity.getApplicationContext(), "startrenji_katago");
                        Intent intent = new Intent(myActivity, ManMachineFireActivity.class);
                        intent.putExtra("type", 104);
                        myActivity.startActivity(intent);
                        break;
                    }
                    case 5: {
                        MobclickAgent.onEvent(myActivity.getApplicationContext(), "startrenji_katago_super");
                        Intent intent = new Intent(myActivity, ManMachineFireActivity.class);
                        intent.putExtra("type", 106);
                        myActivity.startActivity(intent);
                        break;
                    }
                    case 6: {
                        // Board size is reset to 9 before this launch. The life, shoujin, guanzi
                        // and TiKu screens set 19 before theirs.
                        MainHelper.ResetBoardsize(myActivity.getApplicationContext(),9);
                        MobclickAgent.onEvent(myActivity.getApplicationContext(), "startrenji_samllboard");
                        Intent intent = new Intent(myActivity, ManMachineFireActivity.class);
                        intent.putExtra("type", 107);
                        myActivity.startActivity(intent);
                        break;
                    }
                    case 7: {
                        MobclickAgent.onEvent(myActivity.getApplicationContext(), "startrenji_luru");
                        Intent intent = new Intent(myActivity, ManMachineFireActivity.class);
                        intent.putExtra("type", 103);
                        myActivity.startActivity(intent);
                        break;
                    }
                    case 8: {
                        MobclickAgent.onEvent(myActivity.getApplicationContext(), "startrenji_record");
                        Intent intent = new Intent(myActivity, GameHistoryListActivity.class);
                        myActivity.startActivity(intent);
                        break;
                    }
                    case 9:
                        startQiPuKu();
                        break;
                    default:
                        break;
                }
            }

            protected void showAlert(String message) {
                // The only button is a neutral OK with an empty handler, so tapping it just
                // dismisses the alert.
                AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                builder.setMessage(message);
                builder.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                builder.show();
            }
        });
        return true;
    }


    /**
     * Any progress dialog is dismissed first. The screen opens only when TelnozoUtil.lifeNeedToLogin
     * is false; otherwise the login-needed alert is shown. The shoujin and guanzi starters follow
     * the same rule.
     */
    protected void startLifeActivity() {
        cancelProgressDialog();
        if (TelnozoUtil.lifeNeedToLogin(myActivity.getApplicationContext())) {
            String strResult = myActivity.getApplicationContext().getString(R.string.need_login_title);
            showAlert(strResult);
        } else {
            real_startLifeView();
        }
    }

    protected void startLiveView() {
        Intent intent = new Intent(this.myActivity, LiveGameListActivity.class);
        // Opens the game list in "LIVE" mode; real_startRecentQiPuActivity opens the same activity
        // with "RECENT".
        intent.putExtra("STR_QIPU_TYPE", "LIVE");
        this.myActivity.startActivity(intent);
    }

    protected void real_startLifeView() {

        // Level 0 and key value 0 go in the bundle, and the board size is set to 19 before the
        // launch. The shoujin and guanzi starters follow the same pattern with their own level
        // keys.
        Intent intent = new Intent(this.myActivity, LifeMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("lifeviewlevel", 0);
        bundle.putInt("keyvalue", 0);
        intent.putExtras(bundle);
        MainHelper.initBoardSize(this.myActivity.getApplicationContext(), 19);
        this.myActivity.startActivity(intent);
    }

    protected void real_startShouJinView() {

        Intent intent = new Intent(this.myActivity, ShouJinMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("shoujinviewlevel", 0);
        bundle.putInt("keyvalue", 0);
        intent.putExtras(bundle);
        MainHelper.initBoardSize(this.myActivity.getApplicationContext(), 19);
        this.myActivity.startActivity(intent);
    }

    protected void startShouJinActivity() {
        cancelProgressDialog();
        if (TelnozoUtil.lifeNeedToLogin(myActivity.getApplicationContext())) {
            String strResult = myActivity.getApplicationContext().getString(R.string.need_login_title);
            showAlert(strResult);
        } else {
            real_startShouJinView();
        }
    }

    protected void real_startRecentQiPuActivity() {
        Intent intent = new Intent(this.myActivity, LiveGameListActivity.class);
        intent.putExtra("STR_QIPU_TYPE", "RECENT");
        this.myActivity.startActivity(intent);
    }

    protected void real_startGuanZiView() {

        Intent intent = new Intent(this.myActivity, GuanZiMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("guanziviewlevel", 0);
        bundle.putInt("keyvalue", 0);
        intent.putExtras(bundle);
        MainHelper.initBoardSize(this.myActivity.getApplicationContext(), 19);
        this.myActivity.startActivity(intent);
    }

    protected void startGuanZiActivity() {
        cancelProgressDialog();
        if (TelnozoUtil.lifeNeedToLogin(myActivity.getApplicationContext())) {
            String strResult = this.myActivity.getApplicationContext().getString(R.string.need_login_title);
            showAlert(strResult);
        } else {
            real_startGuanZiView();
        }
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys adjust the music stream and show the system volume UI. Every key returns
        // true, whether it is a volume key, another key, or the fragment has no context.
        if (this.getContext() != null) {
            AudioManager audioManager = (AudioManager) this.getContext().getSystemService(Context.AUDIO_SERVICE);
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    protected void refresh() {
        // refresh, networkdisconn and networkconnected all just redraw the login state text.
        updateUserState();
    }

    @Override
    protected void networkdisconn() {
        updateUserState();
    }

    @Override
    protected void networkconnected() {
        updateUserState();
    }

    protected void openMiniProgram() {
        // Used both by the mini program button and by tip type 4 when MainHelper.language is 0 or
        // below.
        IWXAPI api = WXAPIFactory.createWXAPI(myActivity, "WX_APP_ID_PLACEHOLDER");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "MINI_PROGRAM_ID_PLACEHOLDER"; // 填小程序原始id
        req.path = "/";                  // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }


    private List<? extends Map<String, ?>> getData() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        String[] strResult = {
                myActivity.getApplicationContext().getString(R.string.main_009),
                myActivity.getApplicationContext().getString(R.string.main_024),
                myActivity.getApplicationContext().getString(R.string.main_020),
                myActivity.getApplicationContext().getString(R.string.main_021),
                myActivity.getApplicationContext().getString(R.string.play_with_kata),
                myActivity.getApplicationContext().getString(R.string.play_with_kata_power),
                myActivity.getApplicationContext().getString(R.string.main_025),
                myActivity.getApplicationContext().getString(R.string.main_022),
                myActivity.getApplicationContext().getString(R.string.my_database_mgr_title),
                myActivity.getApplicationContext().getString(R.string.qipuku_title)};

        // Ten titles in menu order. The loop bound of 10 must match the array length, or a shorter
        // array throws ArrayIndexOutOfBoundsException and a longer one loses rows.
        for (int i = 0; i < 10; i++) {//make Map of item titles
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("itemtext", strResult[i]);
            list.add(map);
        }
        return list;
    }

    /**
     * Dispatches a tap on the tip bar by nTipsType, as set by the last tip download. Before a
     * download finishes, the type is 0 and livesvrQiPu is null, so a tap does nothing.
     */
    protected void TipsClick() {
        if (nTipsType == 0)      //onLive
        {
            // Without login the tap is ignored silently; without network the no-network alert is
            // shown.
            if (!NetworkEngine.instance().isUserLogin()) {
                return;
            }

            if (!NetworkHelper.isNetworkAvailable(myActivity.getApplicationContext())) {
                String strResult = myActivity.getApplicationContext().getString(R.string.main_001);
                showAlert(strResult);
                return;
            }
            if (livesvrQiPu != null) {
                Intent intent = new Intent(myActivity, LiveGameActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("STR_LIVE_GAME", livesvrQiPu);
                intent.putExtras(bundle);
                myActivity.startActivity(intent);
                livesvrQiPu = null;
            }
        } else if (nTipsType == 1) {        //on URL
            // A null or empty URL makes the tap a no-op.
            if (strTipsURL != null && strTipsURL.length() > 0) {
                Intent intent = new Intent(myActivity, TelnozoWebActivity.class);
                intent.putExtra("type", 255);
                intent.putExtra("url", strTipsURL);
                myActivity.startActivity(intent);
            }
        } else if (nTipsType == 2) {
            // No type extra is set here, unlike the menu rows.
            Intent intent = new Intent(myActivity, ManMachineFireActivity.class);
            myActivity.startActivity(intent);
        } else if (nTipsType == 3) {
            startLifeActivity();
        } else if (nTipsType == 4) {
            // A positive MainHelper.language opens TiKuWebActivity; 0 or below launches the mini
            // program.
            if (MainHelper.language > 0)
                startTiKuView();
            else
                openMiniProgram();
        }
    }
    /**
     * Casts the host to MainActivity, so menu row 9 requires the fragment to sit inside
     * MainActivity or it throws ClassCastException.
     */
    protected void startQiPuKu() {
        ((MainActivity)myActivity).openQiPuKu();
    }

    protected void startTiKuView() {
        Intent intent = new Intent(myActivity, TiKuWebActivity.class);
        // Board size is set to 19 before TiKuWebActivity starts.
        MainHelper.initBoardSize(myActivity.getApplicationContext(), 19);
        myActivity.startActivity(intent);
    }


    protected void startLoadLiveTips() {
        // A new task is created on each call, since an AsyncTask instance can be executed only
        // once.
        LoadLiveTipsAsyncTask loadLiveTipsAsyncTask = new LoadLiveTipsAsyncTask();
        loadLiveTipsAsyncTask.execute();
    }

    /**
     * 异步加载提示信息，加载完成后更新提示栏
     */
    class LoadLiveTipsAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            String path = "https://www.go-service.example/tips.json";
            HttpURLConnection conn = null;
            try {
                URL url = new URL(path);
                conn = (HttpURLConnection) url.openConnection();
                // Runs off the UI thread with a 5000 ms connect timeout.
                conn.setConnectTimeout(5000);
                conn.setRequestProperty("Accept-Charset", "utf-8");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // A response code other than 200, or any exception, yields the literal "success".
                // That is not a JSON object, so onPostExecute's parse throws JSONException and the
                // tip bar stays hidden.
                if (conn.getResponseCode() != 200) {
                    return "success";
                }
                // The body, read by NetUtils.readString, becomes the result passed to
                // onPostExecute on the UI thread.
                return NetUtils.readString(conn.getInputStream());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block disconnects on every path, including the early returns.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so it may update liveTips directly.
            if (result != null && result != "") {
                JSONObject jsonObject1;
                try {
                    jsonObject1 = new JSONObject(result);
                    // A document without a "type" key is ignored. "param" is read right after
                    // "type", so a missing "param" throws once nTipsType is already updated, and
                    // the rest of the state keeps its earlier values.
                    if (jsonObject1.has("type")) {
                        nTipsType = jsonObject1.getInt("type");
                        nTipsParam = jsonObject1.getInt("param");
                        // A live tip needs every listed key, or getString or getInt throws and
                        // livesvrQiPu keeps its old value. The "date" value fills two constructor
                        // slots.
                        if (nTipsType == 0)         //live
                        {
                            String valueInfo = jsonObject1.getString("value");
                            String tipsURL = jsonObject1.getString("url");
                            String blackPlayer = jsonObject1.getString("blackplayer");
                            int nBlackUserID = jsonObject1.getInt("blackuserid");
                            String whitePlayer = jsonObject1.getString("whiteplayer");
                            int nWhiteUserID = jsonObject1.getInt("whiteuserid");
                            String _strDate = jsonObject1.getString("date");
                            String _strResult = jsonObject1.getString("result");
                            int _nStartTime = jsonObject1.getInt("starttime");
                            int status = jsonObject1.getInt("status");
                            int id = jsonObject1.getInt("id");
                            livesvrQiPu = new SvrQipu(valueInfo, tipsURL, _strDate, 0, _nStartTime, blackPlayer, nBlackUserID, whitePlayer, nWhiteUserID, true, _strDate, _strResult, status, id);
                        } else if (nTipsType == 1)         //open url
                        {
                            strTipsURL = jsonObject1.getString("url");
                        }
                        //new lang
                        strTipsInfo = "";
                        // Language 0 uses "value". Any other language uses "valueen" and falls
                        // back to "value" when it is empty. getString throws when "valueen" is
                        // missing, so that key must be present even if empty.
                        if (MainHelper.language == 0) {
                            strTipsInfo = jsonObject1.getString("value");
                            strTipsInfo = strTipsInfo;
                        } else {
                            strTipsInfo = jsonObject1.getString("valueen");
                            if (strTipsInfo == null || strTipsInfo.length() == 0) {
                                strTipsInfo = jsonObject1.getString("value");
                            }
                            strTipsInfo = strTipsInfo;
                        }

                        // update ui
                        if (strTipsInfo != null && strTipsInfo.length() > 0) {
                            // Only non-empty text makes the bar visible, at 50 pixels high. For
                            // example, param 0 gives grey 0xff888888, and param 2 gives blue
                            // 0xff0000ff.
                            liveTips.setVisibility(View.VISIBLE);
                            liveTips.setHeight(50);
                            liveTips.setText(strTipsInfo);
                            if (nTipsParam == 0) {
                                liveTips.setTextColor(0xff888888);
                            } else
                                liveTips.setTextColor(0xff0000ff);
                        }
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

    private void updateUserState() {
        // Shows one of three texts: logged in with the stored nickname in parentheses, connected
        // but logged out, or not connected. It returns at once under the reduced layout, which
        // binds no title.
        if (MainHelper.canusenetgame(getActivity()))
            return;
        if (userStateTextView == null) {
            return;
        }

        if (NetworkEngine.instance().isUserLogin()) {
            userStateTextView.setText(myActivity.getApplicationContext().getString(R.string.activity_011) + "(" + UserProfileHelper.getNickName(myActivity.getBaseContext()) + ")");
        } else {
            if (NetworkEngine.instance().isConnected()) {
                userStateTextView.setText(myActivity.getApplicationContext().getString(R.string.logout_state_networkconnected));
            } else {
                //////not connect network
                userStateTextView.setText(myActivity.getApplicationContext().getString(R.string.logout_state_networkfailed));
            }
        }
    }

    private void doLogin() {

        //jump to login view
        if (UserProfileHelper.load(myActivity.getBaseContext()).getUserId() <= 0) {

            Intent intent = new Intent(myActivity, UserProfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("LAYOUT_TYPE", 1);
            intent.putExtras(bundle);
            myActivity.startActivity(intent);
        }
    }

    private void startlogin() {
        // Does nothing without network. With network, a logged-in user just gets the title
        // redrawn; otherwise doLogin decides whether to show the profile screen.
        if (NetworkHelper.isNetworkAvailable(myActivity)) {
            if (NetworkEngine.instance().isUserLogin()) {
                updateUserState();
            } else {
                doLogin();
            }
        }

        return;
    }

    protected boolean launchnetgame() {
        // Returns false, after showing the no-network alert, when the network is unavailable or a
        // stopped engine fails to start. Otherwise it returns true.
        if (!NetworkHelper.isNetworkAvailable(myActivity.getApplicationContext())) {
            String strResult = myActivity.getApplicationContext().getString(R.string.main_001);
            showAlert(strResult);
            return false;

        }
        NetworkEngine networkengine = NetworkEngine.instance();
        // Only an engine in STOP state is started, with setPositiveRequest(true) called before
        // start. Any other state counts as running and just redraws the status.
        if (networkengine.getState().equals(NetworkEngine.State.STOP)) {

            setPositiveRequest(true);
            Boolean isSuccess = networkengine.start();
            if (isSuccess) {
                updateUserState();
                // refresh calls updateUserState again, so the title text is set twice.
                refresh();
                return true;
            } else {
                // Any progress dialog is cleared before the failure alert is shown.
                cancelProgressDialog();
                String strResult = myActivity.getApplicationContext().getString(R.string.main_001);
                showAlert(strResult);
                return false;
            }
        } else {
            updateUserState();
            refresh();
        }

        return true;
    }

    protected void start() {

    }

    @Override
    protected HashSet<Integer> getNetMessageTypes() {
        // A new empty set is returned on each call.
        return new HashSet<>();
    }

    @Override
    protected void initHandler() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding sets the fragment inactive. Showing sets it active and redraws the login state,
        // and updateUserState runs twice because refresh already calls it.
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
    }

    public void onHide() {
        setActive(false);
    }

    public void onShow() {
        setActive(true);
        refresh();
        updateUserState();
    }

    /**
     * Callback for passing interaction events from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
