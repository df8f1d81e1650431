/*
 * Declares native entry points: LoadNet is static, while Test2 and Process need an instance, and
 * Process turns a picture path into a BoardDetectResult.
 */
package com.telnozo.jni.common;

public class BoardDetect {
	public static final long serialVersionUID = 1L;

	/**
	 * 加载网络权重转换成bin
	 */
	public static native	int 		LoadNet(String strNetParam, String strNetStruct, String iBinPath, int bUseFilter);//bUseFilter 是否预处理并自动黑白切换

	
	public  native	String 		Test2(int ntest);
	public  native BoardDetectResult 		Process(String picturePath);
	
}
