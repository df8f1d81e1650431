// Stand-in for the IM SDK's message manager: every user has a mailbox of conversations ("c2c_<peer>",
// "group_<id>") with unread counts; messages to the logged-in user go to the message listeners.
package com.tencent.imsdk.v2;

import static com.tencent.imsdk.v2.V2TIMManager.call;
import static com.tencent.imsdk.v2.V2TIMManager.loginUser;
import static com.tencent.imsdk.v2.V2TIMManager.me;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class V2TIMMessageManager {
    private final Map<String, Map<String, List<V2TIMMessage>>> boxes = new HashMap<>();
    private final Map<String, Map<String, Integer>> unread = new HashMap<>();
    private final List<V2TIMAdvancedMsgListener> listeners = new ArrayList<>();
    private int lastID;

    public static String conversationID(boolean group, String id) {
        return (group ? "group_" : "c2c_") + id;
    }

    /** Makes a user (e.g. another player) send msg to userID (C2C) or groupID (joining it), as sendMessage does. */
    public static void sendAs(String from, String userID, String groupID, V2TIMMessage msg) {
        if (groupID != null) V2TIMManager.members(groupID).add(from);
        V2TIMManager.getMessageManager().deliver(from, userID, groupID, msg);
    }

    private Map<String, List<V2TIMMessage>> box(String user) {
        return boxes.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    private Map<String, Integer> unreadOf(String user) {
        return unread.computeIfAbsent(user, k -> new HashMap<>());
    }

    private V2TIMMessage deliver(String from, String userID, String groupID, V2TIMMessage msg) {
        Set<String> to;
        if (groupID != null) {
            if (!V2TIMManager.members(groupID).contains(from)) throw new V2TIMManager.Err(10007, "not a member of " + groupID);
            to = new LinkedHashSet<>(V2TIMManager.members(groupID));
        } else {
            V2TIMManager.user(userID);
            if (V2TIMManager.getFriendshipManager().hasBlacked(userID, from)) throw new V2TIMManager.Err(20007, "blacklisted by " + userID);
            to = new LinkedHashSet<>(Arrays.asList(from, userID));
        }
        msg.msgID = String.valueOf(++lastID);
        msg.sender = from;
        msg.groupID = groupID;
        msg.timestamp = System.currentTimeMillis() / 1000;
        for (String u : to) {
            boolean self = u.equals(from);
            V2TIMMessage m = self ? msg : msg.copy();
            String conv = groupID != null ? conversationID(true, groupID) : conversationID(false, self ? userID : from);
            box(u).computeIfAbsent(conv, k -> new ArrayList<>()).add(m);
            if (self) continue;
            unreadOf(u).merge(conv, 1, Integer::sum);
            if (u.equals(loginUser)) for (V2TIMAdvancedMsgListener l : new ArrayList<>(listeners)) l.onRecvNewMessage(m);
        }
        return msg;
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(text, null);
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return new V2TIMMessage(null, new V2TIMCustomElem(data));
    }

    /** Sends to userID (C2C) or, when groupID is set, to the group. */
    public void sendMessage(V2TIMMessage msg, String userID, String groupID, V2TIMValueCallback<V2TIMMessage> cb) {
        // Unlike the SDK, whose sendMessage also takes priority, online-only and offline-push
        // arguments and reports progress through a send callback, this stub takes only the
        // receiver and group and delivers at once into the in-memory mailboxes.
        call(cb, () -> deliver(me(), userID, groupID, msg));
    }

    /** The logged-in user's conversation ids, the latest first. */
    public List<String> getConversationIDs() {
        // These conversation reads answer at once from the logged-in user's mailbox, unlike the
        // SDK, which serves conversations and unread counts through its conversation manager with
        // callbacks.
        if (loginUser == null) return Collections.emptyList();
        List<String> ids = new ArrayList<>(box(loginUser).keySet());
        ids.sort((a, b) -> Long.compare(last(b).timestamp, last(a).timestamp));
        return ids;
    }

    public List<V2TIMMessage> getHistory(String conversationID) {
        if (loginUser == null) return Collections.emptyList();
        return new ArrayList<>(box(loginUser).getOrDefault(conversationID, Collections.emptyList()));
    }

    public V2TIMMessage last(String conversationID) {
        List<V2TIMMessage> list = box(loginUser).get(conversationID);
        return list.get(list.size() - 1);
    }

    public int getUnread(String conversationID) {
        return loginUser == null ? 0 : unreadOf(loginUser).getOrDefault(conversationID, 0);
    }

    public int getTotalUnread() {
        int n = 0;
        for (String id : getConversationIDs()) n += getUnread(id);
        return n;
    }

    public void markRead(String conversationID) {
        if (loginUser != null) unreadOf(loginUser).remove(conversationID);
    }

    public void deleteConversation(String conversationID) {
        if (loginUser == null) return;
        box(loginUser).remove(conversationID);
        markRead(conversationID);
    }
}
