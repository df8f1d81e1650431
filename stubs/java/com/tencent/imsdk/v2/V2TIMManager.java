// Stand-in for the IM SDK entry point and the chat server behind it: an in-memory store in this JVM
// (users, login, groups; friendship and messages live in their managers); its users are the game
// server stand-in's accounts (com.telnozo.jni.GameServer). Every call does its work
// on the main looper and answers there, as the SDK does. Public static seed/act hooks for runs/tests.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.telnozo.jni.GameServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public class V2TIMManager {
    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMFriendshipManager friendshipManager = new V2TIMFriendshipManager();
    private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    static final Map<String, V2TIMUserFullInfo> users = new HashMap<>();
    static final Map<String, Set<String>> groups = new HashMap<>();
    static volatile String loginUser;

    static class Err extends RuntimeException {
        final int code;

        Err(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    public static V2TIMManager getInstance() { return instance; }
    public static V2TIMFriendshipManager getFriendshipManager() { return friendshipManager; }
    public static V2TIMMessageManager getMessageManager() { return messageManager; }

    /** Adds or replaces a user of the directory (allowType: V2TIMFriendInfo.V2TIM_FRIEND_*). */
    public static void seedUser(String id, String nick, String faceUrl, String signature, int allowType) {
        users.put(id, new V2TIMUserFullInfo(id, nick, faceUrl, signature, allowType));
    }

    /** Every account of the game server stand-in is a user here, with its nick (one store): a nick set before stays. */
    static V2TIMUserFullInfo user(String id) {
        V2TIMUserFullInfo u = users.computeIfAbsent(id, V2TIMUserFullInfo::new);
        if (TextUtils.isEmpty(u.nickName)) {
            try {
                GameServer.User account = GameServer.call(s -> s.users.get(Integer.valueOf(id)));
                if (account != null) u.nickName = account.nick;
            } catch (Exception e) { // not a game user id
            }
        }
        return u;
    }

    static Set<String> members(String groupID) {
        return groups.computeIfAbsent(groupID, g -> new LinkedHashSet<>());
    }

    static String me() {
        if (loginUser == null) throw new Err(6014, "not logged in");
        return loginUser;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static <T> void call(V2TIMValueCallback<T> cb, Supplier<T> work) {
        post(() -> {
            T value;
            try {
                value = work.get();
            } catch (Err e) {
                if (cb != null) cb.onError(e.code, e.getMessage());
                return;
            }
            if (cb != null) cb.onSuccess(value);
        });
    }

    static void call(V2TIMCallback cb, Runnable work) {
        call(cb == null ? null : new V2TIMValueCallback<Object>() {
            public void onSuccess(Object o) { cb.onSuccess(); }
            public void onError(int code, String desc) { cb.onError(code, desc); }
        }, () -> { work.run(); return null; });
    }

    public void login(String userID, String userSig, V2TIMCallback cb) {
        call(cb, () -> {
            if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) throw new Err(70001, "empty user id or sig");
            user(userID);
            loginUser = userID;
        });
    }

    public void logout(V2TIMCallback cb) {
        call(cb, () -> loginUser = null);
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> cb) {
        call(cb, () -> {
            me();
            List<V2TIMUserFullInfo> list = new ArrayList<>();
            for (String id : userIDList) list.add(user(id).copy());
            return list;
        });
    }

    /** A user's profile at once, for the kit's views. */
    public V2TIMUserFullInfo getUserInfo(String userID) {
        return user(userID).copy();
    }

    public List<String> getGroupMembers(String groupID) {
        return new ArrayList<>(members(groupID));
    }

    /** The groups the logged-in user is in, for the kit's views. */
    public List<String> getJoinedGroups() {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : groups.entrySet()) if (e.getValue().contains(loginUser)) list.add(e.getKey());
        return list;
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback cb) {
        call(cb, () -> {
            V2TIMUserFullInfo u = user(me());
            if (info.nickName != null) u.nickName = info.nickName;
            if (info.faceUrl != null) u.faceUrl = info.faceUrl;
            if (info.selfSignature != null) u.selfSignature = info.selfSignature;
            if (info.allowType != null) u.allowType = info.allowType;
        });
    }

    /** Joining a group that does not exist creates it. */
    public void joinGroup(String groupID, String message, V2TIMCallback cb) {
        call(cb, () -> members(groupID).add(me()));
    }

    public void quitGroup(String groupID, V2TIMCallback cb) {
        call(cb, () -> {
            if (!members(groupID).remove(me())) throw new Err(10007, "not a member of " + groupID);
        });
    }
}
