/*
 * Drives the app from SplashActivity through every activity it starts until three seconds pass
 * with no new start. It then lays out the last screen at 1080 by 1920, draws it into a bitmap,
 * writes that as a PNG and prints the screen's class name.
 */
package com.lorvatro.jn100.lemeng;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorvatro.jn100.lemeng.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would, under Robolectric, against the backend stand-in: SplashActivity
 * first, then every screen the app goes on to, until it stays. Prints that screen and saves it as
 * target/screen.png. A launcher, not a test (its name keeps it out of the test run):
 * mvn -q -B test -Dtest=AppLauncher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppHarness {

	@Test
	public void start() throws Exception {
		Activity screen = launch(SplashActivity.class);
		long quietSince = System.nanoTime();
		// Each newly started activity resets the three-second window, so the loop ends only after
		// three seconds with no new start.
		while (System.nanoTime() - quietSince < 3_000_000_000L) {
			idle();
			// Every queued start is taken once and opened, and the opened activity becomes the one
			// captured.
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null) {
				screen = open(i);
				quietSince = System.nanoTime();
			}
			Thread.sleep(20);
		}
		View root = screen.getWindow().getDecorView();
		int w = 1080, h = 1920;
		// Measuring and laying out at an exact size makes the drawing match a fixed phone-sized
		// frame, whatever the default display is.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target
		// does not exist.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The app is on " + screen.getClass().getSimpleName() + "; screen saved to "
				+ png.getAbsolutePath());
	}
}
