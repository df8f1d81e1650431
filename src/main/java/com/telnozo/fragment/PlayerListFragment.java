/*
 * Shows the players of the current game room as a tappable list and reacts to the room's network
 * messages while the page is active. onCreateView reads the room id and four-player flag, builds
 * the toolbar and calls refreshData, which asks NetworkEngine for the room's player list. The
 * MSG_PLAYER_LIST reply reaches the handler, runs through FilterPlayers using the chosen
 * filtertype, and then initActivityData turns playerList into parallel display arrays and map rows
 * for a single adapter. The filter dialog only changes filtertype and requests the list again, so
 * every filter is applied when the next reply arrives. The same handler shows dialogs for friend,
 * invite, chat and blacklist replies and opens pushed web pages.
 */
package com.telnozo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telnozo.R;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.contact.PlayerProfileActivity;
import com.telnozo.jni.common.GamePlayerInfo;
import com.telnozo.jni.common.UserInfo;
import com.telnozo.main.MainActivity;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.PlayerListViewAdapter;
import com.telnozo.network.dto.NetworkEnterRoomRet;
import com.telnozo.network.dto.NetworkPartnerAddFriendInfo;
import com.telnozo.network.dto.NetworkPartnerInviteInfo;
import com.telnozo.network.dto.NetworkSimpleReplyInfo;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.network.MessageType;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The hosting context must implement OnFragmentInteractionListener, and back navigation casts
 * myActivity to MainActivity, so the fragment only works inside that activity.
 */
public class PlayerListFragment extends TelnozoNetFragment {

    // 页面根视图
    private View thisView;

    // 更多的过滤类型
    private int filtertype = 0;

    /**
     * Parallel arrays with one slot per entry of playerList, rebuilt together by initPlayerList on
     * each list reply; index i in each of them describes playerList[i].
     */
    private int[] playerStars;
    private int[] playerLevels;
    private String[] playerImageIDs;
    private String[] playerInfos;
    private boolean[] playerInGames;

    /**
     * Rows handed to the adapter, one map per player, built by getListItems from the parallel
     * arrays.
     */
    private List<Map<String, Object>> listItems;
    private ListView listView;

    private PlayerListViewAdapter listViewAdapter;
    /**
     * The filtered players currently on screen; item clicks index into it, so its order must match
     * the rows in listItems.
     */
    private GamePlayerInfo[] playerList;

    // 当前房间号
    private int roomId;

    // 四人斗的标志
    public int nFourPlayGameFlag = 0;

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while detached.
     */
    private OnFragmentInteractionListener mListener;

    public PlayerListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PlayerListFragment.
     */
    public static PlayerListFragment newInstance(String param1, String param2) {
        // Stores the parameters as fragment arguments rather than fields, so they are still there
        // when the system re-creates the fragment.
        PlayerListFragment fragment = new PlayerListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the two argument strings into fields when arguments were supplied; with no arguments
     * both stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resetting the filter means a freshly built view always starts by showing all players.
        filtertype = 0;

        // Inflated with no parent, so the returned view is attached by the fragment machinery
        // rather than here.
        thisView = View.inflate(myActivity, R.layout.player_list, null);

        // get the listView
        listView = (ListView) thisView.findViewById(R.id.playerlist);

        // variable assignment
        roomId = NetworkEngine.instance().getCurRoomID();
        // 得到房间游戏标志
        nFourPlayGameFlag = NetworkEngine.instance().getRoomFourPlayGameFlag(roomId);

        // Must run after nFourPlayGameFlag is read, because initToolbar hides the auto-select
        // button based on that flag.
        initToolbar();

        activityHelper.showAD();

        // The list arrives later as MSG_PLAYER_LIST, so the view is returned before it holds any
        // rows.
        refreshData();

        return thisView;
    }

