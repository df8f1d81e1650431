// Stand-in for TUIKit's general configuration: the signed-in user's face and nickname.
package com.tencent.qcloud.tim.uikit.config;

public class GeneralConfig {
    private String userFaceUrl, userNickname;

    public void setUserFaceUrl(String userFaceUrl) { this.userFaceUrl = userFaceUrl; }
    public void setUserNickname(String userNickname) { this.userNickname = userNickname; }
}
