// Stand-in for TUIKit's group join request. Groups in the IM stand-in admit at once, so none is pending.
package com.tencent.qcloud.tim.uikit.modules.group.apply;

import java.io.Serializable;

public class GroupApplyInfo implements Serializable {
}
