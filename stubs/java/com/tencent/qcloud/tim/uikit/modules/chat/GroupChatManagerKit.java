// Stand-in for TUIKit's group chat manager: answers group join requests. Groups in the IM stand-in
// admit at once, so there is never a pending request to accept or refuse.
package com.tencent.qcloud.tim.uikit.modules.chat;

import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.group.apply.GroupApplyInfo;

public class GroupChatManagerKit {
    private static final GroupChatManagerKit instance = new GroupChatManagerKit();
    private final Provider provider = new Provider();

    public static GroupChatManagerKit getInstance() {
        return instance;
    }

    public Provider getProvider() {
        return provider;
    }

    public static class Provider {
        public void acceptApply(GroupApplyInfo item, IUIKitCallBack callBack) {
            callBack.onError("GroupChatManagerKit", 6017, "no pending group join request");
        }

        public void refuseApply(GroupApplyInfo item, IUIKitCallBack callBack) {
            callBack.onError("GroupChatManagerKit", 6017, "no pending group join request");
        }
    }
}
