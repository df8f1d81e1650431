package com.telnozo.camera;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtil {

	/** Screen size in pixels, x = width, y = height. */
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/** Screen height / width, e.g. 1.78 for 1080x1920. */
	public static float getScreenRate(Context context) {
		Point p = getScreenMetrics(context);
		return (float) p.y / p.x;
	}
}
