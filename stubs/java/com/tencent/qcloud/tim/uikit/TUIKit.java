// Stand-in for TUIKit's entry point: keeps the app context and configs; logs in/out of the IM stand-in.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

public class TUIKit {
    private static Context appContext;

    public static void init(Context context, int sdkAppID, TUIKitConfigs configs) {
        // sdkAppID is ignored here, unlike TUIKit, whose init uses it to initialize the IM SDK.
        appContext = context;
        TUIKitConfigs.set(configs);
    }

    public static void login(String userID, String userSig, IUIKitCallBack callBack) {
        V2TIMManager.getInstance().login(userID, userSig, answer(callBack));
    }

    public static void logout(IUIKitCallBack callBack) {
        V2TIMManager.getInstance().logout(answer(callBack));
    }

    private static V2TIMCallback answer(IUIKitCallBack callBack) {
        return new V2TIMCallback() {
            public void onSuccess() { callBack.onSuccess(null); }
            public void onError(int code, String desc) { callBack.onError("TUIKit", code, desc); }
        };
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static TUIKitConfigs getConfigs() {
        return TUIKitConfigs.getConfigs();
    }
}
