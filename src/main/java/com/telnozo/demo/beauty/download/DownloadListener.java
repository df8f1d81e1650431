package com.telnozo.demo.beauty.download;

/** Outcome of a download, called on the main thread. */
public interface DownloadListener {
	void onDownloadFail(String errorMsg);

	void onDownloadProgress(int progress);

	void onDownloadSuccess(String filePath);
}
