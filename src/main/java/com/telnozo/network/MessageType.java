/*
 * Shared constants for the network layer: the STR_ strings are used as Intent extra keys, and the
 * int MSG_ codes identify network events. TelnozoNetActivity switches on msg.what against the MSG_
 * codes and registers them in HashSet<Integer> filters with NetworkEngine, so each code must stay
 * unique. Fields of an interface are implicitly public static final, so plain and explicitly
 * modified declarations behave the same.
 */
package com.telnozo.network;

public interface MessageType {
	/**
	 * Each key's value is the same text as its name. TelnozoNetActivity passes room and desk ids
	 * as int extras under STR_ROOM_ID and STR_DESK_ID, so any activity reading them must use the
	 * same keys.
	 */
	String STR_PLAYER_LIST = "STR_PLAYER_LIST";
	String STR_ROOM_LIST = "STR_ROOM_LIST";
	String STR_DESK_LIST = "STR_DESK_LIST";
	String STR_LIVE_GAME = "STR_LIVE_GAME";
	String STR_GAME_INFO = "STR_GAME_INFO";
	String STR_GAME_HISTORY= "STR_GAME_HISTORY";
	String STR_FRIEND_LIST = "STR_FRIEND_LIST";
	String STR_DESK_ID = "STR_DESK_ID";
	String STR_PARTNER_USER_ID= "STR_PARTNER_USER_ID";
	String STR_ROOM_ID = "STR_ROOM_ID";
	String STR_QIPU_TYPE = "STR_QIPU_TYPE";
	String STR_QIPU_SEARCH_TYPE = "STR_QIPU_SEARCH_TYPE";
	
	// 当前是否可以评论
	String CHAT_IS_COMMENT_VIEW="CHAT_IS_COMMENT_VIEW";
	
