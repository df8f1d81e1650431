// Stand-in for TUIKit's title bar interface: where a title goes.
package com.tencent.qcloud.tim.uikit.base;

public interface ITitleBarLayout {
    enum POSITION { LEFT, MIDDLE, RIGHT }
}
