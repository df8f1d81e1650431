// Stand-in for the IM SDK's outgoing friend request.
package com.tencent.imsdk.v2;

public class V2TIMFriendAddApplication {
    final String userID;
    String addWording = "";

    public V2TIMFriendAddApplication(String userID) {
        this.userID = userID;
    }

    public void setAddWording(String addWording) { this.addWording = addWording; }

    /** The stand-in keeps no request source. */
    public void setAddSource(String addSource) {
    }
}
