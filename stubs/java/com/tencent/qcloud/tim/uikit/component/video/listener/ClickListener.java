// Stand-in for TUIKit's camera button listener.
package com.tencent.qcloud.tim.uikit.component.video.listener;

public interface ClickListener {
    void onClick();
}
