package com.telnozo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnozo.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

/**
 * The start command (README): starts the app as Android would — its Application, then the
 * manifest's launcher activity — lets the main looper run, and writes the screen as a PNG and its
 * visible texts to target/screens/. -Dscreen=NAME names a main-screen tab to click first
 * (gameroom, ai, camera, conversation, myself). It fails when the app throws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

	static volatile Throwable failure;

	@Test
	public void start() throws Throwable {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure = e);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		String screen = System.getProperty("screen", "");
		if (!screen.isEmpty()) {
			View tab = main.findViewById(main.getResources().getIdentifier(screen + "_btn_group", "id", main.getPackageName()));
			if (tab == null) {
				tab = main.findViewById(main.getResources().getIdentifier(screen + "_group", "id", main.getPackageName()));
			}
			tab.performClick();
			settle();
		}
		write(main, screen.isEmpty() ? "main" : screen);
		if (failure != null) {
			throw failure;
		}
	}

	static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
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
