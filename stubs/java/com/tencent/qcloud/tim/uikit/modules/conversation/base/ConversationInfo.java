// Stand-in for TUIKit's conversation entry, as the conversation list hands it to its click listener.
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

public class ConversationInfo {
    private final String id, title;
    private final boolean group;

    public ConversationInfo(String id, boolean group, String title) {
        this.id = id;
        this.group = group;
        this.title = title;
    }

    public String getId() { return id; }
    public boolean isGroup() { return group; }
    public String getTitle() { return title; }
}
