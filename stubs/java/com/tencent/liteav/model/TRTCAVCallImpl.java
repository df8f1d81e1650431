// Stand-in for the A/V calling service: there is no call server, so calls and invitations do nothing.
package com.tencent.liteav.model;

import android.content.Context;

import java.util.List;

public class TRTCAVCallImpl {
    private static TRTCAVCallImpl instance;

    public static synchronized TRTCAVCallImpl sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCAVCallImpl();
        }
        return instance;
    }

    public void stopCall() {
    }

    public void processInvite(String inviteId, String inviter, String groupId, List<String> inviteeList, String data) {
    }
}
