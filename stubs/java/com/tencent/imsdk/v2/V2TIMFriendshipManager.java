// Stand-in for the IM SDK's friendship manager: friends with remarks, blacklist and friend requests
// kept in memory per user; changes of the logged-in user's lists go to the friendship listener.
package com.tencent.imsdk.v2;

import static com.tencent.imsdk.v2.V2TIMManager.call;
import static com.tencent.imsdk.v2.V2TIMManager.loginUser;
import static com.tencent.imsdk.v2.V2TIMManager.me;
import static com.tencent.imsdk.v2.V2TIMManager.user;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class V2TIMFriendshipManager {
    private static final int NOT_FRIEND = 31704;
    private final Map<String, Map<String, String>> friends = new HashMap<>();
    private final Map<String, Set<String>> blacks = new HashMap<>();
    private final Map<String, Map<String, V2TIMFriendApplication>> applications = new HashMap<>();
    private V2TIMFriendshipListener listener;

    private Map<String, String> friendsOf(String id) {
        return friends.computeIfAbsent(id, k -> new LinkedHashMap<>());
    }

    private Set<String> blacksOf(String id) {
        return blacks.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    private Map<String, V2TIMFriendApplication> applicationsTo(String id) {
        return applications.computeIfAbsent(id, k -> new LinkedHashMap<>());
    }

    private V2TIMFriendInfo info(String id, String remark) {
        return new V2TIMFriendInfo(user(id).copy(), remark);
    }

    private static <T> List<T> one(T item) {
        return Collections.singletonList(item);
    }

    private boolean tell(String who) {
        return listener != null && who.equals(loginUser);
    }

    /** Makes a user (e.g. another player) ask `to` for friendship, as addFriend does; returns the result code. */
    public static int addFriendAs(String from, String to, String wording) {
        return V2TIMManager.getFriendshipManager().request(from, to, wording).getResultCode();
    }

    private V2TIMFriendOperationResult request(String from, String to, String wording) {
        int code = 0;
        String info = "";
        int allow = user(to).getAllowType();
        if (friendsOf(from).containsKey(to)) {
            code = 30001;
            info = "Err_SNS_FriendAdd_Friend_Exist";
        } else if (blacksOf(from).contains(to)) {
            code = 30515;
        } else if (blacksOf(to).contains(from)) {
            code = 30525;
        } else if (allow == V2TIMFriendInfo.V2TIM_FRIEND_DENY_ANY) {
            code = 30516;
        } else if (allow == V2TIMFriendInfo.V2TIM_FRIEND_ALLOW_ANY) {
            befriend(from, to);
        } else {
            V2TIMFriendApplication application = new V2TIMFriendApplication(from, wording);
            applicationsTo(to).put(from, application);
            code = 30539;
            if (tell(to)) listener.onFriendApplicationListAdded(one(application));
        }
        return new V2TIMFriendOperationResult(code, info);
    }

    private void befriend(String a, String b) {
        friendsOf(a).put(b, "");
        friendsOf(b).put(a, "");
        for (String[] pair : new String[][]{{a, b}, {b, a}}) {
            if (applicationsTo(pair[0]).remove(pair[1]) != null && tell(pair[0])) listener.onFriendApplicationListDeleted(one(pair[1]));
            if (tell(pair[0])) listener.onFriendListAdded(one(info(pair[1], "")));
        }
    }

    private List<V2TIMFriendInfo> infos(Map<String, String> remarks) {
        List<V2TIMFriendInfo> list = new ArrayList<>();
        for (Map.Entry<String, String> e : remarks.entrySet()) list.add(info(e.getKey(), e.getValue()));
        return list;
    }

    boolean hasBlacked(String owner, String id) {
        return blacksOf(owner).contains(id);
    }

    public void setFriendListener(V2TIMFriendshipListener listener) {
        this.listener = listener;
    }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> cb) {
        call(cb, () -> infos(friendsOf(me())));
    }

    public void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> cb) {
        call(cb, () -> {
            Map<String, String> remarks = new LinkedHashMap<>();
            for (String id : blacksOf(me())) remarks.put(id, friendsOf(loginUser).get(id));
            return infos(remarks);
        });
    }

    public void addFriend(V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> cb) {
        call(cb, () -> request(me(), application.userID, application.addWording));
    }

    /** deleteType 2 ends the friendship on both sides, any other value only on the caller's. */
    public void deleteFromFriendList(List<String> userIDList, int deleteType, V2TIMValueCallback<List<V2TIMFriendOperationResult>> cb) {
        call(cb, () -> {
            String me = me();
            List<V2TIMFriendOperationResult> results = new ArrayList<>();
            for (String id : userIDList) {
                boolean was = friendsOf(me).remove(id) != null;
                if (deleteType == 2) friendsOf(id).remove(me);
                results.add(new V2TIMFriendOperationResult(was ? 0 : NOT_FRIEND, was ? "" : "not a friend"));
                if (was && tell(me)) listener.onFriendListDeleted(one(id));
            }
            return results;
        });
    }

    public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> cb) {
        call(cb, () -> {
            String me = me();
            List<V2TIMFriendOperationResult> results = new ArrayList<>();
            for (String id : userIDList) {
                if (blacksOf(me).add(id) && tell(me)) listener.onBlackListAdd(one(info(id, friendsOf(me).get(id))));
                results.add(new V2TIMFriendOperationResult(0, ""));
            }
            return results;
        });
    }

    public void deleteFromBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> cb) {
        call(cb, () -> {
            String me = me();
            List<V2TIMFriendOperationResult> results = new ArrayList<>();
            for (String id : userIDList) {
                if (blacksOf(me).remove(id) && tell(me)) listener.onBlackListDeleted(one(id));
                results.add(new V2TIMFriendOperationResult(0, ""));
            }
            return results;
        });
    }

    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback cb) {
        call(cb, () -> {
            Map<String, String> mine = friendsOf(me());
            if (!mine.containsKey(info.getUserID())) throw new V2TIMManager.Err(NOT_FRIEND, "not a friend");
            if (info.getFriendRemark() != null) mine.put(info.getUserID(), info.getFriendRemark());
            if (tell(loginUser)) listener.onFriendInfoChanged(one(info(info.getUserID(), mine.get(info.getUserID()))));
        });
    }

    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> cb) {
        call(cb, () -> new V2TIMFriendApplicationResult(new ArrayList<>(applicationsTo(me()).values())));
    }

    /** Accepting makes both users friends. */
    public void acceptFriendApplication(V2TIMFriendApplication application, int responseType, V2TIMValueCallback<V2TIMFriendOperationResult> cb) {
        // responseType is ignored in this stub, so accepting always makes both users friends; in
        // the IM SDK an agree-only response adds the friendship one way, and only agree-and-add
        // makes it mutual.
        call(cb, () -> {
            String me = me();
            if (application == null || !applicationsTo(me).containsKey(application.userID)) throw new V2TIMManager.Err(6017, "no such friend request");
            befriend(me, application.userID);
            return new V2TIMFriendOperationResult(0, "");
        });
    }

    public void refuseFriendApplication(V2TIMFriendApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> cb) {
        call(cb, () -> {
            String me = me();
            if (application == null || applicationsTo(me).remove(application.userID) == null) throw new V2TIMManager.Err(6017, "no such friend request");
            if (tell(me)) listener.onFriendApplicationListDeleted(one(application.userID));
            return new V2TIMFriendOperationResult(0, "");
        });
    }
}
