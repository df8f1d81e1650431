package com.telnozo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.os.Looper;

import com.telnozo.main.MainActivity;
import com.telnozo.service.TelnoZoService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Starts the app under Robolectric as Android would, for the start command and the tests. */
public final class AppHost {

	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	/** Android creates and binds the app's service; Robolectric has to be told which object answers. */
	public static void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		TelnoZoService service = Robolectric.setupService(TelnoZoService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TelnoZoService.class), service.onBind(null));
	}

	/** The launcher activity, created, started and resumed, with the start work settled. */
	public static MainActivity startMain() throws InterruptedException {
		bindServices();
		// Android reads the media info of the app's raw clips (its only media); Robolectric's MediaPlayer has to be
		// told it. A day long: a short looping clip would keep the looper busy replaying it.
		ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
		MainActivity main = keep(Robolectric.buildActivity(MainActivity.class)).setup().get();
		settle();
		return main;
	}

	/** Starts the activity of the intent as Android would, and lets it settle. */
	public static Activity open(Intent intent) throws Exception {
		Activity activity = keep(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent))
				.setup().get();
		settle();
		return activity;
	}

	/**
	 * Android ends the process between runs; the engine's singleton outlives a test here, so the screens an earlier test
	 * left open are closed (finished, then stopped and destroyed) before they can answer its messages.
	 */
	private static <T extends Activity> ActivityController<T> keep(ActivityController<T> controller) {
		for (Iterator<ActivityController<? extends Activity>> i = opened.iterator(); i.hasNext(); ) {
			ActivityController<? extends Activity> c = i.next();
			if (c.get().getApplication() == RuntimeEnvironment.getApplication()) continue;
			c.get().finish();
			try {
				c.pause().stop().destroy();
			} catch (IllegalStateException e) {
				// destroyed; only its window's removal fails when a layout pass was pending as the last test's looper was reset
			}
			i.remove();
		}
		opened.add(controller);
		return controller;
	}

	/** Lets the main looper and the background work run for about two seconds. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}
}
