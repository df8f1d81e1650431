/*
 * Shows a list of players fetched for the logged-in user, lets the user filter it, and opens a
 * player profile when a row is tapped, while reacting to game-server messages routed through a
 * handler. Lists arrive on two paths: refreshData starts the LoadWatchList task, whose
 * onPostExecute parses the HTTP reply and calls updateWatchList, and a MSG_PLAYER_LIST message
 * hands an array straight to the handler. Both paths run FilterPlayers, which replaces playerList,
 * and then initActivityData, which rebuilds the parallel display arrays and the adapter rows from
 * it. The filter dialog sets the shared filtertype field before refetching, and that value is
 * applied only when the next list arrives. Handler work runs only while the fragment is active,
 * which onHiddenChanged switches.
 */
package com.telnozo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.telnozo.network.util.NetUtils;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.network.MessageType;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on TelnozoNetFragment, whose isActive, mHandler, activityHelper and progress dialog calls
 * gate and display all work here. The parallel arrays below are all sized from playerList and
 * indexed the same way, so row i of the adapter, slot i of each array and playerList[i] describe
 * the same player.
 */
public class WatchListFragment extends TelnozoNetFragment {

    /**
     * Per-player display data filled by initPlayerList from playerList, with one slot per player
     * that passed the filter.
     */
    private String[] playerImageIDs;
    private int[] playerStars;
    private boolean[] playerInGames;
    private String[] playerInfos;
    /**
     * Filtered players currently shown. FilterPlayers may replace it with a new array, and item
     * clicks index into whichever array was displayed last.
     */
    private GamePlayerInfo[] playerList;

    private View thisView;
    private ListView listView;
    private List<Map<String, Object>> listItems;
    private PlayerListViewAdapter listViewAdapter;

    /**
     * Room checked by the auto-select button. It is read at view creation and again on every show,
     * so it follows the engine's current room.
     */
    private int roomId;

    /**
     * Filter code whose values are listed above FilterPlayers. Changing it filters nothing by
     * itself; it takes effect when the next player array arrives.
     */
    private int filtertype = 0;

    private OnFragmentInteractionListener mListener;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public WatchListFragment() {
    }

    /**
     * Stores both strings in the argument bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static WatchListFragment newInstance(String param1, String param2) {
        WatchListFragment fragment = new WatchListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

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
        // Inflate the layout for this fragment
        filtertype = 0;
        // filtertype was reset to 0 just above, so each newly created view starts with the
        // unfiltered list. The layout is inflated without a parent and returned as this fragment's
        // view.
        thisView = View.inflate(myActivity, R.layout.player_list, null);
        listView = (ListView) thisView.findViewById(R.id.playerlist);

        // Read before initToolbar wires the auto-select button, which checks this field when
        // clicked.
        roomId = NetworkEngine.instance().getCurRoomID();

        initToolbar();
        activityHelper.showAD();

        // No adapter exists yet, so this first fetch shows the progress dialog.
        refreshData();

        return thisView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding marks the fragment inactive, so the handler drops server messages until it is
        // shown again.
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
    }

    public void onHide() {
        this.setActive(false);
    }

    public void onShow() {
        // Marked active before refresh is called, because refresh sends nothing while the fragment
        // is inactive.
        this.setActive(true);
        roomId = NetworkEngine.instance().getCurRoomID();
        if (thisView != null) {
            View topBar = thisView.findViewById(R.id.page_title_layout);
            if (topBar != null) {
                // Reapplies the same 50 dp top-bar inset that initToolbar applied when the view
                // was built.
                ScreenUtil.refreshTopBarStatusInset(topBar, ScreenUtil.getPxByDp(50));
            }
        }
        // Asks the engine to re-enter the current room. A successful MSG_USER_ENTER_ROOM_RET reply
        // then leads to refreshData and a new list fetch.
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
        // The host must implement the listener; otherwise attaching fails with a RuntimeException
        // naming the context.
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
        // Cleared so that onButtonPressed does nothing after detach.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down action of the back key navigates. The method returns true for every key
        // code, so all keys are reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            clickBack();
        }
        return true;
    }

    /**
     * Casts the host to MainActivity and switches it to the desk-list fragment.
     */
    public void clickBack() {
        ((MainActivity) myActivity).setFragmentPosition(MainActivity.FRAGMENT_DESK_LIST);
    }

