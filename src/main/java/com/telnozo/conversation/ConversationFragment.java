/*
 * Conversation list tab. onCreateView builds a ConversationLayout in code, and initViews styles it
 * through ConversationLayoutHelper and sets up its title bar. onResume reloads the list every time
 * the tab resumes. A tap on an item builds a ChatInfo, type 2 for groups and 1 otherwise, and
 * starts ChatActivity from the application context. onHiddenChanged marks the fragment active only
 * while it is visible and calls checkLoginAndUpgrade. The network hooks from TelnozoNetFragment do
 * nothing here.
 */
package com.telnozo.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnozo.R;
import com.telnozo.TelnoZoApplication;
import com.telnozo.chat.ChatActivity;
import com.telnozo.fragment.TelnozoNetFragment;
import com.telnozo.helper.ConversationLayoutHelper;
import com.telnozo.main.MainActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.HashSet;

/**
 * Conversation list tab. A tap on a conversation opens its chat; the right title button switches to
 * the contact list tab.
 */
public class ConversationFragment extends TelnozoNetFragment {

    /**
     * Created in onCreateView, which the fragment lifecycle runs before onResume uses it.
     */
    private ConversationLayout mConversationLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mConversationLayout = new ConversationLayout(getActivity());
        initViews();
        return mConversationLayout;
    }

    private void initViews() {
        ConversationLayoutHelper.customizeConversation(mConversationLayout);
        // The left group is hidden, so the tab shows no back control.
        mConversationLayout.getTitleBar().getLeftGroup().setVisibility(View.GONE);
        mConversationLayout.getTitleBar().setRightIcon(R.drawable.address);
        mConversationLayout.getTitleBar().setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the host is MainActivity.
                ((MainActivity) myActivity).openContactList();
            }
        });
        mConversationLayout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo info) {
                ChatInfo chatInfo = new ChatInfo();
                // 1: 单聊, 2: 群聊
                chatInfo.setType(info.isGroup() ? 2 : 1);
                chatInfo.setId(info.getId());
                // The conversation's title becomes the chat screen's name.
                chatInfo.setChatName(info.getTitle());
                Intent intent = new Intent(TelnoZoApplication.instance(), ChatActivity.class);
                // The key must match the "chatInfo" extra that ChatActivity reads.
                intent.putExtra("chatInfo", chatInfo);
                // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TelnoZoApplication.instance().startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so that chats started or read meanwhile are shown.
        mConversationLayout.initDefault();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Active only while visible; checkLoginAndUpgrade runs on both hiding and showing.
        setActive(!hidden);
        checkLoginAndUpgrade();
    }

    /**
     * This override and the network hooks below do nothing; the list is reloaded only in onResume.
     */
    @Override
    protected void initHandler() {

    }

    @Override
    protected void refresh() {

    }

    @Override
    protected HashSet<Integer> getNetMessageTypes() {
        // Returns null instead of a set of message types.
        return null;
    }

    @Override
    protected void networkconnected() {

    }

    @Override
    protected void networkdisconn() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, so this fragment handles none.
        return false;
    }
}
