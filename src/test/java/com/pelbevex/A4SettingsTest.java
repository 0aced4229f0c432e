/*
 * Drives the camera settings screens under Robolectric: the main list in mode 7, the advanced list
 * in mode 10, option lists, device and Wi-Fi info, text entry, the value wheel and format. Each
 * test opens a list with openSettings or openAdvanced, finds a row by position with row(), acts on
 * it by tapping, clicking an item, flipping a switch, dragging the wheel or pressing a dialog
 * button, and checks the outcome. waitForSet ties the three places a setting must reach together:
 * the camera's last request, the camera's stored value and the app's cameraSettings. The phone's
 * Wi-Fi state is set on the shadows before the app starts, so the Wi-Fi info screen reads it.
 */
package com.pelbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevex.tool.Switch;
import com.pelbevex.tools.wheel.WheelView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** The camera settings screens (A4, A4_1 … A4_4) against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class A4SettingsTest extends AppTestBase {

	/** Starts the app (the phone on the camera's network, signal -48, channel 6) and touches the preview's settings button: the list in mode 7. */
	private A4_SettingModeActivity openSettings(boolean withFiles) throws Exception {
		// Fakes the phone's connection (BSSID and RSSI -48) and one scan result. 2437 MHz is 2.4
		// GHz channel 6, shown later as "6".
		WifiManager wifi = app().getSystemService(WifiManager.class);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("04:e6:76:a1:b2:c3");
		shadowOf(info).setRssi(-48);
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("PELBEVEX_CAM", "04:e6:76:a1:b2:c3", "[WPA2-PSK-CCMP][ESS]", -48, 2437)));
		A2_PreviewAndRecordModeActivity a2 = startApp(withFiles);
		tap(field(a2, "fl_setting"));
		A4_SettingModeActivity a4 = next(A4_SettingModeActivity.class, 5000);
		assertEquals(7, app().currentMode);
		return a4;
	}

	/** The settings list, then its "Advanced settings" row: the list in mode 10. */
	private A4_SettingModeActivity openAdvanced() throws Exception {
		// Row 18 of the settings list opens the advanced list.
		tap(fl(row(openSettings(true), 18)));
		A4_SettingModeActivity a4 = next(A4_SettingModeActivity.class, 1000);
		assertEquals(10, app().currentMode);
		return a4;
	}

	private static ListView list(Activity a) {
		return views(a.getWindow().getDecorView(), ListView.class).get(0);
	}

	/** The list scrolled to this position and laid out: the shown row there. */
	private View row(Activity a, int position) {
		ListView lv = list(a);
		// ListView keeps only visible rows as children. setSelection scrolls the row into view,
		// the short idle lets layout run, and the child index is the position minus the first
		// visible position.
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		// A null child means the row was not laid out, and the test stops here with the row's
		// position.
		assertNotNull("row " + position, row);
		return row;
	}

	/** A row's title (0), value (1) or further TextView. */
	private static TextView text(View row, int i) {
		return views(row, TextView.class).get(i);
	}

	/** The touched part of an A4 row (its first FrameLayout with the title). */
	private static View fl(View row) {
		// The title's parent frame is the view that takes the touch in a settings row.
		return (View) text(row, 0).getParent();
	}

	private void pressItem(Activity a, int position) {
		ListView lv = list(a);
		// Clicks with the laid-out row view and then idles so the click's work runs.
		lv.performItemClick(row(a, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the On/Off switch of a row; it must be shown. */
	private void tapSwitch(Activity a, int position) {
		Switch sw = views(row(a, position), Switch.class).get(0);
		// Rows whose switch is hidden fail here instead of getting a tap on an invisible view.
		assertTrue(sw.isShown());
		tap(sw);
	}

	/** What the On/Off switch of a row draws: its track's colour and its thumb's side. */
	private String drawnSwitch(Activity a, int position) {
		Switch sw = views(row(a, position), Switch.class).get(0);
		StringBuilder drawn = new StringBuilder();
		RectF track = new RectF();
		// A recording Canvas: drawRoundRect is taken as the track and drawCircle as the thumb,
		// instead of reading pixels. The thumb's side is judged against the track's centre, so
		// this needs the track drawn before the circle.
		sw.draw(new Canvas(Bitmap.createBitmap(sw.getWidth(), sw.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
				track.set(rect);
				// Only these two colours are named; any other track colour reads as "other".
				drawn.append(paint.getColor() == 0xFF4CD964 ? "green" : paint.getColor() == 0xFFCCCCCC ? "grey" : "other").append(" track");
			}

			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				drawn.append(cx > track.centerX() ? ", thumb right" : ", thumb left");
			}
		});
		return drawn.toString();
	}

	/** The last set-setting request (2) the camera received. */
	private JSONObject lastSet() {
		List<JSONObject> sets = camera.requests(2);
		// With no set request yet, an empty JSONObject makes optString return "" so the wait
		// simply keeps polling.
		return sets.isEmpty() ? new JSONObject() : sets.get(sets.size() - 1);
	}

	/** Waits until this setting was sent last (2) and the camera and the app hold the value. */
	private void waitForSet(String type, String value) {
		// All three must hold at once. Afterwards the sent param must equal the value too.
		waitFor(type + " = " + value + " sent, on the camera and in the app", () -> type.equals(lastSet().optString("type"))
				&& value.equals(camera.getSetting(type)) && value.equals(app().cameraSettings.getValue(type)), 5000);
		assertEquals(value, lastSet().optString("param"));
	}

	/** The screen's "transmitting" spinner. */
	private static ProgressDialog sendDialog(Object screen) {
		// The spinner is reached through the screen's myClientCallback, then its sendDialog field.
		return field(field(screen, "myClientCallback"), "sendDialog");
	}

	private static boolean showing(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// False while no alert exists or the latest one is hidden; the message is compared as a
		// CharSequence.
		return d != null && d.isShowing() && message.contentEquals(shadowOf(d).getMessage());
	}

	/** The dialog shown last, which must show this message. */
	private static AlertDialog latestDialog(String message) {
		assertTrue("dialog: " + message, showing(message));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsListShowsTheCameraValuesUnderTheirHeadersAndASwitchRowSendsOnOff() throws Exception {
		A4_SettingModeActivity a4 = openSettings(true);
		assertNotNull(shownText(a4, "Camera settings"));
		String[] titles = a4.getResources().getStringArray(R.array.settings_item);
		// Rows 0, 8, 12 and 17 are section headers: a white title on a grey frame and an empty
		// value.
		for (int p : new int[] {0, 8, 12, 17}) { // section tags: white on grey, no value
			View r = row(a4, p);
			assertEquals(titles[p], text(r, 0).getText().toString());
			assertEquals(Color.WHITE, text(r, 0).getCurrentTextColor());
			assertEquals(Color.GRAY, ((ColorDrawable) fl(r).getBackground()).getColor());
			assertEquals("", text(r, 1).getText().toString());
		}
		for (int p : new int[] {7, 14}) { // descriptions: grey text
			assertEquals(Color.GRAY, text(row(a4, p), 0).getCurrentTextColor());
		}
		// Each pair is a row position and its setting key; the row must show the camera's current
		// value.
		String[][] values = {{"1", "video_resolution"}, {"2", "video_fps"}, {"5", "video_fov"}, {"9", "photo_size"}, {"11", "timelapse_photo"}};
		for (String[] v : values) {
			View r = row(a4, Integer.parseInt(v[0]));
			assertEquals(titles[Integer.parseInt(v[0])], text(r, 0).getText().toString());
			assertEquals(camera.getSetting(v[1]), text(r, 1).getText().toString());
			assertTrue(text(r, 1).isShown());
		}

		// slow motion (Off on the camera) is a switch: touching it sends On, touching again Off
		assertEquals("Off", camera.getSetting("video_slow_motion"));
		// On a switch row the value text is hidden and the switch shows the state instead.
		assertTrue(!text(row(a4, 6), 1).isShown());
		assertEquals("On", camera.getSetting("auto_set_date_time"));
		// Slow motion is Off, so its switch is grey with the thumb left; row 13, auto date and
		// time, is On, so green with the thumb right.
		assertEquals("grey track, thumb left", drawnSwitch(a4, 6));
		assertEquals("green track, thumb right", drawnSwitch(a4, 13));
		tapSwitch(a4, 6);
		waitForSet("video_slow_motion", "On");
		// Waits for the spinner to close before the second tap, so both sets go out one after the
		// other.
		waitFor("the spinner gone", () -> !sendDialog(a4).isShowing(), 2000);
		tapSwitch(a4, 6);
		waitForSet("video_slow_motion", "Off");
		// Exactly two sets for this key: one per tap, with no repeats.
		assertEquals(2, sets("video_slow_motion"));
	}

	/** How many set-setting requests (2) of this type the camera received. */
	private int sets(String type) {
		// Counts every set request whose type equals the key, whatever its param.
		int n = 0;
		for (JSONObject o : camera.requests(2)) {
			n += type.equals(o.optString("type")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void advancedSettingsOpenMode10WithItsSwitchesAndBackLeadsToMode7ThenThePreview() throws Exception {
		A4_SettingModeActivity adv = openAdvanced();
		assertNotNull(shownText(adv, "Advanced settings"));
		View exposure = row(adv, 1);
		assertEquals("Exposure", text(exposure, 0).getText().toString());
		assertEquals(camera.getSetting("exposure"), text(exposure, 1).getText().toString());

		assertEquals("Off", camera.getSetting("one_touch_recording"));
		// Row 8 of the advanced list is one_touch_recording, which starts Off.
		tapSwitch(adv, 8);
		waitForSet("one_touch_recording", "On");

		// Back from the advanced list returns to the mode 7 list; back again leads to the preview.
		tap(field(adv, "fl_back"));
		A4_SettingModeActivity a4 = next(A4_SettingModeActivity.class, 1000);
		assertEquals(7, app().currentMode);
		assertNotNull(shownText(a4, "Camera settings"));
		tap(field(a4, "fl_back"));
		next(A2_PreviewAndRecordModeActivity.class, 1000);
	}

	@Test
	public void anOptionRowShowsTheCameraOptionsWithTheValueTickedAndChoosingOneSetsIt() throws Exception {
		A4_SettingModeActivity a4 = openSettings(true);
		tap(fl(row(a4, 9)));
		A4_1_SettingOptionsActivity a41 = next(A4_1_SettingOptionsActivity.class, 1000);
		// Touching the row asks the camera for this setting's options with param photo_size and
		// lists four.
		waitFor("the options (9)", () -> list(a41).getAdapter().getCount() == 4, 5000);
		assertEquals("photo_size", camera.requests(9).get(0).optString("param"));
		assertNotNull(shownText(a41, "Photo size"));
		String[] options = {"16M (4608x3456 4:3)", "12M (4000x3000 4:3)", "8M (3264x2448 4:3)", "5M (2560x1920 4:3)"};
		for (int i = 0; i < options.length; i++) {
			View r = row(a41, i);
			assertEquals(options[i], text(r, 0).getText().toString());
			// Only the camera's current value, index 0, carries the tick.
			assertEquals("tick on " + i, i == 0, views(r, ImageView.class).get(0).isShown());
		}

		// Picking index 2 sends that option's text as the value and moves the tick from index 0 to
		// 2.
		pressItem(a41, 2);
		waitForSet("photo_size", options[2]);
		assertTrue(views(row(a41, 2), ImageView.class).get(0).isShown());
		assertTrue(!views(row(a41, 0), ImageView.class).get(0).isShown());

		tap(field(a41, "fl_back"));
		A4_SettingModeActivity back = next(A4_SettingModeActivity.class, 1000);
		// Back in the list, row 9 shows the newly chosen size.
		assertEquals(options[2], text(row(back, 9), 1).getText().toString());
	}

	@Test
	public void deviceInfoShowsTheCameraInfoAndWifiInfoTheNetworkAndThePhoneSignal() throws Exception {
		A4_SettingModeActivity a4 = openSettings(true);
		tap(fl(row(a4, 16)));
		A4_1_SettingOptionsActivity dev = next(A4_1_SettingOptionsActivity.class, 1000);
		// Waits for one device-info request and for its spinner to close before the rows are read.
		waitFor("device info (11)", () -> !sendDialog(dev).isShowing() && camera.requests(11).size() == 1, 5000);
		String[] titles = dev.getResources().getStringArray(R.array.device_info);
		// The BSSID is set in lower case above but is expected here in upper case.
		String[] values = {"Pelbevex", "HD13EW", "PB13EW0001234", "04:E6:76:A1:B2:C3", "PELBEVEX_CAM", "V1.0.3", "1.0", "sport", "Pelbevex", "A12", "Enabled"};
		assertEquals(values.length, list(dev).getAdapter().getCount());
		for (int i = 0; i < values.length; i++) {
			View r = row(dev, i);
			assertEquals(titles[i], text(r, 0).getText().toString());
			assertEquals(values[i], text(r, 1).getText().toString());
		}

		tap(field(dev, "fl_back"));
		// Row 15 of the settings list opens the Wi-Fi info.
		tap(fl(row(next(A4_SettingModeActivity.class, 1000), 15)));
		A4_1_SettingOptionsActivity net = next(A4_1_SettingOptionsActivity.class, 1000);
		waitFor("the Wi-Fi scan", () -> !sendDialog(net).isShowing(), 5000);
		// Expected values: name, the camera's password, channel 6 from 2437 MHz, WPA2 from the
		// scan's capabilities, the upper-cased BSSID and the RSSI.
		String[] shown = {"PELBEVEX_CAM", "1234567890", "6", "WPA2", "04:E6:76:A1:B2:C3", "-48"};
		for (int i = 0; i < shown.length; i++) {
			View r = row(net, i);
			assertEquals(net.getResources().getStringArray(R.array.wifi_settings)[i], text(r, 0).getText().toString());
			assertEquals(shown[i], text(r, 1).getText().toString());
		}
	}

	/** Wi-Fi info, then its name (0) or password (1) row: a short value is refused, a valid one restarts the camera's Wi-Fi. */
	private void changeWifi(int position, String tag, String value) throws Exception {
		tap(fl(row(openSettings(true), 15)));
		A4_1_SettingOptionsActivity net = next(A4_1_SettingOptionsActivity.class, 1000);
		waitFor("the Wi-Fi scan", () -> !sendDialog(net).isShowing(), 5000);
		pressItem(net, position);
		A4_2_ChangeSettingActivity a42 = next(A4_2_ChangeSettingActivity.class, 1000);
		EditText edit = field(a42, "et_name");
		// The text field opens filled with the camera's current value for this key.
		assertEquals(camera.getSetting(tag), edit.getText().toString());

		// Five characters: the app shows wifi_name_min_tips and sends no set request for the key.
		edit.setText("abc12");
		tap(field(a42, "fl_submit"));
		click(latestDialog(a42.getString(R.string.wifi_name_min_tips)), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0, sets(tag));

		edit.setText(value);
		tap(field(a42, "fl_submit"));
		// A valid value leads to exactly one Wi-Fi restart request, and the camera then holds the
		// value.
		waitFor("Wi-Fi restarted (1537)", () -> camera.requests(1537).size() == 1, 5000);
		assertEquals(value, camera.getSetting(tag));
		waitFor("the reconnect hint", () -> showing(a42.getString(R.string.go_to_wifi_setting)), 2000);
		// Closing the reconnect hint takes the app back to the login screen.
		click(latestDialog(a42.getString(R.string.go_to_wifi_setting)), AlertDialog.BUTTON_NEUTRAL);
		next(A1_LoginActivity.class, 1000);
	}

	@Test
	public void wifiNameUnderSixCharactersIsRefusedAndAValidOneIsSentAndLeadsBackToLogin() throws Exception {
		changeWifi(0, "wifi_ssid", "NEWCAM_1");
	}

	@Test
	public void wifiPasswordUnderSixCharactersIsRefusedAndAValidOneIsSentAndLeadsBackToLogin() throws Exception {
		changeWifi(1, "wifi_password", "secret99");
	}

	/** Waits for the wheel screen's options and its laid-out wheel. */
	private WheelView wheel(A4_4_SettingWheelActivity a44, int count) {
		WheelView wheel = field(a44, "wv_value");
		// Ready once optionArray has count entries, the wheel has laid-out children and the
		// spinner has closed.
		waitFor("the wheel's options (9)", () -> {
			String[] o = field(a44, "optionArray");
			return o != null && o.length == count && wheel.getChildCount() > 0 && !sendDialog(a44).isShowing();
		}, 5000);
		return wheel;
	}

	@Test
	public void aWheelRowShowsTheOptionsAndDraggingToAnotherThenBackSetsIt() throws Exception {
		A4_SettingModeActivity adv = openAdvanced();
		// contrast: back without turning the wheel just returns
		tap(fl(row(adv, 5)));
		A4_4_SettingWheelActivity contrast = next(A4_4_SettingWheelActivity.class, 1000);
		// Contrast: back without turning the wheel sends nothing, and the camera keeps "4".
		wheel(contrast, 9);
		assertEquals("contrast", camera.requests(9).get(0).optString("param"));
		tap(field(contrast, "iv_back"));
		adv = next(A4_SettingModeActivity.class, 1000);
		assertEquals(0, sets("contrast"));
		assertEquals("4", camera.getSetting("contrast"));

		// exposure: "0" (the fifth of nine) in the middle; dragging up by two items picks "+1", back sends it
		tap(fl(row(adv, 1)));
		A4_4_SettingWheelActivity exposure = next(A4_4_SettingWheelActivity.class, 1000);
		WheelView wheel = wheel(exposure, 9);
		assertEquals(4, (int) field(exposure, "nowPosition"));
		List<String> heard = new ArrayList<>();
		wheel.addChangingListener((w, from, to) -> heard.add(from + ">" + to));
		// h is one item's height. The drag goes 2.2 items upward in ten moves 60 ms apart, then
		// lifts. A second of looper time lets the wheel settle; the listener must hear single
		// steps, 4>5 then 5>6.
		int h = wheel.getChildAt(0).getHeight();
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60L * i, MotionEvent.ACTION_MOVE, x, y - 2.2f * h * i / 10, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 2.2f * h, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("4>5", "5>6"), heard);
		assertEquals(6, (int) field(exposure, "nowPosition"));

		// Back sends the newly picked value: position 6 is "+1", and the list then shows it in row
		// 1.
		tap(field(exposure, "iv_back"));
		waitForSet("exposure", "+1");
		adv = next(A4_SettingModeActivity.class, 2000);
		assertEquals("+1", text(row(adv, 1), 1).getText().toString());
	}

	@Test
	public void formatAsksFirstCancelKeepsTheFilesAndOkEmptiesTheCard() throws Exception {
		tap(fl(row(openAdvanced(), 23)));
		A4_3_FormatActivity a43 = next(A4_3_FormatActivity.class, 1000);
		File media = new File(camera.cardFolder(), "DCIM/100MEDIA");
		// The card must hold files first, so that an empty folder later proves the format ran.
		int files = media.list().length;
		assertTrue(files > 0);

		tap(field(a43, "fl_submit"));
		// Cancel sends no format request and leaves every file on the card.
		click(latestDialog(a43.getString(R.string.format_hint)), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, camera.requests(4).size());
		assertEquals(files, media.list().length);

		tap(field(a43, "fl_submit"));
		// OK sends one format request; once its spinner closes, the media folder is empty.
		click(latestDialog(a43.getString(R.string.format_hint)), AlertDialog.BUTTON_POSITIVE);
		waitFor("the format (4) answered", () -> camera.requests(4).size() == 1 && !sendDialog(a43).isShowing(), 5000);
		assertEquals(0, media.list().length);
	}

	// the settings screens, once: a camera that stops answering
	@Test
	public void aCameraThatStopsAnsweringGivesTheTimeoutDialogAndOkConnectsAgain() throws Exception {
		A4_SettingModeActivity a4 = openSettings(true);
		camera.stop();
		// Real time, because the app reads the connection on another thread, so advancing the
		// looper alone would not show the end.
		Thread.sleep(300); // the app's reader sees the connection end
		tapSwitch(a4, 6);
		// The switch tap opens the spinner at once, even though the camera no longer answers.
		assertTrue(sendDialog(a4).isShowing());
		// 31 seconds of looper time close the spinner and show the connect_timeout alert; the
		// camera's value stays Off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(!sendDialog(a4).isShowing());
		AlertDialog timeout = latestDialog(a4.getString(R.string.connect_timeout));
		assertEquals("Off", camera.getSetting("video_slow_motion"));

		// The camera is started before OK is pressed, so the reconnect OK starts finds it.
		camera.start();
		click(timeout, AlertDialog.BUTTON_NEUTRAL);
		List<?> shown = field(a4, "settings_list");
		// Waits for a new session request, a settings reload, a positive token and row 6 back at
		// "Off" in the list data.
		waitFor("a new session and the list reloaded from the camera", () -> camera.requests(257).size() == 1
				&& camera.requests(3).size() == 1 && app().currentToken > 0 && "Off".equals(shown.get(6)), 10000);
		// The settings screen stays open after the reconnect, and its back button still leads to
		// the preview.
		assertTrue(!a4.isFinishing());
		tap(field(a4, "fl_back"));
		next(A2_PreviewAndRecordModeActivity.class, 1000);
	}
}