    /**
     * Maps show and hide onto setActive, which the handler and refresh test through isActive
     * before doing any work.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
        // setActive(true) comes first because refresh below does nothing unless the fragment is
        // active.
        setActive(true);

        // The current room may have changed while hidden, so the room id and four-player flag are
        // read again.
        roomId = NetworkEngine.instance().getCurRoomID();
        nFourPlayGameFlag = NetworkEngine.instance().getRoomFourPlayGameFlag(roomId);

        if (thisView != null) {
            View topBar = thisView.findViewById(R.id.page_title_layout);
            if (topBar != null) {
                // Reapplies the status-bar inset to the 50dp title bar, which initToolbar first
                // set up.
                ScreenUtil.refreshTopBarStatusInset(topBar, ScreenUtil.getPxByDp(50));
            }
        }

        // Re-enters the room; the reply then triggers a fresh player list through the handler.
        refresh();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener,
        // instead of failing later in onButtonPressed.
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
        mListener = null;
    }

    /**
     * Returns true for every key, so all key events are consumed here; only Back on ACTION_DOWN
     * does anything, and key-up events are swallowed without action.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 后退按钮
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){

            clickBack();
        }

        return true;
    }

    /**
     * Leaves the page by switching MainActivity to its desk-list fragment rather than popping a
     * back stack.
     */
    public void clickBack()
    {
        ((MainActivity)myActivity).setFragmentPosition(MainActivity.FRAGMENT_DESK_LIST);
    }

    /**
     * Sends an enter-room request only while active and only for a room id of zero or more; a
     * negative id sends nothing. The MSG_USER_ENTER_ROOM_RET reply is what reloads the list.
     */
    @Override
    protected void refresh() {
        if (isActive()) {

            // get the room info
            final int roomid = NetworkEngine.instance().getCurRoomID();
            // 得到房间游戏标志
            nFourPlayGameFlag = NetworkEngine.instance().getRoomFourPlayGameFlag(roomId);

            if (roomid >= 0) {
                NetworkEngine.instance().enterGameRoom(roomid);
            }
        }
    }

    /**
     * The progress dialog is shown only before the adapter exists, so later reloads, such as a
     * filter change, update silently; the MSG_PLAYER_LIST handler cancels it.
     */
    protected void refreshData() {
        // show the waiting dialog
        if (listViewAdapter == null) {
            showProgressDialog();
        }
        // request the player list of the room
        NetworkEngine.instance().listRoomPlayer();
    }

