/*
 * Wraps a native board engine. Each instance takes a small recycled int id from genId and passes
 * it with a board size to native init, and destory also takes that id. Moves, board queries,
 * scoring and search run in native code and use short board coordinates, while InitAIWeight and
 * InitEngine are static and tied to no instance.
 */
package com.telnozo.jni;

import com.telnozo.jni.common.ChangedStone;
import com.telnozo.jni.common.JudgeCurStatus;
import com.telnozo.jni.common.SearchNode;
import com.telnozo.jni.common.ShuZiSetHealth;
import com.telnozo.jni.common.StepInfo;
import com.telnozo.jni.common.WYUCTNode;

public class CWyGo {

	/**
	 * This counter is shared by every instance, and genId is the only place that changes it.
	 */
	private static int nextId = 0;
	private int id;
	
	/**
	 * Ids cycle from 0 to 101: when nextId is 101 the check fails, 101 is returned and nextId
	 * becomes 102, so the next call resets it and returns 0. After 102 constructions the ids begin
	 * to repeat.
	 */
	public static int genId(){
		if(nextId > 100)
			nextId = 0;
		return nextId++;
	}
	
	/**
	 * Uses a board size of 19 when none is given.
	 */
	public CWyGo() {
		this.id = genId();
		init(this.id, 19);
	}

	public CWyGo(int bsize) {
		this.id = genId();
		init(this.id, bsize);
	}
	
	public int getId() {
		return id;
	}
	
	public native void init(int wyid, int ibsize);
	public static native void InitAIWeight(String strPath);
	public static native void InitEngine(int threadNum);
	public native int Move(short wCoord, int iMoveColor);
	/**
	 * Takes a wyid argument rather than reading the id field; the value getId() returns is the one
	 * that was passed to init.
	 */
	public native void destory(int wyid);
	public native void RependMove();
	public native int GetCurrentStep();

	public native int GetNextMoveColor();
	public native int GetCurrentMoveColor();
	public native boolean Start(int iDeskSize, int iHandicap,int iNextColor,
			int iGameCode, String strBaseBoardMoves, boolean bSwitchChiness);

	/**
	 * This overload replays moves from a StepInfo array with an explicit count, whereas the one
	 * above takes them as a String.
	 */
	public native boolean Start(int iDeskSize, int iHandicap,int iNextColor,
			int iGameCode, StepInfo[] oUFuPanInfo, int iMovesCount);

	public native boolean StartEx(int iDeskSize, int iHandicap, int iNextColor,
			int iSinceStep, short pMoves[], int iMoveCount);

	public native StepInfo[] GetStepInfo();
	public native StepInfo[] GetAllStepInfo();
	public native int GetColor(short wCoord);

	public native int GetRealStepCount();

	public native boolean Save(String strFullFilePath);

	public native ChangedStone[] GetCurrAllStones();

	public native ChangedStone[] GetCurStepAddStones();

	public native ChangedStone[] GetCurStepDeleteStones();

	public native int GetBeKilledStoneCount(int iColor);

	public native int GetLiberty(short wCoord);

	public native boolean CanMove(short wCoord, int iMoveColor);

	public native JudgeCurStatus JudgeCurStatus(ShuZiSetHealth[] hsoblackHealths,int iBlackSize);

	public native int ShuZi_Chinese(boolean bNotRecognitionEyeByHealth,short[] eyes, ShuZiSetHealth[] hsoblackHealths,int iBlackSize);

	public native short GetCurMoveCoord();

	public native SearchNode[] GenNextMove(int iNextColor,float timeout);

	public native SearchNode[] GenNextMove_Weak();
	
	public native WYUCTNode[] UCTSearch(int iNextColor,int simTotalNumber,int simMaxDepth);
}
