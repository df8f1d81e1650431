/*
 * Shows the signed-in player's blacklist inside MainActivity and reacts to server messages about
 * profiles, friends, invitations and chat requests. onCreateView and onShow call refreshData,
 * which asks NetworkEngine for the list. The MSG_BLACK_LIST reply, handled by the Handler built in
 * initHandler, stores the array in blackList. initActivityData then turns that array into parallel
 * icon, text and in-game arrays and into adapter rows. A row tap records clickedPosition and
 * requests that user's profile, and a later successful delete-friend reply removes the row at that
 * same index. Every message is ignored while the fragment is inactive, and onHiddenChanged
 * switches that state.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.main.MainActivity;
import com.telnozo.common.ImageButtonTouchListener;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.jni.common.GamePlayerInfo;
import com.telnozo.jni.common.UserInfo;
import com.telnozo.network.BlackListViewAdapter;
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
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link BlackListFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link BlackListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BlackListFragment extends TelnozoNetFragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards only while the fragment
     * is attached.
     */
    private OnFragmentInteractionListener mListener;
    private ListView listView;
    /**
     * One map per player under the keys player_image, player_info and player_in_game, built by
     * getListItems and handed to the adapter.
     */
    private List<Map<String, Object>> listItems;
    private BlackListViewAdapter listViewAdapter;

    /**
     * playerImageIDs, playerInfos and playerInGames are parallel arrays indexed like blackList.
     * initFriendList rebuilds all three each time a list arrives.
     */
    private int[]   playerImageIDs;
    private String[] playerInfos;
    private boolean []playerInGames;
    /**
     * Null until the first MSG_BLACK_LIST reply. After that it is replaced by each new reply and
     * shortened by withoutPlayer after a successful delete, so a row's index stays equal to its
     * index here.
     */
    private GamePlayerInfo[] blackList;
    /**
     * Row index of the last tap. The delete-friend reply uses it to choose which row to drop, so
     * it must still point at the tapped player when the reply arrives.
     */
    private int clickedPosition;
    /**
     * Root of the inflated layout, which initToolbar uses to look up its views.
     */
    private View thisView;

    public BlackListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BlackListFragment.
     */
    public static BlackListFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments Bundle and are read back in onCreate.
        BlackListFragment fragment = new BlackListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        thisView = android.view.View.inflate(myActivity, R.layout.black_list, null);
        listView = (ListView) thisView.findViewById(R.id.blacklist);
        // thisView must be set before initToolbar runs. listView must be found before refreshData,
        // because the list reply attaches the adapter to it.
        initToolbar();
        activityHelper.showAD();
        // On first creation listViewAdapter is still null, so this request also shows the progress
        // dialog.
        refreshData();
        return thisView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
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

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Only a back-key press navigates, but true is returned for every key, so all keys count
        // as consumed.
        if (keycode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            clickBack();
        }
        return true;
    }


    /**
     * Switches the host to the player list screen; the cast requires the host activity to be a
     * MainActivity.
     */
    public void clickBack() {
        ((MainActivity) myActivity).setFragmentPosition(MainActivity.FRAGMENT_PLAYER_LIST);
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
    public void onHiddenChanged(boolean hidden) {
        // Hiding deactivates the fragment, so the handler drops messages. Showing reactivates it
        // and requests a fresh list.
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
        setActive(true);
        refreshData();
    }

    @Override
    protected void initActivityData() {
        // initFriendList reads blackList.length, so this runs only after blackList has been set by
        // a list reply.
        initFriendList();
        listItems = getListItems();
        // The adapter and its click listener are created once. Later lists update the same adapter
        // in place.
        if(listViewAdapter == null) {
            listViewAdapter = new BlackListViewAdapter(myActivity, listItems, blackList);
            listView.setAdapter(listViewAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes blackList directly. The MSG_USER_PROFILE reply then
                    // opens the user-details view.
                    clickedPosition = position;
                    NetworkEngine.instance().getUserProfile(blackList[position].getnUserID());
                }
            });
        } else {
            listViewAdapter.update(listItems, blackList);
        }
    }

    @Override
    protected void refresh() {
        if(isActive()) {
            // Only a non-negative room id is re-entered before the list is requested again.
            int curRoomID = NetworkEngine.instance().getCurRoomID();
            if(curRoomID >= 0) {
                NetworkEngine.instance().enterGameRoom(curRoomID);
            }
            refreshData();
        }
    }

    // Requests the black list from the server.
    protected void refreshData() {
        // The progress dialog appears only before the first adapter exists, so later refreshes run
        // silently. The MSG_BLACK_LIST case cancels it.
        if(listViewAdapter == null) {
            showProgressDialog();
        }
        NetworkEngine.instance().listBlack();
    }

    @Override
    protected HashSet<Integer> getNetMessageTypes() {
        // These are the message types this screen handles; each has a matching case in the handler
        // from initHandler.
        HashSet<Integer> types = new HashSet<>();
        types.add(MessageType.MSG_PLAYER_ACCEPT_INVITE_INFO);
        types.add(MessageType.MSG_USER_PROFILE);
        types.add(MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO);
        types.add(MessageType.MSG_ASK_ADD_FRIEND_INFO);
        types.add(MessageType.MSG_DELETE_FRIEND_RET_INFO);
        types.add(MessageType.MSG_BLACK_LIST);
        types.add(MessageType.MSG_ADD_BLACK_LIST_RET);
        types.add(MessageType.MSG_DEL_BLACK_LIST_RET);
        types.add(MessageType.MSG_ASK_START_IM);
        types.add(MessageType.MSG_ACCEPT_START_IM);
        types.add(MessageType.MSG_ASK_START_IM_RET);
        return types;
    }

    private List<Map<String, Object> > getListItems()
    {
        List<Map<String, Object> > listItems = new ArrayList<Map<String, Object> >();
        // Before the first list arrives the arrays are null, and an empty row list is returned.
        if(playerImageIDs != null) {
            for (int i = 0; i < playerImageIDs.length; i++) {
                Map<String, Object> listItem = new HashMap<String, Object>();
                listItem.put("player_image", playerImageIDs[i]);
                listItem.put("player_info", playerInfos[i]);
                listItem.put("player_in_game", playerInGames[i]);
                listItems.add(listItem);
            }
        }
        return listItems;
    }

    private void initToolbar() {
        ImageButton backBtn = (ImageButton)thisView. findViewById(R.id.black_list_back_btn);
        backBtn.setOnTouchListener(new ImageButtonTouchListener());
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });
        String nick = UserProfileHelper.getNickName(myActivity.getApplicationContext());
        TextView  loginState = (TextView) thisView.findViewById(R.id.black_list_login_state_txt);
        // The title is the activity_011 text followed by the nickname in parentheses, for example
        // nick abc gives that text plus "(abc)".
        loginState.setText(myActivity.getApplicationContext().getString(R.string.activity_011) + "(" + nick + ")");
    }

    private void initFriendList() {
        // Each player gets an icon: a gendered picture when online, otherwise the offline picture.
        int count = blackList.length;
        playerImageIDs = new int[count];
        playerInfos = new String[count];
        playerInGames = new boolean[count];
        for(int i=0;i<count;i++) {
            if(NetworkEngine.instance().isPlayerOnline(blackList[i].getnUserID())) {
                if(blackList[i].getnFemale()) {
                    playerImageIDs[i] = R.drawable.female;
                } else {
                    playerImageIDs[i] = R.drawable.male;
                }
            } else {
                playerImageIDs[i] = R.drawable.user_offline;
            }
            // This status-based flag is replaced below by the room check, so nRoomID decides the
            // final value of playerInGames.
            if(blackList[i].getnStatus() > 0) {
                playerInGames[i] = true;
            } else {
                playerInGames[i] = false;
            }

            StringBuffer sb = new StringBuffer();
            sb.append(blackList[i].getStrUserNick());
            sb.append(" ");
            sb.append(UserProfileHelper.calculateLevel(myActivity.getApplicationContext(), blackList[i].getnUserScore()));
            if (blackList[i].getnRoomID() >= 0) {
                sb.append("(");
                sb.append(myActivity.getApplicationContext().getString(R.string.activity_012));
                // Room ids are shown one-based: nRoomID 0 is displayed as 1.
                sb.append(blackList[i].getnRoomID() + 1);
                sb.append(")");
                playerInGames[i] = true;
            } else {
                playerInGames[i] = false;
            }

            // For example, nick abc with score 120, room 2 and 7 games gives "abc
            // <level>(<activity_012>3),<activity_004>:120,<activity_013>:7", where level comes
            // from calculateLevel on the score.
            sb.append(",");
            sb.append(myActivity.getApplicationContext().getString(R.string.activity_004));
            sb.append(":");
            sb.append(blackList[i].getnUserScore());
            sb.append(",");
            sb.append(myActivity.getApplicationContext().getString(R.string.activity_013));
            sb.append(":");
            sb.append(blackList[i].getnPlayCount());

            playerInfos[i] = sb.toString();
        }
    }

    /**
     * Losing the connection changes nothing on this screen.
     */
    @Override
    protected void networkdisconn() {

    }

    /**
     * Reconnecting triggers nothing here; the list is re-requested through refresh and onShow.
     */
    @Override
    protected void networkconnected() {

    }

    @Override
    protected void initHandler() {
        // A new Handler is assigned to mHandler. The outer isActive check makes every message a
        // no-op while the fragment is hidden.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(isActive()){
                    switch(msg.what) {
                        case MessageType.MSG_USER_PROFILE:
                            if(isActive()) {
                                UserInfo info = (UserInfo) msg.obj;
                                activityHelper.showUserDetails(info, null);
                            }
                            break;
                        case MessageType.MSG_PLAYER_ACCEPT_INVITE_INFO:
                            if(isActive()) {
                                NetworkPartnerInviteInfo invite = (NetworkPartnerInviteInfo) msg.obj;
                                // only a declined invitation is reported
                                if (!invite.isbAcceptd()) {
                                    StringBuffer sb = new StringBuffer();
                                    // When the invited player's name is null, the numeric user id
                                    // is shown instead.
                                    sb.append(invite.getStrInvitedName() != null ? invite.getStrInvitedName()
                                            : String.valueOf(invite.getnInvitedUserID()));
                                    if (invite.isnFemale()) {
                                        sb.append(myActivity.getApplicationContext().getString(R.string.lady));
                                    } else {
                                        sb.append(myActivity.getApplicationContext().getString(R.string.gentleman));
                                    }
                                    sb.append("(");
                                    sb.append(UserProfileHelper.calculateLevel(myActivity.getApplicationContext(), invite.getnInvitedUserScore()));
                                    sb.append(" ");
                                    sb.append(myActivity.getApplicationContext().getString(R.string.activity_004));
                                    sb.append(" ");
                                    sb.append(invite.getnInvitedUserScore());
                                    sb.append(")");
                                    sb.append(myActivity.getApplicationContext().getString(R.string.activity_014));
                                    AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                                    builder.setTitle(myActivity.getApplicationContext().getString(R.string.activity_015));
                                    builder.setMessage(sb.toString());
                                    // The OK button only dismisses the dialog.
                                    builder.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.show();
                                }
                            }
                            break;
                        case MessageType.MSG_ASK_ADD_FRIEND_INFO:
                            if(isActive()) {
                                NetworkPartnerAddFriendInfo reply = (NetworkPartnerAddFriendInfo) msg.obj;
                                activityHelper.processAskAddFriendInfo(reply);
                            }
                            break;
                        case MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO:
                            if(isActive()) {
                                NetworkPartnerAddFriendInfo info = (NetworkPartnerAddFriendInfo) msg.obj;
                                String nick = info.getStrInvitedName();

                                String message;
                                // The reply's accepted flag chooses between the accepted and the
                                // declined message suffix after the nickname.
                                if (info.isbAcceptd()) {
                                    message = nick + myActivity.getApplicationContext().getString(R.string.activity_009);
                                } else {
                                    message = nick + myActivity.getApplicationContext().getString(R.string.activity_010);
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                                builder.setMessage(message);
                                builder.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.show();
                            }
                            break;

                        case MessageType.MSG_DELETE_FRIEND_RET_INFO:
                            // On success the adapter row and the blackList entry at
                            // clickedPosition are both removed, keeping row indexes and array
                            // indexes in step for later taps.
                            if (((NetworkSimpleReplyInfo) msg.obj).isSuccess()) {
                                listViewAdapter.removeItem(clickedPosition, isActive());
                                blackList = TelnozoUtil.withoutPlayer(blackList, clickedPosition);
                            }
                            break;
                        case MessageType.MSG_BLACK_LIST:
                            if(isActive()) {
                                // The reply array replaces the stored list, the rows are rebuilt,
                                // and the dialog opened by refreshData is closed.
                                blackList = (GamePlayerInfo[]) msg.obj;
                                initActivityData();
                                cancelProgressDialog();
                            }
                            break;
                        case MessageType.MSG_ADD_BLACK_LIST_RET:
                            if(isActive()){
                                NetworkSimpleReplyInfo reply = (NetworkSimpleReplyInfo) msg.obj;
                                activityHelper.processAddBlacklistRetInfo(reply);
                            }
                            break;
                        case MessageType.MSG_DEL_BLACK_LIST_RET:
                            if(isActive()){
                                NetworkSimpleReplyInfo reply = (NetworkSimpleReplyInfo) msg.obj;
                                activityHelper.processDelBlacklistRetInfo(reply);
                                // After a successful removal from the blacklist the list is
                                // requested again, so the shown rows follow the server.
                                if (reply.isSuccess()) {
                                    refreshData();
                                }
                            }
                            break;

                        case MessageType.MSG_ASK_START_IM:
                            if(isActive()) {
                                NetworkPartnerAddFriendInfo reply = (NetworkPartnerAddFriendInfo) msg.obj;
                                activityHelper.processAskStartIM(reply);
                            }
                            break;
                        case MessageType.MSG_ASK_START_IM_RET:
                            if(isActive()) {
                                NetworkSimpleReplyInfo reply = (NetworkSimpleReplyInfo) msg.obj;
                                if(isActive()) {
                                    // Only a failed chat request is reported; success waits for
                                    // MSG_ACCEPT_START_IM.
                                    if (!reply.isSuccess()) {
                                        activityHelper.processAskStartIMRet(reply);
                                    }
                                }
                            }
                            break;
                        case MessageType.MSG_ACCEPT_START_IM:
                            if(isActive()) {
                                NetworkPartnerAddFriendInfo reply = (NetworkPartnerAddFriendInfo) msg.obj;
                                // If accepted, the chat activity opens with a GameInfo holding the
                                // partner's id and nick under the key STR_GAME_INFO. If declined,
                                // a dialog names the player.
                                if(reply.isbAcceptd()) {
                                    Intent intent = new Intent(myActivity, NetworkChatActivity.class);
                                    GameInfo gameInfo = new GameInfo();
                                    gameInfo.setnBlackUserID(reply.getnInvitedUserID());
                                    gameInfo.setStrBlackNick(reply.getStrInvitedName());
                                    intent.putExtra("STR_GAME_INFO", gameInfo);
                                    myActivity.startActivity(intent);
                                } else {
                                    String message = reply.getStrInvitedName()+ myActivity.getApplicationContext().getString(R.string.activity_not_accept_start_im);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
                                    builder.setMessage(message);
                                    builder.setNeutralButton(myActivity.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.show();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

}
