package com.pelbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import camera.CameraStandIn;

/**
 * Runs the app as a phone would against the camera stand-in: Wi-Fi connected with the gateway at
 * 127.0.0.1, the launcher screen started, started screens followed, the main looper idled while the
 * app waits for the camera. Subclasses run with RobolectricTestRunner.
 */
public abstract class AppTestBase {
	protected CameraStandIn camera;
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	protected MyData app() {
		return (MyData) RuntimeEnvironment.getApplication();
	}

	/** Wi-Fi is the active network and its gateway is 127.0.0.1. */
	protected void wifiConnected() {
		Application app = app();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007F;
		shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
	}

	/** Starts the stand-in (with files, or an empty card), then the app; returns the preview screen once it shows the connection. */
	protected A2_PreviewAndRecordModeActivity startApp(boolean withFiles) throws Exception {
		camera = withFiles ? new CameraStandIn().start() : new CameraStandIn().startEmpty();
		wifiConnected();
		show(A1_LoginActivity.class, null);
		A2_PreviewAndRecordModeActivity a2 = next(A2_PreviewAndRecordModeActivity.class, 5000);
		try {
			// The app counts as connected once it holds a token above zero and has read a setting;
			// a timeout adds the camera's request log to the failure.
			waitFor("the session and settings", () -> app().currentToken > 0 && app().cameraSettings.getValue("video_resolution") != null, 20000);
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; the camera received " + camera.requests(), e);
		}
		View connecting = field(a2, "fl_connect");
		waitFor("the preview's connected state", () -> connecting.getVisibility() == View.GONE, 10000);
		return a2;
	}

	/** Waits for the next started screen, checks its class and shows it. */
	protected <T extends Activity> T next(Class<T> cls, long ms) {
		// A one-element array lets the lambda keep the intent it took, since
		// getNextStartedActivity removes each intent it returns.
		Intent[] intent = new Intent[1];
		waitFor(cls.getSimpleName() + " started", () -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null, ms);
		assertEquals(cls.getName(), intent[0].getComponent().getClassName());
		return show(cls, intent[0]);
	}

	/** Shows a screen as the phone does: the shown one pauses, the new one comes up, the old one stops (and goes when finishing). */
	protected <T extends Activity> T show(Class<T> cls, Intent intent) {
		// The old screen pauses before the new one is set up and stops after it, the order a phone
		// uses; a finishing old screen is destroyed and dropped, so back() never brings it up
		// again.
		ActivityController<? extends Activity> old = screens.isEmpty() ? null : screens.get(screens.size() - 1);
		if (old != null) {
			old.pause();
		}
		ActivityController<T> shown = Robolectric.buildActivity(cls, intent).setup();
		screens.add(shown);
		if (old != null) {
			old.stop();
			if (old.get().isFinishing()) {
				old.destroy();
				screens.remove(old);
			}
		}
		return shown.get();
	}

	/** The shown screen finished itself: it goes and the one below it comes back. */
	protected Activity back() {
		// Needs at least two screens; with one, the screen below cannot be found and get(-1)
		// throws.
		ActivityController<? extends Activity> top = screens.remove(screens.size() - 1);
		top.pause();
		ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
		// The screen below restarts and resumes before the old top stops, as on a phone.
		below.restart().resume();
		top.stop().destroy();
		return below.get();
	}

	/** Idles the main looper, its clock kept with real time, until the condition holds. */
	protected void waitFor(String what, BooleanSupplier condition, long ms) {
		// The deadline is wall-clock time. Each round sleeps 20 ms and advances the looper clock
		// by 20 ms, so delayed posts fire as real time passes. A condition that already holds
		// returns at once, and a timeout fails the test.
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set and goes on waiting.
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Every view of the given class under the root, in drawing order. */
	protected static <T extends View> List<T> views(View root, Class<T> cls) {
		List<T> list = new ArrayList<>();
		// The root itself counts; parents come before their children, depth first.
		if (cls.isInstance(root)) {
			list.add(cls.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				list.addAll(views(((ViewGroup) root).getChildAt(i), cls));
			}
		}
		return list;
	}

	/** A screen's view (or other member) by its field name. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField sees only fields declared by the object's own class, not inherited
			// ones; a wrong name fails the test.
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger's press and release on the view (screens react to touch or to click). */
	protected static void tap(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		// Both events are at (1, 1) inside the view and 50 ms apart, well under the long-press
		// timeout, so the view sees a plain tap.
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		// Runs the click callbacks the view posted on the touch.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown TextView with this text, or null. */
	protected static TextView shownText(Activity activity, String text) {
		for (TextView tv : views(activity.getWindow().getDecorView(), TextView.class)) {
			// isShown also requires every parent to be visible, so hidden copies of the text are
			// skipped.
			if (text.contentEquals(tv.getText()) && tv.isShown()) {
				return tv;
			}
		}
		return null;
	}

	@After
	public void stopAppAndCamera() {
		MyData my = app();
		// Both are closed so the next test can start its own; camera stays null if startApp never
		// ran.
		if (my.socket != null) {
			my.socket.close();
		}
		if (camera != null) {
			camera.stop();
		}
	}
}
