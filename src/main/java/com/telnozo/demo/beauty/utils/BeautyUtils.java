package com.telnozo.demo.beauty.utils;

import android.content.Context;

import java.io.File;

public class BeautyUtils {

	/** The sub folder of the app's external files folder (internal files if none), created if absent. */
	public static File getExternalFilesDir(Context context, String sub) {
		File root = context.getExternalFilesDir(null);
		File dir = new File(root != null ? root : context.getFilesDir(), sub);
		dir.mkdirs();
		return dir;
	}
}
