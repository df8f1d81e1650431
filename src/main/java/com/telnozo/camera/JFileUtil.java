/*
 * Keeps camera pictures in a "camera" folder under the app's cache directory. newPictureFile names
 * a JPEG after the current time in milliseconds, and deleteAllFiles empties the folder.
 */
package com.telnozo.camera;

import android.content.Context;

import java.io.File;

/** The preview pictures that CameraInterface saves for board scanning. */
public class JFileUtil {

	private static File getPictureDir(Context context) {
		File dir = new File(context.getCacheDir(), "camera");
		// The result of mkdirs is not checked. Because every caller passes through here, the
		// folder is recreated even if the cache was cleared in between.
		dir.mkdirs();
		return dir;
	}

	static File newPictureFile(Context context) {
		return new File(getPictureDir(context), "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	public static void deleteAllFiles(Context context) {
		File[] files = getPictureDir(context).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
