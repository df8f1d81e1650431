/*
 * Message holder with public fields for a type, remaining seconds, text and URL. The constructor
 * takes the seconds second and puts the text and URL last.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

/**
 * 后台推送展示带有URL地址的消息
 *
 */
public class SvrPushMsgOpenURL implements Serializable {
	public int nType;
	public String strMsg;
	public String strURL;
	public int nRemainSecond;
	
	public SvrPushMsgOpenURL(int nType,int nRemainSecond,String strMsg,String strURL)
	{
		this.nType=nType;
		this.strMsg=strMsg;
		this.strURL=strURL;
		this.nRemainSecond=nRemainSecond;
	}
	
}