    /**
     * Order matters: initPlayerList must fill the parallel arrays from playerList before
     * getListItems reads them.
     */
    @Override
    protected void initActivityData() {
        initPlayerList();
        listItems = getListItems();

        if (listViewAdapter == null) {
            // The adapter and click listener are created once; every later list reply goes through
            // update instead, keeping the same adapter on the ListView.
            listViewAdapter = new PlayerListViewAdapter(myActivity, listItems, playerList,
                    nFourPlayGameFlag);
            listView.setAdapter(listViewAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // The bounds check covers a click on a row after playerList was replaced by a
                    // shorter filtered array.
                    if (null!=playerList && position < playerList.length) {
                        showUserProfile(playerList[position].getnUserID());
                    }
                }
            });

        } else {
            // Passes the current four-player flag as well, because onShow may have read a new one
            // for another room.
            listViewAdapter.update(listItems, playerList, nFourPlayGameFlag);
        }
    }

    @Override
    protected void networkconnected() {
    }

    @Override
    protected void networkdisconn() {
    }

    @Override
    protected HashSet<Integer> getNetMessageTypes() {
        // Message types this page wants delivered to its handler; types without a case in
        // handleMessage fall to the default branch and are ignored.
        HashSet<Integer> msgTypes = new HashSet<Integer>();
        msgTypes.add(MessageType.MSG_USER_ENTER_ROOM_RET);
        msgTypes.add(MessageType.MSG_PLAYER_ACCEPT_INVITE_INFO);
        msgTypes.add(MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO);
        msgTypes.add(MessageType.MSG_ASK_ADD_FRIEND_INFO);
        msgTypes.add(MessageType.MSG_PLAYER_LIST);
        msgTypes.add(MessageType.MSG_USER_PROFILE);
        msgTypes.add(MessageType.MSG_ADD_BLACK_LIST_RET);
        msgTypes.add(MessageType.MSG_DEL_BLACK_LIST_RET);
        msgTypes.add(MessageType.MSG_ASK_START_IM);
        msgTypes.add(MessageType.MSG_ACCEPT_START_IM);
        msgTypes.add(MessageType.MSG_ASK_START_IM_RET);
        msgTypes.add(MessageType.MSG_IM_MESSAGE_INFO_ROOM);
        msgTypes.add(MessageType.MSG_SVR_PUSH_WEB_AD);

        msgTypes.add(MessageType.MSG_USER_ENTER_ROOM_RET);

        return msgTypes;
    }

    /**
     * Builds one map per player with the five display keys. It loops over playerImageIDs.length,
     * so all five arrays must have the same length, which initPlayerList guarantees by sizing them
     * from playerList.
     */
    private List<Map<String, Object>> getListItems(){
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < playerImageIDs.length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("player_star", playerStars[i]);
            listItem.put("player_level", playerLevels[i]);
            listItem.put("player_image", playerImageIDs[i]);
            listItem.put("player_info", playerInfos[i]);
            listItem.put("player_in_game", playerInGames[i]);
            listItems.add(listItem);
        }

        return listItems;
    }

    private void initToolbar() {
        // The title bar is looked up with a null check, but the back group, auto-select button and
        // more group are used without one, so the layout must contain them.
        RelativeLayout titleLayout = (RelativeLayout)thisView.findViewById(R.id.page_title_layout);
        if (titleLayout != null) {
            // Pads the 50dp title bar down by the status-bar inset.
            ScreenUtil.applyTopBarStatusInset(titleLayout, ScreenUtil.getPxByDp(50));
        }
        ImageView backBtn = (ImageView)thisView.findViewById(R.id.player_list_back_btn);
        LinearLayout backGrp = (LinearLayout) thisView.findViewById(R.id.page_title_left_group);
        // The whole left group, not just the back icon, takes the tap and leads back to the desk
        // list.
        backGrp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // 后退操作
                clickBack();
            }
        });

        // 自动选择按钮事件处理
        Button autoSelectBtn = (Button) thisView.findViewById(R.id.desk_list_auto_select_btn);
        // Sends the auto-select request only when NetworkEngine reports the user may play in
        // roomId, after a centred long toast; otherwise it shows the cannot-sit alert and sends
        // nothing.
        autoSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果允许用户坐下则发送坐下请求
                if (NetworkEngine.instance().CanPlayInRoom(roomId)) {
                    Toast toast = Toast.makeText(myActivity.getApplicationContext(), myActivity
                            .getApplicationContext().getString(R.string.auto_select_notice),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    NetworkEngine.instance().autoSelect();
                } else {
                    showAlert(myActivity.getApplicationContext().getString(R.string.show_cannot_sit));
                }
            }
        });

        // Any positive four-player flag hides auto-select; zero or a negative value shows it. The
        // flag is only read when the toolbar is built.
        if (nFourPlayGameFlag > 0) {
            // 如果是四人斗的话，自动配桌不显示
            autoSelectBtn.setVisibility(View.GONE);
        } else {
            // 如果不是四人斗的话，自动配桌显示
            autoSelectBtn.setVisibility(View.VISIBLE);
        }

        // 更多按钮
        LinearLayout moreGrp = (LinearLayout) thisView.findViewById(R.id.page_title_right_group_play_list);
        ImageView moreIc = (ImageView) thisView.findViewById(R.id.page_title_right_icon);
        // Opens the filter dialog; the filter itself is applied when the next list reply comes in.
        moreGrp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击设置按钮对话框
                playersMoreFunction();
            }
        });
    }

    /**
     * Requires playerList to be non-null, as set by FilterPlayers on the list reply. Each info
     * line is nick, a space, the level text, an optional "(…desk…)" part, then ",score
     * label:score,games label:play count"; for desk 5, score 1200 and 30 games that reads "Nick
     * Level(…5…),…:1200,…:30".
     */
    private void initPlayerList() {
        int size = playerList.length;

        playerImageIDs = new String[size];
        playerStars = new int[size];
        playerLevels = new int[size];
        playerInfos = new String[size];
        playerInGames = new boolean[size];

        StringBuffer sb = null;
        for (int i=0; i<size; i++) {
            playerStars[i] = playerList[i].getnUserStar();
            playerLevels[i] = playerList[i].getnUserLevel();

            // imageID 采用头像图片地址（根据性别设置默认头像id）
            final String avatar = playerList[i].strAvatarURL;
            // An empty avatar URL is replaced by the default id "1" for female players and "0" for
            // all others; a non-empty URL is stored unchanged as the image id.
            if (avatar.length() == 0) {
                if (playerList[i].getnFemale()) {
                    playerImageIDs[i] = "1";
                } else {
                    playerImageIDs[i] = "0";
                }
            } else {
                playerImageIDs[i] = avatar;
            }

            sb = new StringBuffer();
            // 昵称
            sb.append(playerList[i].getStrUserNick()).append(" ")
                    // 级别
                    .append(UserProfileHelper.calculateLevel(myActivity.getApplicationContext(),
                            playerList[i].getnUserScore()));

            // 如果在博弈的话需要加上博弈的桌子号
            if (playerList[i].getnPlayingGameDeskID()>0) {
                // A desk id above zero marks the player as in a game, and that desk number is
                // added to the info text.
                playerInGames[i] = true;
                sb.append("(").append(myActivity.getApplicationContext()
                        .getString(R.string.activity_043))
                        .append(playerList[i].getnPlayingGameDeskID())
                        .append(myActivity.getApplicationContext()
                                .getString(R.string.activity_044)).append(")");
            } else {
                playerInGames[i] = false;
            }
            // The score and play-count parts are appended for every player, in or out of a game.
            sb.append(",").append(myActivity.getApplicationContext()
                    .getString(R.string.activity_004)).append(":")
                    .append(playerList[i].getnUserScore());
            sb.append(",").append(myActivity.getApplicationContext()
                    .getString(R.string.activity_013)).append(":")
                    .append(playerList[i].getnPlayCount());
            playerInfos[i] = sb.toString();
        }
    }


    /**
     * Filter players
     * @param players
     */
    protected void FilterPlayers(GamePlayerInfo[] players) {
        // Mode 0 keeps the received array itself; 1 keeps desk id above zero; 2 keeps desk id
        // exactly zero; 3 keeps desk id zero with a score within 200 of the logged-in user. Any
        // other value leaves playerList as it was. Modes 1 to 3 count first and then copy, so the
        // new array has exactly the matching length and keeps server order.
        if(filtertype == 0)
        {
            this.playerList = players;
        }else if(filtertype == 1)
        {
            // 游戏中
            int n = 0;
            // First pass only counts matches so the array below can be sized exactly.
            for(int i = 0; i < players.length; i++)
            {
                if(players[i].getnPlayingGameDeskID()> 0)
                {
                    n++;
                }
            }
            this.playerList =new GamePlayerInfo[n];
            // The counter is reused as the write index for the copy pass.
            n = 0;
            for(int i = 0; i < players.length; i++)
            {
                if(players[i].getnPlayingGameDeskID()> 0){
                    this.playerList[n++] = players[i];
                }
            }
        }else if(filtertype == 2){
            // 等待中
            int n = 0;
            for(int i = 0; i < players.length; i++)
            {
                // A negative desk id matches neither the playing nor the waiting filter, so such
                // players appear only under mode 0.
                if(players[i].getnPlayingGameDeskID()== 0)
                {
                    n++;
                }
            }
            this.playerList =new GamePlayerInfo[n];
            n = 0;
            for(int i = 0; i < players.length; i++)
            {
                if(players[i].getnPlayingGameDeskID()== 0){
                    this.playerList[n++] = players[i];
                }
            }
        }else if(filtertype == 3)
        {
            // 等待中200
            int n = 0;
            for(int i = 0; i < players.length; i++)
            {
                // Inclusive on both sides: with the user at 1000, a waiting player at 1200 or 800
                // is kept and one at 1201 is dropped.
                if(players[i].getnPlayingGameDeskID()== 0 && Math.abs(players[i].getnUserScore()- NetworkEngine.instance().getCurLoginUserInfo().getnUserScore()) <=200)
                {
                    n++;
                }
            }
            this.playerList =new GamePlayerInfo[n];
            n = 0;
            for(int i = 0; i < players.length; i++)
            {
                if(players[i].getnPlayingGameDeskID()== 0 && Math.abs(players[i].getnUserScore()- NetworkEngine.instance().getCurLoginUserInfo().getnUserScore()) <=200){
                    this.playerList[n++] = players[i];
                }
            }
        }
    }

    // 筛选对话框
    protected void playersMoreFunction() {
        // Cannot be dismissed by tapping outside, only through one of its buttons. Each filter
        // button acts only while the user is logged in; otherwise the tap does nothing and the
        // dialog stays open.
        final Dialog dialog = new Dialog(myActivity);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.players_more_dialog);
        dialog.setCanceledOnTouchOutside(false);

        Button button = null;
        // 全部玩家按钮
        button = (Button) dialog.findViewById(R.id.more_function_all);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkEngine.instance().isUserLogin()) {
                    dialog.dismiss();
                    // The new mode is stored before the request so FilterPlayers uses it when the
                    // reply arrives.
                    filtertype = 0;
                    refreshData();
                }
            }
        });
        // 游戏中的玩家按钮
        button = (Button) dialog.findViewById(R.id.more_function_playing);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkEngine.instance().isUserLogin()) {
                    dialog.dismiss();
                    filtertype = 1;
                    refreshData();
                }
            }
        });

        // 等待中的玩家按钮
        button = (Button) dialog.findViewById(R.id.more_function_wait);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkEngine.instance().isUserLogin()) {
                    dialog.dismiss();
                    filtertype = 2;
                    refreshData();
                }
            }
        });

        // 200分以内玩家按钮
        button = (Button) dialog.findViewById(R.id.more_function_wait_200);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkEngine.instance().isUserLogin()) {
                    dialog.dismiss();
                    filtertype = 3;
                    refreshData();
                }
            }
        });

        // 取消按钮
        button = (Button) dialog.findViewById(R.id.more_function_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; filtertype and the list stay as they were.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void initHandler() {
        // new handler
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Every message is dropped while the page is inactive, including pushed web pages;
                // the list is refreshed again through onShow.
                if(isActive()) {
                    switch (msg.what) {
                        // 玩家列表
                        case MessageType.MSG_PLAYER_LIST: {
                            if (isActive()) {
                                // 游戏中和等待中的过滤
                                FilterPlayers((GamePlayerInfo[]) msg.obj);

                                initActivityData();

                                //  cancel the waiting dialog
                                cancelProgressDialog();
                            }
                            break;

                        }
                        // 用户信息
                        case MessageType.MSG_USER_PROFILE: {
                            if (isActive()) {
                                UserInfo info = (UserInfo) msg.obj;
                                activityHelper.showUserDetails(info, null);
                            }
                            break;
                        }
                        // 进入房间结果
                        case MessageType.MSG_USER_ENTER_ROOM_RET:{
                            if (isActive()) {
                                NetworkEnterRoomRet enterroomret = (NetworkEnterRoomRet) msg.obj;

                                // A negative result ends the case without telling NetworkEngine or
                                // reloading the list.
                                if (enterroomret.getnResult() < 0) {

                                    break;
                                }

                                // The engine is told about the room first so the list request that
                                // follows is for that room.
                                NetworkEngine.instance().onUserEnterRoom(enterroomret.getnRoomID());

                                // 刷新一下列表
                                refreshData();
                            }
                            break;
                        }
                        // 加好友请求
                        case MessageType.MSG_ASK_ADD_FRIEND_INFO:
                            if (isActive()) {
                                NetworkPartnerAddFriendInfo pi = (NetworkPartnerAddFriendInfo) msg.obj;

                                activityHelper.processAskAddFriendInfo(pi);
                            }
                            break;
                        // 加好友应答
                        case MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO:
                            if (isActive()) {
                                NetworkPartnerAddFriendInfo fi = (NetworkPartnerAddFriendInfo) msg.obj;
                                AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                                String strContent = null;

                                // Accepted and declined replies differ only in the string appended
                                // to the invited player's name; OK just closes the dialog.
                                if (fi.isbAcceptd()) {
                                    strContent = fi.getStrInvitedName() + myActivity.getApplicationContext().getString(R.string.activity_009);
                                } else {
                                    strContent = fi.getStrInvitedName() + myActivity.getApplicationContext().getString(R.string.activity_010);
                                }
                                builder.setMessage(strContent);
                                builder.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.show();
                            }
                            break;
                        // 邀请应答
                        case MessageType.MSG_PLAYER_ACCEPT_INVITE_INFO:
                            if (isActive()) {
                                NetworkPartnerInviteInfo pi = (NetworkPartnerInviteInfo)msg.obj;
                                //如果没有接受
                                if (!pi.isbAcceptd()) {
                                    StringBuffer sb = new StringBuffer();
                                    // 没有昵称时显示用户ID
                                    sb.append(pi.getStrInvitedName() != null ? pi.getStrInvitedName()
                                            : String.valueOf(pi.getnInvitedUserID()));
                                    if (pi.isnFemale()) {
                                        sb.append(myActivity.getApplicationContext().getString(R.string.lady));
                                    } else {
                                        sb.append(myActivity.getApplicationContext().getString(R.string.gentleman));
                                    }

                                    // 添加级别
                                    sb.append("(").append(UserProfileHelper
                                            .calculateLevel(myActivity.getApplicationContext(),
                                                    pi.getnInvitedUserScore()))
                                            .append(" ").append(myActivity.getApplicationContext()
                                                    .getString(R.string.activity_004)).append(" ")
                                            .append(pi.getnInvitedUserScore()).append(")");

                                    sb.append(myActivity.getApplicationContext().getString(R.string.activity_014));
                                    final StringBuffer finalString = sb;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                                    builder.setTitle(myActivity.getApplicationContext().getString(R.string.activity_015));
                                    builder.setMessage(finalString.toString());
                                    builder.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.show();
                                }
                            }
                            break;

                        // 私聊请求
                        case MessageType.MSG_ASK_START_IM:
                            if (isActive()) {
                                NetworkPartnerAddFriendInfo iminfo = (NetworkPartnerAddFriendInfo)msg.obj;
                                activityHelper.processAskStartIM(iminfo);
                            }

                            break;

                        // 私聊应答
                        case MessageType.MSG_ASK_START_IM_RET:

                            if (isActive()) {
                                NetworkSimpleReplyInfo iminfo = (NetworkSimpleReplyInfo)msg.obj;
                                // The dialog helper is called only for a failed chat request; a
                                // successful reply shows nothing here.
                                if (isActive() && !iminfo.isSuccess()) {
                                    activityHelper.processAskStartIMRet(iminfo);
                                }
                            }

                            break;

                        // 下面的case项，主要是加黑名单、删黑名单后进行提示显示
                        case MessageType.MSG_ADD_BLACK_LIST_RET:

                            if (isActive()) {
                                NetworkSimpleReplyInfo myInfo = (NetworkSimpleReplyInfo)msg.obj;
                                // Blacklist add and remove replies are both passed straight to
                                // activityHelper, which shows the result.
                                activityHelper.processAddBlacklistRetInfo(myInfo);
                            }

                            break;
                        case MessageType.MSG_DEL_BLACK_LIST_RET:

                            if (isActive()) {
                                NetworkSimpleReplyInfo myInfo = (NetworkSimpleReplyInfo)msg.obj;
                                activityHelper.processDelBlacklistRetInfo(myInfo);
                            }

                            break;

                        // 打开网页
                        case MessageType.MSG_SVR_PUSH_WEB_AD: {
                            // The URL from the message is passed unchanged to TelnozoWebActivity
                            // under the "url" extra.
                            String url = (String) msg.obj;
                            // The fixed type value 254 is sent with the URL in the "type" extra.
                            Intent intent = new Intent(myActivity, TelnozoWebActivity.class);
                            intent.putExtra("type", 254);
                            intent.putExtra("url", url);
                            myActivity.startActivity(intent);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * Opens the profile screen for the tapped player, passing the id as a decimal string under
     * "userid"; it uses getContext(), which is null once the fragment is detached.
     */
    void showUserProfile(final int userId) {
        Intent intent = new Intent(getContext(), PlayerProfileActivity.class);
        intent.putExtra("userid", String.format("%d", userId));
        getContext().startActivity(intent);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called from onButtonPressed with the given URI, on the host that onAttach checked.
         */
        void onFragmentInteraction(Uri uri);
    }
}
