/*
 * Carries one evaluation's output as public fields. These are a status code, board size, symmetry,
 * white's win, loss and no-result figures, lead and selfplay score values, and per-point ownership
 * and policy arrays.
 */
package com.telnozo.jni.common;

public class EvaluateResult {
	public int result;//返回-1 未初始化，0 正确
	public int boardsize;//棋盘大小中国样式
	public int symmetry;//对称变换（无用）
	public float whiteWin;//赢概率
	public float whiteLoss;//负概率
	public float noResult;//无胜负概率
	public float whiteLead;
	public float whiteScoreSelfplay;
	public float whiteScoreSelfplaySq;//价值估计形式：先期望胜负，再胜负分的期望，没有无胜负算法， 胜负分=0
	public float[] whiteOwnership;
	public float[] policyProbs;
	
	/**
	 * The package-private constructor leaves every field at its default, with both arrays null, so
	 * readers must check before indexing.
	 */
	EvaluateResult(){		
	}
	
	public EvaluateResult(int result, int boardsize, int symmetry,
			float whiteWin, float whiteLoss, float noResult, float whiteLead,
			float whiteScoreSelfplay, float whiteScoreSelfplaySq,
			float[] whiteOwnership, float[] policyProbs) {
		super();
		this.result = result;
		this.boardsize = boardsize;
		this.symmetry = symmetry;
		this.whiteWin = whiteWin;
		this.whiteLoss = whiteLoss;
		this.noResult = noResult;
		this.whiteLead = whiteLead;
		this.whiteScoreSelfplay = whiteScoreSelfplay;
		this.whiteScoreSelfplaySq = whiteScoreSelfplaySq;
		this.whiteOwnership = whiteOwnership;
		this.policyProbs = policyProbs;
	}

	
}
