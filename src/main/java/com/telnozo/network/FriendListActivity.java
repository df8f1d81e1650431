/*
 * Shows the signed-in user's friends and reacts to server replies that arrive through a Handler.
 * refreshData shows a progress dialog and asks NetworkEngine for the list. The MSG_FRIEND_LIST
 * reply stores the array in friendList, and initActivityData calls initFriendList to turn it into
 * parallel per-row arrays, which getListItems packs into row maps for the adapter. Tapping a row
 * saves clickedPosition and requests that friend's profile; a successful delete reply later
 * removes that same index. Other replies about friend requests, invites, the blacklist and chat
 * are shown in dialogs or passed to activityHelper.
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
import android.widget.Button;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 好友大厅类
 */
public class FriendListActivity extends TelnozoNetActivity {

    /**
     * playerImageIDs, playerInfos, playerInGames and playerStars are parallel arrays rebuilt
     * together by initFriendList, each as long as friendList, so index i in every one describes
     * friendList[i].
     */
    private int[] playerImageIDs;
    private String[] playerInfos;
    private boolean[] playerInGames;
    private int[] playerStars;

    /**
     * Null until the first MSG_FRIEND_LIST reply; replaced on each later reply and shortened by
     * successful delete replies.
     */
    private GamePlayerInfo[] friendList;

    private List<Map<String, Object>> listItems;

    /**
     * Stays null until the first list reply, and initActivityData uses that null check to decide
     * between creating and wiring the adapter or only updating it.
     */
    private FriendListViewAdapter listViewAdapter;

    private ListView listView;

    @Override
    protected void networkconnected() {
    }

    @Override
    protected void networkdisconn() {
    }

    /**
     * Starts at 0 before any tap; when a successful delete reply arrives, the row at this index is
     * removed from both the adapter and friendList.
     */
    private int clickedPosition;

