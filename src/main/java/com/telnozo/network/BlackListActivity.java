/*
 * Shows the user's blacklist from the network server and reacts to the social messages that can
 * arrive while it is open. Loading is asynchronous: refreshData asks NetworkEngine for the list,
 * and the MSG_BLACK_LIST reply in the handler stores the array, has initFriendList build parallel
 * avatar, text and in-game arrays, wraps them as row maps for BlackListViewAdapter and closes the
 * progress dialog. Tapping a row requests that player's profile, which comes back as
 * MSG_USER_PROFILE. Other replies show dialogs, delegate to activityHelper, open chat, or reload
 * or trim the list.
 */
package com.telnozo.network;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.common.ImageButtonTouchListener;
import com.telnozo.jni.common.GameInfo;
import com.telnozo.jni.common.GamePlayerInfo;
import com.telnozo.jni.common.UserInfo;
import com.telnozo.network.dto.NetworkPartnerAddFriendInfo;
import com.telnozo.network.dto.NetworkPartnerInviteInfo;
import com.telnozo.network.dto.NetworkSimpleReplyInfo;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.util.TelnozoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class BlackListActivity extends TelnozoNetActivity {

    private ListView listView;
    private BlackListViewAdapter listViewAdapter;
    /**
     * Null until the first MSG_BLACK_LIST reply; initFriendList reads its length, so it must be
     * set before initActivityData runs, which the handler does just before the call.
     */
    private GamePlayerInfo[] blackList;
    /**
     * Parallel to blackList: index i of this array, playerImageIDs and playerInGames all describe
     * blackList[i], and initFriendList rebuilds all three together.
     */
    private String[] playerInfos;
    private int[] playerImageIDs;
    private boolean[] playerInGames;
    private List<Map<String, Object>> listItems;
    /**
     * Row last tapped; the MSG_DELETE_FRIEND_RET_INFO handler removes this row, so it must still
     * point at the row the delete request concerned.
     */
    private int clickedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.black_list);
        listView = (ListView) findViewById(R.id.blacklist);

        initToolbar();
        activityHelper.showAD();
        // The list is empty until the server replies; the rows are filled by the MSG_BLACK_LIST
        // handler, not here.
        refreshData();
    }

    @Override
    protected void initActivityData() {
        // Must run first: getListItems reads the arrays that initFriendList rebuilds from
        // blackList.
        initFriendList();
        listItems = getListItems();
        // The adapter and click listener are created on the first load only; later loads push new
        // rows and the new blackList through update so both stay aligned.
        if (listViewAdapter == null) {
            listViewAdapter = new BlackListViewAdapter(this, listItems, blackList);
            listView.setAdapter(listViewAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // 获取用户点击的用户信息
                    clickedPosition = position;
                    // The row position indexes blackList directly, which holds because adapter
                    // rows are built in blackList order; the profile arrives later as
                    // MSG_USER_PROFILE.
                    NetworkEngine.instance().getUserProfile(blackList[position].getnUserID());
                }
            });
        } else {
            listViewAdapter.update(listItems, blackList);
        }
    }

    @Override
    protected void refresh() {
        if (!isActive()) {
            return;
        }
        // A room ID of 0 or more means the user is in a room, which is re-entered before the list
        // is reloaded; a negative ID skips that step.
        int curRoomID = NetworkEngine.instance().getCurRoomID();
        if (curRoomID >= 0) {
            NetworkEngine.instance().enterGameRoom(curRoomID);
        }
        refreshData();
    }

    protected void refreshData() {
        // The dialog stays up until the MSG_BLACK_LIST handler cancels it.
        showProgressDialog();
        NetworkEngine.instance().listBlack();
    }

    @Override
    protected HashSet<Integer> getNetMessageTypes() {
        // Message types this screen handles; each one has a matching case in the handler switch
        // below.
        HashSet<Integer> types = new HashSet<Integer>();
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

    private List<Map<String, Object>> getListItems() {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

        // Before the first load the arrays are null and an empty row list is returned.
        if (playerImageIDs != null) {
            for (int i = 0; i < playerImageIDs.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("player_image", playerImageIDs[i]);
                map.put("player_info", playerInfos[i]);
                map.put("player_in_game", playerInGames[i]);
                listItems.add(map);
            }
        }

        return listItems;
    }

    private void initToolbar() {
        ImageButton backButton = (ImageButton) findViewById(R.id.black_list_back_btn);
        backButton.setOnTouchListener(new ImageButtonTouchListener());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlackListActivity.this.finish();
            }
        });

        TextView loginStateTxt = (TextView) findViewById(R.id.black_list_login_state_txt);
        loginStateTxt.setText(getApplicationContext().getString(R.string.activity_011)
                + "(" + UserProfileHelper.getNickName(getBaseContext()) + ")");
    }

    private void initFriendList() {
        // An empty blackList gives zero-length arrays and no rows.
        int pNum = blackList.length;

        playerImageIDs = new int[pNum];
        playerInfos = new String[pNum];
        playerInGames = new boolean[pNum];

        for (int i = 0; i < pNum; i++) {
            // 设置用户头像
            if (NetworkEngine.instance().isPlayerOnline(blackList[i].getnUserID())) {
                 if (blackList[i].getnFemale()) {
                    playerImageIDs[i] = R.drawable.female;
                } else {
                    playerImageIDs[i] = R.drawable.male;
                 }
             } else {
                 playerImageIDs[i] = R.drawable.user_offline;
             }

             if (blackList[i].getnStatus() > 0) {
                 playerInGames[i] = true;
             } else {
                 playerInGames[i] = false;
             }

            // 添加用户信息
            StringBuffer player = new StringBuffer();
            player.append(blackList[i].getStrUserNick());
            player.append(" ")
                  .append(UserProfileHelper.calculateLevel(getApplicationContext(), blackList[i].getnUserScore()));
            // This branch sets the final in-game flag: a room ID of 0 or more marks the player as
            // in a game, replacing the status-based value set above.
            if (blackList[i].getnRoomID() >= 0) {
                // Room IDs are shown 1-based, so room ID 2 is displayed with the number 3.
                player.append("(")
                      .append(getApplicationContext().getString(R.string.activity_012))
                      .append(blackList[i].getnRoomID() + 1)
                      .append(")");
                playerInGames[i] = true;
            } else {
                playerInGames[i] = false;
            }
            // The row text ends up as nick, level, optional room part, then score and play count,
            // e.g. score 1200 and 57 games give ",<score label>:1200,<count label>:57".
            player.append(",")
                  .append(getApplicationContext().getString(R.string.activity_004))
                  .append(":")
                  .append(blackList[i].getnUserScore())
                  .append(",")
                  .append(getApplicationContext().getString(R.string.activity_013))
                  .append(":")
                  .append(blackList[i].getnPlayCount());
            playerInfos[i] = player.toString();
        }
    }

    /**
     * Drops the player at position from blackList and rebuilds the parallel arrays so they keep
     * matching the adapter rows.
     */
    private void removeFromBlackList(int position) {
        blackList = TelnozoUtil.withoutPlayer(blackList, position);
        // Only the parallel arrays are rebuilt here; the caller has already removed the matching
        // adapter row, which keeps row positions and blackList indexes in step.
        initFriendList();
    }

    @Override
    protected void networkconnected() {
    }

    @Override
    protected void networkdisconn() {
    }

    @Override
    protected void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive while the screen is inactive are discarded.
                if (!isActive()) {
                    return;
                }
                switch (msg.what) {
                case MessageType.MSG_BLACK_LIST:
                    if (isActive()) {
                        // The reply to listBlack carries the whole list; it replaces the old array
                        // before the arrays and rows are rebuilt.
                        blackList = (GamePlayerInfo[]) msg.obj;
                        initActivityData();
                        cancelProgressDialog();
                    }
                    break;
                case MessageType.MSG_USER_PROFILE:
                    if (isActive()) {
                        UserInfo userInfo = (UserInfo) msg.obj;
                        activityHelper.showUserDetails(userInfo, null);
                    }

                    break;
                case MessageType.MSG_PLAYER_ACCEPT_INVITE_INFO:
                    if (isActive()) {
                        NetworkPartnerInviteInfo rejectQiYou = (NetworkPartnerInviteInfo) msg.obj;
                        // Only rejected invitations produce a dialog; accepted ones are ignored
                        // here, and a missing invitee name falls back to the numeric user ID.
                        if (!rejectQiYou.isbAcceptd()) {
                            StringBuffer replyInfo = new StringBuffer();
                            replyInfo.append(rejectQiYou.getStrInvitedName() != null ? rejectQiYou.getStrInvitedName() : String.valueOf(rejectQiYou.getnInvitedUserID()))
                                     .append(rejectQiYou.isnFemale() ? getApplicationContext().getString(R.string.lady) : getApplicationContext().getString(R.string.gentleman))
                                     .append("(")
                                     .append(UserProfileHelper.calculateLevel(getApplicationContext(), rejectQiYou.getnInvitedUserScore()))
                                     .append(" ")
                                     .append(getApplicationContext().getString(R.string.activity_004))
                                     .append(" ")
                                     .append(rejectQiYou.getnInvitedUserScore())
                                     .append(")")
                                     .append(getApplicationContext().getString(R.string.activity_014));

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(BlackListActivity.this);
                            alertDialog.setTitle(getApplicationContext().getString(R.string.activity_015));
                            alertDialog.setMessage(replyInfo.toString());
                            alertDialog.setNeutralButton(getApplicationContext().getString(R.string.ok),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                            alertDialog.show();
                        }
                    }
                    break;
                case MessageType.MSG_ASK_START_IM:
                    if (isActive()) {
                        NetworkPartnerAddFriendInfo invite = (NetworkPartnerAddFriendInfo) msg.obj;
                        activityHelper.processAskStartIM(invite);
                    }
                    break;
                case MessageType.MSG_DELETE_FRIEND_RET_INFO:
                    NetworkSimpleReplyInfo ret = (NetworkSimpleReplyInfo) msg.obj;
                    // The adapter row is removed before the arrays so that both drop the same
                    // clickedPosition and later taps still map to the right blackList entry.
                    if (ret.isSuccess()) {
                        listViewAdapter.removeItem(clickedPosition, isActive());
                        removeFromBlackList(clickedPosition);
                    }
                    break;
                case MessageType.MSG_DEL_BLACK_LIST_RET:
                    if (isActive()) {
                        NetworkSimpleReplyInfo delBlackRet = (NetworkSimpleReplyInfo) msg.obj;
                        activityHelper.processDelBlacklistRetInfo(delBlackRet);
                        // After a successful removal the whole list is fetched again from the
                        // server instead of being trimmed locally.
                        if (delBlackRet.isSuccess()) {
                            refreshData();
                        }
                    }
                    break;
                case MessageType.MSG_ADD_BLACK_LIST_RET:
                    if (isActive()) {
                        // The add result is only reported; the list shown is not reloaded.
                        NetworkSimpleReplyInfo delBlackRet = (NetworkSimpleReplyInfo) msg.obj;
                        activityHelper.processAddBlacklistRetInfo(delBlackRet);
                    }
                    break;
                case MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO:
                    if (isActive()) {
                        NetworkPartnerAddFriendInfo reply = (NetworkPartnerAddFriendInfo) msg.obj;
                        // The dialog text is the invitee name followed by an accepted or rejected
                        // suffix string.
                        String text = reply.getStrInvitedName();
                        if (reply.isbAcceptd()) {
                            text = text + getApplicationContext().getString(R.string.activity_009);
                        } else {
                            // 好友请求已被拒绝
                            text = text + getApplicationContext().getString(R.string.activity_010);
                        }
                        AlertDialog.Builder alert = new AlertDialog.Builder(BlackListActivity.this);
                        alert.setMessage(text);
                        alert.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                            }
                        });
                        alert.show();
                    }
                    break;
                case MessageType.MSG_ASK_ADD_FRIEND_INFO:
                    if (isActive()) {
                        NetworkPartnerAddFriendInfo invite = (NetworkPartnerAddFriendInfo) msg.obj;
                        activityHelper.processAskAddFriendInfo(invite);
                    }
                    break;
                case MessageType.MSG_ASK_START_IM_RET:
                    if (isActive()) {
                        NetworkSimpleReplyInfo reply = (NetworkSimpleReplyInfo) msg.obj;
                        if (isActive()) {
                            // Only failed start-chat requests are reported; success shows nothing
                            // here.
                            if (!reply.isSuccess()) {
                                activityHelper.processAskStartIMRet(reply);
                            }
                        }
                    }
                    break;
                case MessageType.MSG_ACCEPT_START_IM:
                    if (isActive()) {
                        NetworkPartnerAddFriendInfo invite = (NetworkPartnerAddFriendInfo) msg.obj;
                        if (invite.isbAcceptd()) {
                            // 同意，启动聊天
                            Intent intent = new Intent(BlackListActivity.this, NetworkChatActivity.class);
                            // The partner's ID and nick go into the black-side fields of a
                            // GameInfo passed to NetworkChatActivity under the STR_GAME_INFO
                            // extra.
                            GameInfo gameInfo = new GameInfo();
                            gameInfo.setnBlackUserID(invite.getnInvitedUserID());
                            gameInfo.setStrBlackNick(invite.getStrInvitedName());
                            intent.putExtra("STR_GAME_INFO", gameInfo);
                            startActivity(intent);
                        } else {
                            // 拒绝，提示用户对方拒绝了
                            String text = invite.getStrInvitedName() +
                                    getApplicationContext().getString(R.string.activity_not_accept_start_im);
                            AlertDialog.Builder alert = new AlertDialog.Builder(BlackListActivity.this);
                            alert.setMessage(text);
                            alert.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {

                                }
                            });
                            alert.show();
                        }
                    }
                    break;
                }
            }
        };
    }
}
