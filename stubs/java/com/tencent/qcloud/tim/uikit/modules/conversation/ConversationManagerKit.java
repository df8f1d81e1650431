// Stand-in for TUIKit's conversation manager: unread watchers (told the logged-in user's unread total
// from the IM stand-in), pinned conversations, deleting a conversation.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationManagerKit {
    public interface MessageUnreadWatcher {
        void updateUnread(int count);
    }

    private static final ConversationManagerKit instance = new ConversationManagerKit();
    private final List<MessageUnreadWatcher> watchers = new ArrayList<>();
    private final Set<String> tops = new HashSet<>();
    private final V2TIMAdvancedMsgListener listener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            updateUnread();
        }
    };

    public static ConversationManagerKit getInstance() {
        return instance;
    }

    public void addUnreadWatcher(MessageUnreadWatcher watcher) {
        if (!watchers.contains(watcher)) watchers.add(watcher);
        V2TIMManager.getMessageManager().addAdvancedMsgListener(listener);
        watcher.updateUnread(V2TIMManager.getMessageManager().getTotalUnread());
    }

    public void updateUnread() {
        int total = V2TIMManager.getMessageManager().getTotalUnread();
        for (MessageUnreadWatcher w : new ArrayList<>(watchers)) w.updateUnread(total);
    }

    public boolean isTopConversation(String id) {
        return tops.contains(id);
    }

    public void setConversationTop(String id, boolean top) {
        if (top) tops.add(id);
        else tops.remove(id);
    }

    public void deleteConversation(String id, boolean isGroup) {
        V2TIMManager.getMessageManager().deleteConversation(V2TIMMessageManager.conversationID(isGroup, id));
        updateUnread();
    }

    /** Drops the watchers (the kit's cache of conversations is the IM stand-in itself). */
    public void destroyConversation() {
        watchers.clear();
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(listener);
    }
}