    // 通过Handler引起的UI界面改变
    protected void initHandler() {
        this.mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Every message is dropped while the activity is inactive, so the isActive checks
                // inside the cases repeat this test.
                if (!isActive()) {
                    return;
                }

                switch (msg.what) {
                    // The rows are rebuilt before the progress dialog from refreshData is closed,
                    // so the dialog stays up until the new list is in place.
                    case MessageType.MSG_FRIEND_LIST:
                        if (isActive()) {
                            // 更新好友信息
                            friendList = (GamePlayerInfo[]) msg.obj;
                            initActivityData();
                            // 关闭等待框
                            cancelProgressDialog();
                        }
                        break;
                    case MessageType.MSG_USER_PROFILE:
                        if (isActive()) {
                            // 展示用户详情画面
                            UserInfo userInfo = (UserInfo) msg.obj;
                            activityHelper.showUserDetails(userInfo, null);
                        }

                        break;
                    // The text is the invited name followed by an accepted or refused string
                    // chosen by isbAcceptd; OK only closes the dialog.
                    case MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO:

                        if (isActive()) {
                            NetworkPartnerAddFriendInfo addFriendInfo = (NetworkPartnerAddFriendInfo) msg.obj;
                            String strAskResultMsg = addFriendInfo.getStrInvitedName();
                            if (addFriendInfo.isbAcceptd()) {
                                strAskResultMsg += getApplicationContext().getString(R.string.activity_009);
                            } else {
                                strAskResultMsg += getApplicationContext().getString(R.string.activity_010);
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(FriendListActivity.this); // 定义一个AlertDialog.Builder对象
                            builder.setMessage(strAskResultMsg); // 设置要显示的内容
                            // 创建一个“确定”按钮
                            builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            builder.show(); // 显示提示框
                        }
                        break;
                    case MessageType.MSG_ASK_ADD_FRIEND_INFO:
                        if (isActive()) {
                            activityHelper.processAskAddFriendInfo((NetworkPartnerAddFriendInfo) msg.obj);
                        }

                        break;
                    // Removing the same index from the adapter and from friendList keeps row
                    // positions aligned with the array the tap listener indexes; a failed reply
                    // changes neither.
                    case MessageType.MSG_DELETE_FRIEND_RET_INFO:
                        // 删除好友成功则从列表移除
                        if (((NetworkSimpleReplyInfo) msg.obj).isSuccess()) {
                            listViewAdapter.removeItem(clickedPosition, isActive());
                            friendList = TelnozoUtil.withoutPlayer(friendList, clickedPosition);
                        }
                        break;
                    // Only a refusal produces a dialog; an accepted invite leads to no action in
                    // this case.
                    case MessageType.MSG_PLAYER_ACCEPT_INVITE_INFO:

                        if (isActive()) {
                            // 有邀请请求
                            NetworkPartnerInviteInfo networkPartnerInviteInfo = (NetworkPartnerInviteInfo) msg.obj;
                            if (!networkPartnerInviteInfo.isbAcceptd()) { // 对方不同意时

                                StringBuffer strAskResultMsg = new StringBuffer();

                                // A null name falls back to the numeric user ID, so for ID 1234, a
                                // female flag and score 500 the text reads "1234", the lady
                                // string, "(", the level for 500, a space, the score label, "
                                // 500)", then the closing message.
                                String strInvitedName = networkPartnerInviteInfo.getStrInvitedName() != null ? networkPartnerInviteInfo.getStrInvitedName()
                                        : String.valueOf(networkPartnerInviteInfo.getnInvitedUserID());
                                strAskResultMsg.append(strInvitedName).append(
                                        networkPartnerInviteInfo.isnFemale() ? getApplicationContext().getString(R.string.lady) : getApplicationContext().getString(R.string.gentleman)).append(
                                        "(").append(
                                        UserProfileHelper.calculateLevel(FriendListActivity.this.getApplicationContext(), networkPartnerInviteInfo
                                                .getnInvitedUserScore())).append(" ").append(getApplicationContext().getString(R.string.activity_004)).append(" ").append(
                                        networkPartnerInviteInfo.getnInvitedUserScore()).append(")").append(getApplicationContext().getString(R.string.activity_014));
                                AlertDialog.Builder builder = new AlertDialog.Builder(FriendListActivity.this); // 定义一个AlertDialog.Builder对象
                                builder.setTitle(getApplicationContext().getString(R.string.activity_015));
                                builder.setMessage(strAskResultMsg.toString()); // 设置要显示的内容
                                // 创建一个“确定”按钮
                                builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                                builder.show(); // 显示提示框
                            }
                        }
                        break;

                    case MessageType.MSG_ADD_BLACK_LIST_RET:
                        if (isActive()) {
                            // 加入黑名单的结果通知
                            activityHelper.processAddBlacklistRetInfo((NetworkSimpleReplyInfo) msg.obj);
                        }

                        break;
                    case MessageType.MSG_DEL_BLACK_LIST_RET:
                        if (isActive()) {
                            // 删除黑名单的结果通知
                            activityHelper.processDelBlacklistRetInfo((NetworkSimpleReplyInfo) msg.obj);
                        }

                        break;
                    case MessageType.MSG_ASK_START_IM:
                        if (isActive()) {
                            activityHelper.processAskStartIM((NetworkPartnerAddFriendInfo) msg.obj);
                        }

                        break;
                    // Only a failed reply goes to activityHelper; a successful one shows nothing
                    // here.
                    case MessageType.MSG_ASK_START_IM_RET:
                        if (isActive()) {
                            NetworkSimpleReplyInfo replyInfo = (NetworkSimpleReplyInfo) msg.obj;
                            if (!replyInfo.isSuccess() && isActive()) {
                                // 不成功处理
                                activityHelper.processAskStartIMRet(replyInfo);
                            }
                        }
                        break;
                    // On acceptance the partner's ID and nickname go into the black-side fields of
                    // a new GameInfo, passed to NetworkChatActivity under the "STR_GAME_INFO"
                    // extra.
                    case MessageType.MSG_ACCEPT_START_IM:
                        // 对方同意则打开聊天画面，否则提示对方不同意聊天
                        if (isActive()) {

                            NetworkPartnerAddFriendInfo networkPartnerAddFriendInfo = (NetworkPartnerAddFriendInfo) msg.obj;
                            if (networkPartnerAddFriendInfo.isbAcceptd()) {
                                Intent intent = new Intent(FriendListActivity.this, NetworkChatActivity.class);
                                GameInfo mGameInfo = new GameInfo();
                                mGameInfo.setnBlackUserID(networkPartnerAddFriendInfo.getnInvitedUserID());
                                mGameInfo.setStrBlackNick(networkPartnerAddFriendInfo.getStrInvitedName());

                                intent.putExtra("STR_GAME_INFO", mGameInfo);
                                FriendListActivity.this.startActivity(intent);

                            } else {
                                String askResultMsg = networkPartnerAddFriendInfo.getStrInvitedName() + getApplicationContext().getString(R.string.activity_not_accept_start_im);

                                AlertDialog.Builder builder = new AlertDialog.Builder(FriendListActivity.this); // 定义一个AlertDialog.Builder对象
                                builder.setMessage(askResultMsg); // 设置要显示的内容
                                // 创建一个“确定”按钮
                                builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                                builder.show(); // 显示提示框
                            }
                        }
                        break;
                }
            }
        };
    }

    // 取得通信协议类型
    protected HashSet<Integer> getNetMessageTypes() {
        HashSet<Integer> result = new HashSet<Integer>();

        result.add(MessageType.MSG_FRIEND_LIST);
        result.add(MessageType.MSG_USER_PROFILE);
        result.add(MessageType.MSG_ASK_ADD_FRIEND_INFO);
        result.add(MessageType.MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO);

        result.add(MessageType.MSG_DELETE_FRIEND_RET_INFO);

        result.add(MessageType.MSG_PLAYER_ACCEPT_INVITE_INFO);
        result.add(MessageType.MSG_ADD_BLACK_LIST_RET);
        result.add(MessageType.MSG_DEL_BLACK_LIST_RET);
        result.add(MessageType.MSG_ASK_START_IM);
        result.add(MessageType.MSG_ASK_START_IM_RET);
        result.add(MessageType.MSG_ACCEPT_START_IM);

        return result;
    }

    /**
     * The layout is set first because listView and initToolbar look up views in it; the list stays
     * empty until the MSG_FRIEND_LIST reply arrives after refreshData.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.friend_list);
        this.listView = ((ListView) findViewById(R.id.friendlist));

        initToolbar();

        // 刷新数据
        refreshData();

        activityHelper.showAD();
    }

    // 用于子类初始化数据
    protected void initActivityData() {
        this.initFriendList();

        // loading friend
        this.listItems = getListItems();

        if (listViewAdapter == null) {
            // 设置ListView数据源的适配器
            this.listViewAdapter = new FriendListViewAdapter(this, this.listItems, this.friendList);
            listView.setAdapter(this.listViewAdapter);
            // 设置监听器，要实现OnItemClickListener接口
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                // 用户点击的某项的索引
                public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                    // Saves the index so that a later delete reply removes this row. It also
                    // indexes friendList, which holds the latest friend list reply less deleted rows.
                    clickedPosition = index;
                    NetworkEngine.instance().getUserProfile(friendList[index].getnUserID());
                }
            });
        } else {
            // Later replies pass the new rows and the new array to the existing adapter instead of
            // building another one.
            listViewAdapter.update(this.listItems, friendList);
        }

    }

    /**
     * The progress dialog is closed only in the MSG_FRIEND_LIST branch, so it stays shown until
     * that reply is handled.
     */
    protected void refreshData() {
        // 显示等待框
        showProgressDialog();
        // send message to server
        NetworkEngine.instance().listFriend();
    }

    // 用于子类刷新数据
    protected void refresh() {
        if (isActive()) {
            int curRoomID = NetworkEngine.instance().getCurRoomID();
            if (curRoomID >= 0) {
                // 进入房间
                NetworkEngine.instance().enterGameRoom(curRoomID);
            }

            this.refreshData();
        }
    }

    /**
     * Builds one map per friend from the parallel arrays under the keys player_star,
     * player_in_game, player_image and player_info. Returns an empty list while playerImageIDs is
     * null, and relies on all four arrays having the same length.
     */
    private List<Map<String, Object>> getListItems() {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        if (this.playerImageIDs != null) {
            for (int i = 0; i < this.playerImageIDs.length; i++) {
                Map<String, Object> listItem = new HashMap<String, Object>();
                listItem.put("player_star", this.playerStars[i]);
                listItem.put("player_in_game", this.playerInGames[i]);
                listItem.put("player_image", this.playerImageIDs[i]);
                listItem.put("player_info", this.playerInfos[i]);

                listItems.add(listItem);
            }
        }

        return listItems;
    }

    /**
     * Wires the back button, which finishes this activity, the label showing the current nickname,
     * and the blacklist button.
     */
    private void initToolbar() {
        // 返回
        ImageButton backBtn = (ImageButton) this.findViewById(R.id.friend_list_back_btn);
        backBtn.setOnTouchListener(new ImageButtonTouchListener());
        backBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                FriendListActivity.this.finish();
            }
        });

        // 当前用户
        TextView loginState = (TextView) this.findViewById(R.id.friend_list_login_state_txt);
        // The label is a fixed string followed by the stored nickname in brackets.
        loginState.setText(this.getApplicationContext().getString(R.string.activity_011) + "(" + UserProfileHelper.getNickName(getBaseContext()) + ")");

        // 黑名单
        Button roomButton = (Button) this.findViewById(R.id.friend_list_black_list_btn);
        roomButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The analytics event is logged before BlackListActivity is started.
                MobclickAgent.onEvent(FriendListActivity.this, "click_FriendList");
                Intent intent = new Intent(FriendListActivity.this, BlackListActivity.class);
                FriendListActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the four parallel arrays from friendList, one entry per friend, replacing the
     * previous arrays so their lengths always match the current list.
     */
    private void initFriendList() {
        int friendsLength = this.friendList.length;
        this.playerImageIDs = new int[friendsLength];
        this.playerInfos = new String[friendsLength];
        this.playerInGames = new boolean[friendsLength];
        this.playerStars = new int[friendsLength];

        for (int i = 0; i < friendsLength; i++) {
            this.playerStars[i] = this.friendList[i].getnUserStar(); // 获得星星

            // 判断用户是否在线
            if (NetworkEngine.instance().isPlayerOnline(this.friendList[i].getnUserID())) {

                if (this.friendList[i].getnFemale()) {
                    this.playerImageIDs[i] = 1;
                } else {
                    this.playerImageIDs[i] = 0;
                }
            } else {
                this.playerImageIDs[i] = 0;
            }

            // The room check below assigns playerInGames[i] again, so the room result is the value
            // kept and the status test here never reaches the row.
            if (this.friendList[i].getnStatus() > 0) {
                this.playerInGames[i] = true;
            } else {
                this.playerInGames[i] = false;
            }

            StringBuffer playerInfoBuffer = new StringBuffer();

            playerInfoBuffer.append(this.friendList[i].getStrUserNick()).append(" ").append(UserProfileHelper.calculateLevel(this.getApplicationContext(), this.friendList[i].getnUserScore()));

            if (this.friendList[i].getnRoomID() >= 0) {
                // The room shown is 1-based, so room ID 2 appears as 3; a negative room ID adds no
                // bracket and marks the friend as not in a game.
                playerInfoBuffer.append("(").append(getApplicationContext().getString(R.string.activity_012)).append(this.friendList[i].getnRoomID() + 1).append(")");
                this.playerInGames[i] = true;
            } else {
                this.playerInGames[i] = false;
            }

            // For nickname "abc" in room ID 2 with score 500 and 20 games, the text is "abc", a
            // space, the level, "(", the room label, "3)", ",", the score label, ":500,", the game
            // count label, and ":20".
            playerInfoBuffer.append(",").append(getApplicationContext().getString(R.string.activity_004)).append(":").append(this.friendList[i].getnUserScore()).append(",").append(getApplicationContext().getString(R.string.activity_013)).append(":")
                    .append(this.friendList[i].getnPlayCount());

            this.playerInfos[i] = playerInfoBuffer.toString();
        }
    }

}
