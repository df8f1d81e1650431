/*
 * Describes an invitation: the room it came from, the invited user's id, score, name and nFemale
 * flag, plus whether it was accepted. The five-argument constructor always starts with bAcceptd
 * false, while the six-argument one takes it from the caller. Each field has a getter and setter,
 * so setbAcceptd can change the accepted flag later.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class NetworkPartnerAddFriendInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean bAcceptd;
	private boolean nFemale;

	private int nInviteRoomID;
	private int nInvitedUserID;
	private int nInvitedUserScore;
	private String strInvitedName;

	public NetworkPartnerAddFriendInfo(int nInviteRoomID, int nInvitedUserID, int nInvitedUserScore, boolean nFemale,
			String strInvitedName) {
		this.bAcceptd = false;
		this.nInviteRoomID = nInviteRoomID;
		this.nInvitedUserID = nInvitedUserID;
		this.nInvitedUserScore = nInvitedUserScore;
		this.nFemale = nFemale;
		this.strInvitedName = strInvitedName;
	}

	/**
	 * Differs from the other constructor only in taking bAcceptd; passing false makes the two
	 * equivalent.
	 */
	public NetworkPartnerAddFriendInfo(boolean bAcceptd, int nInviteRoomID, int nInvitedUserID, int nInvitedUserScore,
			boolean nFemale, String strInvitedName) {
		this.bAcceptd = bAcceptd;
		this.nInviteRoomID = nInviteRoomID;
		this.nInvitedUserID = nInvitedUserID;
		this.nInvitedUserScore = nInvitedUserScore;
		this.nFemale = nFemale;
		this.strInvitedName = strInvitedName;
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
		return bAcceptd;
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