    @Override
    protected void refresh() {
        if (isActive()) {
            // This local roomId shadows the field and is read fresh from the engine. A negative id
            // sends no request.
            int roomId = NetworkEngine.instance().getCurRoomID();
            if (roomId >= 0) {
                NetworkEngine.instance().enterGameRoom(roomId);
            }
        }
    }

    protected void refreshData() {
        // The progress dialog appears only before the first adapter exists. Later refetches, such
        // as after a filter change, update the list without it. The dialog is cancelled in
        // onPostExecute or when MSG_PLAYER_LIST arrives.
        if (listViewAdapter == null) {
            showProgressDialog();
        }
        refreshWatchList();
    };

    @Override
    protected void initActivityData() {
        // Order matters here: initPlayerList must size the arrays from the new playerList before
        // getListItems reads them, or the rows and playerList would disagree in length.
        initPlayerList();

        listItems = getListItems();
        // The adapter and its click listener are created once. Later lists go through update, so
        // the ListView keeps the same adapter.
        if (listViewAdapter == null) {
            listViewAdapter = new PlayerListViewAdapter(myActivity, listItems, playerList, 0);
            listView.setAdapter(listViewAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (playerList == null) return;
                    // The position is checked against the current playerList; with 3 players, a
                    // click reported at position 5 is ignored.
                    if (i >= playerList.length) return;

                    showUserProfile(playerList[i].getnUserID());
                }
            });
        } else {
            listViewAdapter.update(listItems, playerList, 0);
        }
    };

    private void loadWatchList() {
       new LoadWatchList().execute();
    }

    @Override
    protected HashSet<Integer> getNetMessageTypes() {
        // These are the message types this fragment asks to receive. The handler in initHandler
        // switches on these same constants.
        HashSet<Integer> retset = new HashSet<Integer>();

        retset.add(MessageType.MSG_USER_ENTER_ROOM_RET);
        retset.add(MessageType.MSG_PLAYER_ACCEPT_INVITE_INFO);
        retset.add(MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO);
        retset.add(MessageType.MSG_ASK_ADD_FRIEND_INFO);
        retset.add(MessageType.MSG_PLAYER_LIST);

        retset.add(MessageType.MSG_USER_PROFILE);
        retset.add(MessageType.MSG_ADD_BLACK_LIST_RET);
        retset.add(MessageType.MSG_DEL_BLACK_LIST_RET);

        retset.add(MessageType.MSG_ASK_START_IM);
        retset.add(MessageType.MSG_ACCEPT_START_IM);
        retset.add(MessageType.MSG_ASK_START_IM_RET);

        retset.add(MessageType.MSG_IM_MESSAGE_INFO_ROOM);
        retset.add(MessageType.MSG_SVR_PUSH_WEB_AD);

        return retset;
    }

    private List<Map<String, Object>> getListItems() {
        // Builds one map per player under the keys passed to PlayerListViewAdapter. Row i takes
        // slot i of each parallel array, so the rows follow playerList order.
        List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < playerImageIDs.length; i++) {
            Map<String, Object> listem = new HashMap<String, Object>();
            listem.put("player_star", playerStars[i]);
            listem.put("player_image", playerImageIDs[i]);
            listem.put("player_info", playerInfos[i]);
            listem.put("player_in_game", playerInGames[i]);
            listems.add(listem);
        }
        return listems;
    }

    private void initToolbar() {
        RelativeLayout pageTitleLayout = (RelativeLayout) thisView.findViewById(R.id.page_title_layout);
        if (pageTitleLayout != null) {
            // Sets the top-bar inset to 50 dp converted to pixels; onShow refreshes the inset with
            // the same height.
            ScreenUtil.applyTopBarStatusInset(pageTitleLayout, ScreenUtil.getPxByDp(50));
        }
        ImageView imgBack = (ImageView) thisView.findViewById(R.id.player_list_back_btn);

        LinearLayout backBtn = (LinearLayout) thisView.findViewById(R.id.page_title_left_group);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });

        Button autoSelectBtn = (Button) thisView.findViewById(R.id.desk_list_auto_select_btn);
        autoSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the roomId field as it stands at click time. When play is allowed, a
                // centered long toast is shown before autoSelect runs; otherwise an alert is shown
                // and nothing is requested.
                boolean canStart = NetworkEngine.instance().CanPlayInRoom(roomId);
                if (canStart) {
                    Toast toast = Toast.makeText(myActivity.getApplicationContext(), myActivity.getApplicationContext().getString(R.string.auto_select_notice), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    NetworkEngine.instance().autoSelect();
                } else {
                    showAlert(myActivity.getApplicationContext().getString(R.string.show_cannot_sit));
                }
            }
        });

        LinearLayout moreFunctionBtn = (LinearLayout) thisView.findViewById(R.id.page_title_right_group_play_list);
        ImageView moreIcon = (ImageView) thisView.findViewById(R.id.page_title_right_icon);
        moreFunctionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playersMoreFunction();
            }
        });
    }

    private void initPlayerList() {
        // Requires playerList to be non-null; both data paths run FilterPlayers before this
        // method, and that method sets it.
        int length = playerList.length;
        playerImageIDs = new String[length];
        playerStars = new int[length];
        playerInfos = new String[length];
        playerInGames = new boolean[length];
        for (int i = 0; i < length; i++) {
            playerStars[i] = playerList[i].getnUserStar();
            String avatarurl = playerList[i].strAvatarURL;
            // An empty avatar URL is replaced by the string "1" for a female player and "0"
            // otherwise, stored where a URL would go. A non-empty URL is stored as it is.
            if (avatarurl.length() == 0)
                if (playerList[i].getnFemale()) {
                    playerImageIDs[i] = "1";
                } else {
                    playerImageIDs[i] = "0";
                }
            else {
                playerImageIDs[i] = avatarurl;
            }
            StringBuffer strinfo = new StringBuffer();
            // The info line is built as nickname, a space, the level computed from the score, an
            // optional desk part, then the score and play count, each introduced by a string
            // resource and a colon.
            strinfo.append(playerList[i].getStrUserNick()).append(" ").append(UserProfileHelper.calculateLevel(myActivity.getApplicationContext(), playerList[i].getnUserScore()));
            // Only a desk id above 0 counts as in game. For desk 7, playerInGames is true and the
            // number 7 is wrapped between two string resources inside parentheses.
            if (playerList[i].getnPlayingGameDeskID() > 0) {
                playerInGames[i] = true;
                strinfo.append("(").append(myActivity.getApplicationContext().getString(R.string.activity_043))
                        .append(playerList[i].getnPlayingGameDeskID())
                        .append(myActivity.getApplicationContext().getString(R.string.activity_044)).append(")");
            } else {
                playerInGames[i] = false;
            }
            strinfo.append(",").append(myActivity.getApplicationContext().getString(R.string.activity_004)).append(":").append(playerList[i].getnUserScore());
            strinfo.append(",").append(myActivity.getApplicationContext().getString(R.string.activity_013)).append(":").append(playerList[i].getnPlayCount());
            playerInfos[i] = strinfo.toString();
        }
    }

    // filtertype: 0 all, 1 playing at a desk, 2 not playing, 3 not playing and within 200 points of the current user
    protected void FilterPlayers(GamePlayerInfo[] players) {
        // Filter 0 keeps the caller's array itself. The other filters build a new array in two
        // passes: the first counts matches to size it exactly, and the second fills it in the
        // original order. A filtertype outside 0 to 3 leaves playerList unchanged.
        if (filtertype == 0) {
            playerList = players;
        } else if (filtertype == 1) {
            int length = 0;
            for (int i = 0; i < players.length; i++) {
                if (players[i].getnPlayingGameDeskID() > 0) {
                    ++length;
                }
            }
            playerList = new GamePlayerInfo[length];
            length = 0;
            for (int i = 0; i < players.length; i++) {
                if (players[i].getnPlayingGameDeskID() > 0) {
                    playerList[length] = players[i];
                    ++length;
                }
            }
        } else if (filtertype == 2) {
            int length = 0;
            for (int i = 0; i < players.length; i++) {
                // This filter matches only a desk id of exactly 0, while filter 1 matches ids
                // above 0, so a negative desk id matches neither.
                if (players[i].getnPlayingGameDeskID() == 0) {
                    ++length;
                }
            }
            playerList = new GamePlayerInfo[length];
            length = 0;
            for (int i = 0; i < players.length; i++) {
                if (players[i].getnPlayingGameDeskID() == 0) {
                    playerList[length] = players[i];
                    ++length;
                }
            }
        } else if (filtertype == 3) {
            int length = 0;
            NetworkEngine instance1 = NetworkEngine.instance();
            UserInfo myuserinfo = instance1.getCurLoginUserInfo();
            for (int i = 0; i < players.length; i++) {
                // Example: if the current user's score is 1400, a free player scoring 1600
                // (difference 200) is kept, one scoring 1601 (difference 201) is dropped, and one
                // scoring 1250 (difference 150) is kept.
                if (players[i].getnPlayingGameDeskID() == 0 && (Math.abs(players[i].getnUserScore() - myuserinfo.getnUserScore()) <= 200)) {
                    ++length;
                }
            }
            playerList = new GamePlayerInfo[length];
            length = 0;
            for (int i = 0; i < players.length; i++) {
                if (players[i].getnPlayingGameDeskID() == 0 && (Math.abs(players[i].getnUserScore() - myuserinfo.getnUserScore()) <= 200)) {
                    playerList[length] = players[i];
                    ++length;
                }
            }
        }
    }

    protected void playersMoreFunction() {
        final Dialog dialog = new Dialog(myActivity);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // requestWindowFeature must come before setContentView; Android throws if a window feature
        // is requested after the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.players_more_dialog);
        // A touch outside does not close the dialog; only the cancel button or a filter choice
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        Button btnAll = (Button) dialog.findViewById(R.id.more_function_all);
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each filter button acts only when the user is logged in; otherwise the dialog
                // stays open and the filter is unchanged. filtertype is set before refreshData, so
                // the fetched list is filtered with the new choice.
                if (NetworkEngine.instance().isUserLogin()) {
                    dialog.dismiss();
                    filtertype = 0;
                    refreshData();
                }
            }
        });
        Button btnPlaying = (Button) dialog.findViewById(R.id.more_function_playing);
        btnPlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkEngine.instance().isUserLogin()) {
                    dialog.dismiss();
                    filtertype = 1;
                    refreshData();
                }

            }
        });
        Button btnWaiting = (Button) dialog.findViewById(R.id.more_function_wait);
        btnWaiting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkEngine.instance().isUserLogin()) {
                    dialog.dismiss();
                    filtertype = 2;
                    refreshData();
                }
            }
        });
        Button  btnWaiting200 = (Button) dialog.findViewById(R.id.more_function_wait_200);
        btnWaiting200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkEngine.instance().isUserLogin()) {
                    dialog.dismiss();
                    filtertype = 3;
                    refreshData();
                }
            }
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.more_function_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    @Override
    protected void initHandler() {
        // Every case runs only while the fragment is active; messages that arrive while it is
        // hidden are dropped, not queued.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (isActive()) {
                    switch (msg.what) {
                        case MessageType.MSG_SVR_PUSH_WEB_AD: {
                            // The message object carries the page address as a String, which is
                            // passed to the web activity with a fixed type extra.
                            String url = (String)msg.obj;
                            Intent intent = new Intent(myActivity, TelnozoWebActivity.class);
                            intent.putExtra("type", 254);
                            intent.putExtra("url", url);
                            myActivity.startActivity(intent);
                        }
                        break;
                        case MessageType.MSG_USER_ENTER_ROOM_RET: {
                            if (isActive()) {
                                NetworkEnterRoomRet enterinfo = (NetworkEnterRoomRet)msg.obj;
                                // A negative result breaks out of the whole switch, so the engine
                                // is not told of the room entry and no refetch starts.
                                if (enterinfo.getnResult() < 0) {
                                    break;
                                }
                                NetworkEngine.instance().onUserEnterRoom(enterinfo.getnRoomID());
                                refreshData();
                            }
                        }
                        break;
                        case MessageType.MSG_PLAYER_LIST: {
                            if (isActive()) {
                                // This is the direct list path: filter, rebuild the rows, then
                                // cancel any progress dialog that refreshData showed.
                                WatchListFragment.this.FilterPlayers((GamePlayerInfo[]) msg.obj);
                                WatchListFragment.this.initActivityData();
                                WatchListFragment.this.cancelProgressDialog();
                            }
                        }
                        break;
                        case MessageType.MSG_ADD_BLACK_LIST_RET: {
                            if (isActive()) {

                                NetworkSimpleReplyInfo result = (NetworkSimpleReplyInfo) msg.obj;
                                WatchListFragment.this.activityHelper.processAddBlacklistRetInfo(result);
                            }
                        }
                        break;
                        case MessageType.MSG_DEL_BLACK_LIST_RET: {
                            if (isActive()) {

                                NetworkSimpleReplyInfo result = (NetworkSimpleReplyInfo) msg.obj;

                                WatchListFragment.this.activityHelper.processDelBlacklistRetInfo(result);
                            }
                        }
                        break;
                        case MessageType.MSG_ASK_ADD_FRIEND_INFO: {
                            if (isActive()) {
                                NetworkPartnerAddFriendInfo inviteinfo = (NetworkPartnerAddFriendInfo) msg.obj;
                                WatchListFragment.this.activityHelper.processAskAddFriendInfo(inviteinfo);
                            }
                        }
                        break;
                        case MessageType.MSG_USER_PROFILE: {
                            if (isActive()) {
                                UserInfo result = (UserInfo) msg.obj;
                                WatchListFragment.this.activityHelper.showUserDetails(result, null);
                            }
                        }
                        break;
                        case MessageType.MSG_PLAYER_ACCEPT_INVITE_INFO: {
                            if (isActive()) {
                                NetworkPartnerInviteInfo inviteinfo = (NetworkPartnerInviteInfo) msg.obj;
                                // Only a declined invitation produces a dialog; an accepted one is
                                // not acted on here.
                                if (!inviteinfo.isbAcceptd()) {
                                    StringBuffer userinfo = new StringBuffer();
                                    // Falls back to the invited user's numeric id when no name is
                                    // present.
                                    userinfo.append(inviteinfo.getStrInvitedName() != null ? inviteinfo.getStrInvitedName() : String.valueOf(inviteinfo.getnInvitedUserID()));
                                    if (inviteinfo.isnFemale()) {
                                        userinfo.append(myActivity.getApplicationContext().getString(R.string.lady));
                                    } else {
                                        userinfo.append(myActivity.getApplicationContext().getString(R.string.gentleman));
                                    }
                                    userinfo.append("(").append(UserProfileHelper.calculateLevel(myActivity.getApplicationContext(), inviteinfo.getnInvitedUserScore())).append(" ");
                                    userinfo.append(myActivity.getApplicationContext().getString(R.string.activity_004)).append(" ");
                                    userinfo.append(inviteinfo.getnInvitedUserScore()).append(")");
                                    userinfo.append(myActivity.getApplicationContext().getString(R.string.activity_014));

                                    AlertDialog.Builder dlg = new AlertDialog.Builder(myActivity);
                                    dlg.setTitle(myActivity.getApplicationContext().getString(R.string.activity_015));
                                    dlg.setMessage(userinfo.toString());
                                    // The neutral button's listener is empty, so pressing it only
                                    // closes the dialog, which AlertDialog does by default on a
                                    // button click.
                                    dlg.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    dlg.show();
                                }
                            }
                        }
                        break;
                        case MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO: {
                            if (isActive()) {
                                NetworkPartnerAddFriendInfo inviteinfo = (NetworkPartnerAddFriendInfo) msg.obj;
                                String message = inviteinfo.getStrInvitedName();
                                // The text appended after the invited name depends on whether the
                                // friend request was accepted.
                                if (inviteinfo.isbAcceptd()) {
                                    message += (myActivity.getApplicationContext().getString(R.string.activity_009));
                                } else {
                                    message += (myActivity.getApplicationContext().getString(R.string.activity_010));
                                }

                                AlertDialog.Builder dlg = new AlertDialog.Builder(myActivity);
                                dlg.setMessage(message);
                                dlg.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                dlg.show();
                            }
                        }
                        break;
                        case MessageType.MSG_ASK_START_IM: {
                            if (isActive()) {
                                NetworkPartnerAddFriendInfo result = (NetworkPartnerAddFriendInfo) msg.obj;
                                WatchListFragment.this.activityHelper.processAskStartIM(result);
                            }
                        }
                        break;
                        case MessageType.MSG_ASK_START_IM_RET: {
                            if (isActive()) {
                                NetworkSimpleReplyInfo result = (NetworkSimpleReplyInfo) msg.obj;
                                // Only a failed reply is passed to the helper; a successful IM
                                // start reply is ignored here.
                                if (!result.isSuccess()) {
                                    if (isActive()) {
                                        WatchListFragment.this.activityHelper.processAskStartIMRet(result);
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * The user id is passed as a decimal string extra; for example, 42 becomes "42".
     */
    void showUserProfile(int userID) {
        Intent intent = new Intent(getContext(), PlayerProfileActivity.class);
        intent.putExtra("userid", String.format("%d", userID));
        getContext().startActivity(intent);
    }

    private void refreshWatchList() {
        new LoadWatchList().execute();
    }

    /**
     * Applies FilterPlayers to the fetched array, so filtertype affects this path as well as
     * lists delivered through message 1039.
     */
    void updateWatchList(GamePlayerInfo[] info) {
        FilterPlayers(info);
        initActivityData();
    }

    public class LoadWatchList extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is cancelled before parsing, so it closes on every outcome,
            // including an empty result or a parse error.
            cancelProgressDialog();
            try{
                if (result == null || result == ""){

                } else  {
                    // A JSONException from a missing key or a malformed body is caught below.
                    // Because updateWatchList runs only after every entry has parsed, such an
                    // error leaves the current list untouched.
                    JSONObject item = new JSONObject(result);
                    int code = item.getInt("code");
                    // A negative code keeps the current list. The player list is parsed only when
                    // code is non-negative.
                    if (code >= 0) {
                        JSONArray data = item.getJSONArray("datas");
                        // Each entry of "datas" becomes one GamePlayerInfo at the same index. The
                        // email value is passed in two argument positions, and values absent from
                        // the reply are passed as 0 or an empty string.
                        GamePlayerInfo[] list = new GamePlayerInfo[data.length()];
                        for (int i = 0; i < data.length(); i++){
                            JSONObject item1 = data.getJSONObject(i);
                            int nUserID = item1.getInt("userid");
                            String strUserNick = item1.getString("usernick");
                            String strLoginName = item1.getString("email");
                            String strAvatarURL = item1.getString("avatarurl");
                            boolean nFemale = item1.getBoolean("gender");
                            int nUserScore = item1.getInt("userscore");
                            int nPlayCount = item1.getInt("playcount");
                            int nWinCount = item1.getInt("wincount");
                            int nLoseCount = item1.getInt("losecount");
                            int nDrawCount = item1.getInt("drawcount");
                            int nUserStar = item1.getInt("userstar");

                            // Built from the parsed fields, then handed as a whole array to
                            // updateWatchList, which filters it and rebuilds the rows on the UI
                            // thread.
                            list[i] = new GamePlayerInfo(0, nUserID, strLoginName, strUserNick, strLoginName, "", strAvatarURL, nFemale, nUserScore, nPlayCount, nWinCount, nLoseCount, nDrawCount, 0, nUserStar, 0,0, 0, 0, 0);
                        }

                        updateWatchList(list);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... strings) {
            int uid = NetworkEngine.instance().getMyUserId();
            String sessionkey = NetworkEngine.instance().getSessionKey();
            // The user id fills the %d in the path.
            String telnozoURL = String.format("https://www.server.example/flask/v1/game/tool/%d/watchlist/0", NetworkEngine.instance().getMyUserId());
            String encodeURL;
            try {
                // The session key is URL-encoded as UTF-8 before being appended as a query
                // parameter; if encoding throws, an empty value is appended.
                encodeURL = URLEncoder.encode(sessionkey, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                encodeURL = "";
            }
            telnozoURL = telnozoURL + "?sessionkey=" + encodeURL;

            HttpURLConnection conn = null;
            try
            {
                // The URL that already carries the query parameter is passed through
                // NetworkEngine.urlAddSessionKey before the connection is opened.
                String urladdsesion = NetworkEngine.urlAddSessionKey(telnozoURL);
                URL url = new URL(urladdsesion);
                conn = (HttpURLConnection) url.openConnection();
                // The connect timeout is 5000 ms, or 5 seconds.
                conn.setConnectTimeout(5000);
                conn.setRequestProperty("Accept-Charset", "utf-8");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                int nRet = conn.getResponseCode();
                // Only a 200 response body is returned to onPostExecute for parsing.
                if (nRet == 200) {
                    String val = NetUtils.readString(conn.getInputStream());
                    return val;
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            } finally {
                // Runs in finally, so the connection is released whether the body was read or an
                // exception was thrown.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return "success";
        }
    }

    @Override
    protected void networkconnected() {

    }

    @Override
    protected void networkdisconn() {

    }
}
