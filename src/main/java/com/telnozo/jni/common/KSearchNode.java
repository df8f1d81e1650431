/*
 * Holds one candidate move's search statistics as public fields, normally set all at once by the
 * public thirteen-argument constructor.
 */
package com.telnozo.jni.common;

public class KSearchNode {
	public int			move;
	public int			visits;
	public double		winrate;
	public double		utility;
	public double		scoreMean;
	public double		scoreStdev;
	public double		scoreLead;
	public double		scoreSelfplay;
	public double		prior;
	public double		lcb;
	public double		utilityLcb;
	public int			order;
	public String		pv;

	/**
	 * Package-private, so code outside this package can build a node only through the full
	 * constructor. Through this one, every number starts at 0 and pv at null.
	 */
	KSearchNode() {

	}
	public KSearchNode(int move, int visits, double winrate, double utility, double scoreMean, double scoreStdev, double scoreLead, double scoreSelfplay, double prior, double lcb, double utilityLcb, int order, String pv) {
		this.move = move;
		this.visits = visits;
		this.winrate = winrate;
		this.utility = utility;
		this.scoreMean = scoreMean;
		this.scoreStdev = scoreStdev;
		this.scoreLead = scoreLead;
		this.scoreSelfplay = scoreSelfplay;
		this.prior = prior;
		this.lcb = lcb;
		this.utilityLcb = utilityLcb;
		this.order = order;
		this.pv = pv;
	}
}
