/*
 * Serializable record of an invitation: the room, the invited user's ID, score and name, a boolean
 * nFemale and an acceptance flag bAcceptd. Two constructors fill it, differing only in whether
 * bAcceptd is given or defaults to false. Every field has a getter and a setter.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class NetworkPartnerInviteInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int nInviteRoomID;
	private int nInvitedUserID;
	private int nInvitedUserScore;
	private boolean nFemale;
	/**
	 * Keeps whatever reference the constructor or setter received, null included.
	 */
	private String strInvitedName;
	private boolean bAcceptd;
	
	
	/**
	 * The acceptance flag comes first here, ahead of the five arguments that the shorter
	 * constructor takes in the same order.
	 */
	public NetworkPartnerInviteInfo(boolean bAcceptd,int nInviteRoomID,int nInvitedUserID,int nInvitedUserScore,boolean nFemale,String strInvitedName)
	{
		this.bAcceptd=bAcceptd;
		this.nInviteRoomID=nInviteRoomID;
		this.nInvitedUserID=nInvitedUserID;
		this.nInvitedUserScore=nInvitedUserScore;
		this.nFemale=nFemale;
		this.strInvitedName=strInvitedName;
	}
	
	
	/**
	 * Sets bAcceptd to false, so an invite built this way reads as not accepted until
	 * setbAcceptd(true) is called.
	 */
	public NetworkPartnerInviteInfo(int nInviteRoomID,int nInvitedUserID,int nInvitedUserScore,boolean nFemale,String strInvitedName)
	{
		this.bAcceptd=false;
		this.nInviteRoomID=nInviteRoomID;
		this.nInvitedUserID=nInvitedUserID;
		this.nInvitedUserScore=nInvitedUserScore;
		this.nFemale=nFemale;
		this.strInvitedName=strInvitedName;
	}




	public String getStrInvitedName() {
		return strInvitedName;
	}




	public int getnInviteRoomID() {
		return nInviteRoomID;
	}




	public int getnInvitedUserID() {
		return nInvitedUserID;
	}




	public int getnInvitedUserScore() {
		return nInvitedUserScore;
	}




	public boolean isbAcceptd() {
		return this.bAcceptd;
	}




	public boolean isnFemale() {
		return nFemale;
	}




	public void setStrInvitedName(String strInvitedName) {
		this.strInvitedName = strInvitedName;
	}




	public void setbAcceptd(boolean bAcceptd) {
		this.bAcceptd = bAcceptd;
	}




	public void setnFemale(boolean nFemale) {
		this.nFemale = nFemale;
	}




	public void setnInviteRoomID(int nInviteRoomID) {
		this.nInviteRoomID = nInviteRoomID;
	}




	public void setnInvitedUserID(int nInvitedUserID) {
		this.nInvitedUserID = nInvitedUserID;
	}




	public void setnInvitedUserScore(int nInvitedUserScore) {
		this.nInvitedUserScore = nInvitedUserScore;
	}
	
	
	
	
}
