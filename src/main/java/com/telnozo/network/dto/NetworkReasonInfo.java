/*
 * Serializable wrapper around a single int reason code, set by the constructor and replaceable
 * with setnReason.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class NetworkReasonInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private int nReason;
	
	public NetworkReasonInfo(int nReason)
	{
		this.nReason=nReason;
	}

	public int getnReason() {
		return nReason;
	}

	public void setnReason(int nReason) {
		this.nReason = nReason;
	}
	
	
}