	// 网络消息类型
	int MSG_ROOM_LIST = 1001;
	/**
	 * Codes run consecutively from 1001, and each value here is used once. A new code must not
	 * reuse an existing one, or a handler's switch would treat two events as one.
	 */
	int MSG_DESK_LIST = 1002;
	int MSG_USER_PROFILE = 1003;
	int MSG_SIT_DOWN = 1004;
	int MSG_DESK_INFO_UPDATE = 1005;
	int MSG_GAME_INFO = 1006;
	int MSG_CUR_GAME_INFO = 1007;
	int MSG_NETWORK_PARTNER_MOVE_INFO = 1008;
	int MSG_PARTNER_ASK_REOPEN_INFO = 1009;
	int MSG_PARTNTER_ALLOW_REOPEN_INFO = 1010;
	int MSG_SERVER_ALLOW_REOPEN_RET_INFO = 1011;
	int MSG_CHECK_REDIRECT_RET_INFO = 1012;
	int MSG_COMPLETE_USER_PROFILE = 1013;
	int MSG_UPDATE_USER_NICKNAME = 1014;
	int MSG_CHANGE_PASSWORD = 1015;
	int MSG_RESET_PASSWORD = 1016;
	int MSG_ASK_RESET_PASSWORD = 1017;
	int MSG_REGISTER_USER_RET_INFO = 1018;
	int MSG_CHECK_USER_RET_INFO = 1019;
	int MSG_LOGIN_RET_INFO = 1020;
	int MSG_PARTNER_RESIGN_INFO = 1021;
	int MSG_PARTNER_ASK_PEACE_INFO = 1022;
	int MSG_PARTNER_ASK_START_COUNT_INFO = 1023;
	int MSG_PARTNER_AGREE_PEACE_INFO = 1024;
	int MSG_PARTNER_AGREE_START_COUNT_INFO = 1025;
	int MSG_GAME_END_INFO = 1026;
	int MSG_NOTIFY_FORCE_COUNT_INFO = 1027;
	int MSG_COUNT_WITH_RESULT_INFO = 1028;
	int MSG_ASK_AGREE_COUNT_RESULT_INFO = 1029;
	int MSG_AGREE_COUNT_RESULT_INFO = 1030;
	int MSG_ASK_ADD_FRIEND_INFO = 1031;
	int MSG_PLAYER_ACCEPT_ADD_FRIEND_INFO = 1032;
	int MSG_BE_INVITED_INFO = 1033;  // 收到了对局邀请
	int MSG_GAME_NOTIFICATION_INFO = 1034;
	int MSG_NEWS_RET_INFO = 1035;
	int MSG_DELETE_FRIEND_RET_INFO = 1036;
	int MSG_GET_FRIEND_LIST_RET_INFO = 1037;
	int MSG_ENEMY_EXIT_MATCH_INFO = 1038;
	int MSG_PLAYER_LIST = 1039;
	int MSG_PLAYER_ACCEPT_INVITE_INFO = 1040;
	int MSG_FRIEND_LIST = 1041;
	int MSG_GAME_END_FOR_VIEW_INFO = 1042;
	int MSG_VIEW_GO_MOVE_INFO = 1043;
	int MSG_IM_MESSAGE_RET_INFO = 1044;
	int MSG_IM_MESSAGE_INFO = 1045;
	/**
	 * Both connection codes are handled by the common handler in TelnozoNetActivity regardless of
	 * whether the activity is active.
	 */
	int MSG_NET_CONN_FAILED = 1046;
	int MSG_NET_CONN_SUCCESS = 1047;
	// 服务器通知开始对局
	int MSG_SRV_NOTIFY_GAME_START = 1048;
	int MSG_GAME_HIST_AUTO_SHOW_MOVE_NEXT = 1049;
	int MSG_JUDGE_TERMINAL_GAME_RET = 1050;
	int MSG_GAME_SIMPLE_INFO = 1051;
	int MSG_BLACK_LIST = 1052;
	int MSG_ADD_BLACK_LIST_RET = 1053;
	int MSG_DEL_BLACK_LIST_RET = 1054;
	int MSG_USER_ENTER_ROOM_RET = 1055;
	int MSG_SVR_PUSH_WEB_AD = 1056; // 广告
	int MSG_APPLY_JUDGE_HELP_RET = 1057;
	int MSG_GET_GAME_VIEW_PLAYER_RET = 1058;
	int MSG_ASK_START_IM = 1059;
	int MSG_ASK_START_IM_RET = 1060;
	int MSG_ACCEPT_START_IM = 1061;
	int MSG_EXIT_IM = 1062;
	int MSG_IM_MESSAGE_INFO_P2P = 1063;
	int MSG_IM_MESSAGE_INFO_ROOM = 1064;
	int MSG_SVR_PUSH_ALERT = 1065;
	int MSG_RELOGIN_FROM_OTHER_DEVICE = 1066;
	int MSG_USER_APPLY_JUDGE_HELP = 1067;
	int MSG_GAME_INFO_FAILED = 1068;
	int MSG_SVR_PUSH_MSG_OPEN_URL = 1069;
	int MSG_HAVE_CURRENT_GAME = 1070;
	int MSG_NOTIFY_ROOM_CHANGED = 1071;
	
	int MSG_NOTIFY_OPEN_TIMU = 1072;
	int MSG_START_FUPAN_RET = 1073;
	int MSG_END_FUPAN_RET = 1074;
	
	int MSG_NETWORK_LONGTIME_NO_HELLO = 1075;
	
	
	int MSG_CREATE_FOURPLAYER_GAME = 1076;
	int MSG_JOIN_FOURPLAYER_GAME = 1077;
	
	/** 获取自己的4人棋协约约棋信息 */
	int MSG_GET_MY_FOURPLAYER_GAME = 1078;
	
	/** 踢人出去4人赛 */
	int MSG_GAME_KICK_OFF_PLAYER = 1079;
	
	/** 获取微信带参数的号码 */
	public final static int MSG_GET_WX_LAUNCH_INVITE = 1080;
	
	/** 在已经进入房间后，申请网络约棋的id */
	public final static int MSG_CLT_CREATE_NEW_GAMEID = 1081;
	
	/**
	 * This is the highest code so far, so the next free value is 1083.
	 */
	public final static int MSG_SVR_PUSH_ALERT_JSON = 1082;
	
}
