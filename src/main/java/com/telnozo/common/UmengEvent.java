/*
 * String constants naming tracked events, grouped by the screens and game actions they label. Each
 * value equals its constant's name, except NetGame_LaunchForceCount, whose value ends in an extra
 * 2, so reports under it use that longer key. As interface fields they are implicitly public,
 * static and final and are compile-time constants, so callers get the literal copied in at compile
 * time and must be rebuilt if a value changes.
 */
package com.telnozo.common;

public interface UmengEvent {
	/**
	 * Values are case-sensitive keys, so changing a value starts a new event series rather than
	 * renaming the old one.
	 */
	public static final String loadWangYouViewController 
				= "loadWangYouViewController";
	
	public static final String OnIMMessage 
				= "OnIMMessage";
	
	public static final String StartTiKu
			= "StartTiKu" ;
	
	public static final String StartRenJinGame
			= "StartRenJinGame" ;
	
	public static final String StartWyGuanZi
			= "StartWyGuanZi"	;	
	
	public static final String StartWyShouJin
			= "StartWyShouJin" ;
	
	public static final String StartWyLife
			= "StartWyLife" ;
	
	public static final String LifeToBuyVIP
			= "LifeToBuyVIP" ;
	
	public static final String LifeLoadTopic
			= "LifeLoadTopic" ;
	
	public static final String PlayEndGameByCount
			= "PlayEndGameByCount" ;
	
	public static final String StartTieBa
			= "StartTieBa" ;
	
	public static final String StartJiangZuo
			= "StartJiangZuo" ;
	
	public static final String StartNetGame
			= "StartNetGame" ;
	
	public static final String StartQiXiao
			= "StartQiXiao" ;
	
	public static final String NetGame_StartCount = "NetGame_StartCount";
	/**
	 * The value deliberately differs from the name: code that builds keys from the constant name
	 * would not match this one.
	 */
	public static final String NetGame_LaunchForceCount = "NetGame_LaunchForceCount2";
	public static final String NetGameEndValid  = "NetGameEndValid";
	
	public static final String clickToEnterRoom =  "clickToEnterRoom";
	public static final String clickGameBoard =  "clickGameBoard";
	public static final String clickBlackSeat =  "clickBlackSeat";
	public static final String clickWhiteSeat =  "clickWhiteSeat";
	public static final String ClickJudgeStatus =  "ClickJudgeStatus";
	
	/** 认输 **/
	public static final String NetGame_Resgin =  "NetGame_Resgin";
	public static final String NetGame_AskRepend =  "NetGame_AskRepend";
	/** 悔棋 **/
	public static final String NetGame_Repend =  "NetGame_Repend";
	
	/** 发送IM消息 */
	public static final String cmd_SendIMMsg = "cmd_SendIMMsg";
	
	
	
	/** 点击好友列表 */
	public static final String click_FriendList = "click_FriendList";
	/** 点击玩家列表 */
	public static final String click_PlayerList = "click_PlayerList";
	/** 点击用户管理 */
	public static final String click_UserManager = "click_UserManager";
	
	/** 邀请好友 */
	public static final String inviteOtherUser = "inviteOtherUser";
			
}
