// Stand-in for the IM SDK's pending incoming friend request.
package com.tencent.imsdk.v2;

public class V2TIMFriendApplication {
    final String userID, addWording;

    V2TIMFriendApplication(String userID, String addWording) {
        this.userID = userID;
        this.addWording = addWording;
    }

    public String getUserID() { return userID; }
    public String getNickname() { return V2TIMManager.user(userID).getNickName(); }
    public String getAddWording() { return addWording; }
}
