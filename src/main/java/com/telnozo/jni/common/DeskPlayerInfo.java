/*
 * Serializable record of one seated player's id, score, gender flag, nickname, avatar URL, tag,
 * level and star count. It is filled by a single constructor and read straight from its public
 * fields. GameDeskInfo reads these fields by seat index.
 */
package com.telnozo.jni.common;

import java.io.Serializable;

public class DeskPlayerInfo implements Serializable{
	public static final long serialVersionUID = 1L;
	
	public int nUserID;
	public int nUserScore;
	public boolean nFemale;
	public String strNick;
	public String strAvatarURL;
	public String strUserTag;
	public int nUser_Level;
	public int nUser_Star;
	
	public DeskPlayerInfo(int nUserID, int nUserScore, boolean nFemale,
			String strNick, String strAvatarURL, String strUserTag, int nUser_Level, int nUser_Star ) {
		this.nUserID = nUserID;
		this.nUserScore = nUserScore;
		this.nFemale = nFemale;
		this.strNick = strNick;
		this.strAvatarURL = strAvatarURL;
		this.strUserTag = strUserTag;
		this.nUser_Level = nUser_Level;
		this.nUser_Star = nUser_Star;		
	}

}
