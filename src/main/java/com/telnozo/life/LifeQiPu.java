/*
 * Serializable record of one saved puzzle, passed between activities inside a Bundle. All fields
 * are public and set by the constructor. The source fields mirror the table, class and group
 * values that the menu levels pass down.
 */
package com.telnozo.life;

import java.io.Serializable;

public class LifeQiPu implements Serializable
{
	/**
	 * A fixed version id means deserialization does not depend on a computed class hash.
	 */
	private static final long serialVersionUID = 1L;
	/* 棋谱整体信息 */
	public int nQiPuID = 0;				// 棋谱ID
	public int nSGFType = 0;
	public String sGameSGF = null;		// 棋谱SGF
	
	/* 来源信息 LifeMainActivity页面中传递下来的信息 */
	public int nFromTable = 0;			// 所属
	public int nClassID = 0;			// 所属第X阶棋谱(目前阶为1-5)
	public int nGroupID =0;				// 所属本阶第X组棋谱
	
	/* 附加信息 */
	public int nGroupIndex =0;			// 本组中Index
	public boolean bFinished = false;	// 本棋谱是否完成
	
	public LifeQiPu(int nQiPuID,int nSGFType, String sGameSGF,int nFromTable,int nClassID,int nGroupID,int nGroupIndex,boolean bFinished)
	{
		this.nQiPuID = nQiPuID;
		this.nSGFType = nSGFType;
		this.sGameSGF = sGameSGF;
		
		this.nFromTable = nFromTable;
		this.nClassID = nClassID;
		this.nGroupID = nGroupID;
		
		this.nGroupIndex = nGroupIndex;
		this.bFinished = bFinished;
	}
}
