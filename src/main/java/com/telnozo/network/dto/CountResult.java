/*
 * Holds a game's final count: the result, the winning colour, score totals for black and white,
 * and the status of every point. The first constructor takes every value as given; the other two
 * derive the totals from the status array, and the last also derives the winning colour from the
 * sign of the result.
 */
package com.telnozo.network.dto;

import com.telnozo.activity.MainHelper;
import com.telnozo.jni.common.Coord;

import java.io.Serializable;

public class CountResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private int nGameResult;
	private int nWinColor;
	private int nBlackValueCount;
	private int nWhiteValueCount;

	private short[] arAllCoordStatus; // 终局时的所有交叉点状态信息

	public int getnGameResult() {
		return nGameResult;
	}

	public int getnWinColor() {
		return nWinColor;
	}

	public int getnBlackValueCount() {
		return nBlackValueCount;
	}

	public int getnWhiteValueCount() {
		return nWhiteValueCount;
	}

	public short[] getArAllCoordStatus() {
		return arAllCoordStatus;
	}

	public CountResult(int nGameResult, int nWinColor, int nBlackValueCount, int nWhiteValueCount,
			short[] arAllCoordStatus) {
		this.nGameResult = nGameResult;
		this.nWinColor = nWinColor;
		this.nBlackValueCount = nBlackValueCount;
		this.nWhiteValueCount = nWhiteValueCount;
		this.arAllCoordStatus = arAllCoordStatus;
		
	}

	public CountResult(int nGameResult, int nWinColor, short[] arStatus) {
		this.nGameResult = nGameResult;
		this.nWinColor = nWinColor;
		this.arAllCoordStatus = arStatus;
		calculateValueCount();
	}

	public CountResult(int nGameResult, short[] arStatus) {
		this.nGameResult = nGameResult;
		this.arAllCoordStatus = arStatus;
		calculateValueCount();
		calculateWinColor();
	}

	/**
	 * Only the sign counts: a result of 7 gives 2 and -3 gives 1, the same codes
	 * calculateValueCount reads as black and white points.
	 */
	private void calculateWinColor() {
		if (nGameResult > 0)
			nWinColor = 2; // black
		else if (nGameResult < 0)
			nWinColor = 1; // white
		else
			nWinColor = 0; // none
	}

	/**
	 * Adds onto the current totals, which are still 0 in the constructors that call it. x and y
	 * run from 1 to COORDDIVISOR - 2, leaving out 0 and COORDDIVISOR - 1; status 2 or 1 scores 100
	 * for that side and any other status 50 for both, so 6 black, 2 white and 2 other points give
	 * 700 and 300. The array must cover every index Coord.parseWCoord returns.
	 */
	private void calculateValueCount() {
		int x, y;
		short wCoord;

		/** 统计双方形势 **/
		for (x = 1; x < MainHelper.COORDDIVISOR - 1; x++) {
			for (y = 1; y < MainHelper.COORDDIVISOR - 1; y++) {
				wCoord = Coord.parseWCoord(x, y);
				if (arAllCoordStatus[wCoord] == 2) // 黑子的形势
					nBlackValueCount += 100;
				else if (arAllCoordStatus[wCoord] == 1) // 白子的形势
					nWhiteValueCount += 100;
				else { // 既不是黑子也不是白子的交叉点
					nBlackValueCount += 50;
					nWhiteValueCount += 50;
				}
			}
		}
	}

	public void setnGameResult(int nGameResult) {
		this.nGameResult = nGameResult;
	}

	public void setnWinColor(int nWinColor) {
		this.nWinColor = nWinColor;
	}

	public void setnBlackValueCount(int nBlackValueCount) {
		this.nBlackValueCount = nBlackValueCount;
	}

	public void setnWhiteValueCount(int nWhiteValueCount) {
		this.nWhiteValueCount = nWhiteValueCount;
	}

	public void setArAllCoordStatus(short[] arAllCoordStatus) {
		this.arAllCoordStatus = arAllCoordStatus;
	}

}
