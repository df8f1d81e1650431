/*
 * Serializable holder for a short sequence number and an int current step, both set at
 * construction.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class NetworkPartnerAskReopenInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private short nSeq;
	private int nCurrentStep;
	
	public NetworkPartnerAskReopenInfo(short nSeq,int nCurrentStep)
	{
		this.nSeq=nSeq;
		this.nCurrentStep=nCurrentStep;
	}

	public int getnCurrentStep() {
		return nCurrentStep;
	}

	/**
	 * Widens the stored short to int, so a stored -1 comes back as -1.
	 */
	public int getnSeq() {
		return nSeq;
	}

	public void setnCurrentStep(short nCurrentStep) {
		this.nCurrentStep = nCurrentStep;
	}

	public void setnSeq(short nSeq) {
		this.nSeq = nSeq;
	}
	
	
}
