// Stand-in for the IM SDK's list of pending friend requests.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMFriendApplicationResult {
    private final List<V2TIMFriendApplication> list;

    V2TIMFriendApplicationResult(List<V2TIMFriendApplication> list) {
        this.list = list;
    }

    public List<V2TIMFriendApplication> getFriendApplicationList() {
        return list;
    }
}
