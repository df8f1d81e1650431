/*
 * Reply carrying a news sequence number and text on top of the inherited result code. The
 * inherited isSuccess from NetworkSimpleReplyInfo reports whether nResult is zero or more.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class NetworkServerNewsRetInfo extends NetworkSimpleReplyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int nNewsSeq;
	private String strNews;
	
	public NetworkServerNewsRetInfo(int nResult,int nNewsSeq,String strNews) {
		super(nResult);
		this.nNewsSeq=nNewsSeq;
		this.strNews=strNews;
	}

	public String getStrNews() {
		return strNews;
	}

	public int getnNewsSeq() {
		return nNewsSeq;
	}

	public void setStrNews(String strNews) {
		this.strNews = strNews;
	}

	public void setnNewsSeq(int nNewsSeq) {
		this.nNewsSeq = nNewsSeq;
	}
	
	
	

}
