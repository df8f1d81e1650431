/*
 * Holds the app identifier as one compile-time string constant.
 */
package com.telnozo.common;

public class WeiXin {
	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
}
