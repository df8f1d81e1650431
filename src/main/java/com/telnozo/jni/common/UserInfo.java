/*
 * Holds one user's profile text, game counters and account values as public fields, and is
 * Serializable for storage or transfer. The no-argument constructor sets every number to 0, the
 * boolean to false and every string to empty. The long constructor copies its arguments exactly as
 * given. IsVerifiedEmail reads a single bit of nUserFlag. Accessors cover the main counters and
 * the text fields, but strAvatarURL and the _9 and _13 counters are reachable only through the
 * fields or the constructors.
 */
package com.telnozo.jni.common;

import java.io.Serializable;

public class UserInfo implements Serializable{

	public static final long serialVersionUID = 1L;
	public int nUserID;
	public int nUserOrginal;
	public boolean nFemale;
	public int nUserVIPFlag;
	public int nUserFlag;
	public int nUserScore;
	public int nPlayCount;
	public int nWinCount;
	public int nLoseCount;
	public int nDrawCount;
	public String strUserName;
	public String strNickName;
	public String strUserEmail;
	public String strOpenID;
	public String strUnionID;
	public String strComment;
	public String strMobile;
	public String strAvatarURL;
	public int nUser_Exp;
	public int nUser_Money;
	public int nUser_Level;
	public int nUser_Star;
	public int nUserScore_9;
	public int nPlayCount_9;
	public int nWinCount_9;
	public int nLoseCount_9;
	public int nDrawCount_9;
	public int nUserScore_13;
	public int nPlayCount_13;
	public int nWinCount_13;
	public int nLoseCount_13;
	public int nDrawCount_13; 
		
