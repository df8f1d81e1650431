/*
 * Answers two system queries: whether a network is connected, and whether the app's process is out
 * of the foreground.
 */
package com.telnozo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True when no activity of the app is in the foreground. */
	public static boolean isBackgroundRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// With no process list available, the app is reported as not in the background.
		if (am == null || am.getRunningAppProcesses() == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
			// Only the process named after the package is checked. Other processes of the app are
			// ignored.
			if (p.processName.equals(context.getPackageName())) {
				// Any importance other than foreground counts as background, for example visible
				// or service.
				return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
