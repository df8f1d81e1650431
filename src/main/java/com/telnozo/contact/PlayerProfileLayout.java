/*
 * Shows another player's profile as a LinearLayout and lets the user act on that player. initData
 * stores the target id and starts three IM SDK lookups: the user's profile, the blacklist and the
 * friend list. All three fill one shared ContactItemBean and pass it to updateViews. It also
 * starts three AsyncTasks that fetch server stats, the recent results and the head-to-head record
 * over HTTP, and each task updates its views in onPostExecute on the UI thread. Button clicks go
 * through onClick to chat, friend, blacklist, watchlist, complaint, remark and web-page actions,
 * all keyed on mId. Several paths cast the context to Activity and finish it, so the view must be
 * hosted directly by an Activity.
 */
package com.telnozo.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.TelnoZoApplication;
import com.telnozo.R;
import com.telnozo.activity.ImageViewActivity;
import com.telnozo.activity.TelnozoWebActivity;
import com.telnozo.activity.MainHelper;
import com.telnozo.chat.ChatActivity;
import com.telnozo.network.NetworkEngine;
import com.telnozo.network.util.NetUtils;
import com.telnozo.network.util.UserProfileHelper;
import com.telnozo.utils.DemoLog;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.CircleImageView;
import com.tencent.qcloud.tim.uikit.component.LineControllerView;
import com.tencent.qcloud.tim.uikit.component.SelectionActivity;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.group.apply.GroupApplyInfo;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.qcloud.tim.uikit.utils.TUIKitUtils;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single click listener serves every button, and onClick dispatches on the view id. Most actions
 * need mId, which is null until initData runs, and chat and the avatar viewer also need
 * mContactInfo, which stays null until updateViews has run at least once.
 */
public class PlayerProfileLayout extends LinearLayout implements View.OnClickListener {

    private static final String TAG = PlayerProfileLayout.class.getSimpleName();


    private CircleImageView   mHeadImageView;
    private TextView          mNickNameView;
    private LineControllerView mIDView;
    private LineControllerView mAddWordingView;
    private LineControllerView    mRemarkView;
    private LineControllerView mChatTopView;
    private LineControllerView mAddBlackView;
    private TextView          mDeleteView;
    /**
     * The target user's id as a string. Several calls run it through Integer.parseInt, including
     * those in the background tasks, so it must be a decimal int or those calls throw
     * NumberFormatException. updateViews overwrites it with the id held in the contact bean.
     */
    private String            mId;
    private String            mNickname;
    private String            mRemark;
    /**
     * Set by updateViews from the SDK callbacks and null before the first one arrives. chat()
     * reads the remark, nickname and id from it to build the chat title, and the avatar click
     * reads the avatar URL from it.
     */
    private ContactItemBean   mContactInfo;
    /**
     * Receives onDeleteFriendClick after a friend deletion succeeds. It may stay null, and
     * delete() checks for that before calling it.
     */
    private OnButtonClickListener mListener;
    /**
     * Rows for the server stats. player_wincount, player_drawcount and player_losecount are hidden
     * in init because showUserInfo writes all four counts into the player_playcount row instead.
     */
    private LineControllerView    player_drawcount,player_losecount,player_wincount,player_score, player_level, player_rich_level,player_playcount,player_winrate,recent_achieve,playwith_me_achieve;
    private TextView recent_achieve_text;

    private String                mAddWords;
    private V2TIMFriendApplication mFriendApplication;
    private TextView mChatView;
    private TextView mUserCenterView;
    private TextView mGameRecordView;
    private TextView mComplainBtnView;
    private TextView mAddFriendView;
    private TextView mAddWatchView;
    private final int CHANGE_REMARK_CODE    = 200;
    /**
     * Shared between showUserInfo, which loads it from the server's "InMyWatchList" field, and
     * ManagerWatchProcess, which flips it after a successful request. 0 means the next click sends
     * an add, any other value a remove. It also picks the button label, and the two are always
     * updated together.
     */
    private int       InMyWatchList;

    public PlayerProfileLayout(Context context) {
        super(context);
        init();
    }

