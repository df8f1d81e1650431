package com.telnozo;

import android.app.Application;

/**
 * The application object, reachable from anywhere as a Context. The start work that needs a
 * Context (sounds, client id, board geometry) runs in MainHelper.initApp from MainActivity.
 */
public class TelnoZoApplication extends Application {
	private static TelnoZoApplication instance;
	private static boolean mainUiReady = false;

	public static TelnoZoApplication instance() {
		return instance;
	}

	/** Called once the main screen is being built. */
	public static void markMainUiReady() {
		mainUiReady = true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
