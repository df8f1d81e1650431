/*
 * Exposes one synchronized facade over a BoardController bound to a UBLService and a device
 * address, so app code drives board lights, board size and type, touch-point display and serial
 * checks through a single object. Most board commands lock on this instance and forward straight
 * to the controller, so two threads never interleave calls through it. The serial-number and
 * byte-array helpers forward to static controller methods without locking. setListener must be
 * called to route service device events through the controller to the app's BtBoardListener, and
 * destroy drops the controller reference.
 */
package com.belralor.api;

import android.util.Log;

import com.belralor.ublservice.UBLService;

import unnamed.BoardController;

public class BtBoardInterface {
	
	/**
	 * Touch-point display style codes, consecutive values 0 to 3.
	 */
	public static final int TP_DISP_CROSS = 0;
	public static final int TP_DISP_POINT = 1;
	public static final int TP_DISP_SIDE = 2;
	public static final int TP_DISP_CROSS_POINT = 3;
	
	public static final int BOARD_TYPE_WEIQI = 0;
	public static final int BOARD_TYPE_WUZIQI = 1;
	public static final int BOARD_TYPE_XIANGQI = 2;
	public static final int BOARD_TYPE_GUOJIXIANGQI = 3;
	
	/**
	 * Light colour codes: none, black, white, and one code for both.
	 */
	public static final int BOARD_LIGHT_NULL = 0;
	public static final int BOARD_LIGHT_BLACK = 1;
	public static final int BOARD_LIGHT_WHITE = 2;
	public static final int BOARD_LIGHT_TWO = 3;
	
	//单个更改
   	public static final int BOARD_LIGHT_MODE_SINGLE = 0x01;
   	//全部更改
   	public static final int BOARD_LIGHT_MODE_ALL = 0x02;
   	//增量更改
   	public static final int BOARD_LIGHT_MODE_ADD = 0x04;
   	
   	//一直亮
   	public static final int BOARD_LIGHT_MODE_ALLWAYS = 0x16;
   	
   	
   	//定义超级快速闪烁、快速闪烁、慢速闪烁
    public static final int BOARD_LIGHT_MODE_FAST_FLUSH = 0x32;    
    public static final int BOARD_LIGHT_MODE_NORMAL_FLUSH = 0x64;    
    public static final int BOARD_LIGHT_MODE_SLOW_FLUSH = 0x128; 
	
	/**
	 * Created once in the constructor and the target of every forwarded call; setListener and the
	 * field getters reach into its members directly.
	 */
	private BoardController boardController = null;

	/**
	 * Builds the controller immediately, so the service and address must be ready at construction;
	 * the two log lines bracket that construction at error level.
	 */
	public BtBoardInterface(UBLService service, String address) {
		Log.e("BtBoardInterface", "new BtBoardInterface");
		boardController = new BoardController(service, address);
		Log.e("BtBoardInterface", "finish BtBoardInterface");
	}
	
	/**
	 * Reports true whatever happens, since the controller call's result is not read;
	 * setLightFlushTimes below does the same.
	 */
	public synchronized boolean setLightMode(int type) {
		boardController.setLightMode(type);
		return true;
	}
	
	public synchronized int getLightMode() {
		return boardController.getLightMode();
	}
	
	
	public synchronized boolean setSingleLight(int x, int y, int c) {
		return boardController.setSingleLight(x, y, c);
	}
	
	public synchronized boolean setAddOneLight(int x, int y, int c) {
		return boardController.setAddOneLight(x, y, c);
	}
	
	public synchronized boolean setArrayLight(int[] x, int[] y, int[] c) {
		return boardController.setArrayLight(x, y, c);
	}

	public synchronized boolean setAddArrayLight(int[] x, int[] y, int[] c) {
		return boardController.setAddArrayLight(x, y, c);
	}
	
	public synchronized boolean setTwinkleLights(int[] x, int[] y, int[] c, int n) {
		return boardController.setTwinkleLights(x, y, c, n);
	}
	
	public synchronized boolean setAllBoardLight(int[] x) {
		return boardController.setAllBoardLight(x);
	}
	
	public synchronized boolean clearBoardLight() {
		return boardController.clearBoardLight();
	}
	
	public synchronized boolean setOneXiangqiSquare(int x, int y, int c) {
		return boardController.setOneXiangqiSquare(x, y, c);
	}
	
	public synchronized boolean setTwoXiangqiSquare(int[] x, int[] y, int[] c) {
		return boardController.setTwoXiangqiSquare(x, y, c);
	}
	
	public synchronized boolean sendFlushReq() {
		return boardController.sendFlushReq();
	}
	
	public synchronized boolean setBoardSizeAndType(int size, int type) {
		return boardController.setBoardSizeAndType(size, type);
	}
	
	public synchronized int getBoardSize() {
		return boardController.getBoardSize();
	}
	
	public synchronized int getBoardType() {
		return boardController.getBoardType();
	}
	
	public synchronized boolean setBoardTpEnable(int n) {
		return boardController.setBoardTpEnable(n);
	}
	
	public synchronized boolean setTpLightStyle(int style) {
		return boardController.setTpLightStyle(style);
	}
	
	
	public synchronized boolean setLightFlushTimes(int style) {
		boardController.setLightFlushTimes(style);
		return true;
	}
	
	
	/**
	 * Static delegate that is not synchronized and does not use this instance's controller, so it
	 * can run while a board command holds the lock.
	 */
	public int setSnNumber(int seed) {
		return BoardController.setSnNumber(seed);
	}
	
	public int getSnNumber(int seed) {
		return BoardController.getSnNumber(seed);
	}
	
	public int processSn(int seed) {
		return BoardController.processSn(seed);
	}
	
	public byte[] getScBytes() {
		return BoardController.getScBytes();
	}
	
	public byte[] getTxBytes() {
		return BoardController.getTxBytes();
	}
	
	public synchronized boolean sendScBytes() {
		return boardController.sendScBytes();
	}
	
	/**
	 * Registers the controller's own device listener with the service first, then stores the app
	 * listener on the controller, so the service calls the controller's listener and the
	 * controller holds the app's.
	 */
	public void setListener(BtBoardListener btbBoardListener) {
		BoardController controller = boardController;
		Log.e("BtBoardController", "set new mListener.");
		controller.service.setDeviceListener(controller.deviceListener);
		controller.listener = btbBoardListener;
	}
	
	/**
	 * Reads the controller's cached field without locking; the value is whatever the controller
	 * last stored.
	 */
	public int getRSSI() {
		return boardController.rssi;
	}
	
	public int getErrorCode() {
		return boardController.errorCode;
	}
	
	/**
	 * Skips the instance lock and writes through the service behind the controller's connection;
	 * UBLService.setName does its own locking and waiting.
	 */
	public boolean setName(byte[] namebytes) {
		return boardController.connection.service.setName(namebytes);
	}
	
	
	public boolean getBattery() {
		return boardController.connection.service.getBattery();
	}
	
	/**
	 * Only drops the controller reference; the service connection is left as it is.
	 */
	public void destroy(){
		boardController = null;
	}
}
