// Stand-in for TUIKit's message builders and custom-payload checks (payloads are JSON with a businessID).
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfoUtil {
    public static MessageInfo buildCustomMessage(String data) {
        return new MessageInfo(V2TIMManager.getMessageManager().createCustomMessage(data.getBytes()));
    }

    public static boolean isTyping(byte[] data) {
        return "user_typing_status".equals(businessID(data));
    }

    public static boolean isOnlineIgnoredDialing(byte[] data) {
        return "av_call".equals(businessID(data));
    }

    private static String businessID(byte[] data) {
        try {
            return new JSONObject(new String(data)).optString("businessID");
        } catch (JSONException e) {
            return "";
        }
    }
}
