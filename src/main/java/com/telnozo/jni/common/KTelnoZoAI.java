/*
 * Declares native entry points whose bodies live in a native library. Nothing in this class loads
 * that library, so it must be loaded before any method here runs, or each call throws
 * UnsatisfiedLinkError.
 */
package com.telnozo.jni.common;

public class  KTelnoZoAI {

    public KTelnoZoAI() {
    }

    public  native String Test(short[] data);
	/**
	 * Static, unlike the other native methods, so it can be called without an instance.
	 */
	public static native int LoadNet(String modelpath,String configpath);
	public native NextMoveItem[] GetNNNextMoves(short[] wBoard,int bBlackToGo,float komi);
	public native EvaluateResult GetNNResult(short[] wBoard,int boardsize,int nextcolor,float komi);
    public native String Test2(int data);
	public native AIMoveResult GetNextMovesEx(short[] wBoard,int bBlackToGo,float komi,int movenum,
										  int wKoPos,int nKoProhibit,int kinds,int nHandicaps,int nTimeSt);
	public static final long serialVersionUID = 1L;

}
