package com.telnozo.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.telnozo.BaseActivity;
import com.telnozo.contact.PlayerProfileActivity;
import com.telnozo.helper.ChatLayoutHelper;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/**
 * Chat screen for the ChatInfo in the "chatInfo" extra (type 1 one user, type 2 a group). The
 * layout is styled by ChatLayoutHelper, which also adds the red-packet and transfer actions.
 */
public class ChatActivity extends BaseActivity {

    private ChatLayout mChatLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChatLayout = new ChatLayout(this);
        setContentView(mChatLayout);
        mChatLayout.initDefault();
        // The chat info must be set before customizeChatLayout, which reads its type.
        mChatLayout.setChatInfo((ChatInfo) getIntent().getSerializableExtra("chatInfo"));
        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo info) {
                mChatLayout.getMessageLayout().showItemPopMenu(position - 1, info, view);
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo info) {
                Intent intent = new Intent(ChatActivity.this, PlayerProfileActivity.class);
                intent.putExtra("userid", info.getFromUser());
                startActivity(intent);
            }

            @Override
            public void onClickFile(View view, String path) {

            }

            @Override
            public void onClickMsgURL(View view, MotionEvent event, String url) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        new ChatLayoutHelper(this).customizeChatLayout(mChatLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another chat opened from this one replaces the helper's layout, so sends from the red
        // packet and transfer screens must be pointed back at this chat.
        ChatLayoutHelper.thelayout = mChatLayout;
    }
}
