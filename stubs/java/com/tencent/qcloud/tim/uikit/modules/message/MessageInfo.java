// Stand-in for TUIKit's message wrapper over an IM message (msgType 128 = custom, 0 = text).
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

public class MessageInfo {
    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_CUSTOM = 128;

    private final V2TIMMessage timMessage;
    private Object extra;

    public MessageInfo(V2TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    public V2TIMMessage getTimMessage() { return timMessage; }

    public int getMsgType() {
        // Any element other than custom reads as text here; TUIKit's MessageInfo keeps a type per
        // kind, such as image.
        return timMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM ? MSG_TYPE_CUSTOM : MSG_TYPE_TEXT;
    }

    /** Kept on the message in this JVM, so it survives redraws. */
    public int getCustomInt() { return timMessage.getLocalCustomInt(); }
    public void setCustomInt(int value) { timMessage.setLocalCustomInt(value); }
    public boolean isSelf() { return timMessage.isSelf(); }

    public String getFromUser() {
        return timMessage.getSender() != null ? timMessage.getSender() : V2TIMManager.getInstance().getLoginUser();
    }

    public Object getExtra() { return extra; }
    public void setExtra(Object extra) { this.extra = extra; }
}
