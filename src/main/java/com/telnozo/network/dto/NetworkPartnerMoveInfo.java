/*
 * Serializable snapshot of one move: a short coordinate, the next move's color, the current step,
 * a flag for a forced count in progress and a server time value. The constructor sets all five
 * fields. ViewGoMoveInfo carries the same five plus black and white cost times.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class NetworkPartnerMoveInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private short wNextMoveCoord;
	private int nNextMoveColor;
	private int nCurrentStep;
	private boolean bInForceCountProcess;
	private int nGoMoveSvrTime;
	
	public NetworkPartnerMoveInfo(short wNextMoveCoord,int nNextMoveColor,int nCurrentStep,boolean bInForceCountProcess,int nGoMoveSvrTime)
	{
		this.wNextMoveCoord=wNextMoveCoord;
		this.nNextMoveColor=nNextMoveColor;
		this.nCurrentStep=nCurrentStep;
		this.bInForceCountProcess=bInForceCountProcess;
		this.nGoMoveSvrTime=nGoMoveSvrTime;
	}

	/**
	 * Static accessor that returns the class's serialVersionUID, 1L. It is not tied to any
	 * instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getnCurrentStep() {
		return nCurrentStep;
	}

	public int getnGoMoveSvrTime() {
		return nGoMoveSvrTime;
	}
	
	public int getnNextMoveColor() {
		return nNextMoveColor;
	}
	
	/**
	 * Returns the coordinate as a short, exactly as stored, with no conversion to int.
	 */
	public short getwNextMoveCoord() {
		return wNextMoveCoord;
	}


	public boolean isbInForceCountProcess() {
		return bInForceCountProcess;
	}

	public void setbInForceCountProcess(boolean bInForceCountProcess) {
		this.bInForceCountProcess = bInForceCountProcess;
	}


	public void setnCurrentStep(int nCurrentStep) {
		this.nCurrentStep = nCurrentStep;
	}

	public void setnGoMoveSvrTime(int nGoMoveSvrTime) {
		this.nGoMoveSvrTime = nGoMoveSvrTime;
	}

	public void setnNextMoveColor(int nNextMoveColor) {
		this.nNextMoveColor = nNextMoveColor;
	}

	public void setwNextMoveCoord(short wNextMoveCoord) {
		this.wNextMoveCoord = wNextMoveCoord;
	}
	
	
	
	
}
