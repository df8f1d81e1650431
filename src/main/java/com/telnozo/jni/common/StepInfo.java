/*
 * Records one move as a coordinate, colour, type, ko position and step number, with a getter and
 * setter for each field.
 */
package com.telnozo.jni.common;

public class StepInfo {
	/**
	 * Both coordinate fields are short, like the board arrays that KTelnoZoAI passes to native
	 * code.
	 */
	public short m_wCoord;		/* 落子点*/
	public int m_nColor;		/* 落子颜色*/
	public int m_nType;			/* 落子类型*/
	public short m_wKoPos;		/* 劫争点*/
	public int m_nStep;			/* 落子手数*/		
	
	public StepInfo()
	{
		
	}
	/**
	 * The two short parameters are first and fourth. A Java method call does not narrow int to
	 * short on its own, so an int variable or expression passed there needs a cast.
	 */
	public StepInfo(short m_wCoord,int m_nColor,int m_nType,short m_wKoPos,int m_nStep)
	{
		this.m_wCoord=m_wCoord;
		this.m_nColor=m_nColor;
		this.m_nType=m_nType;
		this.m_wKoPos=m_wKoPos;
		this.m_nStep=m_nStep;
	}
	public int getM_nColor() {
		return m_nColor;
	}
	public int getM_nStep() {
		return m_nStep;
	}
	public int getM_nType() {
		return m_nType;
	}
	public short getM_wCoord() {
		return m_wCoord;
	}
	public short getM_wKoPos() {
		return m_wKoPos;
	}
	public void setM_nColor(int m_nColor) {
		this.m_nColor = m_nColor;
	}
	public void setM_nStep(int m_nStep) {
		this.m_nStep = m_nStep;
	}
	public void setM_nType(int m_nType) {
		this.m_nType = m_nType;
	}
	public void setM_wCoord(short m_wCoord) {
		this.m_wCoord = m_wCoord;
	}
	public void setM_wKoPos(short m_wKoPos) {
		this.m_wKoPos = m_wKoPos;
	}
	
}
