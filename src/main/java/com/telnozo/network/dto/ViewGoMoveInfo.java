/*
 * Serializable move snapshot with the same five fields as NetworkPartnerMoveInfo, namely
 * coordinate, next move color, current step, forced-count flag and server time. It adds the time
 * used by black and by white. The constructor sets all seven in that order, and every field has a
 * getter and setter.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class ViewGoMoveInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private short wNextMoveCoord;
	private int nNextMoveColor;
	private int nCurrentStep;
	private boolean bInForceCountProcess;
	private int nGoMoveSvrTime;
	private int nBlackCostTime;
	private int nWhiteCostTime;
	
	/**
	 * The last three parameters are plain ints, so server time, black cost time and white cost
	 * time can be swapped without a compile error. Keep this order.
	 */
	public ViewGoMoveInfo(short wNextMoveCoord,int nNextMoveColor,int nCurrentStep,boolean bInForceCountProcess,
			int nGoMoveSvrTime,int nBlackCostTime,int nWhiteCostTime)
	{
		this.wNextMoveCoord=wNextMoveCoord;
		this.nNextMoveColor=nNextMoveColor;
		this.nCurrentStep=nCurrentStep;
		this.bInForceCountProcess=bInForceCountProcess;
		this.nGoMoveSvrTime=nGoMoveSvrTime;
		this.nBlackCostTime=nBlackCostTime;
		this.nWhiteCostTime=nWhiteCostTime;
	}


	public int getnBlackCostTime() {
		return nBlackCostTime;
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

	public int getnWhiteCostTime() {
		return nWhiteCostTime;
	}

	
	/**
	 * Returns the coordinate as the stored short, without widening to int.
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

	public void setnBlackCostTime(int nBlackCostTime) {
		this.nBlackCostTime = nBlackCostTime;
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

	public void setnWhiteCostTime(int nWhiteCostTime) {
		this.nWhiteCostTime = nWhiteCostTime;
	}

	public void setwNextMoveCoord(short wNextMoveCoord) {
		this.wNextMoveCoord = wNextMoveCoord;
	}
	
	
	
	
}
