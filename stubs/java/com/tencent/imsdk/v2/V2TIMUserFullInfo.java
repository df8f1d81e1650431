// Stand-in for the IM SDK's user profile. Fields left null are "not set" for setSelfInfo.
package com.tencent.imsdk.v2;

/**
 * Unlike the IM SDK profile, this stub keeps no gender, birthday, role, level or custom fields.
 */
public class V2TIMUserFullInfo {
    String userID, nickName, faceUrl, selfSignature;
    Integer allowType;

    public V2TIMUserFullInfo() {
    }

    V2TIMUserFullInfo(String userID) {
        this(userID, "", "", "", V2TIMFriendInfo.V2TIM_FRIEND_NEED_CONFIRM);
    }

    V2TIMUserFullInfo(String userID, String nickName, String faceUrl, String selfSignature, Integer allowType) {
        this.userID = userID;
        this.nickName = nickName;
        this.faceUrl = faceUrl;
        this.selfSignature = selfSignature;
        this.allowType = allowType;
    }

    V2TIMUserFullInfo copy() {
        return new V2TIMUserFullInfo(userID, nickName, faceUrl, selfSignature, allowType);
    }

    public String getUserID() { return userID; }
    public String getNickName() { return nickName; }
    public void setNickname(String nickName) { this.nickName = nickName; }
    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public String getSelfSignature() { return selfSignature; }
    public void setSelfSignature(String selfSignature) { this.selfSignature = selfSignature; }
    public int getAllowType() { return allowType == null ? V2TIMFriendInfo.V2TIM_FRIEND_NEED_CONFIRM : allowType; }
    public void setAllowType(Integer allowType) { this.allowType = allowType; }
}
