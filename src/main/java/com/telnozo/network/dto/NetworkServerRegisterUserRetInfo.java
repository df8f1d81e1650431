/*
 * Registration reply adding a user ID to the inherited result code. It is serializable through
 * NetworkSimpleReplyInfo, which implements Serializable.
 */
package com.telnozo.network.dto;

public class NetworkServerRegisterUserRetInfo  extends NetworkSimpleReplyInfo{
	private static final long serialVersionUID = 1L;
	private int nUserID;
	
	public NetworkServerRegisterUserRetInfo(int nResult, int nUserID) {
		super(nResult);
		setnUserID(nUserID);
	}

	public int getnUserID() {
		return nUserID;
	}

	public void setnUserID(int nUserID) {
		this.nUserID = nUserID;
	}

}
