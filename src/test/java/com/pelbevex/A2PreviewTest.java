/*
 * Robolectric tests drive the launcher A1 into the preview A2 against a CameraStandIn, then check
 * A2's views and the requests the camera logged by msg_id. A2's private views and players are read
 * by field name through field(). Results arrive on other threads, so the tests poll with waitFor
 * instead of asserting right after an action. startWithoutCamera is also used by the connect help
 * test.
 */
package com.pelbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import camera.CameraStandIn;

/** The launcher and the preview screen (A1, A2) against the camera stand-in: connect, camera unreachable, live view, record, photo, focus overlay and back key. */
@RunWith(RobolectricTestRunner.class)
public class A2PreviewTest extends AppTestBase {

	private A2_PreviewAndRecordModeActivity a2;

	private String text(String name) {
		// Returns the named TextView field's text as a String, for equals, isEmpty or regex
		// checks.
		return ((TextView) field(a2, name)).getText().toString();
	}

	private boolean shown(String name) {
		// isShown() needs the view and every ancestor to be visible and attached to a window, so a
		// visible child of a hidden layout counts as not shown.
		return ((View) field(a2, name)).isShown();
	}

	/** The card's photos or videos (".JPG", ".MP4"), not their small copies. */
	private int onCard(String ext) {
		int n = 0;
		// Counts names in DCIM/100MEDIA that end in ext and don't contain "_thm": with A.MP4 and
		// A_thm.MP4 there, onCard(".MP4") is 1; the match is case-sensitive.
		for (String f : new File(camera.cardFolder(), "DCIM/100MEDIA").list()) {
			n += f.endsWith(ext) && !f.contains("_thm") ? 1 : 0;
		}
		return n;
	}

