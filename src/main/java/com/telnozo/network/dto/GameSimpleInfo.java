/*
 * Snapshot of one game's clock and move state: room and desk ids, start time, time used by each
 * side, when the current move began, whose turn is next, the move number and the last move's
 * coordinate. The constructor sets every field in declaration order, and each field has a plain
 * getter and setter.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class GameSimpleInfo implements Serializable {

	/**
	 * Serialized instances can only be read back while this id stays the same; changing it makes
	 * Java serialization reject earlier streams.
	 */
	private static final long serialVersionUID = 809168157355756756L;
	private int nGameRoomID; // 房间ID
	private int nGameDeskID; // 游戏桌ID
	private int nGameStartTime; // 游戏对弈开始的时间
	private int nBlackCostTime; // 黑方花费的时间(单位：秒)
	private int nWhiteCostTime; // 白方花费的时间(单位：秒)
	private int nCurStepBeginTime; // 当前步的开始下棋时间(用于计算当前读秒)
	private int nNextMoveColor; // 后一手下棋方
	private int nCurrentStep; // 当前是第几步了
	private short wCurMoveCoord; // 前一步的下棋坐标

	public GameSimpleInfo(int nGameRoomID, int nGameDeskID, int nGameStartTime, int nBlackCostTime, int nWhiteCostTime,
			int nCurStepBeginTime, int nNextMoveColor, int nCurrentStep, short wCurMoveCoord) {
		super();
		this.nGameRoomID = nGameRoomID;
		this.nGameDeskID = nGameDeskID;
		this.nGameStartTime = nGameStartTime;
		this.nBlackCostTime = nBlackCostTime;
		this.nWhiteCostTime = nWhiteCostTime;
		this.nCurStepBeginTime = nCurStepBeginTime;
		this.nNextMoveColor = nNextMoveColor;
		this.nCurrentStep = nCurrentStep;
		this.wCurMoveCoord = wCurMoveCoord;
	}

	public int getnBlackCostTime() {
		return nBlackCostTime;
	}

	public int getnCurStepBeginTime() {
		return nCurStepBeginTime;
	}

	public int getnCurrentStep() {
		return nCurrentStep;
	}

	public int getnGameDeskID() {
		return nGameDeskID;
	}

	public int getnGameRoomID() {
		return nGameRoomID;
	}

	public int getnGameStartTime() {
		return nGameStartTime;
	}

	public int getnNextMoveColor() {
		return nNextMoveColor;
	}

	public int getnWhiteCostTime() {
		return nWhiteCostTime;
	}

	public short getwCurMoveCoord() {
		return wCurMoveCoord;
	}

	/**
	 * The setters let one instance be updated in place rather than rebuilt.
	 */
	public void setnBlackCostTime(int nBlackCostTime) {
		this.nBlackCostTime = nBlackCostTime;
	}

	public void setnCurStepBeginTime(int nCurStepBeginTime) {
		this.nCurStepBeginTime = nCurStepBeginTime;
	}

	public void setnCurrentStep(int nCurrentStep) {
		this.nCurrentStep = nCurrentStep;
	}

	public void setnGameDeskID(int nGameDeskID) {
		this.nGameDeskID = nGameDeskID;
	}

	public void setnGameRoomID(int nGameRoomID) {
		this.nGameRoomID = nGameRoomID;
	}

	public void setnGameStartTime(int nGameStartTime) {
		this.nGameStartTime = nGameStartTime;
	}

	public void setnNextMoveColor(int nNextMoveColor) {
		this.nNextMoveColor = nNextMoveColor;
	}

	public void setnWhiteCostTime(int nWhiteCostTime) {
		this.nWhiteCostTime = nWhiteCostTime;
	}

	public void setwCurMoveCoord(short wCurMoveCoord) {
		this.wCurMoveCoord = wCurMoveCoord;
	}

}
