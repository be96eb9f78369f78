/*
 * Runs the app once under Robolectric with native graphics, so the top screen can be drawn to a
 * PNG. Launching happens first. The host then advances time for the number of milliseconds in
 * -Dmillis, 5000 by default. Last, it draws and prints the screen at -Dpng, or target/screen.png
 * by default.
 */
package com.mireno.wedding;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, as the README says: the launcher activity first, then each activity
 * the app asks for. Where the app comes to rest, it writes the screen to a PNG file and prints the
 * texts on it. -Dlater=true starts the app as on a phone where the guide was already gone through.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		if (Boolean.getBoolean("later")) {
			// Committed before launch, because the launcher reads the flag when it starts.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putBoolean("is_first_start", false).commit();
		}
		host.launch();
		host.run(Long.getLong("millis", 5000));
		String png = System.getProperty("png", "target/screen.png");
		host.screenshot(png);
		System.out.println("screen: " + host.top().getClass().getSimpleName() + ", drawn to " + png);
		for (String text : host.texts()) {
			System.out.println(text);
		}
	}
}
