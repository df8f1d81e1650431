// Stand-in for TUIKit's chat descriptor: type (1 = C2C, 2 = group), id, name, @-mentions.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.imsdk.v2.V2TIMGroupAtInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatInfo implements Serializable {
    private int type = 1;
    private String id, chatName;
    private final ArrayList<V2TIMGroupAtInfo> atInfoList = new ArrayList<>();

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getChatName() { return chatName; }
    public void setChatName(String chatName) { this.chatName = chatName; }
    public List<V2TIMGroupAtInfo> getAtInfoList() { return atInfoList; }
}
