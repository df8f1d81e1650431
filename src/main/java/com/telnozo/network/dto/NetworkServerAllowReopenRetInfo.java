/*
 * Serializable holder of an allow flag and a step count. It has the same fields, constructor order
 * and accessors as NetworkPartnerAllowReopenInfo. The constructor sets both values and the setters
 * replace them.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class NetworkServerAllowReopenRetInfo  implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean bAllow;
	private int nStepAfterRepend;
	
	public NetworkServerAllowReopenRetInfo(boolean bAllow,int nStepAfterRepend)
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
