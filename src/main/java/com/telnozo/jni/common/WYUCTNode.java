package com.telnozo.jni.common;

public class WYUCTNode {

	public int wincount;
	public int visitcount;
	public int move;
	public int color;

	// the second argument is accepted but not stored; color keeps its default
	WYUCTNode(int move,int unused,int wincount,int visitcount)
	{
		this.wincount=wincount;
		this.visitcount=visitcount;
		this.move=move;
	}
	/**
	 * Package-private like the other constructor; neither one sets color, so it stays 0.
	 */
	WYUCTNode()
	{
		
	}
}
