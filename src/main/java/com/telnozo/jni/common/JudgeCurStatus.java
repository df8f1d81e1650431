/*
 * Carries one position assessment as public fields, with a total value, a killed-stone count and
 * six short arrays for each colour, plus side to move, win rate and white lead. The
 * sixteen-argument constructor fills only the per-colour parts. curmovecolor, curwinrate and
 * curwhiteLead must be set directly, or they stay 0.
 */
package com.telnozo.jni.common;

public class JudgeCurStatus {
	public int nBlackTotalValue;	//目数总和
	public int nBlackKilledStoneCount;
	public short[] BlackMu;
	public short[] BlackThickMu;
	public short[] BlackHalfMu;
	public short[] BlackControlArea;
	/**
	 * The white dead-stone arrays sit in the black group, and the black ones in the white group;
	 * the constructor keeps this same pairing.
	 */
	public short[] WhiteDeadStones;
	public short[] WhiteHalfDeadStones;
	
	public int nWhiteTotalValue;	//目数总和
	public int nWhiteKilledStoneCount;
	public short[] WhiteMu;
	public short[] WhiteThickMu;
	public short[] WhiteHalfMu;
	public short[] WhiteControlArea;
	public short[] BlackDeadStones;
	public short[] BlackHalfDeadStones;
	public int curmovecolor;	    //下一手行棋颜色
	public float curwinrate;		//当前胜率
	public float curwhiteLead;		//当前白领先目数
	
	/**
	 * Leaves every array null and every number 0.
	 */
	public JudgeCurStatus()
	{
		
	}
	public JudgeCurStatus(int nBlackTotalValue,int nBlackKilledStoneCount,short[] BlackMu,short[] BlackThickMu,
			short[] BlackHalfMu,short[] BlackControlArea,short[] WhiteDeadStones,short[] WhiteHalfDeadStones,
			int nWhiteTotalValue,int nWhiteKilledStoneCount,short[] WhiteMu,short[] WhiteThickMu,
			short[] WhiteHalfMu,short[] WhiteControlArea,short[] BlackDeadStones,short[] BlackHalfDeadStones)
	{
		// Array references are stored as passed, so the caller and this object share the same
		// arrays, and later writes through either one are seen by both.
		this.nBlackTotalValue=nBlackTotalValue;
		this.nBlackKilledStoneCount=nBlackKilledStoneCount;
		this.BlackMu=BlackMu;
		this.BlackThickMu=BlackThickMu;
		this.BlackHalfMu=BlackHalfMu;
		this.BlackControlArea=BlackControlArea;
		this.WhiteDeadStones=WhiteDeadStones;
		this.WhiteHalfDeadStones=WhiteHalfDeadStones;
				
		this.nWhiteTotalValue=nWhiteTotalValue;
		this.nWhiteKilledStoneCount=nWhiteKilledStoneCount;
		this.WhiteMu=WhiteMu;
		this.WhiteThickMu=WhiteThickMu;
		this.WhiteHalfMu=WhiteHalfMu;
		this.WhiteControlArea=WhiteControlArea;
		this.BlackDeadStones=BlackDeadStones;
		this.BlackHalfDeadStones=BlackHalfDeadStones;
	}
}
