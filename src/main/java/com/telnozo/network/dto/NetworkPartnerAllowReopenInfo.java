/*
 * Serializable value holder pairing an allow flag with a step count. The constructor sets both,
 * and plain setters can change them later. It has the same two fields as
 * NetworkServerAllowReopenRetInfo.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class NetworkPartnerAllowReopenInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private boolean bAllow;
	private int nStepAfterRepend;
	
	public NetworkPartnerAllowReopenInfo(boolean bAllow,int nStepAfterRepend)
	{
		this.bAllow=bAllow;
		this.nStepAfterRepend=nStepAfterRepend;
	}

	public int getnStepAfterRepend() {
		return nStepAfterRepend;
	}

	public boolean isbAllow() {
		return bAllow;
	}

	public void setbAllow(boolean bAllow) {
		this.bAllow = bAllow;
	}

	public void setnStepAfterRepend(int nStepAfterRepend) {
		this.nStepAfterRepend = nStepAfterRepend;
	}
	
	

}