    public PlayerProfileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerProfileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates player_profile_layout into this view, caches the child views and registers this as
     * the click listener on the avatar, remark row, delete button and the six action buttons.
     * Every constructor calls it, so the views exist before any other method runs.
     */
    private void init() {
        inflate(getContext(), R.layout.player_profile_layout, this);
        mHeadImageView = findViewById(R.id.avatar);
        mHeadImageView.setOnClickListener(this);
        mNickNameView = findViewById(R.id.name);

        mIDView = findViewById(R.id.id);

        mAddWordingView = findViewById(R.id.add_wording);
        // The add-wording row shows text only. It has no navigation arrow and may wrap onto
        // several lines.
        mAddWordingView.setCanNav(false);
        mAddWordingView.setSingleLine(false);

        mRemarkView = findViewById(R.id.remark);
        mRemarkView.setOnClickListener(this);

        mChatTopView = findViewById(R.id.chat_to_top);
        mAddBlackView = findViewById(R.id.blackList);
        mDeleteView = findViewById(R.id.btnDel);

        player_rich_level = findViewById(R.id.player_rich_level);
        player_level = findViewById(R.id.player_level);
        player_score = findViewById(R.id.player_score);
        player_playcount = findViewById(R.id.player_playcount);
        player_wincount = findViewById(R.id.player_wincount);
        player_winrate = findViewById(R.id.player_winrate);
        player_drawcount = findViewById(R.id.player_drawcount);
        player_losecount = findViewById(R.id.player_losecount);
        player_wincount.setVisibility(GONE);
        player_drawcount.setVisibility(GONE);
        player_losecount.setVisibility(GONE);

        recent_achieve = findViewById(R.id.recent_achieve);
        recent_achieve_text = findViewById(R.id.recent_achieve_text);
        playwith_me_achieve = findViewById(R.id.playwith_me_achieve);
        mDeleteView.setOnClickListener(this);
        mChatView = findViewById(R.id.btnChat);
        mUserCenterView = findViewById(R.id.btnUserCenter);
        mGameRecordView = findViewById(R.id.btnGameRecord);
        mComplainBtnView = findViewById(R.id.btnComplain);
        mAddFriendView = findViewById(R.id.btnAddFriend);
        mAddWatchView = findViewById(R.id.btnAddWatch);
        mChatView.setOnClickListener(this);
        mUserCenterView.setOnClickListener(this);
        mGameRecordView.setOnClickListener(this);
        mComplainBtnView.setOnClickListener(this);
        mAddFriendView.setOnClickListener(this);
        mAddWatchView.setOnClickListener(this);
        // The chat button is hidden whenever MainHelper.huawei_imavailable returns false, so
        // chat() can only be reached when it returns true.
        if(!MainHelper.huawei_imavailable(this.getContext()))
        {
            mChatView.setVisibility(GONE);
        }

        // The back control finishes the hosting Activity. This cast, like the others in this
        // class, throws ClassCastException if the context is not an Activity.
        findViewById(R.id.view_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)getContext()).finish();
            }
        });
    }

    /**
     * Entry point that must run before any button is useful. It stores the id, fills the ID row at
     * once and starts loadUserProfile's three SDK callbacks. Then it launches the user-info,
     * recent-results and head-to-head tasks. All six requests run at the same time and can finish
     * in any order, each one updating only its own views.
     */
    public void initData(String id) {
        mId = id;
        mIDView.setContent(id);
        loadUserProfile();

        // parseInt throws NumberFormatException on a non-numeric id. By then loadUserProfile has
        // already sent its SDK requests, but none of the three AsyncTasks has started.
        int intId = Integer.parseInt(mId);
        GetUserInfoProcess processUserInfo = new GetUserInfoProcess();
        String[] userParams = new String[0];
        processUserInfo.execute(userParams);
        // GetRecentAchiveProcess takes no params and reads mId itself. GetPlayWithMeAchiveProcess
        // gets the id as params[0] but also reads mId.
        GetRecentAchiveProcess recentProcess = new GetRecentAchiveProcess();
        recentProcess.execute();

        GetPlayWithMeAchiveProcess playachiveprocess = new GetPlayWithMeAchiveProcess();
        String[] params = new String[1];
        params[0] = mId;
        playachiveprocess.execute(params);
    }

    /**
     * Renders the shared contact bean and may run up to three times, once for each SDK callback
     * that reaches it. Each call repeats the whole render from the bean's current fields, so
     * whichever callback runs last decides the final state. The pinning switch follows
     * ConversationManagerKit, and friends get the remark row and delete button while non-friends
     * get the add-friend button instead.
     */
    private void updateViews(ContactItemBean contact) {
        mContactInfo = contact;
        mChatTopView.setVisibility(VISIBLE);
        boolean isTopConversation = ConversationManagerKit.getInstance().isTopConversation(mId);
        // setChecked is skipped when the state already matches, so a re-render does not fire a
        // listener set by an earlier call and does not send another setConversationTop with the
        // same value.
        if (mChatTopView.isChecked() != isTopConversation) {
            mChatTopView.setChecked(isTopConversation);
        }
        // The listener is attached after the initial sync, so the value that was just loaded is
        // not written back. Only a toggle by the user changes the pin state.
        mChatTopView.setCheckListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConversationManagerKit.getInstance().setConversationTop(mId, isChecked);
            }
        });

        // mId is replaced by the bean's id here. The bean starts with mId, and the getUsersInfo
        // success callback sets it again from the SDK profile, so every callback sees an id.
        mId = contact.getId();
        mNickname = contact.getNickname();
        // Friend status comes from getFriendList, and blacklist status from getBlackList. Both set
        // flags on the bean, which starts as a non-friend that is not blacklisted.
        if (contact.isFriend()) {
            mRemarkView.setVisibility(VISIBLE);
            mRemarkView.setContent(contact.getRemark());
            mAddBlackView.setVisibility(VISIBLE);
            mAddBlackView.setChecked(contact.isBlackList());
            mAddBlackView.setCheckListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        addBlack();
                    } else {
                        deleteBlack();
                    }
                }
            });
            mDeleteView.setVisibility(VISIBLE);
            mAddFriendView.setVisibility(GONE);
            mAddBlackView.setVisibility(VISIBLE);
        } else {
            mAddFriendView.setVisibility(VISIBLE);
            mAddBlackView.setVisibility(VISIBLE);
            mAddBlackView.setChecked(contact.isBlackList());
            mAddBlackView.setCheckListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        addBlack();
                    } else {
                        deleteBlack();
                    }
                }
            });
            mRemarkView.setVisibility(GONE);
            mDeleteView.setVisibility(GONE);
        }
        // With an empty or null nickname, for example when getUsersInfo has not returned yet, the
        // title shows the raw id. showUserInfo may overwrite this title later with the server's
        // nickname.
        if (!TextUtils.isEmpty(mNickname)) {
            mNickNameView.setText(mNickname);
        } else {
            mNickNameView.setText(mId);
        }
        // The avatar is loaded only when a URL is present, so an empty URL leaves whatever image
        // is already shown.
        if (!TextUtils.isEmpty(contact.getAvatarurl())) {
            GlideEngine.loadImage(mHeadImageView, Uri.parse(contact.getAvatarurl()));
        }
        mIDView.setContent(mId);
    }

    /**
     * Sends three independent SDK requests that share one final ContactItemBean, seeded with mId
     * and friend=false. Because they share the object, each callback sees fields that earlier
     * callbacks set: a friend-list hit sets the remark and avatar, a blacklist hit sets the
     * blacklist flag, and getUsersInfo sets the nickname, avatar and id.
     */
    private void loadUserProfile() {
        List<String> userList = new ArrayList<>();
        userList.add(mId);
        final ContactItemBean contact = new ContactItemBean();
        contact.setFriend(false);
        contact.setId(mId);
        V2TIMManager.getInstance().getUsersInfo(userList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "loadUserProfile err code = " + code + ", desc = " + desc);
                // Each SDK error handler in this class follows the same pattern. Code 6014 calls
                // NetworkEngine.getSigProcess instead of showing a toast, and any other code shows
                // the code and description in a short toast.
                if (code == 6014) {
                    NetworkEngine.instance().getSigProcess();
                } else {
                    ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
                }
            }

            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                // Only a list with exactly one entry is used. A null list, an empty one or one
                // with several entries leaves the bean untouched and skips updateViews.
                if (v2TIMUserFullInfos != null && v2TIMUserFullInfos.size() == 1) {
                    V2TIMUserFullInfo userFullInfo = v2TIMUserFullInfos.get(0);
                    contact.setNickname(userFullInfo.getNickName());
                    contact.setId(userFullInfo.getUserID());
                    contact.setAvatarurl(userFullInfo.getFaceUrl());
                    updateViews(contact);
                }
            }
        });

        V2TIMManager.getFriendshipManager().getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "getBlackList err code = " + code + ", desc = " + desc);
                if (code == 6014) {
                    NetworkEngine.instance().getSigProcess();
                } else {
                    ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
                }
            }

            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                // A null or empty blacklist returns without rendering, so the blacklist switch
                // keeps the value from other callbacks or its default.
                if (v2TIMFriendInfos == null || v2TIMFriendInfos.size() <= 0) {
                    return;
                }
                for (V2TIMFriendInfo friendInfo : v2TIMFriendInfos) {
                    if (TextUtils.equals(friendInfo.getUserID(), mId)) {
                        // mId 命中黑名单
                        contact.setBlackList(true);
                        updateViews(contact);
                        break;
                    }
                }
            }
        });

        // 获取好友列表并遍历出命中的好友
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "getFriendList err code = " + code + ", desc = " + desc);
                if (code == 6014) {
                    NetworkEngine.instance().getSigProcess();
                } else {
                    ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
                }
            }

            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                // Unlike the blacklist handler, an empty friend list still renders, showing the
                // bean as a non-friend. With a non-empty list, updateViews runs whether or not mId
                // is found.
                if (v2TIMFriendInfos == null || v2TIMFriendInfos.size() <= 0) {
                    updateViews(contact);
                    return;
                }
                for (V2TIMFriendInfo friendInfo : v2TIMFriendInfos) {
                    if (TextUtils.equals(friendInfo.getUserID(), mId)) {
                        contact.setFriend(true);
                        contact.setRemark(friendInfo.getFriendRemark());
                        // A friend's avatar URL from the friendship record overwrites any URL that
                        // getUsersInfo may already have set on the shared bean.
                        contact.setAvatarurl(friendInfo.getUserProfile().getFaceUrl());
                        break;
                    }
                }
                updateViews(contact);
            }
        });
    }

    private void accept() {
        V2TIMManager.getFriendshipManager().acceptFriendApplication(mFriendApplication, 1,
                new V2TIMValueCallback<V2TIMFriendOperationResult>() {
                    @Override
                    public void onError(int code, String desc) {
                        TUIKitLog.e(TAG, "accept err code = " + code + ", desc = " + desc);
                        if (code == 6014) {
                            NetworkEngine.instance().getSigProcess();
                        } else {
                            ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
                        }
                    }

                    @Override
                    public void onSuccess(V2TIMFriendOperationResult result) {
                        TUIKitLog.i(TAG, "accept success");
                        mChatView.setText(R.string.accepted);
                        ((Activity)getContext()).finish();
                    }
                });

    }

    private void refuse() {
        V2TIMManager.getFriendshipManager().refuseFriendApplication(mFriendApplication,
                new V2TIMValueCallback<V2TIMFriendOperationResult>() {
                    @Override
                    public void onError(int code, String desc) {
                        TUIKitLog.e(TAG, "accept err code = " + code + ", desc = " + desc);
                        if (code == 6014) {
                            NetworkEngine.instance().getSigProcess();
                        } else {
                            ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
                        }
                    }

                    @Override
                    public void onSuccess(V2TIMFriendOperationResult result) {
                        TUIKitLog.i(TAG, "refuse success");
                        mDeleteView.setText(R.string.refused);
                        ((Activity)getContext()).finish();
                    }
                });


    }

    /**
     * Accepts a group join application through the group provider. On success it hands the same
     * GroupApplyInfo back to the caller as the "apply" extra with RESULT_OK and finishes the
     * Activity. On error it shows the message in a long toast and stays open.
     */
    public void acceptApply(final GroupApplyInfo item) {
        GroupChatManagerKit.getInstance().getProvider().acceptApply(item, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                Intent data1 = new Intent();
                data1.putExtra("apply", item);
                ((Activity)getContext()).setResult(Activity.RESULT_OK, data1);
                ((Activity)getContext()).finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastLongMessage(errMsg);
            }
        });
    }
    /**
     * Mirrors acceptApply for a refusal. The caller gets the same result shape, so it must tell
     * the two apart by which action it started.
     */
    public void refuseApply(final GroupApplyInfo item) {
        GroupChatManagerKit.getInstance().getProvider().refuseApply(item, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                Intent data1 = new Intent();
                data1.putExtra("apply", item);
                ((Activity)getContext()).setResult(Activity.RESULT_OK, data1);
                ((Activity)getContext()).finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastLongMessage(errMsg);
            }
        });
    }

    /**
     * Removes the target from the friend list. On success it deletes the local conversation with
     * that id, notifies mListener if it is set and finishes the Activity. On failure the screen
     * stays open and the usual error handling runs.
     */
    private void delete() {
        if(mId == null)
            return;
        List<String> list = new ArrayList<>();
        list.add(mId);
        V2TIMManager.getFriendshipManager().deleteFromFriendList(list, 2,
                new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
                    @Override
                    public void onError(int code, String desc) {
                        TUIKitLog.e(TAG, "deleteFriends err code = " + code + ", desc = " + desc);
                        if (code == 6014) {
                            NetworkEngine.instance().getSigProcess();
                        } else {
                            ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
                        }
                    }

                    @Override
                    public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                        TUIKitLog.i(TAG, "deleteFriends success");
                        ConversationManagerKit.getInstance().deleteConversation(mId, false);
                        if (mListener != null) {
                            mListener.onDeleteFriendClick(mId);
                        }
                        ((Activity)getContext()).finish();
                    }
                });
    }

    /**
     * Does nothing until updateViews has set mContactInfo. The chat title uses the first non-empty
     * value among the remark, the nickname and the id. For example, a contact with an empty remark
     * and the nickname "Lee" opens a chat titled "Lee".
     */
    private void chat() {
        if(mId == null)
            return;
        if (mContactInfo != null) {
            ChatInfo info = new ChatInfo();
            info.setType(TIMConversationType.C2C.value());
            info.setId(mId);
            String chatname = mContactInfo.getId();
            if (!TextUtils.isEmpty(mContactInfo.getRemark())) {
                chatname = mContactInfo.getRemark();
            } else if (!TextUtils.isEmpty(mContactInfo.getNickname())) {
                chatname = mContactInfo.getNickname();
            }
            info.setChatName(chatname);
            // The intent is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
            // required. The profile Activity is finished right after.
            Intent intent = new Intent(TelnoZoApplication.instance(), ChatActivity.class);
            intent.putExtra("chatInfo", info);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TelnoZoApplication.instance().startActivity(intent);
            ((Activity)getContext()).finish();

        }
    }

    /**
     * Sends a friend request with a fixed wording string and the source "android". Only the result
     * code inside a successful callback tells whether the request was accepted, is pending or was
     * refused, so success can still end in a refusal toast.
     */
    private void addFriend() {
        String strId = mId;

        if(strId == null)
            return;
        if (TextUtils.isEmpty(strId)) {
            return;
        }
        V2TIMFriendAddApplication application = new V2TIMFriendAddApplication(strId);
        application.setAddWording(getContext().getString(R.string.add_friend_word_text));
        application.setAddSource("android");
        V2TIMManager.getFriendshipManager().addFriend(application, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
            @Override
            public void onError(int code, String desc) {
                // 添加好友失败
                DemoLog.e(TAG, "addFriend err code = " + code + ", desc = " + desc);
                if (code == 6014) {
                    NetworkEngine.instance().getSigProcess();
                } else {
                    ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
                }
            }

            @Override
            public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                DemoLog.i(TAG, "addFriend success");
                int code = v2TIMFriendOperationResult.getResultCode();
                // Each listed result code maps to its own fixed short toast. 30001 is split
                // further on the result-info text, and any other code shows the raw code and info
                // in a long toast.
                switch (code) {
                    case 0:
                        ToastUtil.toastShortMessage("成功");
                        break;
                    case 30001:
                        if (TextUtils.equals(v2TIMFriendOperationResult.getResultInfo(), "Err_SNS_FriendAdd_Friend_Exist")) {
                            ToastUtil.toastShortMessage("对方已是您的好友");
                        } else {
                            ToastUtil.toastShortMessage("您的好友数已达系统上限");
                        }
                        break;
                    case 30010:
                        ToastUtil.toastShortMessage("您的好友数已达系统上限");
                        break;
                    case 30014:
                        ToastUtil.toastShortMessage("对方的好友数已达系统上限");
                        break;
                    case 30515:
                        ToastUtil.toastShortMessage("被加好友在自己的黑名单中");
                        break;
                    case 30516:
                        ToastUtil.toastShortMessage("对方已禁止加好友");
                        break;
                    case 30525:
                        ToastUtil.toastShortMessage("您已被被对方设置为黑名单");
                        break;
                    case 30539:
                        ToastUtil.toastShortMessage("等待好友审核同意");
                        break;
                    default:
                        ToastUtil.toastLongMessage(v2TIMFriendOperationResult.getResultCode() + " " + v2TIMFriendOperationResult.getResultInfo());
                }
            }
        });


    }

    /**
     * Opens a complaint dialog for strId. Touching outside does not close it, so only cancel or a
     * valid submit dismisses it.
     */
    private void complainhim(String strId) {

        final Dialog dialog = new Dialog(this.getContext());
        dialog.setContentView(R.layout.user_complain_dialog);
        dialog.setTitle(getContext().getString(R.string.msg_complain_text));
        dialog.setCanceledOnTouchOutside(false);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText et = (EditText) dialog.findViewById(R.id.complain_reason);
                String strReason = et.getText().toString();

                // A reason that is empty or only whitespace shows an error alert and returns
                // before dismiss, so the dialog stays open with the text kept.
                // getText().toString() is not null, so the trim check is the one that acts.
                if(strReason == null||strReason.trim().length() <= 0)
                {

                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    String strError = getContext().getString(R.string.input_err_text);
                    alert.setMessage(strError);
                    alert.setNeutralButton(getContext().getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alert.show();
                    return;
                }

                // The six params follow the order ComplainProcess.doInBackground expects: target
                // id, content, reason, group id, message user id and message id. The target id
                // goes in both slot 0 and slot 4, and the others are empty.
                PlayerProfileLayout.ComplainProcess complainprocess = new ComplainProcess();
                String strid = strId;
                String[] params = new String[6];
                params[0] = strid;
                params[1] = "";
                params[2] = strReason;
                params[3] = "";
                params[4] = strid;
                params[5] = "";
                complainprocess.execute(params);
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    /**
     * Sends one complaint on a background thread and reports the outcome in an alert on the UI
     * thread. Each instance can be executed only once, as with any AsyncTask, so complainhim
     * creates a new one for every submit.
     */
    class ComplainProcess extends AsyncTask<String, String, String>
    {
        public String strFrom;

        @Override
        protected void onPostExecute(String result) {
            // A non-negative "code" counts as success. A negative one shows the server "msg"
            // through the submit_failed_text format. A result that is not a JSON object ends in
            // the catch and shows the same format with an empty message. That includes the
            // literal "success" returned on an exception or a non-200 status.
            try {
                JSONObject jsonObject = new JSONObject(result);

                int code = jsonObject.getInt("code");
                if(code>=0) {
                    String strsuccess = getContext().getString(R.string.complain_success_text);
                    showAlert(strsuccess);
                }
                else
                {
                    String strMsg = jsonObject.getString("msg");
                    String strFormat = getContext().getString(R.string.submit_failed_text);
                    String tips_msg = String.format(strFormat, strMsg);
                    showAlert(tips_msg);
                }


            } catch (JSONException e) {
                e.printStackTrace();
                showAlert(String.format(getContext().getString(R.string.submit_failed_text), ""));
            }

            super.onPostExecute(result);

        }

        /**
         * The alert has a single OK button whose handler is empty. Tapping it simply dismisses the
         * dialog.
         */
        protected void showAlert(String strError) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setMessage(strError);
            alert.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alert.show();
        }
        @Override
        protected String doInBackground(String... params) {

            try {


                String strSayTo = params[0];
                String strContent = params[1];
                String strReason = params[2];
                String strGroupId = params[3];
                String strMsgUserId = params[4];
                String strMessageId = params[5];

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("touserid", Integer.parseInt(strSayTo));
                jsonObject.put("content", strContent);
                jsonObject.put("reason", strReason);
                jsonObject.put("type", 0);
                jsonObject.put("groupid",strGroupId);
                jsonObject.put("msguserid",strMsgUserId);
                jsonObject.put("messageid",strMessageId);

                String strPostData = jsonObject.toString();

                int myfromuserid = Integer.parseInt(V2TIMManager.getInstance().getLoginUser());

                String strurl ="https://www.game-server.example/flask/v1/telnozo/tool/complain/"+myfromuserid;

                String strSessionKey = "";
                try {
                    strSessionKey = URLEncoder.encode(TUIKitUtils.strTelnozoSessionKey, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                strurl += ("?sessionkey=" + strSessionKey);

                // "success" is the fallback value. The response body replaces it only when the
                // status is 200, and the same literal is returned from the outer catch.
                String strResult = "success";

                strurl = NetworkEngine.urlAddSessionKey(strurl);
                URL url = new URL(strurl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                // Only the connect timeout is set. No read timeout is configured, so reading the
                // response waits as long as the platform default allows.
                con.setConnectTimeout(5000);//设置连接超时时间

                con.setDoOutput(true);
                con.setRequestMethod("POST");

                con.setRequestProperty("Accept-Charset", "utf-8");
                con.setRequestProperty("Content-Type", "application/json");
                // Content-Length and the written body both come from getBytes() with the default
                // charset, so the two stay equal as long as the same charset is used in both
                // places.
                con.setRequestProperty("Content-Length", String.valueOf(strPostData.getBytes().length));

                OutputStream outputStream = con.getOutputStream();

                outputStream.write(strPostData.getBytes());
                outputStream.flush();
                outputStream.close();
                int responseCode = con.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = con.getInputStream();
                    strResult = TUIKitUtils.readString(is);
                }

                return strResult;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "success";
        }


    }
    /**
     * Adds or removes the watch based on InMyWatchList, which showUserInfo sets and a successful
     * watch request flips. Until then the flag is 0, so a click sends an add. A null or empty id
     * sends nothing.
     */
    private void addWatch() {
        String strId = mId;

        if(strId == null)
            return;
        if (TextUtils.isEmpty(strId)) {
            return;
        }

        // The flag is passed as a decimal string, for example "0" for an add, and doInBackground
        // parses it back to pick the add or remove request.
        PlayerProfileLayout.ManagerWatchProcess addwatchProcess = new ManagerWatchProcess();
        String[] params = new String[2];
        params[0] = mId;
        params[1] = String.format("%d",InMyWatchList);
        addwatchProcess.execute(params);

    }

    /**
     * Sends one add or remove request to the watchlist and, on success, flips InMyWatchList and
     * the button label together. It runs on the UI thread in onPostExecute, so it can update
     * fields and views directly.
     */
    class ManagerWatchProcess extends AsyncTask<String, String, String> {
        public String strFrom;
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                int code = jsonObject.getInt("code");
                // As in ComplainProcess, a non-negative code is success. Input that is not JSON
                // shows nothing here.
                if(code>=0) {
                    // After the flip, for example from 0 to 1 once an add succeeds, the button
                    // shows the remove label, so the next click sends a remove. Both directions
                    // show the same txt_addwatchlist_success message.
                    InMyWatchList = (InMyWatchList==0) ? 1 : 0;
                    if(InMyWatchList==0)
                        mAddWatchView.setText(R.string.txt_addwatchlist_btn);
                    else
                        mAddWatchView.setText(R.string.txt_removewatchlist_btn);
                    String strsuccess = getContext().getString(R.string.txt_addwatchlist_success);
                    showAlert(strsuccess);
                }
                else
                {
                    String strMsg = jsonObject.getString("msg");
                    String strFormat = getContext().getString(R.string.txt_addwatchlist_failed);
                    showAlert(strFormat);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);

        }

        protected void showAlert(String strError) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setMessage(strError);
            alert.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alert.show();
        }
        @Override
        protected String doInBackground(String... params) {

            try {


                String strAddWatchId = params[0];
                String strInwatchlist = params[1];

                int UserId = Integer.parseInt(strAddWatchId);
                String strurl = "";
                String strSessionKey = "";
                int watchflag = Integer.parseInt(strInwatchlist);
                if(watchflag==0) {
                    strurl = String.format("https://www.game-server.example/flask/v1/telnozo/tool/%d/watchlistadd/%d", UserId, NetworkEngine.instance().getMyUserId());
                    strSessionKey = "";
                    try {
                        strSessionKey = URLEncoder.encode(TUIKitUtils.strTelnozoSessionKey, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    strurl = String.format("https://www.game-server.example/flask/v1/telnozo/tool/%d/watchlistremove/%d", UserId, NetworkEngine.instance().getMyUserId());
                    strSessionKey = "";
                    try {
                        strSessionKey = URLEncoder.encode(TUIKitUtils.strTelnozoSessionKey, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                strurl += "?sessionkey=";
                strurl += strSessionKey;
                String strResult = "success";

                URL dlgamerecordsURL = new URL(strurl);


                HttpURLConnection con = (HttpURLConnection) dlgamerecordsURL.openConnection();
                con.setConnectTimeout(5000);//设置连接超时时间
                con.setRequestProperty("Accept-Charset", "utf-8");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // getResponseCode opens the connection and sends the request. A non-200 status
                // leaves strResult at "success", which is not JSON, so onPostExecute shows nothing
                // and the flag stays unchanged.
                int responseCode = con.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = con.getInputStream();
                    strResult = NetUtils.readString(is);
                }

                return strResult;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "success";
        }
    }



    /**
     * Blacklists the target after the switch is checked. mId is split on commas, so an id without
     * commas gives a one-element list. Success only logs, and on failure the switch stays checked
     * even though the blacklist did not change.
     */
    private void addBlack() {
        String strId = mId;

        if(strId == null)
            return;
        String[] split = strId.split(",");
        List<String> identifiers = new ArrayList<>();
        for (String splitId : split) {
            identifiers.add(splitId);
        }
        V2TIMManager.getFriendshipManager().addToBlackList(identifiers, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "addBlackList err code = " + code + ", desc = " + desc);
                if (code == 6014) {
                    NetworkEngine.instance().getSigProcess();
                } else {
                    ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
                }
            }

            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                TUIKitLog.v(TAG, "addBlackList success");
            }
        });

    }

    /**
     * Reverse of addBlack, run when the switch is unchecked. The identifiers are built the same
     * way from mId, and success only logs.
     */
    private void deleteBlack() {
        String strId = mId;

        if(strId == null)
            return;
        String[] split = strId.split(",");
        List<String> identifiers = new ArrayList<>();
        for (String splitId : split) {
            identifiers.add(splitId);
        }

        V2TIMManager.getFriendshipManager().deleteFromBlackList(identifiers, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "deleteBlackList err code = " + code + ", desc = " + desc);
                if (code == 6014) {
                    NetworkEngine.instance().getSigProcess();
                } else {
                    ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
                }
            }

            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                TUIKitLog.i(TAG, "deleteBlackList success");
            }
        });

    }


    /**
     * Maps a balance to one of seven rank titles using exclusive upper bounds that rise by factors
     * of 5, then 2, then 10 four times. For example, 60,000,000 fails the first two bounds and is
     * below 100,000,000, so it returns rich_level_3_title. Any value of 100,000,000,000 or more,
     * and any negative value, falls to the first or last branch by the same comparisons.
     */
    public static String getRichLevel(Context context, long user_rich)
    {
        String strRichLevel;
        if(user_rich<10000000L) //小于1千万
        {
            strRichLevel = context.getString(R.string.rich_level_1_title);
        }
        else
        if(user_rich<50000000L) //5千万
        {
            strRichLevel = context.getString(R.string.rich_level_2_title);
        }
        else
        if(user_rich<100000000L) //1亿
        {
            strRichLevel = context.getString(R.string.rich_level_3_title);
        }
        else
        if(user_rich<1000000000L) //10亿
        {
            strRichLevel = context.getString(R.string.rich_level_4_title);
        }
        else
        if(user_rich<10000000000L) //100亿
        {
            strRichLevel = context.getString(R.string.rich_level_5_title);
        }
        else
        if(user_rich<100000000000L) //1000亿
        {
            strRichLevel = context.getString(R.string.rich_level_6_title);
        }
        else
        {
            strRichLevel = context.getString(R.string.rich_level_7_title);
        }
        return strRichLevel;
    }

    /**
     * Fetches the win, loss and draw record between the current user and the target and writes it
     * into the playwith_me_achieve row.
     */
    class GetPlayWithMeAchiveProcess extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                int code = jsonObject.getInt("code");
                if(code>=0) {
                    int blackwin = jsonObject.getInt("blackwin");
                    int whitewin = jsonObject.getInt("whitewin");
                    // Each total adds the black and white results. For example, blackwin 3,
                    // whitewin 2, blacklose 1, whitelose 0 and no draws give wincount 5, losecount
                    // 1, drawcount 0 and totalcount 6. The format then receives (6, 5, 1, 0, 3,
                    // 2).
                    int wincount = blackwin + whitewin;
                    int blacklose = jsonObject.getInt("blacklose");
                    int whitelose = jsonObject.getInt("whitelose");
                    int losecount = blacklose+whitelose;
                    int blackdraw = jsonObject.getInt("blackdraw");
                    int whitedraw = jsonObject.getInt("whitedraw");
                    int drawcount = blackdraw+whitedraw;
                    int totalcount = wincount+losecount+drawcount;
                    String strFormat = getContext().getString(R.string.playwith_me_archieve_fromat);
                    String tips_msg = String.format(strFormat,totalcount,wincount, losecount, drawcount,blackwin,whitewin);
                    String finaltips = tips_msg;
                    // With no games between the two players, the formatted text is replaced by the
                    // playwith_me_archieve_none string.
                    if(totalcount==0)
                    {
                        finaltips = getContext().getString(R.string.playwith_me_archieve_none);
                    }
                    playwith_me_achieve.setContent(finaltips);
                }
                else
                {
                    String strMsg = jsonObject.getString("msg");
                    playwith_me_achieve.setContent(strMsg);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);

        }
        @Override
        protected String doInBackground(String... params) {

            try {
                JSONObject jsonObject = new JSONObject();
                // The body carries both user ids. The path carries the caller's own id and uses
                // the host from MainHelper.getgamerecdomain.
                jsonObject.put("fromuserid", NetworkEngine.instance().getMyUserId());
                jsonObject.put("touserid", Integer.parseInt(mId));

                String strPostData = jsonObject.toString();

                String strurl = "https://%s/flask/v1/telnozo/qipu/achieve/%d";
                strurl = String.format(strurl, MainHelper.getgamerecdomain(),NetworkEngine.instance().getMyUserId());
                String strSessionKey = "";
                try {
                    strSessionKey = URLEncoder.encode(NetworkEngine.instance().getSessionKey(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                strurl += "?sessionkey=";
                strurl += strSessionKey;
                String strResult = "success";

                strurl = NetworkEngine.urlAddSessionKey(strurl);
                URL url = new URL(strurl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                con.setConnectTimeout(5000);//设置连接超时时间

                con.setDoOutput(true);
                con.setRequestMethod("POST");

                con.setRequestProperty("Accept-Charset", "utf-8");
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Content-Length", String.valueOf(strPostData.getBytes().length));

                OutputStream outputStream = con.getOutputStream();

                outputStream.write(strPostData.getBytes());
                outputStream.flush();
                outputStream.close();
                int responseCode = con.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = con.getInputStream();
                    strResult =NetUtils.readString(is);
                }

                return strResult;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "success";
        }
    }

    /**
     * Fetches the target's recent results as a digit string and shows them decoded in
     * recent_achieve_text, while the recent_achieve row shows arrows that point down to that text.
     */
    class GetRecentAchiveProcess extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                int code = jsonObject.getInt("code");
                if(code>=0) {

                    String strRecentGameArchive = jsonObject.getString("recentgamerec");
                    if (strRecentGameArchive != null) {
                        // 0 = draw, 1 = win, 2 = loss
                        int strLang = MainHelper.language;
                        // Each digit is replaced in turn, and no replacement text contains a
                        // digit, so the order of the three steps cannot affect the result. For
                        // example, "102" becomes "W,D,L," when language is non-zero. When language
                        // is 0, each digit becomes one character instead.
                        if(strLang==0)
                            strRecentGameArchive = strRecentGameArchive.replaceAll("0", "和");
                        else
                            strRecentGameArchive = strRecentGameArchive.replaceAll("0", "D,");
                        if(strLang==0)
                            strRecentGameArchive = strRecentGameArchive.replaceAll("1", "胜");
                        else
                            strRecentGameArchive = strRecentGameArchive.replaceAll("1", "W,");
                        if(strLang==0)
                            strRecentGameArchive = strRecentGameArchive.replaceAll("2", "负");
                        else
                            strRecentGameArchive = strRecentGameArchive.replaceAll("2", "L,");

                        String strEmpty = "↓↓↓↓↓↓";
                        recent_achieve.setContent(strEmpty);
                        recent_achieve_text.setText(strRecentGameArchive);
                    }
                }
                else
                {
                    String strMsg = jsonObject.getString("msg");
                    recent_achieve.setContent(strMsg);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);

        }
        @Override
        protected String doInBackground(String... params) {

            try {
                JSONObject jsonObject = new JSONObject();
                // Unlike the head-to-head request, only the target id goes in the body. The
                // caller's own id goes in the path.
                jsonObject.put("getuserid", Integer.parseInt(mId));
                String strPostData = jsonObject.toString();



                String strurl = "https://%s/flask/v1/telnozo/qipu/recentachieve/%d";

                strurl = String.format(strurl, MainHelper.getgamerecdomain(),NetworkEngine.instance().getMyUserId());
                String strSessionKey = "";
                try {
                    strSessionKey = URLEncoder.encode(NetworkEngine.instance().getSessionKey(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                strurl += "?sessionkey=";
                strurl += strSessionKey;
                String strResult = "success";

                strurl = NetworkEngine.urlAddSessionKey(strurl);
                URL url = new URL(strurl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                con.setConnectTimeout(5000);//设置连接超时时间

                con.setDoOutput(true);
                con.setRequestMethod("POST");

                con.setRequestProperty("Accept-Charset", "utf-8");
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Content-Length", String.valueOf(strPostData.getBytes().length));

                OutputStream outputStream = con.getOutputStream();

                outputStream.write(strPostData.getBytes());
                outputStream.flush();
                outputStream.close();
                int responseCode = con.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = con.getInputStream();
                    strResult =NetUtils.readString(is);
                }

                return strResult;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "success";
        }
    }

    /**
     * Fetches the target's server-side profile by GET and passes the userinfo object to
     * showUserInfo when retobj.retcode is non-negative. A negative retcode, a non-200 status or a
     * body that does not parse leaves the stat rows as they were.
     */
    class GetUserInfoProcess extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject jsonretobj = jsonObject.getJSONObject("retobj");
                int byErrorCode = jsonretobj.getInt("retcode");
                if(byErrorCode>=0) {

                    JSONObject jsonuserinfo = jsonObject.getJSONObject("userinfo");
                    showUserInfo(jsonuserinfo);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);

        }

        @Override
        protected String doInBackground(String... params) {

            // The query string carries both the caller's id and the target id, and then the
            // URL-encoded session key is appended.
            int userid = NetworkEngine.instance().getMyUserId();
            String strSessionKey =NetworkEngine.instance().getSessionKey();


            String strurl = "https://www.game-server.example/cgi-bin/getuserinfo?userid=%d&getuserid=%d";
            strurl = String.format(strurl,userid,Integer.parseInt(mId));
            String strEncSessionKey = "";
            try {
                strEncSessionKey = URLEncoder.encode(strSessionKey, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            strurl += "&sessionkey=";
            strurl += strEncSessionKey;

            try {
                String strResult = "success";

                strurl = NetworkEngine.urlAddSessionKey(strurl);
                URL getuserinfoURL = new URL(strurl);
                HttpURLConnection con = (HttpURLConnection) getuserinfoURL.openConnection();
                con.setConnectTimeout(5000);//设置连接超时时间
                con.setRequestProperty("Accept-Charset", "utf-8");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                int responseCode = con.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = con.getInputStream();
                    strResult =NetUtils.readString(is);
                }
                return strResult;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "success";
        }

    }

    /**
     * Fills the stat rows, the title and the watch button from one userinfo object. A missing key
     * throws JSONException, which stops the rest of the method, so rows set before that key keep
     * their new values and the later rows keep their old ones.
     */
    public void showUserInfo(JSONObject UserInfo) {
        try {
            int score = UserInfo.getInt("Score");
            String UserLevel = UserProfileHelper.calculateLevel(this.getContext(),score);



            long balance = UserInfo.getLong("User_Money");


            int playcount = UserInfo.getInt("PlayCount");
            int wincount = UserInfo.getInt("WinCount");
            int winrate_x100 = UserInfo.getInt("WinRatio");
            int losecount = UserInfo.getInt("LoseCount");
            int drawcount = UserInfo.getInt("DrawCount");
            String richdesc = getRichLevel(this.getContext(), balance);
            // The caller's own profile shows the exact balance together with the rank title, while
            // other players see only the title.
            if(mId!=null && Integer.parseInt(mId)==NetworkEngine.instance().getMyUserId()) {
                player_rich_level.setContent(String.format(this.getContext().getString(R.string.wyb_show_text_title), balance,richdesc));
            }
            else
            {
                player_rich_level.setContent(richdesc);
            }
            player_level.setContent(UserLevel);

            String strScore = String.format("%d", score);
            player_score.setContent(strScore);
            player_playcount.setContent(String.format(this.getContext().getString(R.string.playcount_format_text), playcount,wincount,drawcount,losecount));
            // WinRatio arrives as a percentage times 100, so 6543 is shown as "65.43 %".
            player_winrate.setContent(String.format("%.2f %%",winrate_x100/100.0));


            int issptop = UserInfo.getInt("User_Star");
            // A positive User_Star shows the nickname in red using a VIP format. A VIPRemainDay
            // above 10000 picks the long-VIP format. Any other value sets the plain nickname in
            // black, so a reload resets the color.
            if(issptop>0) {
                mNickNameView.setTextColor(Color.RED);
                String strNickName = UserInfo.getString("NickName");
                if (UserInfo.getInt("VIPRemainDay") > 10000) {
                    mNickNameView.setText(String.format(this.getContext().getString(R.string.long_vip_title_text), strNickName));
                } else {
                    mNickNameView.setText(String.format(this.getContext().getString(R.string.vip_title_text), strNickName));
                }
            }else
            {
                String strNickName = UserInfo.getString("NickName");
                mNickNameView.setText(strNickName);
                mNickNameView.setTextColor(Color.BLACK);
            }

            // The button label set here must match the flag, because ManagerWatchProcess flips
            // both together and addWatch reads the flag to choose between add and remove.
            InMyWatchList = UserInfo.getInt("InMyWatchList");
            if(InMyWatchList==0)
                mAddWatchView.setText(R.string.txt_addwatchlist_btn);
            else
                mAddWatchView.setText(R.string.txt_removewatchlist_btn);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnUserCenter) {
            if(mId != null) {
                Intent intent = new Intent((Activity) getContext(), TelnozoWebActivity.class);
                // type 0 opens the web activity on the user-center page for the parsed target id.
                // The game-record branch below uses type 255 and passes a ready-made URL instead.
                intent.putExtra("type", 0);
                intent.putExtra("getuserid", Integer.parseInt(mId));
                ((Activity) getContext()).startActivity(intent);
            }
        }
        else
        if (v.getId() == R.id.avatar) {
            if (mContactInfo !=null) {
                Intent intent = new Intent((Activity) getContext(), ImageViewActivity.class);
                intent.putExtra("url", mContactInfo.getAvatarurl());
                ((Activity) getContext()).startActivity(intent);
                // Opening the avatar viewer also records an analytics event through MobclickAgent.
                MobclickAgent.onEvent(getContext(), "2021_ImageViewActivity");
            }
        }
        else
        if (v.getId() == R.id.btnGameRecord) {


            if(mId != null)
            {
                Intent intent = new Intent((Activity)getContext(), TelnozoWebActivity.class);
                intent.putExtra("type", 255);
                String strurl = "https://www.game-server.example/flask/v1/gochat/embed/?page=gamerecords&getuserid=%d";
                String url = String.format(strurl,Integer.parseInt(mId));
                intent.putExtra("url",url);
                ((Activity)getContext()).startActivity(intent);

            }

        }
        else
        if (v.getId() == R.id.btnComplain) {

            if(mId != null)
            {
                complainhim(mId);

            }
        }
        else if (v.getId() == R.id.btnAddFriend) {
            addFriend();
        }
        else if (v.getId() == R.id.btnAddWatch) {
            addWatch();
        }
        else if (v.getId() == R.id.btnChat) {
            chat();
        } else if (v.getId() == R.id.btnDel) {
            delete();
        } else if (v.getId() == R.id.remark) {
            Bundle args = new Bundle();
            args.putString("title", getResources().getString(R.string.profile_remark_edit));
            args.putString("init_content", mRemarkView.getContent());
            // The editor gets the current remark as its starting text and a limit of 20.
            args.putInt("limit", 20);

            SelectionActivity.startTextSelection(TUIKit.getAppContext(), args,
                    new SelectionActivity.OnResultReturnListener() {
                        @Override
                        public void onReturn(Object text) {

                            // The row shows the new text right away, before the SDK confirms it.
                            // If modifyRemark fails, the row keeps the new text while mContactInfo
                            // keeps the old remark.
                            mRemarkView.setContent(text.toString());
                            text = TextUtils.isEmpty(text.toString()) ? "" : text;
                            modifyRemark(text.toString());
                        }
                    });
        }
    }
    /**
     * Saves the remark in the friend record for mId. On success mContactInfo is updated, so a
     * later chat() uses the new remark as the chat title. Errors are only logged.
     */
    private void modifyRemark(final String txt) {
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.setUserID(mId);
        info.setFriendRemark(txt);
        V2TIMManager.getFriendshipManager().setFriendInfo(info, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "modifyRemark err code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess() {
                mContactInfo.setRemark(txt);
                TUIKitLog.i(TAG, "modifyRemark success");
            }
        });
    }

    /**
     * Callbacks for the host. delete() calls onDeleteFriendClick with the removed id after the
     * deletion succeeds, just before the Activity finishes.
     */
    public interface OnButtonClickListener {
        void onDeleteFriendClick(String id);

        void onStartConversationClick(ContactItemBean contactItemBean);
    }

    /**
     * The listener may be set at any time before a deletion succeeds. Setting it to null stops the
     * notification.
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.mListener = listener;
    }

}
