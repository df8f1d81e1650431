// Stand-in for the A/V calling demo's call invitation, passed to the main screen as an Intent extra.
package com.tencent.liteav.model;

import java.io.Serializable;
import java.util.List;

public class CallModel implements Serializable {
    public String callId;
    public String groupId;
    public String sender;
    public String data;
    public List<String> invitedList;
}
