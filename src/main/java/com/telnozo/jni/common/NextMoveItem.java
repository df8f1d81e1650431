/*
 * Pairs a coordinate with a float, returned as arrays by GetNNNextMoves.
 */
package com.telnozo.jni.common;

public class NextMoveItem {
	public int coord;
	public float fprob;

    NextMoveItem() {
    }
    public NextMoveItem(int coord,float fprob)
    {
    	this.coord=coord;
    	this.fprob=fprob;
    }
	
}
