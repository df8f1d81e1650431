/*
 * A contact card built in init from an inflated layout and filled by initData from a
 * ContactItemBean. initData must run before the user taps, because every handler reads
 * mContactInfo. Remark edits, blacklist changes and deletion go asynchronously through the
 * friendship manager. mContactInfo and the views change only in the success callbacks, and every
 * failure goes through showError. The pin switch calls the conversation manager directly. The
 * optional OnButtonClickListener is told about chat requests and completed deletes.
 */
package com.telnozo.contact;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.R;
import com.telnozo.network.NetworkEngine;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.CircleImageView;
import com.tencent.qcloud.tim.uikit.component.LineControllerView;
import com.tencent.qcloud.tim.uikit.component.SelectionActivity;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Card of a contact (a friend, or a blacklisted user): remark, pinned chat and blacklist switches,
 * chat and delete buttons. Must be inflated with an Activity context, which the back button and a
 * successful delete finish.
 */
public class FriendProfileLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Tag for the error log lines that showError writes.
     */
    private static final String TAG = FriendProfileLayout.class.getSimpleName();

    private CircleImageView mHeadImageView;
    private TextView mNickNameView;
    private LineControllerView mIDView;
    private LineControllerView mRemarkView;
    private LineControllerView mChatTopView;
    private LineControllerView mAddBlackView;
    private TextView mDeleteView;
    /**
     * Set by initData, and updated only after the server accepts a remark or blacklist change.
     */
    private ContactItemBean mContactInfo;
    /**
     * May stay null; both places that use it check for null first.
     */
    private OnButtonClickListener mListener;

    public FriendProfileLayout(Context context) {
        super(context);
        init();
    }

    public FriendProfileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // inflate attaches the layout to this view, so the findViewById calls below find its
        // children.
        inflate(getContext(), R.layout.contact_friend_profile_layout, this);
        TitleBarLayout titleBar = findViewById(R.id.friend_profile_title_bar);
        titleBar.setTitle(getResources().getString(R.string.friend_profile_title), ITitleBarLayout.POSITION.MIDDLE);
        titleBar.getRightGroup().setVisibility(GONE);
        titleBar.setLeftIcon(R.drawable.back_black);
        // The cast in the back handler needs the Activity context that the class comment requires.
        titleBar.setOnLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        mHeadImageView = findViewById(R.id.avatar);
        mNickNameView = findViewById(R.id.name);
        mIDView = findViewById(R.id.id);
        mRemarkView = findViewById(R.id.remark);
        mRemarkView.setCanNav(true);
        // Only the remark row and the chat and delete buttons go to onClick; the switches get
        // their listeners in initData.
        mRemarkView.setOnClickListener(this);
        mChatTopView = findViewById(R.id.chat_to_top);
        mAddBlackView = findViewById(R.id.blackList);
        mDeleteView = findViewById(R.id.btnDel);
        mDeleteView.setOnClickListener(this);
        findViewById(R.id.btnChat).setOnClickListener(this);
    }

    /**
     * data is the ContactItemBean of the contact. Remark and delete are offered only to friends.
     */
    public void initData(Object data) {
        // Any object that is not a ContactItemBean throws ClassCastException here.
        mContactInfo = (ContactItemBean) data;
        // Kept final so the callbacks below can use the same id.
        final String id = mContactInfo.getId();
        // An empty or null nickname falls back to the user id.
        mNickNameView.setText(TextUtils.isEmpty(mContactInfo.getNickname()) ? id : mContactInfo.getNickname());
        GlideEngine.loadImage(mHeadImageView, mContactInfo.getAvatarurl());
        mIDView.setContent(id);
        mRemarkView.setContent(mContactInfo.getRemark());
        mRemarkView.setVisibility(mContactInfo.isFriend() ? VISIBLE : GONE);
        mDeleteView.setVisibility(mContactInfo.isFriend() ? VISIBLE : GONE);

        // Each switch gets its state before its listener, so showing the state changes nothing.
        mChatTopView.setChecked(ConversationManagerKit.getInstance().isTopConversation(id));
        mChatTopView.setCheckListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is applied at once, with no success or error callback.
                ConversationManagerKit.getInstance().setConversationTop(id, isChecked);
            }
        });
        // A friend's entry from the contact list does not carry the blacklist flag, so it is read
        // from the blacklist itself.
        V2TIMManager.getFriendshipManager().getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                // The loop can only set the flag to true; a user absent from the list keeps
                // whatever flag the bean already had.
                for (V2TIMFriendInfo info : v2TIMFriendInfos) {
                    if (TextUtils.equals(info.getUserID(), id)) {
                        mContactInfo.setBlackList(true);
                    }
                }
                // The blacklist switch gets its state and listener only after the list arrives. If
                // getBlackList fails, the switch keeps its layout state and no listener.
                mAddBlackView.setChecked(mContactInfo.isBlackList());
                mAddBlackView.setCheckListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setBlack(isChecked);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                // On failure the blacklist switch is left without a listener, so toggling it sends
                // nothing.
                showError("getBlackList", code, desc);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the three view ids registered in init.
        if (v.getId() == R.id.btnChat) {
            if (mListener != null) {
                mListener.onStartConversationClick(mContactInfo);
            }
        } else if (v.getId() == R.id.btnDel) {
            delete();
        } else if (v.getId() == R.id.remark) {
            Bundle args = new Bundle();
            args.putString("title", getResources().getString(R.string.profile_remark_edit));
            args.putString("init_content", mRemarkView.getContent());
            // The current remark is prefilled, and limit 20 is passed to the text editor.
            args.putInt("limit", 20);
            SelectionActivity.startTextSelection(TUIKit.getAppContext(), args, new SelectionActivity.OnResultReturnListener() {
                @Override
                public void onReturn(Object text) {
                    // The returned object is converted with toString and sent to the server before
                    // anything is shown.
                    modifyRemark(text.toString());
                }
            });
        }
    }

    private void modifyRemark(final String txt) {
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.setUserID(mContactInfo.getId());
        info.setFriendRemark(txt);
        V2TIMManager.getFriendshipManager().setFriendInfo(info, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // Bean and view change only after the server accepts, so a failed edit keeps the
                // old remark on screen.
                mContactInfo.setRemark(txt);
                mRemarkView.setContent(txt);
            }

            @Override
            public void onError(int code, String desc) {
                showError("modifyRemark", code, desc);
            }
        });
    }

    private void setBlack(final boolean black) {
        List<String> list = new ArrayList<>();
        list.add(mContactInfo.getId());
        // One callback serves both the add and the remove request; on error it changes neither the
        // bean nor the switch.
        V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback = new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                mContactInfo.setBlackList(black);
            }

            @Override
            public void onError(int code, String desc) {
                showError("setBlack", code, desc);
            }
        };
        // The switch state picks the call: true adds this one id to the blacklist, false removes
        // it.
        if (black) {
            V2TIMManager.getFriendshipManager().addToBlackList(list, callback);
        } else {
            V2TIMManager.getFriendshipManager().deleteFromBlackList(list, callback);
        }
    }

    /**
     * Ends the friendship on both sides (type 2) and removes the conversation, then tells the
     * listener and finishes the activity.
     */
    private void delete() {
        final String id = mContactInfo.getId();
        List<String> list = new ArrayList<>();
        list.add(id);
        V2TIMManager.getFriendshipManager().deleteFromFriendList(list, 2, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                // The conversation is removed only after the server confirms the delete.
                ConversationManagerKit.getInstance().deleteConversation(id, false);
                if (mListener != null) {
                    // The listener is told before the activity finishes, while this view is still
                    // attached.
                    mListener.onDeleteFriendClick(id);
                }
                ((Activity) getContext()).finish();
            }

            @Override
            public void onError(int code, String desc) {
                // On failure the card stays open and the contact is unchanged.
                showError("deleteFriends", code, desc);
            }
        });
    }

    /**
     * Code 6014 (expired login signature) fetches a new one; any other error is shown.
     */
    private void showError(String what, int code, String desc) {
        // Every error is logged with the operation name, e.g. "setBlack err code = ...".
        TUIKitLog.e(TAG, what + " err code = " + code + ", desc = " + desc);
        // Code 6014 gets no toast; only the signature request is made.
        if (code == 6014) {
            NetworkEngine.instance().getSigProcess();
        } else {
            ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
        }
    }

    /**
     * Host callbacks: one to start a chat with the contact's bean, one after a successful delete
     * with the removed id.
     */
    public interface OnButtonClickListener {
        void onStartConversationClick(ContactItemBean contactItemBean);

        void onDeleteFriendClick(String id);
    }

    /**
     * Optional: without a listener the chat button does nothing, and delete still removes the
     * contact and finishes.
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.mListener = listener;
    }
}
