/*
 * Starts the app the way the launcher would and lets the tests drive it through Robolectric's
 * paused main looper. launch resolves the package's launch intent to its activity class and builds
 * it from that intent. Tests then call idle after each tap so posted work runs, await for work
 * done on the app's other threads, and text and tag to read views by id.
 */
package com.beldefen.flashdialer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test helper: starts the app as the launcher does, Robolectric being the device. */
final class App {

	@SuppressWarnings("unchecked")
	static ActivityController<MainActivity> launch() throws Exception {
		// the device knows raw/click and plays it
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The unchecked cast assumes that the package's launcher activity is MainActivity.
		Class<MainActivity> launcher = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, and the idle below runs
		// whatever those steps posted to the main looper.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(launcher, intent).setup();
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for what a background thread of the app does. */
	static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms, up to 500 times (about five seconds), and then asserts once more, so
		// a timeout fails the test instead of passing quietly.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
			Thread.sleep(10);
		org.junit.Assert.assertTrue(done.getAsBoolean());
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Object tag(MainActivity activity, int id) {
		return activity.findViewById(id).getTag();
	}
}
