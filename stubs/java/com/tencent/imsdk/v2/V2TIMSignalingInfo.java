// Stand-in for the IM SDK's call-invitation data holder.
package com.tencent.imsdk.v2;

import java.util.List;

/**
 * Unlike the IM SDK class, this stub keeps no timeout or action type.
 */
public class V2TIMSignalingInfo {
    private String inviteID, groupID, inviter, data;
    private List<String> inviteeList;

    public String getInviteID() { return inviteID; }
    public void setInviteID(String inviteID) { this.inviteID = inviteID; }
    public List<String> getInviteeList() { return inviteeList; }
    public void setInviteeList(List<String> inviteeList) { this.inviteeList = inviteeList; }
    public String getGroupID() { return groupID; }
    public void setGroupID(String groupID) { this.groupID = groupID; }
    public String getInviter() { return inviter; }
    public void setInviter(String inviter) { this.inviter = inviter; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
