package com.pelbevex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the app under Robolectric as a phone would (mvn -Pstart test, see README).
 * The phone's part only: the camera stand-in runs, Wi-Fi is connected with the gateway at 127.0.0.1,
 * the launcher screen A1 starts and the screen it starts (A2) is followed, the main looper runs for a set time.
 * Prints the app's log and what the preview screen shows, and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a common phone screen
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		// Sends the app's Robolectric log to standard output so it prints with the results.
		ShadowLog.stream = System.out;
		A2_PreviewAndRecordModeActivity a2 = startApp(true);
		// The deadline is fixed once, before waiting. The condition turns true after 5 s, within
		// the 10000 limit.
		long end = System.currentTimeMillis() + 5000;
		waitFor("5 s of running", () -> System.currentTimeMillis() > end, 10000);

		System.out.println("=== preview screen ===");
		System.out.println("connected:  " + (app().connectStatus == 2));
		for (String name : new String[] { "tv_resolution", "tv_photo_size", "tv_battery", "tv_sdcard" }) {
			System.out.println(name + ": " + ((TextView) field(a2, name)).getText());
		}
		View root = a2.getWindow().getDecorView();
		// This needs a laid-out window, because createBitmap throws when the width or height is 0.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/start.png");
		// Creates target/ so FileOutputStream does not fail on a clean checkout.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getPath());
	}
}
