/*
 * Loads the nbjniapi native library when the class is first used and exposes its functions as
 * static native methods, plus instance wrappers that only forward to them. The serial-number calls
 * take and return an int, and the text getters return byte arrays. Each magic function folds its
 * byte arguments into one byte computed natively. Nothing is held between calls on the Java side,
 * so the wrappers and statics can be mixed freely, and destroy has no effect.
 */
package com.belralor.nbjniapi;

public class Nbsnapi {
	static{
		System.loadLibrary("nbjniapi");
	};

	public native static byte[] nativeGetByteArray();

	public native static byte getArrayLightMagic(byte x, byte y,
			byte color, byte end);

	public native static byte getAllLightMagic(byte x, byte y, byte color,
			byte end);

	public native static int setnumber(int num);
	public native static int getnumber(int num);
	public native static int processcheck(int num);
	public native static byte[] getCpTxt();
	
	public native static byte[] getPlTxt();
	
	public native static byte getKeySendMagic(byte key1, byte key2,
														byte key3, byte key4);
	
	public native static byte getPosSendMagic(byte pos1, byte pos2,
														byte pos3, byte pos4, byte pos5);
	
	public native static byte getInfoSendMagic(byte m_brand, byte m_board,
														byte m_lcd, byte m_type, byte init);

	public native static byte getPositionMsgMagic(byte pos0, byte pos1,
														byte pos2, byte pos3);
	

	
	public Nbsnapi() {
	};

	@SuppressWarnings("static-access")
	public int setSnNumber(int seed) {
		int ret = setnumber(seed);
		return ret;
	}

	@SuppressWarnings("static-access")
	public int getSnNumber(int seed) {
		int ret = getnumber(seed);
		return ret;
	}

	@SuppressWarnings("static-access")
	public int processSn(int seed) {
		int ret = processcheck(seed);
		return ret;
	}

	@SuppressWarnings("static-access")
	public byte[] getScBytes() {
		byte[] getscbytes = getCpTxt();
		return getscbytes;
	}

	@SuppressWarnings("static-access")
	public byte[] getTxBytes() {
		byte[] gettxbytes = getPlTxt();
		return gettxbytes;
	}
	@SuppressWarnings("static-access")
	public byte getKeySendMagicJni(byte key1, byte key2, byte key3,
			byte key4) {
		byte ret = getKeySendMagic(key1, key2, key3, key4);
		return ret;
	}
	
	public byte getPosSendMagicJni(byte pos1, byte pos2, byte pos3,
			byte pos4, byte pos5) {
		byte ret = getPosSendMagic(pos1, pos2, pos3, pos4, pos5);
		return ret;
	}
	
	public byte getInfoSendMagicJni(byte m_brand, byte m_board, byte m_lcd,
			byte m_type, byte init) {
		byte ret = getInfoSendMagic(m_brand, m_board, m_lcd, m_type,init);
		return ret;
	}
	
	public void destroy(){
		
	}
}
