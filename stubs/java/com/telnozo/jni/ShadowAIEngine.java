// Stand-in for the native library "telnozo" behind com.telnozo.jni.AIEngine: one game kept in a
// CWyGo (whose shadow holds the rules) with CWyGo's plain move generator.
package com.telnozo.jni;

import com.telnozo.jni.common.ShuZiSetHealth;
import com.telnozo.jni.common.StepInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AIEngine.class)
public class ShadowAIEngine {

	private final CWyGo go = new CWyGo();

	@Implementation protected void InitEngine(boolean bLargeBoardMode, int nIconHandle) {}

	@Implementation
	protected boolean BUI_StartGame(int nType, int nLevel, int nRulerHandicap, int nCompHandicap, String pContext, boolean bCompBlack) {
		return go.Start(0, 0, nRulerHandicap >= 2 ? 1 : 2, nRulerHandicap, pContext, true);
	}

	@Implementation
	protected boolean BUI_StartGame(int nType, int nLevel, int nRulerHandicap, int nCompHandicap, StepInfo[] pSteps, int nCurStep) {
		return go.Start(0, 0, 2, 0, pSteps, Math.min(nCurStep, pSteps.length));
	}

	@Implementation
	protected boolean BUI_RependMove() {
		if (go.GetCurrentStep() == 0) return false;
		go.RependMove();
		return true;
	}

	@Implementation protected boolean BUI_WyGoIsBusy() { return false; }

	@Implementation
	protected short BUI_GenNextMove() {
		short move = (short) go.UCTSearch(go.GetNextMoveColor(), 0, 0)[0].move;
		go.Move(move, move == 0 ? 10 : 2);
		return move;
	}

	@Implementation protected boolean BUI_Move(short Pt, int nRet) { return go.Move(Pt, Pt == 0 ? 9 : 1) != -1; }

	@Implementation
	protected int ShuZi_Chinese(boolean bLargeBoardMode, short[] conBBPos, ShuZiSetHealth[] setShuZiHealth, int side) {
		go.ShuZi_Chinese(false, conBBPos, setShuZiHealth, side);
		return 1;
	}

	@Implementation protected int GetThinkingProgress() { return 100; }

	@Implementation protected void UninitEngine(boolean bLargeBoardMode) {}

	@Implementation protected void SetWYDocumentPath(String str) {}
}
