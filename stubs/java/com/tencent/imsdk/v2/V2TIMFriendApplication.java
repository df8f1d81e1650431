// Stand-in for the IM SDK's pending incoming friend request.
package com.tencent.imsdk.v2;

public class V2TIMFriendApplication {
    public static final int V2TIM_FRIEND_APPLICATION_COME_IN = 1;

    final String userID, addWording;

    V2TIMFriendApplication(String userID, String addWording) {
        this.userID = userID;
        this.addWording = addWording;
    }

    public String getUserID() { return userID; }
    public String getNickname() { return V2TIMManager.user(userID).getNickName(); }
    public String getAddWording() { return addWording; }
    // The stand-in keeps incoming requests only.
    public int getType() { return V2TIM_FRIEND_APPLICATION_COME_IN; }
}
