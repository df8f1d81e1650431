/*
 * Thin helpers that fetch a string resource from a Context, optionally formatted with
 * String.format arguments.
 */
package com.telnozo.util;

import android.content.Context;

public class Txt {
	
	public static String get(Context ctx, int strId){
		return ctx.getString(strId);
	}
	
	public static String get(Context ctx, int strId, String... formatArgs){
		return String.format(ctx.getString(strId), (Object[]) formatArgs);
	}
}
