/*
 * Serializable holder for five int results: an agree result, a game result, a win color, and the
 * black and white value counts. Two constructors fill it, the shorter one for callers that have no
 * agree result. Every field can later be replaced through its setter.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class NetworkPartnerAskAgreeCountResultInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int nAgreeResult;
	private int nGameResult;
	private int nWinColor;
	private int nBlackValueCount;
	private int nWhiteValueCount;
	
	
	/**
	 * Arguments map one to one onto the fields, in declaration order.
	 */
	public NetworkPartnerAskAgreeCountResultInfo(int nAgreeResult,int nGameResult,int nWinColor,int nBlackValueCount,int nWhiteValueCount)
	{
		this.nAgreeResult=nAgreeResult;
		this.nGameResult=nGameResult;
		this.nWinColor=nWinColor;
		this.nBlackValueCount=nBlackValueCount;
		this.nWhiteValueCount=nWhiteValueCount;
	}

	/**
	 * Leaves nAgreeResult at 0, so getnAgreeResult on an object built here returns 0 until
	 * setnAgreeResult is called.
	 */
	public NetworkPartnerAskAgreeCountResultInfo(int nGameResult,int nWinColor,int nBlackValueCount,int nWhiteValueCount)
	{
		this.nAgreeResult=0;
		this.nGameResult=nGameResult;
		this.nWinColor=nWinColor;
		this.nBlackValueCount=nBlackValueCount;
		this.nWhiteValueCount=nWhiteValueCount;
	}
	
	
	
	public int getnAgreeResult() {
		return nAgreeResult;
	}

	public int getnBlackValueCount() {
		return nBlackValueCount;
	}

	public int getnGameResult() {
		return nGameResult;
	}

	public int getnWhiteValueCount() {
		return nWhiteValueCount;
	}

	public int getnWinColor() {
		return nWinColor;
	}

	public void setnAgreeResult(int nAgreeResult) {
		this.nAgreeResult = nAgreeResult;
	}

	public void setnBlackValueCount(int nBlackValueCount) {
		this.nBlackValueCount = nBlackValueCount;
	}

	public void setnGameResult(int nGameResult) {
		this.nGameResult = nGameResult;
	}

	public void setnWhiteValueCount(int nWhiteValueCount) {
		this.nWhiteValueCount = nWhiteValueCount;
	}

	public void setnWinColor(int nWinColor) {
		this.nWinColor = nWinColor;
	}
	
	
	
	
	
}
