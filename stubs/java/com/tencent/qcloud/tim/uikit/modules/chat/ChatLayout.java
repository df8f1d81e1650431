// Stand-in for the app-modified TUIKit chat view: title bar, @-mention line, the conversation's
// messages from the IM stand-in (MessageLayout), a divider (id view_line) and the InputLayout.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.R;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final TextView atInfoLayout;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private ChatInfo chatInfo;
    private final V2TIMAdvancedMsgListener listener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            boolean group = msg.getGroupID() != null;
            if (chatInfo != null && conversationID().equals(V2TIMMessageManager.conversationID(group, group ? msg.getGroupID() : msg.getSender()))) refresh();
        }
    };

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.getPxByDp(50)));
        atInfoLayout = new TextView(context);
        atInfoLayout.setVisibility(GONE);
        addView(atInfoLayout);
        messageLayout = new MessageLayout(context);
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        View line = new View(context);
        line.setId(getResources().getIdentifier("view_line", "id", context.getPackageName()));
        line.setBackgroundColor(Color.LTGRAY);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        inputLayout = new InputLayout(context);
        addView(inputLayout);
    }

    public void initDefault() {
        titleBar.getRightGroup().setVisibility(GONE);
        titleBar.setOnLeftClickListener(v -> {
            if (getContext() instanceof Activity) ((Activity) getContext()).finish();
        });
    }

    public void setChatInfo(ChatInfo info) {
        chatInfo = info;
        titleBar.setTitle(info.getChatName(), ITitleBarLayout.POSITION.MIDDLE);
        refresh();
    }

    public ChatInfo getChatInfo() { return chatInfo; }
    public TitleBarLayout getTitleBar() { return titleBar; }
    public InputLayout getInputLayout() { return inputLayout; }
    public MessageLayout getMessageLayout() { return messageLayout; }
    public TextView getAtInfoLayout() { return atInfoLayout; }

    /** Sends into the current conversation; the extra (if text) becomes the message's description. */
    public void sendMessage(MessageInfo msg, boolean retry) {
        if (chatInfo == null) return;
        if (msg.getExtra() instanceof String && msg.getTimMessage().getCustomElem() != null) msg.getTimMessage().getCustomElem().setDescription((String) msg.getExtra());
        boolean group = chatInfo.getType() == 2;
        V2TIMManager.getMessageManager().sendMessage(msg.getTimMessage(), group ? null : chatInfo.getId(), group ? chatInfo.getId() : null, new V2TIMValueCallback<V2TIMMessage>() {
            public void onSuccess(V2TIMMessage m) { refresh(); }
            public void onError(int code, String desc) { ToastUtil.toastShortMessage(getContext().getString(R.string.chat_send_failed, code, desc)); }
        });
    }

    /** The stand-in's input panel starts no activity of its own, so no result is its. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private String conversationID() {
        return V2TIMMessageManager.conversationID(chatInfo.getType() == 2, chatInfo.getId());
    }

    private void refresh() {
        if (chatInfo == null) return;
        List<MessageInfo> list = new ArrayList<>();
        for (V2TIMMessage m : V2TIMManager.getMessageManager().getHistory(conversationID())) list.add(new MessageInfo(m));
        ((MessageListAdapter) messageLayout.getAdapter()).setData(list);
        V2TIMManager.getMessageManager().markRead(conversationID());
        ConversationManagerKit.getInstance().updateUnread();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        V2TIMManager.getMessageManager().addAdvancedMsgListener(listener);
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(listener);
        super.onDetachedFromWindow();
    }
}
