/*
 * Base reply holding one int result code, extended by the news, game-start and registration
 * replies.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class NetworkSimpleReplyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int nResult;
	
	public NetworkSimpleReplyInfo(int nResult)
	{
		this.nResult=nResult;
	}

	
	public int getnResult() {
		return nResult;
	}
	
	/**
	 * Treats zero and positive codes as success: 0 gives true, -1 gives false.
	 */
	public boolean isSuccess()
	{
		return (nResult>=0)?true:false;
	}
	
	public void setnResult(int nResult) {
		this.nResult = nResult;
	}
	
	
}
