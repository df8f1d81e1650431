/*
 * Converts screen metrics: the screen size in pixels, and dip values to pixels using the display
 * density.
 */
package com.telnozo.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {

	/** {width, height} of the screen in pixels. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int dipTopx(Context context, float dip) {
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. For
		// example, 3 dip at density 1.5 gives 4.5 + 0.5 = 5.0, which is 5 px rather than 4.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
