/*
 * Loads a drawable resource through ContextCompat.
 */
package com.telnozo.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class ResourceReader {

	public static Drawable readDrawable(Context context, int resId) {
		// Uses the context's theme for themed attributes.
		return ContextCompat.getDrawable(context, resId);
	}
}
