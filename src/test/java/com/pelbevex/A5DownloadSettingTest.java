/*
 * Drives the app from its preview screen through the playback screen into
 * A5_DownloadSettingActivity, and checks three of its behaviours. The chosen download quality
 * survives leaving the app and building a fresh MyData. Clearing the cache empties the thumbnail
 * folder and shows 0B. The About item opens A3_1_AboutActivity, whose privacy text starts a VIEW
 * intent. Every test first calls openDownloadSettings, which sets the a5 and list fields that
 * pressItem and itemValue read, so those helpers work only after it.
 */
package com.pelbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevex.tool.GetThumbFromHTTPRequest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import velbetor.lib.Unity;

/** The download settings (A5) and About (A3_1), reached from the camera files. */
@RunWith(RobolectricTestRunner.class)
public class A5DownloadSettingTest extends AppTestBase {

	/**
	 * Set by openDownloadSettings; this is the settings screen every test acts on.
	 */
	private A5_DownloadSettingActivity a5;
	/**
	 * The first ListView under a5's decor view; its rows are addressed by the activity's QUALITY
	 * and ABOUT positions.
	 */
	private ListView list;

	/** Starts the app, opens the camera files and their settings button; waits for the list's thumbnails when asked. */
	private void openDownloadSettings(int thumbnails) throws Exception {
		// Passing true puts files on the camera's card, so the playback screen has thumbnails to
		// fetch.
		A2_PreviewAndRecordModeActivity a2 = startApp(true);
		tap(field(a2, "iv_gallery"));
		A3_PlaybackModeActivity a3 = next(A3_PlaybackModeActivity.class, 5000);
		File dir = new File(app().getThumbnailDir());
		GetThumbFromHTTPRequest thumbs = field(a3, "getThumb");
		// With 2, at least two thumbnail files must exist and no download may be running, so the
		// cache size read later no longer changes; with 0, only the idle check can hold the test
		// up.
		waitFor("the thumbnails", () -> dir.list().length >= thumbnails && !thumbs.isDownloadThumbing(), 20000);
		tap(field(a3, "iv_setting"));
		a5 = next(A5_DownloadSettingActivity.class, 1000);
		list = views(a5.getWindow().getDecorView(), ListView.class).get(0);
	}

	private void pressItem(int position) {
		// Builds the row view afresh from the adapter instead of finding it on screen, and passes
		// the position as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private String itemValue(int position) {
		// The second TextView of a freshly built row is read as the setting's shown value.
		return views(list.getAdapter().getView(position, null, list), TextView.class).get(1).getText().toString();
	}

	@Test
	public void downloadQualityIsKeptAcrossARestartOfTheApp() throws Exception {
		openDownloadSettings(0);
		assertEquals("Original", itemValue(A5_DownloadSettingActivity.QUALITY));

		pressItem(A5_DownloadSettingActivity.QUALITY);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is expected to give download_type 1 and the text "Small (quick)".
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the positive button, so download_type and the row text are
		// updated before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, app().download_type);
		assertEquals("Small (quick)", itemValue(A5_DownloadSettingActivity.QUALITY));

		// back pressed twice leaves the app; it starts again with the quality chosen
		KeyEvent backKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The finish and kill are asserted only after the second press.
		a5.onKeyDown(KeyEvent.KEYCODE_BACK, backKey);
		a5.onKeyDown(KeyEvent.KEYCODE_BACK, backKey);
		assertTrue(a5.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// A new MyData attached to the same base context reads the stored setting again in
		// onCreate, as the app does when it starts again.
		MyData restarted = new MyData();
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
			ClassParameter.from(Context.class, app().getBaseContext()));
		restarted.onCreate();
		assertEquals(1, restarted.download_type);
	}

	@Test
	public void clearCacheEmptiesTheThumbnailFolderAndShowsZero() throws Exception {
		openDownloadSettings(2);
		File dir = new File(app().getThumbnailDir());
		TextView size = field(a5, "tv_cache_size");
		// The shown size must be the thumbnail folder plus the recent tmp folder, summed before
		// humanReadableByteCount formats it with true as its second argument.
		assertEquals(MyData.humanReadableByteCount(Unity.getDirectorySize(dir.getPath()) + Unity.getDirectorySize(app().getRecenttmpDir()), true),
				size.getText().toString());
		// The folder already holds thumbnails here, so the later 0B check cannot pass without the
		// clear having run.
		assertFalse("0B".contentEquals(size.getText()));

		// The clear may finish later, so the test polls for 0B instead of reading the text right
		// after the tap.
		tap(field(a5, "clearLayout"));
		waitFor("0B", () -> "0B".contentEquals(size.getText()), 5000);
		assertEquals(0, dir.list().length);
	}

	@Test
	public void aboutShowsTheVersionAndItsPrivacyLinkOpensTheBrowser() throws Exception {
		openDownloadSettings(0);
		pressItem(A5_DownloadSettingActivity.ABOUT);
		A3_1_AboutActivity about = next(A3_1_AboutActivity.class, 1000);
		// shownText gives null unless a visible TextView holds exactly this text.
		assertNotNull(shownText(about, "Version 1.0.0"));

		((TextView) field(about, "tvLinkPrivacyRight")).performClick();
		// The privacy text starts its activity through the application, so the application's next
		// started intent is that request.
		Intent view = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith("http"));
	}
}
