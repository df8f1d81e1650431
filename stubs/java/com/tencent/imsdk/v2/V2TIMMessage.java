// Stand-in for the IM SDK's message: text or custom payload, sender, C2C peer or group, time.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;

    String msgID, sender, groupID;
    long timestamp;
    int localCustomInt;
    private final int elemType;
    private final String text;
    private final V2TIMCustomElem customElem;

    V2TIMMessage(String text, V2TIMCustomElem customElem) {
        this.elemType = customElem != null ? V2TIM_ELEM_TYPE_CUSTOM : V2TIM_ELEM_TYPE_TEXT;
        this.text = text;
        this.customElem = customElem;
    }

    V2TIMMessage copy() {
        V2TIMMessage m = new V2TIMMessage(text, customElem);
        m.msgID = msgID;
        m.sender = sender;
        m.groupID = groupID;
        m.timestamp = timestamp;
        return m;
    }

    public String getMsgID() { return msgID; }
    public String getSender() { return sender; }
    public String getGroupID() { return groupID; }
    public long getTimestamp() { return timestamp; }
    public int getElemType() { return elemType; }
    public String getText() { return text; }
    public V2TIMCustomElem getCustomElem() { return customElem; }
    public int getLocalCustomInt() { return localCustomInt; }
    /**
     * In this stub the value lives only on this message object, whereas the SDK's
     * setLocalCustomInt also saves it with the message in local storage.
     */
    public void setLocalCustomInt(int value) { localCustomInt = value; }

    public boolean isSelf() {
        return sender != null ? sender.equals(V2TIMManager.loginUser) : true;
    }
}
