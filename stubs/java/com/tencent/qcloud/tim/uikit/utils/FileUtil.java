// Stand-in for TUIKit's file helper: the kit's folder in the app's files and saving bitmaps there.
package com.tencent.qcloud.tim.uikit.utils;

import android.graphics.Bitmap;

import com.tencent.qcloud.tim.uikit.TUIKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    private static File root() {
        return new File(TUIKit.getAppContext().getFilesDir(), "tuikit");
    }

    public static void initPath() {
        root().mkdirs();
    }

    /** Saves bitmap as a JPEG in the folder dir of the kit's folder; returns its path, or "" on failure. */
    public static String saveBitmap(String dir, Bitmap bitmap) {
        File folder = new File(root(), dir);
        folder.mkdirs();
        File file = new File(folder, dir + "_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            TUIKitLog.e("FileUtil", "saveBitmap: " + e);
            return "";
        }
    }
}
