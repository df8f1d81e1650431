/*
 * Pairs a packed short board coordinate with an int colour value, exposing both through plain
 * getters and setters.
 */
package com.telnozo.jni.common;

public class ChangedStone {

	public short m_wCoord;	
	public int m_nColor;

	public ChangedStone(short m_wCoord, int m_nColor) {		
		this.m_wCoord = m_wCoord;
		this.m_nColor = m_nColor;
	}
	public int getM_nColor() {
		return m_nColor;
	}
	public short getM_wCoord() {
		return m_wCoord;
	}
	public void setM_nColor(int m_nColor) {
		this.m_nColor = m_nColor;
	}
	public void setM_wCoord(short m_wCoord) {
		this.m_wCoord = m_wCoord;
	}
	
}
