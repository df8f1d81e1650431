// Stand-in for TUIKit's permission helper, over Context.checkSelfPermission.
package com.tencent.qcloud.tim.uikit.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtils {
    public interface PermissionCheckCallBack {
        void onHasPermission();

        void onUserHasAlreadyTurnedDown(String... permission);

        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    public static void checkPermission(Activity activity, String permission, PermissionCheckCallBack callBack) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callBack.onHasPermission();
        } else if (activity.shouldShowRequestPermissionRationale(permission)) {
            callBack.onUserHasAlreadyTurnedDown(permission);
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
        }
    }
}
