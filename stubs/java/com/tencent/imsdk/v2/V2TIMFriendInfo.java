// Stand-in for the IM SDK's friend entry (user id, remark, profile) and the friend-add permissions.
package com.tencent.imsdk.v2;

public class V2TIMFriendInfo {
    public static final int V2TIM_FRIEND_ALLOW_ANY = 0;
    public static final int V2TIM_FRIEND_NEED_CONFIRM = 1;
    public static final int V2TIM_FRIEND_DENY_ANY = 2;

    private String userID, friendRemark;
    private V2TIMUserFullInfo userProfile;

    public V2TIMFriendInfo() {
    }

    V2TIMFriendInfo(V2TIMUserFullInfo profile, String remark) {
        userID = profile.userID;
        friendRemark = remark;
        userProfile = profile;
    }

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public String getFriendRemark() { return friendRemark; }
    public void setFriendRemark(String friendRemark) { this.friendRemark = friendRemark; }
    public V2TIMUserFullInfo getUserProfile() { return userProfile; }
}
