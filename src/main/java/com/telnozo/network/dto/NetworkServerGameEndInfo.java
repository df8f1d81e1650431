/*
 * Serializable summary of a finished game: start time, end reason, end result, win color, and the
 * scores gained by black and by white, all as ints. The constructor takes the six values in field
 * order, and each has a getter and setter.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class NetworkServerGameEndInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private int nGameStartTime;
	private int nGameEndReason;
	private int nGameEndResult;
	private int nWinColor;
	/**
	 * Black and white scores are stored separately and never combined by this class.
	 */
	private int nBlackGotScore;
	private int nWhiteGotScore;
	
	/**
	 * All parameters are int, so swapping two of them still compiles. Callers must keep the order
	 * start time, reason, result, win color, black score, white score.
	 */
	public NetworkServerGameEndInfo(int nGameStartTime,int nGameEndReason,int nGameEndResult,int nWinColor,int nBlackGotScore,int nWhiteGotScore)
	{
		this.nGameStartTime=nGameStartTime;
		this.nGameEndReason=nGameEndReason;
		this.nGameEndResult=nGameEndResult;
		this.nWinColor=nWinColor;
		this.nBlackGotScore=nBlackGotScore;
		this.nWhiteGotScore=nWhiteGotScore;
	}

	

	public int getnBlackGotScore() {
		return nBlackGotScore;
	}



	public int getnGameEndReason() {
		return nGameEndReason;
	}



	public int getnGameEndResult() {
		return nGameEndResult;
	}



	public int getnGameStartTime() {
		return nGameStartTime;
	}



	public int getnWhiteGotScore() {
		return nWhiteGotScore;
	}



	public int getnWinColor() {
		return nWinColor;
	}



	public void setnBlackGotScore(int nBlackGotScore) {
		this.nBlackGotScore = nBlackGotScore;
	}



	public void setnGameEndReason(int nGameEndReason) {
		this.nGameEndReason = nGameEndReason;
	}



	public void setnGameEndResult(int nGameEndResult) {
		this.nGameEndResult = nGameEndResult;
	}



	public void setnGameStartTime(int nGameStartTime) {
		this.nGameStartTime = nGameStartTime;
	}



	public void setnWhiteGotScore(int nWhiteGotScore) {
		this.nWhiteGotScore = nWhiteGotScore;
	}



	public void setnWinColor(int nWinColor) {
		this.nWinColor = nWinColor;
	}
	
	
	
	
}
