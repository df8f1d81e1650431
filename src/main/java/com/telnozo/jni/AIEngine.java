/*
 * Declares native entry points that run a Go engine through JNI: set up and tear down the engine,
 * start a game from a context string or a step list, request or play moves, poll busy state and
 * thinking progress, and evaluate a board for a side. The class has no Java fields, so any state
 * kept between these calls is held on the native side.
 */
package com.telnozo.jni;

import com.telnozo.jni.common.ShuZiSetHealth;
import com.telnozo.jni.common.StepInfo;

public class AIEngine {

    /* 程序启动时，调用此函数初始化Engine，
     * Engine不会因为游戏的变化而卸载，只有程序退出时才卸载
     * bLargeBoardMode 是否是大棋盘模式
     */
    public native void InitEngine(boolean bLargeBoardMode, int nIconHandle);
	
	/* 虚拟世界图形界面库调用Engine提供的API，对UI模块进行初始化
     * 初始化不会因为游戏的变化而变化
     */	
	public native boolean BUI_StartGame(int nType, int nLevel, int nRulerHandicap, int nCompHandicap, String pContext, boolean bCompBlack);
	/**
	 * Overload that starts from a recorded StepInfo sequence and a current step index, instead of
	 * a context string and computer-plays-black flag.
	 */
	public native boolean BUI_StartGame(int nType, int nLevel, int nRulerHandicap, int nCompHandicap, StepInfo[] pSteps, int nCurStep);
	// 虚拟世界请求Engine重新定义一手棋
	public native boolean BUI_RependMove();
	
	// 引擎是否繁忙？
    public native boolean BUI_WyGoIsBusy();
	
    // 虚拟世界请求Engine生成一手棋
	// 返回值: 0-->pass, <0-->投子, >0 落子。
    public native short BUI_GenNextMove();
	
	// 虚拟世界请求Engine下一手指定的棋
	public native boolean BUI_Move(short Pt, int nRet);

    // 数字围棋算形, 返回值: 1表示成立、0表示不成立
    public native int  ShuZi_Chinese(boolean bLargeBoardMode,
                                     short conBBPos[],
                                     ShuZiSetHealth []setShuZiHealth,
                                     int side);
								   
	//得到思考进度
    public native int GetThinkingProgress();
    
    /* 程序退出时，调用此函数卸载引擎
     */
    public native void UninitEngine(boolean bLargeBoardMode);

    // 设置围棋Document目录
    public native void SetWYDocumentPath(String str);
}
