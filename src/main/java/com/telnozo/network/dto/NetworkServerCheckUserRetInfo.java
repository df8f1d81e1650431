/*
 * Serializable result of a user check, holding an nUserOrginal value, a name mode, a string name
 * key and a user ID. The constructor sets all four in parameter order, and each field has a plain
 * getter and setter.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class NetworkServerCheckUserRetInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int nUserOrginal;
	private int nNameMode;
	/**
	 * Holds the reference given to the constructor or setStrNameKey as is, so it may be null.
	 */
	private String strNameKey;
	private int nUserID;
	
	public NetworkServerCheckUserRetInfo(int nUserOrginal,int nNameMode,String strNameKey,int nUserID)
	{	
		this.nUserOrginal=nUserOrginal;
		this.nNameMode=nNameMode;
		this.strNameKey=strNameKey;
		this.nUserID=nUserID;
	}

	
	public String getStrNameKey() {
		return strNameKey;
	}


	public int getnNameMode() {
		return nNameMode;
	}


	public int getnUserID() {
		return nUserID;
	}


	public int getnUserOrginal() {
		return nUserOrginal;
	}


	public void setStrNameKey(String strNameKey) {
		this.strNameKey = strNameKey;
	}


	public void setnNameMode(int nNameMode) {
		this.nNameMode = nNameMode;
	}


	public void setnUserID(int nUserID) {
		this.nUserID = nUserID;
	}


	public void setnUserOrginal(int nUserOrginal) {
		this.nUserOrginal = nUserOrginal;
	}
	
	
}
