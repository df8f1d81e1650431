/*
 * Every helper here returns a path string. Assets are copied once through a ".part" file and then
 * renamed, so an interrupted copy never looks finished. A new game record gets a millisecond
 * timestamp name under the files folder. For a Uri, the helpers first try to find an existing
 * readable file and otherwise fall back to uriToFile, which copies the content into the cache
 * folder. Failures are logged and reported as "" or null rather than thrown.
 */
package com.telnozo.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files of the app: assets copied out at start, game records (SGF) saved under the files folder,
 * and files that other apps hand in by Uri.
 */
public class FileHelper {
	private static final String TAG = "FileHelper";

	public static String getFilePath(Context ctx, String fileName) {
		return new File(ctx.getFilesDir(), fileName).getAbsolutePath();
	}

	public static boolean isFileExist(String path) {
		// A null path counts as absent instead of throwing.
		return path != null && new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		// Returns false for null, and also when the file could not be deleted.
		return path != null && new File(path).delete();
	}

	// 首次启动时把assets里的文件拷到files目录
	public static void copyFileFromAssetsToFiles(Context ctx, String fileName) {
		copyAsset(ctx, fileName, new File(ctx.getFilesDir(), fileName));
	}

	// 题库数据库拷到databases目录, 已存在则不覆盖
	public static void copyFileFromAssetsToDatabase(Context ctx, String fileName) {
		copyAsset(ctx, fileName, ctx.getDatabasePath(fileName));
	}

	/**
	 * Synchronized on the class, so two copies run one at a time and never write the same ".part"
	 * file together.
	 */
	private static synchronized void copyAsset(Context ctx, String fileName, File target) {
		// An existing target is never overwritten. Updating a bundled file therefore needs the old
		// copy deleted first.
		if (target.exists()) {
			return;
		}
		target.getParentFile().mkdirs();
		// The data is written beside the target and renamed into place only after a full copy.
		// After a crash the target is still absent, so the next call retries.
		File part = new File(target.getPath() + ".part");
		try (InputStream in = ctx.getAssets().open(fileName); OutputStream out = new FileOutputStream(part)) {
			copy(in, out);
		} catch (IOException e) {
			Log.e(TAG, "copy asset " + fileName, e);
			// The partial file is removed, so the next attempt starts from an empty ".part".
			part.delete();
			return;
		}
		part.renameTo(target);
	}

	public static String generateGameFileName(Context ctx, String ext) {
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		File file = new File(ctx.getFilesDir(), "game_" + stamp + "." + ext);
		// Timestamps go down to the millisecond. If that name is already taken, _1, _2 and so on
		// are appended until a free name is found.
		for (int i = 1; file.exists(); i++) {
			file = new File(ctx.getFilesDir(), "game_" + stamp + "_" + i + "." + ext);
		}
		return file.getAbsolutePath();
	}

	// 保存棋谱, 失败时返回""
	public static String SGFSaveToFile(Context ctx, String sgf) {
		// Each save makes a new file. Earlier records are never replaced.
		String path = generateGameFileName(ctx, "sgf");
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(sgf.getBytes(StandardCharsets.UTF_8));
			return path;
		} catch (IOException e) {
			Log.e(TAG, "save sgf", e);
			// Callers test for "" to detect failure, not null.
			return "";
		}
	}

	public static String readFileToString(String path) {
		try (InputStream in = new FileInputStream(path)) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			copy(in, out);
			// Every byte is collected before decoding, so a UTF-8 character split across two reads
			// still decodes correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "read " + path, e);
			return "";
		}
	}

	/** A file: Uri gives its path; any other Uri is copied into the cache folder under its own name. */
	public static String uriToFile(Context ctx, Uri uri) {
		// A file: Uri already names a path, so nothing is copied.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// The last path segment is used when the provider gives no display name.
		String name = uri.getLastPathSegment();
		try (Cursor c = ctx.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null)) {
			if (c != null && c.moveToFirst() && c.getString(0) != null) {
				name = c.getString(0);
			}
		} catch (Exception e) {
			Log.w(TAG, "no display name for " + uri);
		}
		// getName() keeps only the final name part, so a display name containing "/" or ".." still
		// lands inside the cache folder. A file of the same name is overwritten.
		File target = new File(ctx.getCacheDir(), new File(name == null ? "shared" : name).getName());
		try (InputStream in = ctx.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
			copy(in, out);
			return target.getAbsolutePath();
		} catch (Exception e) {
			Log.e(TAG, "copy " + uri, e);
			// null, unlike SGFSaveToFile's "", signals failure here.
			return null;
		}
	}

	/** A media Uri gives the path that the media store keeps; others are copied like uriToFile. */
	public static String getFilePathFromContentUri(Uri uri, Context ctx) {
		try (Cursor c = ctx.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			// The column may name a file the app cannot see, so the path is returned only if it
			// exists.
			if (c != null && c.moveToFirst() && c.getString(0) != null && new File(c.getString(0)).exists()) {
				return c.getString(0);
			}
		} catch (Exception e) {
			Log.w(TAG, "no data column for " + uri);
		}
		return uriToFile(ctx, uri);
	}

	/** A FileProvider Uri (root name, then the path below that root) mapped back to a readable file. */
	public static String getFPUriToPath(Context ctx, Uri uri) {
		String path = uri.getPath();
		if (path != null) {
			// Drops the first path segment, which is the provider root name. For example,
			// "/files/games/a.sgf" has its second '/' at index 6, which leaves "/games/a.sgf".
			String below = path.substring(path.indexOf('/', 1) < 0 ? path.length() : path.indexOf('/', 1));
			// Candidate roots are tried in this order. The first one that holds the file wins, and
			// external storage may be null.
			for (File root : new File[] { ctx.getExternalFilesDir(null), ctx.getFilesDir(), ctx.getCacheDir() }) {
				if (root != null && new File(root, below).exists()) {
					return new File(root, below).getAbsolutePath();
				}
			}
		}
		return uriToFile(ctx, uri);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}
}
