// Stand-in for the native library "telnozo" behind com.telnozo.jni.common.BoardDetect (board photo
// recognition): takes the picture as the board and samples it on an even 19x19 grid.
package com.telnozo.jni.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BoardDetect.class)
public class ShadowBoardDetect {

	@Implementation
	protected static int LoadNet(String strNetParam, String strNetStruct, String iBinPath, int bUseFilter) { return 0; }

	/** Dark points are black (2), light ones white (1); nResult -1 when there is no picture or no stone. */
	@Implementation
	protected BoardDetectResult Process(String picturePath) {
		Bitmap bitmap = picturePath != null && new File(picturePath).isFile() ? BitmapFactory.decodeFile(picturePath) : null;
		if (bitmap == null) return new BoardDetectResult(-1, 19, 0, false, "");
		int w = bitmap.getWidth(), h = bitmap.getHeight(), stones = 0;
		int[][] colors = new int[19][19];
		StringBuilder s = new StringBuilder("[");
		for (int x = 0; x < 19; x++)
			for (int y = 0; y < 19; y++) {
				int p = bitmap.getPixel((2 * x + 1) * w / 38, (2 * y + 1) * h / 38);
				int light = (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000;
				colors[x][y] = light < 80 ? 2 : light > 200 ? 1 : 0;
				if (colors[x][y] > 0) stones++;
				s.append(colors[x][y]).append(',');
			}
		BoardDetectResult r = new BoardDetectResult(stones > 0 ? 0 : -1, 19, Math.min(w, h), false, s.append(']').toString());
		r.arBoardColor = colors;
		return r;
	}
}
