/*
 * Shows the signed-in user's friends in a ListView and reacts to server messages delivered to a
 * Handler. refreshData asks NetworkEngine for the friend list, and the MSG_FRIEND_LIST reply
 * stores the GamePlayerInfo array in friendList. initActivityData then rebuilds the parallel
 * display arrays through initFriendList and the row maps through getListItems, creating the
 * adapter once and only updating it afterwards. Tapping a row records clickedPosition and requests
 * that friend's profile, and a successful delete reply later removes the row at that stored index.
 * The other replies show dialogs, are passed to activityHelper, or open the chat activity, and the
 * handler ignores every message while the fragment is inactive.
 */
package com.telnozo.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.main.MainActivity;
import com.telnozo.common.ImageButtonTouchListener;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.jni.common.GamePlayerInfo;
import com.telnozo.jni.common.UserInfo;
import com.telnozo.network.FriendListViewAdapter;
import com.telnozo.network.NetworkChatActivity;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.dto.NetworkPartnerAddFriendInfo;
import com.telnozo.network.dto.NetworkPartnerInviteInfo;
import com.telnozo.network.dto.NetworkSimpleReplyInfo;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.network.MessageType;
import com.telnozo.util.TelnozoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass. Activities that create an instance of
 * this fragment must implement the {@link FriendListFragment.OnFragmentInteractionListener}
 * interface to handle interaction events. Use the
 * {@link FriendListFragment#newInstance} factory method to create an instance
 * of this fragment.
 */
public class FriendListFragment extends TelnozoNetFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled in onCreate only when arguments were set, as newInstance does; otherwise they stay
     * null.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Root view from onCreateView; initToolbar and the list lookup search it for their child
     * views, so it must be set first.
     */
    private View thisView;

    /**
     * Created once in initActivityData together with its click listener; later refreshes only call
     * update on it.
     */
    private ListView listView;
    private List<Map<String, Object>> listItems;
    private FriendListViewAdapter listViewAdapter;
    // same index with friendList array
    private GamePlayerInfo[] friendList;
    /**
     * Parallel arrays rebuilt by initFriendList: index i of each one describes friendList[i], and
     * all four are sized to friendList.length.
     */
    private int[] playerImageIDs;
    private String[] playerInfos;
    private boolean[] playerInGames;
    private int[] playerStars;
    /**
     * Row last tapped; the delete reply removes the row at this index, so it acts on whichever row
     * was tapped most recently.
     */
    private int clickedPosition;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while detached.
     */
    private OnFragmentInteractionListener mListener;

    public FriendListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FriendListFragment.
     */
    public static FriendListFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than constructor fields, so onCreate reads them back
        // through getArguments.
        FriendListFragment fragment = new FriendListFragment();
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
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        thisView = View.inflate(myActivity, R.layout.friend_list, null);
        listView = (ListView) thisView.findViewById(R.id.friendlist);

        // Must run after thisView is inflated, because it looks up the back button, title text and
        // black-list button inside it.
        initToolbar();

        // On first creation the adapter is null, so this shows the progress dialog and sends the
        // list request; the rows appear only when MSG_FRIEND_LIST arrives.
        refreshData();
        activityHelper.showAD();
        return thisView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding marks the fragment inactive so the handler drops incoming messages; showing
        // reactivates it and reloads the list.
        if(hidden) onHide();
        else onShow();
    }

    public void onHide(){
        setActive(false);
    }

    public void onShow(){
        setActive(true);
        // setActive(true) must come before the request, or the MSG_FRIEND_LIST reply would be
        // discarded by the handler's isActive check.
        refreshData();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener; any other host makes attaching fail with a
        // RuntimeException.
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key press going down switches fragments, yet true is returned for every key,
        // back or not, and for every action.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            clickBack();
        }

        return true;
    }

    public void clickBack(){
        // Assumes the host is MainActivity; the cast throws ClassCastException for any other
        // activity.
        MainActivity activity = (MainActivity) myActivity;
        activity.setFragmentPosition(MainActivity.FRAGMENT_PLAYER_LIST);
    }

    @Override
    protected void initActivityData() {

        // friendList must already hold the server reply here, and initFriendList must run before
        // getListItems, which reads the arrays it fills.
        initFriendList();
        listItems = getListItems();

        // Binding the adapter and listener only once keeps a single listener; the listener reads
        // the friendList field, so it always sees the newest array.
        if (listViewAdapter == null) {
            listViewAdapter = new FriendListViewAdapter(myActivity,
                    listItems, friendList);
            listView.setAdapter(listViewAdapter);

            // 为ListView绑定监听器，监听数据项单击事件
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The row position is used directly as an index into friendList, which relies
                    // on the adapter rows keeping friendList's order.
                    clickedPosition = position;
                    NetworkEngine.instance().getUserProfile(friendList[position].getnUserID());
                }
            });
        } else {
            listViewAdapter.update(listItems, friendList);
        }
    }

    protected void refreshData() {
        // The progress dialog appears only before the first load and is cancelled in the
        // MSG_FRIEND_LIST case.
        if (listViewAdapter == null) {
            showProgressDialog();
        }
        NetworkEngine.instance().listFriend();
    }

    @Override
    protected void refresh() {
        if(this.isActive()){
            // Runs only while active; a room ID of 0 or more means the user is in a room, so that
            // room is entered again before the friend list is reloaded.
            int nRoomID = NetworkEngine.instance().getCurRoomID();
            if (nRoomID >= 0) {
                NetworkEngine.instance().enterGameRoom(nRoomID);
            }
            refreshData();
        }
    }

    @Override
    protected HashSet<Integer> getNetMessageTypes() {
        // Lists exactly the message types that the handler's switch has a case for.
        HashSet<Integer> messageTypes = new HashSet<Integer>();
        messageTypes.add(MessageType.MSG_PLAYER_ACCEPT_INVITE_INFO);
        messageTypes.add(MessageType.MSG_USER_PROFILE);
        messageTypes.add(MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO);
        messageTypes.add(MessageType.MSG_ASK_ADD_FRIEND_INFO);
        messageTypes.add(MessageType.MSG_DELETE_FRIEND_RET_INFO);
        messageTypes.add(MessageType.MSG_FRIEND_LIST);
        messageTypes.add(MessageType.MSG_ADD_BLACK_LIST_RET);
        messageTypes.add(MessageType.MSG_DEL_BLACK_LIST_RET);
        messageTypes.add(MessageType.MSG_ASK_START_IM);
        messageTypes.add(MessageType.MSG_ACCEPT_START_IM);
        messageTypes.add(MessageType.MSG_ASK_START_IM_RET);

        return messageTypes;
    }

    private List<Map<String, Object>> getListItems() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Returns an empty list when initFriendList has not run yet, so the adapter can be built
        // without rows.
        if (playerImageIDs == null) {
            return list;
        }
        for (int i = 0; i < playerImageIDs.length; i++) {
            // One map per friend, holding its star count, image code, info text and in-game flag
            // under fixed keys.
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("player_star", playerStars[i]);
            listItem.put("player_image", playerImageIDs[i]);
            listItem.put("player_info", playerInfos[i]);
            listItem.put("player_in_game", playerInGames[i]);
            list.add(listItem);
        }
        return list;
    }

    private void initToolbar(){
        // Clicking this button does the same as the back key, returning to the player-list
        // fragment.
        ImageButton backButton = (ImageButton) thisView.findViewById(R.id.friend_list_back_btn);
        backButton.setOnTouchListener(new ImageButtonTouchListener());
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickBack();
            }
        });

        TextView loginText = (TextView) thisView
                .findViewById(R.id.friend_list_login_state_txt);
        // Shows a label followed by the stored nickname in parentheses, e.g. "<label>(nick)".
        loginText.setText(myActivity.getApplicationContext().
                getString(R.string.activity_011) + "(" + UserProfileHelper.getNickName(myActivity.getApplicationContext()) + ")");

        Button blackListButton = (Button) thisView
                .findViewById(R.id.friend_list_black_list_btn);
        // Opens the contact-list fragment through MainActivity instead of starting an activity.
        blackListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) myActivity;
                activity.setFragmentPosition(MainActivity.FRAGMENT_CONTACT_LIST);
            }
        });

    }

    private void initFriendList() {

        // friendList must be non-null; an empty array gives four zero-length arrays and no rows.
        int count = friendList.length;
        playerImageIDs = new int[count];
        playerInfos = new String[count];
        playerInGames = new boolean[count];
        playerStars = new int[count];

        for (int i = 0; i < count; i++) {
            // set the use star
            playerStars[i] = friendList[i].getnUserStar();

            // 头像
            if (NetworkEngine.instance().isPlayerOnline(
                    friendList[i].getnUserID())) {
                if (friendList[i].getnFemale()) {
                    playerImageIDs[i] = 1;
                } else {
                    playerImageIDs[i] = 0;
                }
            } else {
                playerImageIDs[i] = 0;
            }
            // This flag is set again by the room check below, so the value that reaches the row
            // comes from nRoomID.
            if (friendList[i].getnStatus() > 0) {
                playerInGames[i] = true;
            } else {
                playerInGames[i] = false;
            }

            // Builds text such as "nick level(room label 3),score label:1200,count label:45" for a
            // friend in room ID 2.
            StringBuffer sb = new StringBuffer();
            sb.append(friendList[i].getStrUserNick());
            sb.append(" ");
            sb.append(UserProfileHelper.calculateLevel(myActivity.getApplicationContext(), friendList[i]
                    .getnUserScore()));
            // Room IDs count from 0, so 1 is added before showing them; a negative ID means no
            // room and clears the in-game flag.
            if (friendList[i].getnRoomID() >= 0) {
                sb.append("(");
                sb.append(myActivity.getApplicationContext().getString(R.string.activity_012));

                sb.append(friendList[i].getnRoomID() + 1);
                sb.append(")");
                playerInGames[i] = true;
            } else {
                playerInGames[i] = false;
            }
            sb.append(",")
                    .append(myActivity.getApplicationContext().getString(R.string.activity_004))
                    .append(":")
                    .append(friendList[i].getnUserScore())
                    .append(",")
                    .append(myActivity.getApplicationContext().getString(R.string.activity_013))
                    .append(":").append(friendList[i].getnPlayCount());
            // playerInfos[i] stays aligned with friendList[i] because both use the same loop
            // index.
            playerInfos[i] = sb.toString();
        }
    }

    @Override
    protected void networkconnected() {

    }

    @Override
    protected void networkdisconn() {

    }

    @Override
    protected void initHandler() {
        // Messages reaching the handler while the fragment is inactive are dropped before the
        // switch.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(!isActive()) return;

                switch (msg.what) {
                    case MessageType.MSG_FRIEND_LIST:
                        // 好友列表
                        if(isActive()) {
                            // The reply's array replaces friendList before the rows are rebuilt,
                            // so taps index into the new data.
                            friendList = (GamePlayerInfo[]) msg.obj;
                            initActivityData();
                            cancelProgressDialog();
                        }
                        break;
                    case MessageType.MSG_DELETE_FRIEND_RET_INFO:
                        // 删除好友
                        NetworkSimpleReplyInfo deleteReplyInfo = (NetworkSimpleReplyInfo) msg.obj;
                        // On success the adapter row is removed first, then friendList is replaced
                        // through TelnozoUtil.withoutPlayer for the same index and the parallel
                        // arrays are rebuilt to the new length; a failed reply changes nothing.
                        if (deleteReplyInfo.isSuccess()) {
                            listViewAdapter.removeItem(clickedPosition, isActive());
                            friendList = TelnozoUtil.withoutPlayer(friendList, clickedPosition);
                            initFriendList();
                        }
                        break;
                    case MessageType.MSG_USER_PROFILE:
                        //用户信息
                        if(isActive()) {
                            UserInfo userInfo = (UserInfo) msg.obj;
                            // The profile requested by a row tap is shown through activityHelper.
                            activityHelper.showUserDetails(userInfo, null);
                        }
                        break;
                    case MessageType.MSG_PLAYER_ACCEPT_INVITE_INFO:
                        // 邀请回复的通知
                        if(isActive()) {
                            NetworkPartnerInviteInfo retInfo = (NetworkPartnerInviteInfo) msg.obj;
                            // Only a declined invite produces a dialog; an accepted one is ignored
                            // here.
                            if (!retInfo.isbAcceptd()) {
                                StringBuffer sb = new StringBuffer();
                                // Uses the user ID as text when the reply carries no name.
                                sb.append(retInfo.getStrInvitedName() != null ? retInfo
                                        .getStrInvitedName() : String
                                        .valueOf(retInfo.getnInvitedUserID()));
                                // The message reads name, gender word, then "(level score label
                                // score)" and a closing sentence, e.g. "<name><gender>(<level>
                                // <label> 1200)<text>".
                                sb.append(retInfo.isnFemale() ? myActivity
                                        .getApplicationContext().getString(R.string.lady)
                                        : myActivity.getApplicationContext()
                                        .getString(R.string.gentleman));
                                sb.append("(");
                                sb.append(UserProfileHelper.calculateLevel(myActivity.getApplicationContext()
                                        , retInfo.getnInvitedUserScore()));
                                sb.append(" ");
                                sb.append(myActivity.getApplicationContext()
                                        .getString(R.string.activity_004)).append(" ");
                                sb.append(retInfo.getnInvitedUserScore())
                                        .append(")");
                                sb.append(myActivity.getApplicationContext().getString(
                                        R.string.activity_014));

                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        myActivity);
                                builder.setTitle(myActivity.getApplicationContext()
                                        .getString(R.string.activity_015));
                                builder.setMessage(sb.toString());
                                // The OK listener is empty, so pressing it only dismisses the
                                // dialog.
                                builder.setNeutralButton(myActivity.getApplicationContext()
                                                .getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                            }
                                        });
                                builder.show();
                            }
                        }
                        break;
                    case MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO:
                        // 添加好友
                        if(isActive()) {
                            NetworkPartnerAddFriendInfo retInfo = (NetworkPartnerAddFriendInfo) msg.obj;
                            StringBuffer sb = new StringBuffer();
                            sb.append(retInfo.getStrInvitedName());
                            // The same dialog is shown for both answers; only the appended
                            // sentence differs.
                            if (retInfo.isbAcceptd()) {
                                sb.append(myActivity.getApplicationContext().getString(
                                        R.string.activity_009));
                            } else {
                                sb.append(myActivity.getApplicationContext().getString(
                                        R.string.activity_010));
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    myActivity);
                            builder.setMessage(sb.toString());
                            builder.setNeutralButton(myActivity.getApplicationContext()
                                            .getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    });
                            builder.show();
                        }
                        break;
                    case MessageType.MSG_ASK_ADD_FRIEND_INFO:
                        // 是否同意添加好友
                        if(isActive()) {
                            NetworkPartnerAddFriendInfo retInfo = (NetworkPartnerAddFriendInfo) msg.obj;
                            // The decision to accept a friend request is left to activityHelper.
                            activityHelper.processAskAddFriendInfo(retInfo);
                        }
                        break;
                    case MessageType.MSG_ADD_BLACK_LIST_RET:
                        // 添加黑名单
                        if(isActive()) {
                            NetworkSimpleReplyInfo simpleReplyInfo = (NetworkSimpleReplyInfo) msg.obj;
                            // Black-list add and remove results are both handed to activityHelper,
                            // which decides what to show.
                            activityHelper.processAddBlacklistRetInfo(simpleReplyInfo);
                        }
                        break;
                    case MessageType.MSG_DEL_BLACK_LIST_RET:
                        // 删除黑名单
                        if(isActive()) {
                            NetworkSimpleReplyInfo simpleReplyInfo = (NetworkSimpleReplyInfo) msg.obj;
                            activityHelper.processDelBlacklistRetInfo(simpleReplyInfo);
                        }
                        break;
                    case MessageType.MSG_ASK_START_IM:
                        // 是否同意私聊
                        if(isActive()) {
                            NetworkPartnerAddFriendInfo askAddFriendInfo = (NetworkPartnerAddFriendInfo) msg.obj;
                            // The request to start a private chat is passed to activityHelper to
                            // ask the user.
                            activityHelper.processAskStartIM(askAddFriendInfo);
                        }
                        break;
                    case MessageType.MSG_ASK_START_IM_RET:
                        //私聊对方不在线
                        if(isActive()) {
                            NetworkSimpleReplyInfo replyInfo = (NetworkSimpleReplyInfo) msg.obj;
                            // Only failure replies are shown; a successful reply is ignored here.
                            if (isActive() && !replyInfo.isSuccess()) {
                                activityHelper.processAskStartIMRet(replyInfo);
                            }
                        }
                        break;
                    case MessageType.MSG_ACCEPT_START_IM:
                        // 根据私聊回复打开窗口
                        if(isActive()) {
                            NetworkPartnerAddFriendInfo retInfo = (NetworkPartnerAddFriendInfo) msg.obj;
                            // On acceptance the chat activity starts with a GameInfo under the
                            // "STR_GAME_INFO" extra that carries the partner's user ID and
                            // nickname; a refusal shows the partner's name followed by a refusal
                            // sentence.
                            if (retInfo.isbAcceptd()) {
                                Intent startIMIntent = new Intent(myActivity,
                                        NetworkChatActivity.class);
                                GameInfo gameInfo = new GameInfo();
                                gameInfo.setnBlackUserID(retInfo
                                        .getnInvitedUserID());
                                gameInfo.setStrBlackNick(retInfo
                                        .getStrInvitedName());
                                startIMIntent.putExtra(
                                        "STR_GAME_INFO",
                                        gameInfo);
                                myActivity.startActivity(startIMIntent);
                            } else {
                                String strMsg = retInfo.getStrInvitedName()
                                        + myActivity.getApplicationContext()
                                        .getString(R.string.activity_not_accept_start_im);
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        myActivity);
                                builder.setMessage(strMsg);
                                builder.setNeutralButton(
                                        myActivity.getApplicationContext()
                                                .getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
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
}