	/**
	 * Tests only the lowest bit of nUserFlag, so every other bit is ignored. A flag of 5 (binary
	 * 101) gives true, and 4 (binary 100) gives false.
	 */
	public boolean IsVerifiedEmail()
	{
		if((this.nUserFlag & (1)) != 0)
		return true;
		
		return false;
	}
	public String getStrComment() {
		return strComment;
	}
	public String getStrMobile() {
		return strMobile;
	}
	public String getStrNickName() {
		return strNickName;
	}
	public String getStrOpenID() {
		return strOpenID;
	}
	public String getStrUnionID() {
		return strUnionID;
	}
	public String getStrUserEmail() {
		return strUserEmail;
	}
	public String getStrUserName() {
		return strUserName;
	}
	public int getnDrawCount() {
		return nDrawCount;
	}
	/**
	 * Returns a boolean despite the n prefix; the method name follows the field name, not the
	 * type.
	 */
	public boolean getnFemale() {
		return nFemale;
	}
	public int getnLoseCount() {
		return nLoseCount;
	}
	public int getnPlayCount() {
		return nPlayCount;
	}
	/**
	 * These getter names drop the underscore of nUser_Exp, nUser_Level, nUser_Money and
	 * nUser_Star. Bean-style tools therefore see properties such as nUserExp, not nUser_Exp.
	 */
	public int getnUserExp() {
		return nUser_Exp;
	}
	public int getnUserFlag() {
		return nUserFlag;
	}
	public int getnUserID() {
		return nUserID;
	}
	public int getnUserLevel() {
		return nUser_Level;
	}
	public int getnUserMoney() {
		return nUser_Money;
	}
	public int getnUserOrginal() {
		return nUserOrginal;
	}
	public int getnUserScore() {
		return nUserScore;
	}
	public int getnUserStar() {
		return nUser_Star;
	}
	public int getnUserVIPFlag() {
		return nUserVIPFlag;
	}
	public int getnWinCount() {
		return nWinCount;
	}
	public void setStrComment(String strComment) {
		this.strComment = strComment;
	}
	public void setStrMobile(String strMobile) {
		this.strMobile = strMobile;
	}
	public void setStrNickName(String strNickName) {
		this.strNickName = strNickName;
	}
	public void setStrOpenID(String strOpenID) {
		this.strOpenID = strOpenID;
	}
	public void setStrUnionID(String strUnionID) {
		this.strUnionID = strUnionID;
	}
	public void setStrUserEmail(String strUserEmail) {
		this.strUserEmail = strUserEmail;
	}
	public void setStrUserName(String strUserName) {
		this.strUserName = strUserName;
	}
	public void setnDrawCount(int nDrawCount) {
		this.nDrawCount = nDrawCount;
	}
	public void setnFemale(boolean nFemale) {
		this.nFemale = nFemale;
	}
	public void setnLoseCount(int nLoseCount) {
		this.nLoseCount = nLoseCount;
	}
	public void setnPlayCount(int nPlayCount) {
		this.nPlayCount = nPlayCount;
	}
	public void setnUserExp(int nUser_Exp) {
		this.nUser_Exp = nUser_Exp;
	}
	public void setnUserFlag(int nUserFlag) {
		this.nUserFlag = nUserFlag;
	}
	public void setnUserID(int nUserID) {
		this.nUserID = nUserID;
	}
	public void setnUserLevel(int nUser_Level) {
		this.nUser_Level = nUser_Level;
	}
	public void setnUserMoney(int nUser_Money) {
		this.nUser_Money = nUser_Money;
	}
	public void setnUserOrginal(int nUserOrginal) {
		this.nUserOrginal = nUserOrginal;
	}
	public void setnUserScore(int nUserScore) {
		this.nUserScore = nUserScore;
	}
	public void setnUserStar(int nUser_Star) {
		this.nUser_Star = nUser_Star;
	}
	public void setnUserVIPFlag(int nUserVIPFlag) {
		this.nUserVIPFlag = nUserVIPFlag;
	}
	public void setnWinCount(int nWinCount) {
		this.nWinCount = nWinCount;
	}
	/**
	 * The parameter order differs from the order the fields are declared in. The eight strings
	 * come right after the two ids and before nFemale, so callers must follow this list, not the
	 * field list. Most neighbouring parameters share a type, so a swap still compiles.
	 */
	public UserInfo(int nUserID, int nUserOrginal, String strUserName, String strNickName, String strUserEmail,
			String strOpenID, String strUnionID, String strComment, String strMobile, String strAvatarURL,
			boolean nFemale, int nUserVIPFlag, int nUserFlag, int nUserScore, int nPlayCount, int nWinCount,
			int nLoseCount, int nDrawCount, int nUser_Exp, int nUser_Money, int nUser_Level, int nUser_Star,
			int nUserScore_9, int nPlayCount_9, int nWinCount_9, int nLoseCount_9, int nDrawCount_9,
			int nUserScore_13, int nPlayCount_13, int nWinCount_13, int nLoseCount_13, int nDrawCount_13) {
		// Strings are stored as passed, so a null argument stays null, unlike the empty strings
		// that the no-argument constructor sets.
		this.nUserID = nUserID;
		
		this.nUserOrginal = nUserOrginal;
		
		this.strUserName = strUserName;
		this.strNickName = strNickName;
		this.strUserEmail = strUserEmail;
		this.strOpenID=strOpenID;
		this.strUnionID=strUnionID;
		this.strComment = strComment;
		this.strMobile = strMobile;
		this.strAvatarURL = strAvatarURL;
		this.nFemale = nFemale;
		this.nUserVIPFlag = nUserVIPFlag;
		this.nUserFlag = nUserFlag;
		this.nUserScore = nUserScore;
		this.nPlayCount = nPlayCount;
		this.nWinCount = nWinCount;
		this.nLoseCount = nLoseCount;
		this.nDrawCount = nDrawCount;
		this.nUser_Exp = nUser_Exp;
		this.nUser_Money = nUser_Money;
		this.nUser_Level = nUser_Level;
		this.nUser_Star = nUser_Star;
		this.nUserScore_9 = nUserScore_9;
		this.nPlayCount_9 = nPlayCount_9;
		this.nWinCount_9 = nWinCount_9;
		this.nLoseCount_9 = nLoseCount_9;
		this.nDrawCount_9 = nDrawCount_9;
		this.nUserScore_13 = nUserScore_13;
		this.nPlayCount_13 = nPlayCount_13;
		this.nWinCount_13 = nWinCount_13;
		this.nLoseCount_13 = nLoseCount_13;
		this.nDrawCount_13 = nDrawCount_13;
	}
	/**
	 * Sets every field explicitly. The zeros and false match Java's defaults, but the empty
	 * strings replace the null each String field would otherwise hold, so code using a default
	 * instance can call string methods without a null check.
	 */
	public UserInfo()
	{
		nUserID = 0;
		nUserOrginal = 0;
		nFemale = false;
		nUserVIPFlag = 0;
		nUserFlag = 0;
		nUserScore = 0;
		nPlayCount = 0;
		nWinCount = 0;
		nLoseCount = 0;
		nDrawCount = 0;
		
		strUserName ="";
		strNickName ="";
		strUserEmail = "";
		strOpenID="";
		strUnionID="";
		strComment="";
		strMobile="";
		strAvatarURL="";
		
		nUser_Exp = 0;
		nUser_Money = 0;
		nUser_Level = 0;
		nUser_Star = 0;
		
		nUserScore_9 = 0;
		nPlayCount_9 = 0;
		nWinCount_9 = 0;
		nLoseCount_9 = 0;
		nDrawCount_9 = 0;
		
		nUserScore_13 = 0;
		nPlayCount_13 = 0;
		nWinCount_13 = 0;
		nLoseCount_13 = 0;
		nDrawCount_13 = 0;
	}

}
