/*
 * Keeps two per-device counters, one for undo (reopen) requests and one for draw (peace) requests,
 * in the PREFERENCE_NET_GAME preferences file. Each increase method reads the current value, which
 * defaults to 0, and writes back one more. The isOver checks report true once a counter reaches 8,
 * and reset sets both counters back to 0.
 */
package com.telnozo.network;

import android.content.Context;
import android.content.SharedPreferences;

public class NetworkFireHelper {
	private static final String PREFERENCE_NET_GAME = "PREFERENCE_NET_GAME";

	/**
	 * 增加申请悔棋的次数
	 */
	public static void increaceReopenCount(Context context) {
		// All counters share the PREFERENCE_NET_GAME file.
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NET_GAME, Context.MODE_PRIVATE);
		// A key that was never written reads as 0, so the first increase stores 1.
		int i = settings.getInt("REOPEN_COUNT", 0);

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("REOPEN_COUNT", i + 1);
		// commit writes synchronously before returning, so a getReopenCount call that follows sees
		// the new value.
		editor.commit();
	}
	
	public static int getReopenCount(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NET_GAME, Context.MODE_PRIVATE);
		int i = settings.getInt("REOPEN_COUNT", 0);
		return i;
	}
	
	/**
	 * 增加申请和棋的次数
	 */
	public static void increaseAskPeaceCount(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NET_GAME, Context.MODE_PRIVATE);
		int i = settings.getInt("ASK_PEACE_COUNT", 0);

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("ASK_PEACE_COUNT", i + 1);
		editor.commit();
	}
	
	public static int getAskPeaceCount(Context context){
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NET_GAME, Context.MODE_PRIVATE);
		int i = settings.getInt("ASK_PEACE_COUNT", 0);
		return i;
		
	}
	
	/**
	 * Both counters are cleared in one editor, so they are zeroed together in a single commit.
	 */
	public static void reset(Context context){
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NET_GAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("REOPEN_COUNT", 0);
		editor.putInt("ASK_PEACE_COUNT", 0);
		
		editor.commit();
	}
	
	public static boolean isReopenCountOver(Context context){
		int count = getReopenCount(context);
		// The limit is inclusive: after 8 increases with no reset, count is 8 and this returns
		// true, while at 7 it returns false.
		if(count>= 8){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean isAskPeaceCountOver(Context context){
		int count = getAskPeaceCount(context);
		if(count>= 8){
			return true;
		}else{
			return false;
		}
	}
}
