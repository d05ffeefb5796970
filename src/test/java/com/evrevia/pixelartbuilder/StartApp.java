/*
 * Starts the app the way a launcher does, on a fixed 360x640 dp xhdpi screen, and saves PNG
 * screenshots of the splash and of the editor. The editor is built from the intent the splash
 * starts after its delay. The only assertion is that the splash finished.
 */
package com.evrevia.pixelartbuilder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import com.evrevia.pixelartbuilder.activity.MainActivity;
import com.evrevia.pixelartbuilder.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a launcher does and writes screenshots of the splash and of the editor to
 * target/screenshots: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Asking the package manager for the launcher intent means the activity is taken from the
		// manifest.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		screenshot(splash, "splash.png");

		// The virtual clock is moved forward so the splash's delayed start runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Robolectric records the started intent but does not start the next activity, so the
		// editor is built from that intent.
		Activity editor = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		screenshot(editor, "editor.png");
		assertTrue(splash.isFinishing());
	}

	static void screenshot(Activity activity, String name) throws Exception {
		// Pending layout and posted work run first, so the decor view has its size and content.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// The decor view takes its size from the screen set in @Config.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, which for a Maven run is the project
		// folder.
		File dir = new File("target/screenshots");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + new File(dir, name).getAbsolutePath());
	}
}