	/** A finger's press and release, the looper not idled (so the screen's answers wait). */
	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up share down time t and come 50 ms apart at (1, 1); View posts its click on
		// release, so handlers run only when the looper next runs, which lets several touches
		// queue first.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private void waitForLiveView() {
		waitFor("the live view", () -> field(a2, "mMedia") != null && !shown("progressBar"), 10000);
	}

	private boolean idleButtons() {
		// Not recording: the timer is hidden and empty, settings is shown, and gallery and switch
		// are enabled again.
		return !shown("fl_record_time") && "".equals(text("tv_recordTime")) && shown("fl_setting")
				&& ((View) field(a2, "iv_gallery")).isEnabled() && ((View) field(a2, "iv_switch")).isEnabled();
	}

	/**
	 * Starts the app with no camera there; returns the preview once it shows the failure. When the refusal comes before
	 * the preview has set its callback on the socket, the launcher's callback gets it and starts the preview again: the
	 * phone shows that one.
	 */
	static A2_PreviewAndRecordModeActivity startWithoutCamera(AppTestBase test) {
		test.wifiConnected();
		test.show(A1_LoginActivity.class, null);
		// A one-element array lets the waitFor lambda see each replacement preview the loop
		// follows.
		A2_PreviewAndRecordModeActivity[] a2 = {test.next(A2_PreviewAndRecordModeActivity.class, 5000)};
		// Up to two rounds: wait for the failure text, run 200 ms more so that a launch from the
		// launcher's callback is queued, then follow it with timeout 0, or stop when none is
		// pending.
		for (int i = 0; i < 2; i++) {
			test.waitFor("connection failed", () -> shownText(a2[0], a2[0].getString(R.string.connection_failed)) != null, 10000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			if (shadowOf(test.app()).peekNextStartedActivity() == null) {
				break;
			}
			a2[0] = test.next(A2_PreviewAndRecordModeActivity.class, 0);
		}
		return a2[0];
	}

	@Test
	public void startConnectsAndTheStatusBarShowsTheCamerasValues() throws Exception {
		// Values set before start() are already in place when the app connects.
		camera = new CameraStandIn();
		camera.setSetting("video_resolution", "2560x1440 30P 16:9");
		camera.setSetting("photo_size", "12M (4000x3000 4:3)");
		camera.setBattery(42);
		camera.start();
		wifiConnected();
		show(A1_LoginActivity.class, null);
		a2 = next(A2_PreviewAndRecordModeActivity.class, 5000);
		// The battery must read "42%" from the 42 set above; the card field only needs some text.
		waitFor("the status bar", () -> "42%".equals(text("tv_battery")) && !text("tv_sdcard").isEmpty(), 10000);

		List<JSONObject> sent = camera.requests();
		List<Integer> ids = new ArrayList<>();
		for (JSONObject o : sent.subList(0, 5)) {
			ids.add(o.getInt("msg_id"));
		}
		// Exact order of the first five msg_id values; any extra or reordered start request fails
		// here.
		assertEquals(List.of(257, 2, 1, 259, 3), ids);
		assertEquals("camera_clock", sent.get(1).getString("type"));
		assertEquals("app_status", sent.get(2).getString("type"));
		assertEquals(1, sent.get(4).getInt("token"));
		// Id 13 only has to appear somewhere in the log, not at a set position.
		assertFalse(camera.requests(13).isEmpty());

		assertTrue(shown("statusLayout") && shown("resolutionLayout") && !shown("fl_connect"));
		// "2560x1440 30P 16:9" becomes "1440 30P" (height and rate), and "12M (4000x3000 4:3)"
		// becomes "12M" (the text before the bracket).
		assertEquals("1440 30P", text("tv_resolution"));
		assertEquals("12M", text("tv_photo_size"));
		// In video mode the card field shows status_remaining_time, parsed as a long and formatted
		// by MyData.getDuration.
		assertEquals(MyData.getDuration(Long.parseLong(camera.getSetting("status_remaining_time"))), text("tv_sdcard"));
		assertTrue(((View) field(a2, "iv_record")).isEnabled());
	}

	@Test
	public void withoutTheCameraTheFailureShowsAndRefreshConnectsOnceItIsThere() throws Exception {
		a2 = startWithoutCamera(this);
		assertNotNull(shownText(a2, a2.getString(R.string.connection_hint)));
		assertNotNull(shownText(a2, a2.getString(R.string.how_to_connect)));
		assertFalse(((View) field(a2, "iv_record")).isEnabled());

		// start() returns the camera; storing it in the field makes the requests() check below
		// read this one.
		camera = new CameraStandIn().start();
		tap(field(a2, "fl_refresh")); // the refresh button: the screen builds it but never shows it (reported)
		waitFor("the connection", () -> !shown("fl_connect") && !text("tv_resolution").isEmpty(), 10000);
		// Its first request is 257, the same first id as in a normal start.
		assertEquals(257, camera.requests().get(0).getInt("msg_id"));
		assertNull(shownText(a2, a2.getString(R.string.connection_failed)));
	}

	@Test
	public void liveViewPlaysTheCamerasStreamAndIsReleasedOnPause() throws Exception {
		a2 = startApp(true);
		waitForLiveView();
		Media media = field(a2, "mMedia");
		MediaPlayer player = field(a2, "mMediaPlayer");
		LibVLC vlc = field(a2, "libvlc");
		// The player plays the camera's RTSP live path at 127.0.0.1.
		assertEquals("rtsp://127.0.0.1/live", media.getUri().toString());
		assertEquals(Media.State.Playing, media.getState());
		View surface = field(a2, "mSurface");
		assertNotNull(surface.getParent());

		Instrumentation phone = new Instrumentation();
		// callActivityOnPause runs onPause directly; the release checks follow at once, without
		// idling the looper.
		phone.callActivityOnPause(a2);
		assertTrue(player.isReleased() && vlc.isReleased());
		assertEquals(Media.State.Stopped, media.getState());
		assertNull(field(a2, "mMedia"));
		assertNull(surface.getParent());
		// Request 260 reaches the camera asynchronously, so it is polled for; exactly one must
		// arrive.
		waitFor("the view finder stopped", () -> camera.requests(260).size() == 1, 5000);

		// back on the screen: the spinner shows until a new player plays (the screen's messages run one by one)
		phone.callActivityOnResume(a2);
		boolean spinner = false;
		// Runs one main-looper task at a time and samples the spinner after each, since a full
		// idle could pass its shown state unseen; when the looper is idle it sleeps 10 ms so other
		// threads can post work.
		for (long end = System.currentTimeMillis() + 10000; field(a2, "mMedia") == null || shown("progressBar"); ) {
			assertTrue("timed out waiting for the live view again", System.currentTimeMillis() < end);
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			spinner |= shown("progressBar");
		}
		assertTrue(spinner);
		assertEquals(Media.State.Playing, ((Media) field(a2, "mMedia")).getState());

		// the stream ended, the player no longer plays: pausing still releases it
		MediaPlayer ended = field(a2, "mMediaPlayer");
		// Stopping first shows that onPause releases the player even when it no longer plays.
		ended.stop();
		phone.callActivityOnPause(a2);
		assertTrue(ended.isReleased());
	}

	@Test
	public void recordShowsTheRunningTimerAndStopAddsTheVideoToTheCard() throws Exception {
		a2 = startApp(true);
		waitForLiveView();
		int videos = onCard(".MP4");

		// record, then at once gallery and settings: the screen counts itself recording and stays
		touch(field(a2, "iv_record"));
		// With no idling since the record touch, this touch and the settings touch queue behind
		// it, so both are handled after recording has begun.
		touch(field(a2, "iv_gallery"));
		touch(field(a2, "fl_setting"));
		shadowOf(Looper.getMainLooper()).idle();
		int warnings = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			warnings += d instanceof AlertDialog && d.isShowing()
					&& a2.getString(R.string.pls_stop_record).equals(shadowOf((AlertDialog) d).getMessage().toString()) ? 1 : 0;
		}
		// Gallery and settings each raise one pls_stop_record alert; neither starts an activity or
		// finishes a2.
		assertEquals(2, warnings);
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertFalse(a2.isFinishing());

		// The leading space and 0[2-9] require the timer to show 2 to 9 seconds.
		waitFor("the timer", () -> shown("fl_record_time") && text("tv_recordTime").matches(" 00:00:0[2-9]"), 10000);
		assertEquals(1, camera.requests(513).size());
		assertTrue(camera.requests(515).size() >= 1);
		assertEquals("record", camera.getSetting("app_status"));
		assertFalse(shown("fl_setting") || ((View) field(a2, "iv_gallery")).isEnabled());

		tap(field(a2, "iv_record"));
		waitFor("the idle buttons", this::idleButtons, 10000);
		// Stopping sends one 514, adds exactly one MP4 to the card and sets app_status from
		// "record" back to "vf".
		assertEquals(1, camera.requests(514).size());
		assertEquals(videos + 1, onCard(".MP4"));
		assertEquals("vf", camera.getSetting("app_status"));
	}

	@Test
	public void storageRunoutEndsTheRecording() throws Exception {
		a2 = startApp(true);
		waitForLiveView();
		tap(field(a2, "iv_record"));
		waitFor("the timer", () -> shown("fl_record_time") && !text("tv_recordTime").isEmpty(), 10000);

		// The STORAGE_RUNOUT notification alone returns the buttons to idle; no 514 is sent, only
		// the 513 from the start.
		camera.sendNotification("STORAGE_RUNOUT");
		waitFor("the idle buttons", this::idleButtons, 10000);
		assertEquals(0, camera.requests(514).size()); // the camera stopped by itself
		assertEquals(1, camera.requests(513).size());
	}

	@Test
	public void photoModeShowsRemainingPhotosAndTheShutterTakesOne() throws Exception {
		a2 = startApp(true);
		waitForLiveView();
		int photos = onCard(".JPG");

		tap(field(a2, "iv_switch"));
		// Photo mode swaps the layouts, and the card field shows status_remaining_photo as it is,
		// not as a duration.
		assertTrue(shown("photoLayout") && !shown("resolutionLayout"));
		assertEquals("16M", text("tv_photo_size"));
		assertEquals(camera.getSetting("status_remaining_photo"), text("tv_sdcard"));

		tap(field(a2, "iv_record"));
		// In photo mode the shutter opens a ProgressDialog, which must close after one 769 and one
		// more JPG on the card; no 513 is sent.
		Dialog sending = ShadowDialog.getLatestDialog();
		assertTrue(sending instanceof ProgressDialog);
		waitFor("the photo", () -> camera.requests(769).size() == 1 && onCard(".JPG") == photos + 1, 5000);
		waitFor("the dialog gone", () -> !sending.isShowing(), 5000);
		assertEquals(0, camera.requests(513).size());
	}

	@Test
	public void focusButtonTurnsTheOverlayFromNoneToGridToSpotToNone() throws Exception {
		a2 = startApp(true);
		waitForLiveView();
		View button = field(a2, "iv_focus_mode");
		Drawable[] overlays = field(a2, "draw_focus_big");

		// Each tap advances the overlay: draw_focus_big[1] with no children, then [2] with one
		// child, then hidden with the child removed; [0] is not checked.
		tap(button);
		ViewGroup overlay = field(a2, "meshLayout");
		assertTrue(overlay.isShown());
		assertSame(overlays[1], overlay.getBackground());
		assertEquals(0, overlay.getChildCount());
		tap(button);
		assertTrue(overlay.isShown());
		assertSame(overlays[2], overlay.getBackground());
		assertEquals(1, overlay.getChildCount()); // the spot's centre point
		tap(button);
		assertFalse(overlay.isShown());
		assertEquals(0, overlay.getChildCount());
	}

	@Test
	public void backKeyAsksOnceThenExitsOnASecondPressWithinTwoSeconds() throws Exception {
		a2 = startApp(true);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press is consumed and shows press_again_to_exit instead of finishing.
		assertTrue(a2.dispatchKeyEvent(back));
		assertEquals(a2.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(a2.isFinishing());

		// The wait lets isFinish turn nonzero; the press after it must only add a toast and leave
		// a2 running.
		waitFor("the two seconds to pass", () -> a2.isFinish != 0, 5000); // too late: it asks again
		a2.dispatchKeyEvent(back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(a2.isFinishing());

		// A press right after that toast finishes a2 and kills the app's own process.
		a2.dispatchKeyEvent(back);
		assertTrue(a2.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
