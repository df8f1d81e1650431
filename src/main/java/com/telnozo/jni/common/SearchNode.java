/*
 * Holds one search candidate. Only move, visit, winrate and score are public; the other fields are
 * package-private and reachable only from this package.
 */
package com.telnozo.jni.common;

public class SearchNode  {
	public int move;				//该走子下一手后续着
	public int visit;				//该点模拟次数		
	public float winrate;			//该点胜率
	public float score;				//该点领先目数
	String pv;						//该点选择的后续变化图
	int nodes;						//该点节点总数
	int playouts;					//该点走子模拟次数
	float po1second;				//该点1秒的搜索次数
	float networkwinrate;			//该点神经网路返回胜率
	float policy_pass;				//该点神经网路返回下一步该点的概率		
	
	public SearchNode()
	{
		
	}
	
	/**
	 * The fpot and winratenw arguments are stored in po1second and networkwinrate, so these
	 * parameter names do not match their fields.
	 */
	public SearchNode(int move,int visit, float winrate,float score,String pv, int nodes,int playouts,
									   float fpot, float winratenw, float policy_pass)
	{
		this.move=move;
		this.visit=visit;
		this.winrate=winrate;
		this.score=score;
		
		this.pv=pv;
		this.nodes=nodes;
		this.playouts=playouts;
		this.po1second=fpot;
		this.networkwinrate=winratenw;
		this.policy_pass=policy_pass;
	}

}
