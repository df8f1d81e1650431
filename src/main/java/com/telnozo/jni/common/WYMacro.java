/*
 * Shares board, colour, mode and counting constants with classes that implement or name this
 * interface. Interface fields are implicitly public, static and final. Each value here is a
 * compile-time constant that the compiler copies into the classes using it, so changing a value
 * takes effect in those classes only after they are recompiled.
 */
package com.telnozo.jni.common;

public interface WYMacro {
static final short		WYWIDTH                  =20      /* 当前棋盘轮廓 */;
/**
 * One more than WYWIDTH (20 + 1 = 21).
 */
static final short		WYMATRIXWIDTH            =21      /* 棋盘矩阵宽度, 方便扩展 */;
static final short		WORMCONNECTDISTANCE      =4       /* 棋串连接距离 */;
static final short		INFECTWIDTH              =4       /* 感染范围 */;
/**
 * Equals INFECTWIDTH squared (4 × 4 = 16), so the two must be changed together.
 */
static final short		INFECTWIDTHSQURE         =16       /* 感染范围平方 */;
static final short		FORMALIZEDPATTERNWIDTH   =8       /* 形体知识库矩阵宽度 */;
static final int			INVALID_SEARCH_VALUE     =88888888 /* 无效搜索值, 用来标识某点是否已经进行过搜索 */;

static final short		WY_TOPTEN		= 10 ;				/* 最好前10点  */
 static final short		MAX_POSITION_COUNT	= 361 ;

 static final short		MAX_STEP			= 1024 ;		/* 最大步数 */
 static final short		OUTBOARD			= -1 ;          /* 棋盘外交叉点 */
 static final short		BLANK           = 0 ;				/* 空点 */
 /**
  * BLACK is 2 and WHITE is 1, the reverse of the order they are listed in.
  */
 static final short		BLACK           = 2 ;				/* 黑子 */
 static final short		WHITE           = 1 ;				/* 白子 */
 static final short		BEGINCOORD      = 1 ;				/* 开始落子点 */
 static final short		MIN_COORD       = 22;/* 最小坐标 */
 static final short		INVALID_MOVE     = 10000 ;				/* 无效点，选点不成功，或突破最小坐标 */
 static final short		PASSMOVE_COORD   = 0 ;			/* 留一个点,专做虚手点使用 */
 /**
  * Declared int, not short, because 0xFFFF is 65535, which is above the short maximum of 32767 and
  * would turn negative if stored in a short.
  */
 static final int		INVALIDCOORD   = 0xFFFF ;				/* 无效点 */
 static final int LIFE_SGF_TYPE_PHASE = 0; //死活阶段
 static final int LIFE_SGF_TYPE_SPECIAL = 1; //专项部分
 static final int 	MAX_SQRT_DATA_NUMBER   = 131072;	/* 最大仍可使用左右移数据表示的存储数据 (2^17) */

static final int WYMODE_PERSON2PERSON=0;						/* 双人对战模式 */
static final int WYMODE_COMPUTER2PERSON=1;						/* 人机对战模式 */
/**
 * The values from WY_PERSONMOVE to WY_PLACESTONE are distinct powers of two (1, 2, 4, 8, 16, 32,
 * 128, 64), so each occupies its own bit. WY_PERSONMOVE shares the value 1 with
 * WYMODE_COMPUTER2PERSON.
 */
static final int WY_PERSONMOVE=1;						/* 人行棋*/
static final int WY_MACHINEMOVE=2;						/* 机行棋*/
static final int WY_MACHINESIMULATE =4;					/* 机演模棋*/
static final int WY_PASSMOVE=8;							/* 虚手 */
static final int WY_LOADGAME = 16;						/* 加载棋谱*/
static final int WY_LOADGAME_DEMO = 32;					/* 演棋模式*/
static final int WY_MACHINETRYMOVE=128;					/* 机尝试走子*/
static final int WY_PLACESTONE=64;						/* 摆子*/

//======================= 用来计算统计特征情况, 包括活气数目等信息 =======================================
static final short LIBERTYHEALTHBASE = 3 ;				/* 气的健康基数 */

/**
 * The five counts fall by 8 at each step, from 72 down to 40.
 */
static final short LINE_ONE_COUNT = 72 ;				/* 边一共的统计节点数 */
static final short LINE_TWO_COUNT = 64;				/*逢二总的统计节点数=64*/
static final short LINE_THREE_COUNT= 56;				/*逢3总的统计节点数=56*/
static final short LINE_FOUR_COUNT = 48;				/*逢4总的统计节点数=48*/
static final short LINE_FIVE_COUNT = 40;				/* 边五一共的统计节点数 */

static final short EIGHTDIRECT = 8 ;					/* 一个交叉点的特征信息 */

static final int TIMER_DIALOG_WAITING_SECOND=20;

 static final int BASENUM		= 720000;

}
