/*
 * Holds one game record: its title, SGF download address and local file name, both players, timing
 * and status fields, plus two flags. The parsers fill it through the long constructors, and the
 * short constructor derives the file name from the URL. Because it is Serializable it can be
 * passed as a whole, and serialVersionUID keeps serialized forms compatible while the fields stay
 * the same.
 */
package com.telnozo.live;

import java.io.Serializable;

public class SvrQipu implements Serializable {
	private static final long serialVersionUID = 6641612690794120201L;
	private int nID;//线下比赛棋谱ID
	private String title;//实际棋谱库列表是指直播理由，线下赛是棋谱标题

	private String sgfUrl;//链接地址
	private String sgfFileName;//下载到本地的文件名


	private int nHistory;
	private int nGameStartTime;//记录这场直播开始时间
	private String strGameDate;//记录这场直播日期, like 11月15日
	private String strBlackUserName;//记录直播黑方姓名
	private String strWhiteUserName;//记录直播白方姓名
	private String strGameResult;//记录直播实际结果
	private int nStatus;//0:等待 1:直播 2:复盘

	private int nBlackUserID;//记录直播黑方ID
	private int nWhiteUserID;//记录直播白方ID

	private boolean bStaticSGF = false;//是否固定棋谱
	
	private boolean bZhiYeLive;

	

	/**
	 * Leaves strGameDate and strGameResult null and nStatus and nID at 0; use the
	 * fourteen-argument form when those values are known.
	 */
	public SvrQipu(String title, String sgfUrl, String sgfFileName, int nHistory, int nGameStartTime, String strBlackUserName, int nBlackUserID,String strWhiteUserName,  int nWhiteUserID, boolean bZhiYeLive) {
		this.title = title;
		this.sgfUrl = sgfUrl;
		this.sgfFileName = sgfFileName;
		this.nHistory = nHistory;
		this.nGameStartTime = nGameStartTime;
		this.nBlackUserID = nBlackUserID;
		this.nWhiteUserID = nWhiteUserID;
		this.bZhiYeLive = bZhiYeLive;
		this.strBlackUserName = strBlackUserName;
		this.strWhiteUserName = strWhiteUserName;
	}
	
	/**
	 * Does the same as the ten-argument constructor and also sets the date, result, status and id;
	 * QipuParser uses this form.
	 */
	public SvrQipu(String title, String sgfUrl, String sgfFileName, int nHistory, int nGameStartTime, String strBlackUserName, int nBlackUserID,String strWhiteUserName,  int nWhiteUserID, boolean bZhiYeLive
			,String strGameDate, String strGameResult, int nStatus, int nID) {  //复盘获取列表时，携带更多数据
		this.title = title;
		this.sgfUrl = sgfUrl;
		this.sgfFileName = sgfFileName;
		this.nHistory = nHistory;
		this.nGameStartTime = nGameStartTime;
		this.nBlackUserID = nBlackUserID;
		this.nWhiteUserID = nWhiteUserID;
		this.bZhiYeLive = bZhiYeLive;
		this.strBlackUserName = strBlackUserName;
		this.strWhiteUserName = strWhiteUserName;
		
		this.strGameDate = strGameDate;
		this.strGameResult = strGameResult;
		this.nStatus = nStatus;
		this.nID = nID;
	}

	/**
	 * sgfUrl must be non-null and contain '/'. The file name keeps that slash, so "a/b/c.sgf"
	 * gives "/c.sgf". All fields other than title, sgfUrl and sgfFileName keep their defaults.
	 */
	public SvrQipu(String title, String sgfUrl) {
		this.title = title;
		this.sgfUrl = sgfUrl;
		this.sgfFileName = sgfUrl.substring(sgfUrl.lastIndexOf('/'));
	}
	

	public int getBlackUserID()
	{
		return nBlackUserID;
	}
	
	public String getBlackUserName() {
		return strBlackUserName;
	}
	
	public String getGameDate() {
		return strGameDate;
	}
	
	public int getGameStartTime()
	{
		return nGameStartTime;
	}

	public int getHistory() {
		return nHistory;
	}
	
	public int getID() {
		return nID;
	}
	
	public String getSgfFileName() {
		return sgfFileName;
	}
	
	public String getSgfUrl() {
		return sgfUrl;
	}
	
	/**
	 * Stays false until setStaticSGF is called; no method in this class clears it again.
	 */
	public boolean getStaticSGF() {
		return bStaticSGF;
	}
	
	public int getStatus() {
		return nStatus;
	}

	public String getTitle() {
		return title;
	}

	public int getWhiteUserID()
	{
		return nWhiteUserID;
	}
	
	public String getWhiteUserName() {
		return strWhiteUserName;
	}
	
	
	public boolean getZhiYeLive() {
		return bZhiYeLive;
	}
	
	public void setGameDate(String arg) {
		strGameDate = arg;
	}


	public void setID(int arg) {
		nID = arg;
	}

	public void setSgfFileName(String sgfFileName) {
		this.sgfFileName = sgfFileName;
	}

	public void setSgfUrl(String sgfUrl) {
		this.sgfUrl = sgfUrl;
	}

	/**
	 * A one-way switch: it takes no argument and only ever sets the flag to true.
	 */
	public void setStaticSGF() {
		bStaticSGF = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
