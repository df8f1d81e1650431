/*
 * Reads and writes int values in one private SharedPreferences file. A key that was never set
 * reads as 0.
 */
package com.telnozo.network.util;

import android.content.Context;

public class NetworkPreference {
	private static final String NAME = "preference_network";

	public static int getInt(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static void setInt(Context context, String key, int value) {
		// commit() writes synchronously, so a getInt that follows sees the new value.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
