/*
 * Pairs a short coordinate with an int count, which can be read or written through the public
 * fields or through the getters and setters.
 */
package com.telnozo.jni.common;

public class ShuZiSetHealth {
	public short wSetCoord;	/* 设棋子点落点 */
	public int nSetHealth;	/* 设棋子后刚下点气的数目     */
	
	public ShuZiSetHealth()
	{
		
	}
	
	public ShuZiSetHealth(short wSetCoord,int nSetHealth)
	{
		this.wSetCoord=wSetCoord;
		this.nSetHealth=nSetHealth;
	}
	
	public int getnSetHealth() {
		return nSetHealth;
	}
	public short getwSetCoord() {
		return wSetCoord;
	}
	public void setnSetHealth(int nSetHealth) {
		this.nSetHealth = nSetHealth;
	}
	public void setwSetCoord(short wSetCoord) {
		this.wSetCoord = wSetCoord;
	}
}
