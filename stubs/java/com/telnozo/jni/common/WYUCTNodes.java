// Stand-in helper for the native library "telnozo": builds the search result that
// CWyGo.UCTSearch returns, since WYUCTNode's constructors are package-private.
package com.telnozo.jni.common;

public class WYUCTNodes {
	public static WYUCTNode[] of(int move, int color) {
		WYUCTNode node = new WYUCTNode(move, 0, 0, 1);
		node.color = color;
		return new WYUCTNode[]{node};
	}
}
