// Stand-in for TUIKit's group info (id and name), passed to the member picker.
package com.tencent.qcloud.tim.uikit.modules.group.info;

import java.io.Serializable;

public class GroupInfo implements Serializable {
    private String id, chatName;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getChatName() { return chatName; }
    public void setChatName(String chatName) { this.chatName = chatName; }
}
