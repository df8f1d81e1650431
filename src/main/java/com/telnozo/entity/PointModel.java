/*
 * Holds mutable state for one board intersection: its float position x and y, a short coordinate
 * wcoord, an in-use flag, a colour value, a health status and optional overlay objects. Every
 * field changes only through its own setter, and nothing ties the fields together. Callers keep
 * inUse, blackOrWhite and chess consistent themselves.
 */
package com.telnozo.entity;

import com.telnozo.view.Chess;
import com.telnozo.view.JudgeStatusFlag;
import com.telnozo.view.ShuziRect;
import com.telnozo.view.StepMark;

/**
 * 棋盘交叉点实体
 */
public class PointModel {
	/**
	 * Starts at 2, and the no-argument constructor keeps that value. The other constructor
	 * overwrites it with the caller's value.
	 */
	private int blackOrWhite = 2;
	private float x = 0, y = 0;
	private Chess chess = null;
	private ShuziRect shuzuRect = null; // 算子的框, null为没有
	private JudgeStatusFlag judgeStatusFlag = null; // 判断棋子的"×"或"-", null为没有
	private StepMark stepmark = null; // 步数标记, null为没有
	/**
	 * Has no initializer, so both constructors leave it at 0 until setHealthStatus is called.
	 */
	private int healthStatus;
	private boolean inUse = false;// 交叉点是否正在使用

	private short wcoord;

	public PointModel() {

	}

	public PointModel(float x, float y, short wcoord, boolean inUse,
			int blackOrWhite) {
		super();
		this.x = x;
		this.y = y;
		// Goes through the setter rather than the field, so a subclass that overrides setWcoord
		// also acts during construction.
		setWcoord(wcoord);
		this.inUse = inUse;
		this.blackOrWhite = blackOrWhite;
	}

	/**
	 * Leaves out wcoord, healthStatus and the overlay objects, so two points that print alike can
	 * still differ.
	 */
	@Override
	public String toString() {
		return "PointModel [x=" + x + ", y=" + y + ", inUse=" + inUse
				+ ", blackOrWhite=" + blackOrWhite + "]";
	}

	public int getBlackOrWhite() {
		return blackOrWhite;
	}

	public Chess getChess() {
		return chess;
	}

	public int getHealthStatus() {
		return this.healthStatus;
	}

	public JudgeStatusFlag getJudgeStatusFlag() {
		return judgeStatusFlag;
	}

	public ShuziRect getShuzuRect() {
		return this.shuzuRect;
	}

	public StepMark getStepMark() {
		return this.stepmark;
	}

	public short getWcoord() {
		return wcoord;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public boolean isInUse() {
		return inUse;
	}

	public void setBlackOrWhite(int blackOrWhite) {
		this.blackOrWhite = blackOrWhite;
	}

	public void setChess(Chess chess) {
		this.chess = chess;
	}

	public void setHealthStatus(int healthStatus) {
		this.healthStatus = healthStatus;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	public void setJudgeStatusFlag(JudgeStatusFlag judgeStatusFlag) {
		this.judgeStatusFlag = judgeStatusFlag;
	}

	public void setShuzuRect(ShuziRect shuzuRect) {
		this.shuzuRect = shuzuRect;
	}

	public void setStepMark(StepMark stepmark) {
		this.stepmark = stepmark;
	}

	public void setWcoord(short wcoord) {
		this.wcoord = wcoord;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

}
