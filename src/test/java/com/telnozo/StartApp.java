package com.telnozo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start command (README): starts the app as Android would — its Application, then the
 * manifest's launcher activity — lets the main looper run, and writes the screen as a PNG and its
 * visible texts to target/screens/. -Dscreen=NAME names a main-screen tab to click first
 * (gameroom, ai, camera, conversation, myself; a tab that opens another screen shows that one), or
 * an activity of the app to open from the main screen (e.g. activity.ManMachineFireActivity). It
 * fails when the app throws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

	static volatile Throwable failure;

	@Test
	public void start() throws Throwable {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure = e);
		Activity shown = AppHost.startMain();
		String screen = System.getProperty("screen", "");
		if (screen.contains(".")) {
			// an activity of the app, e.g. activity.ManMachineFireActivity
			shown = AppHost.open(new Intent(shown, Class.forName("com.telnozo." + screen)));
		} else if (!screen.isEmpty()) {
			View tab = shown.findViewById(shown.getResources().getIdentifier(screen + "_btn_group", "id", shown.getPackageName()));
			if (tab == null) {
				tab = shown.findViewById(shown.getResources().getIdentifier(screen + "_group", "id", shown.getPackageName()));
			}
			// the login screen that the room list opens for a new user at start is not the tab's
			while (shadowOf(shown).getNextStartedActivity() != null) {
			}
			tab.performClick();
			AppHost.settle();
			// a tab that first needs a login opens the login screen
			Intent next = shadowOf(shown).getNextStartedActivity();
			if (next != null) {
				shown = AppHost.open(next);
			}
		}
		write(shown, screen.isEmpty() ? "main" : screen);
		if (failure != null) {
			throw failure;
		}
	}

	static void write(Activity activity, String name) throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (PrintWriter texts = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
			texts(root, texts);
		}
		System.out.println("screen written to " + new File(dir, name + ".png").getAbsolutePath());
	}

	static void texts(View v, PrintWriter out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
