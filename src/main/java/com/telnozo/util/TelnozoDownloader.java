/*
 * start() runs download and, for a .zip, unzip on a new thread. It posts every listener call
 * through a main-looper handler. Progress, success and failure therefore all reach the listener on
 * the main thread, with progress before the final outcome. On any exception the downloaded file is
 * deleted and only onDownloadFail is called.
 */
package com.telnozo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telnozo.demo.beauty.download.DownloadListener;
import com.telnozo.demo.beauty.utils.BeautyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads one file into the "joygodownraw" folder on its own thread and reports to the listener
 * on the main thread. A .zip is unpacked into that folder (e.g. newmusic/back/*.mp3).
 */
public class TelnozoDownloader {
	private final File dir;
	private final String fileName;
	private final String url;
	/**
	 * Bound to the main looper, so listener calls run on the UI thread whatever thread posts them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public TelnozoDownloader(Context context, String fileName, String url) {
		this.dir = BeautyUtils.getExternalFilesDir(context, "joygodownraw");
		this.fileName = fileName;
		this.url = url;
	}

	public void start(final DownloadListener listener) {
		// Each call starts its own thread. Two starts with the same name write the same file at
		// once.
		new Thread() {
			@Override
			public void run() {
				final File file = new File(dir, fileName);
				try {
					download(file, listener);
					if (fileName.endsWith(".zip")) {
						// The archive stays on disk after unpacking, and success reports the
						// archive's path.
						unzip(file);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onDownloadSuccess(file.getAbsolutePath());
						}
					});
				} catch (final Exception e) {
					// Removes the partial or failed file. Entries already unpacked from a zip are
					// left in place.
					file.delete();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// String.valueOf turns a null message into "null" instead of passing
							// null.
							listener.onDownloadFail(String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}.start();
	}

	private void download(File file, final DownloadListener listener) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		// -1 when the server sends no length.
		long total = conn.getContentLengthLong();
		try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			long done = 0;
			int last = -1;
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				done += n;
				// Percent of the known length. For example, 4096 of 16384 bytes gives 25. With an
				// unknown length it stays -1.
				final int progress = total > 0 ? (int) (done * 100 / total) : -1;
				// Posts only when the percent rises, so at most 101 progress calls are made. With
				// an unknown length, -1 never exceeds the starting -1, so no progress is reported
				// at all.
				if (progress > last) {
					last = progress;
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onDownloadProgress(progress);
						}
					});
				}
			}
		}
	}

	private void unzip(File zip) throws IOException {
		// The trailing separator keeps a sibling folder such as "joygodownraw2" from passing the
		// prefix test.
		String root = dir.getCanonicalPath() + File.separator;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			byte[] buf = new byte[8192];
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				File target = new File(dir, e.getName());
				// An entry whose path resolves outside the folder, such as "../x", stops the
				// unpacking and fails the whole download.
				if (!target.getCanonicalPath().startsWith(root)) {
					throw new IOException("bad entry " + e.getName());
				}
				if (e.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Archives may list files without their folders, so parent folders are created
				// first.
				target.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(target)) {
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				}
			}
		}
	}
}
