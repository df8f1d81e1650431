// Stand-in for the native library "telnozo" behind com.telnozo.jni.common.KTelnoZoAI: no network
// to load; the next move comes from CWyGo's plain generator on the replayed steps.
package com.telnozo.jni.common;

import com.telnozo.jni.CWyGo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KTelnoZoAI.class)
public class ShadowKTelnoZoAI {

	@Implementation protected static int LoadNet(String modelpath, String configpath) { return 0; }

	/** Callers pass the step coordinates (colours alternating from black) and the board size. */
	@Implementation
	protected NextMoveItem[] GetNNNextMoves(short[] wBoard, int bBlackToGo, float komi) {
		CWyGo go = new CWyGo(bBlackToGo);
		go.Start(0, 0, 2, 0, "", true);
		for (short coord : wBoard) go.Move(coord, coord == 0 ? 9 : 1);
		return new NextMoveItem[]{new NextMoveItem(go.UCTSearch(go.GetNextMoveColor(), 0, 0)[0].move, 1f)};
	}
}
