/*
 * Listens for incoming IM messages and asks the main screen to show a conversation badge, except
 * for typing notices, ignored call signals and traffic from game-desk, live or custom-game groups.
 * A single instance registers itself with the message manager when first built. Every getInstance
 * call also refreshes the stored contexts, so the badge goes to the most recently supplied screen.
 * Read-receipt, revoke and new-message events are also counted as analytics events.
 */
package com.telnozo.main;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChatMsgNotify extends  V2TIMAdvancedMsgListener {

    private static final String TAG = "ChatMsgNotify";

    private static ChatMsgNotify mKit;
    private static Context mContext;
    private static WeakReference<Context> mActivityRef;
    /**
     * Each call overwrites the application context and the weak screen reference, but only the
     * first call creates the instance and registers the listener.
     */
    public static ChatMsgNotify getInstance(Context context) {
        mContext = context.getApplicationContext();
        mActivityRef = new WeakReference<>(context);

        if (mKit == null) {
            mKit = new ChatMsgNotify();
        }
        return mKit;
    }

    /**
     * Matches the prefixes anywhere in the ID, so "room_live_1" is filtered as well as "live_1".
     */
    private boolean filterGroup(String group){
        if(group.indexOf("gamedesk_")>=0){
            return true;
        }
        if(group.indexOf("live_")>=0){
            return true;
        }
        if(group.indexOf("customgame_")>=0){
            return true;
        }
        return false;
    }

    private ChatMsgNotify() {
        init();
    }

    /**
     * IM初始化后，调用init
     */
    protected void init() {
        V2TIMManager.getMessageManager().addAdvancedMsgListener(this);
    }
    
    @Override
    public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> list) {
        MobclickAgent.onEvent(mContext, "2021_onRecvC2CReadReceipt");
    }

    @Override
    public void onRecvMessageRevoked(String msgID) {
        MobclickAgent.onEvent(mContext, "2021_onRecvMessageRevoked");
    }

    /**
     * 收到新消息时，跳过输入状态和对局、直播群的消息，其余显示会话角标
     *
     * @param message 消息内容@see {@link V2TIMMessage}
     */
    @Override
    public void onRecvNewMessage(V2TIMMessage message) {
        MobclickAgent.onEvent(mContext, "2021_onRecvNewMessage");
        TUIKitLog.i(TAG, "onRecvNewMessage msgID:" + message.getMsgID());
        // The typing and dialing checks read custom element data, so they run only for custom-type
        // messages.
        if(message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            if (MessageInfoUtil.isTyping(message.getCustomElem().getData())) {
                return;
            }
            if (MessageInfoUtil.isOnlineIgnoredDialing(message.getCustomElem().getData())) {
                return;
            }
        }

        if(message.getGroupID()!=null && filterGroup(message.getGroupID())) {
            return;
        }
        // The weak reference may have been cleared or may hold a context that is not a
        // MainActivity; in either case no badge is shown.
        Context activity = mActivityRef != null ? mActivityRef.get() : null;
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showConversationBadge();
        }
    }
}
