// Stand-in for TUIKit's device helper.
package com.tencent.qcloud.tim.uikit.component.video.util;

import android.os.Build;

public class DeviceUtil {
    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
