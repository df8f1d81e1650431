/*
 * Mirrors IM friend-list and blacklist changes into NetworkEngine by numeric user id. The single
 * instance installs itself as the friendship listener when first created, and each getInstance
 * call refreshes the stored application context. Adds carry the nickname from the user profile,
 * while deletes carry only the id. IDs that do not parse as int are printed and skipped, and the
 * rest of the batch is still applied. Friend-application and friend-info callbacks are received
 * but do nothing.
 */
package com.telnozo.main;

import android.content.Context;

import com.telnozo.network.NetworkEngine;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMManager;

import java.util.List;

/**
 * 关系链监听。
 *
 * 关系链改变通知。需要添加关系链监听器才能收到通知，关系链监听器 {@link V2TIMFriendshipListener}
 */
public class FriendShipNotify extends V2TIMFriendshipListener {

    private static final String TAG = "ChatMsgNotify";

    private static FriendShipNotify mKit;
    private static Context mContext;

    /**
     * Only the first call builds the instance; later calls just replace mContext.
     */
    public static FriendShipNotify getInstance(Context context) {
        mContext = context.getApplicationContext();

        if (mKit == null) {
            mKit = new FriendShipNotify();
        }
        return mKit;
    }

    private FriendShipNotify() {
        init();
    }

    /**
     * IM初始化后，调用init
     */
    protected void init() {
        V2TIMManager.getFriendshipManager().setFriendListener(this);
    }

    @Override
    public void onFriendListAdded(List<V2TIMFriendInfo> infoList) {
        for (V2TIMFriendInfo info :
                infoList) {
            try {
                // User IDs are expected to be decimal ints, so "10023" maps to 10023. A value such
                // as "abc" throws, and only that entry is skipped.
                int uid = Integer.parseInt(info.getUserID());
                String name = info.getUserProfile().getNickName();
                NetworkEngine.instance().addFriend(uid, name);
            }catch (NumberFormatException e){
                System.out.println(e);
            }
        }
    }

    @Override
    public void onFriendListDeleted(List<String> userIDList) {
        for (String userid :
                userIDList) {
            try {
                // Deletions pass only the parsed id, so NetworkEngine removes the entry by number
                // alone.
                int uid = Integer.parseInt(userid);
                NetworkEngine.instance().deleteFriend(uid);
            }catch (NumberFormatException e){
                System.out.println(e);
            }
        }
    }

    @Override
    public void onBlackListAdd(List<V2TIMFriendInfo> infoList) {
        for (V2TIMFriendInfo info :
                infoList) {
            try {
                int uid = Integer.parseInt(info.getUserID());
                String name = info.getUserProfile().getNickName();
                NetworkEngine.instance().addBlack(uid, name);
            }catch (NumberFormatException e){
                System.out.println(e);
            }
        }
    }

    @Override
    public void onBlackListDeleted(List<String> userIDList) {
        for (String userid :
                userIDList) {
            try {
                int uid = Integer.parseInt(userid);
                NetworkEngine.instance().deleteBlack(uid);
            }catch (NumberFormatException e){
                System.out.println(e);
            }
        }
    }

    /**
     * Application events are accepted without effect, so pending requests are not reflected in
     * NetworkEngine.
     */
    @Override
    public void onFriendApplicationListAdded(List<V2TIMFriendApplication> applicationList) {

    }

    @Override
    public void onFriendApplicationListDeleted(List<String> userIDList) {

    }

    @Override
    public void onFriendApplicationListRead() {

    }

    @Override
    public void onFriendInfoChanged(List<V2TIMFriendInfo> infoList) {

    }
}
