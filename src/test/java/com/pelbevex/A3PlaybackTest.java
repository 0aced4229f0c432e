/*
 * Drives the camera-files screen under Robolectric, reached from the preview's gallery button, and
 * checks several things: the grid of camera files, its thumbnails and status bar, deleting several
 * selected files, downloads in both qualities, the phone-files view with its file-info screen, and
 * the failed-connection cases. The private helpers find a grid item by its shown name, press or
 * long-press it, confirm the delete dialog and read the download database. They all use a3 and
 * grid, so openCameraFiles, or the same steps written out, must run first. Results are checked in
 * the UI, in the camera's card folder and in the camera's request log.
 */
package com.pelbevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevex.tool.GetThumbFromHTTPRequest;
import com.pelbevex.tool.MyDatabase;
import com.pelbevex.tool.MyDownloadFile;
import com.pelbevex.tool.RemoteFileInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import camera.CameraStandIn;

/** The camera-files screen against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class A3PlaybackTest extends AppTestBase {

	/**
	 * Set by openCameraFiles; every helper below reads a3 or grid, so each test assigns them
	 * before using a helper.
	 */
	private A3_PlaybackModeActivity a3;
	private GridView grid;

	/** Starts the app and taps the preview's gallery button. */
	private void openCameraFiles(boolean withFiles) throws Exception {
		A2_PreviewAndRecordModeActivity a2 = startApp(withFiles);
		tap(field(a2, "iv_gallery"));
		a3 = next(A3_PlaybackModeActivity.class, 5000);
		// Takes the first GridView found under the decor view.
		grid = views(a3.getWindow().getDecorView(), GridView.class).get(0);
	}

	private View item(int position) {
		// Builds a fresh item view from the adapter with a null convertView, so it reflects the
		// adapter's current data rather than a laid-out child.
		return grid.getAdapter().getView(position, null, grid);
	}

	private String name(int position) {
		return views(item(position), TextView.class).get(0).getText().toString();
	}

	/**
	 * Scans the shown names in order and returns the first match. A missing name fails the test
	 * with that name instead of returning an unusable index.
	 */
	private int position(String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(name(i))) {
				return i;
			}
		}
		throw new AssertionError(name + " not in the list");
	}

	private void press(String name) {
		int p = position(name);
		// The position is passed as both the position and the id of the click.
		grid.performItemClick(item(p), p, p);
	}

	private void longPress(String name) {
		int p = position(name);
		// Calls the long-click listener directly, with the same freshly built view and position.
		grid.getOnItemLongClickListener().onItemLongClick(grid, item(p), p, p);
	}

	private void confirm() {
		// The latest alert must carry the confirm_delete message before its positive button is
		// pressed. Idling the main looper then runs whatever the click posted.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a3.getString(R.string.confirm_delete), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean shownAlert(String title) {
		// Searches every dialog shown so far, not just the latest, so an alert that was later
		// replaced or dismissed still counts.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && title.contentEquals(shadowOf((AlertDialog) d).getTitle())) {
				return true;
			}
		}
		return false;
	}

	private File onCard(String name) {
		// onCard("") gives the 100MEDIA folder itself, which the delete test uses to check that
		// the card is empty.
		return new File(camera.cardFolder(), "DCIM/100MEDIA/" + name);
	}

	private Map<String, Integer> downloads() {
		// Maps each database row's NAME to its STATUS. If two rows share a name, the later one
		// wins.
		Map<String, Integer> rows = new HashMap<>();
		for (Map<String, Object> row : new MyDatabase(app()).getList()) {
			rows.put((String) row.get("NAME"), (Integer) row.get("STATUS"));
		}
		return rows;
	}

	/**
	 * Presses the named file and waits for the row named by expect; expect differs from name when
	 * a small copy is downloaded.
	 */
	private void download(String name, String expect) {
		press(name);
		File file = new File(app().getDownloadDir(), expect);
		// A download counts as done when its row's STATUS is 1. Integer.valueOf(1).equals(...)
		// gives false for a missing row instead of failing on a null.
		waitFor(expect + " downloaded", () -> Integer.valueOf(1).equals(downloads().get(expect)), 10000);
		assertTrue(file.isFile());
	}

	/** The values of the file info screen's rows. */
	private static String[] infoValues(A3_2_FileInfoActivity info) {
		ListView rows = views(info.getWindow().getDecorView(), ListView.class).get(0);
		String[] values = new String[rows.getAdapter().getCount()];
		for (int i = 0; i < values.length; i++) {
			// Takes the second TextView (index 1) of each row as that row's value.
			values[i] = views(rows.getAdapter().getView(i, null, rows), TextView.class).get(1).getText().toString();
		}
		return values;
	}

	private static boolean contains(byte[] whole, byte[] part) {
		// Brute-force search for part inside whole. The bound keeps copyOfRange inside the array,
		// and an empty part matches at i = 0.
		for (int i = 0; i + part.length <= whole.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(whole, i, i + part.length), part)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void listShowsEveryFileOfTheCardWithThumbnailsFromItsMedia() throws Exception {
		openCameraFiles(true);
		waitFor("the list", () -> grid.getAdapter().getCount() == 2, 10000);
		// Mode 6 is the mode the app must be in on this screen.
		assertEquals(6, app().currentMode);
		assertEquals(Arrays.asList("IMG_0001.JPG", "MOV_0002.MP4"), Arrays.asList(name(0), name(1)));
		List<JSONObject> listings = camera.requests(1282);
		// Two listings are expected in this order, first DCIM and then 100MEDIA, both with the
		// same flags.
		assertEquals("/tmp/fuse_d/DCIM/ -D -S", listings.get(0).getString("param"));
		assertEquals("/tmp/fuse_d/DCIM/100MEDIA/ -D -S", listings.get(1).getString("param"));
		// One media-info request per file, so two for the two files.
		waitFor("the media info", () -> camera.requests(1026).size() == 2, 5000);
		assertNotNull(shownText(a3, a3.getString(R.string.camera_files)));

		// thumbnails: the photo's EXIF thumbnail, a frame decoded from the video (320x240)
		GetThumbFromHTTPRequest thumbnails = field(a3, "getThumb");
		// An array, so the lambda below can fill it in while the variable itself stays effectively
		// final.
		File[] thumbs = new File[2];
		waitFor("both thumbnails", () -> {
			for (File f : new File(app().getThumbnailDir()).listFiles()) {
				// The photo gives a name such as 100media_img_0001_<digits>_small_.jpg, the video
				// one without _small_.
				if (f.getName().matches("100media_img_0001_\\d+_small_\\.jpg")) {
					thumbs[0] = f;
				} else if (f.getName().matches("100media_mov_0002_\\d+\\.jpg")) {
					thumbs[1] = f;
				}
			}
			// Also waits until the thumbnail loader stops working, so the grid's images below are
			// final.
			return thumbs[0] != null && thumbs[1] != null && !thumbnails.isDownloadThumbing();
		}, 20000);
		// The photo's thumbnail bytes must occur unchanged inside the card's JPG file.
		assertTrue(contains(Files.readAllBytes(onCard("IMG_0001.JPG").toPath()), Files.readAllBytes(thumbs[0].toPath())));
		BufferedImage frame = ImageIO.read(thumbs[1]);
		assertEquals("320x240", frame.getWidth() + "x" + frame.getHeight());
		Bitmap photo = ((BitmapDrawable) views(item(0), ImageView.class).get(0).getDrawable()).getBitmap();
		Bitmap video = ((BitmapDrawable) views(item(1), ImageView.class).get(0).getDrawable()).getBitmap();
		// The grid shows the photo's thumbnail at 160x120 and the video frame at its full 320x240.
		assertEquals("160x120", photo.getWidth() + "x" + photo.getHeight());
		assertEquals("320x240", video.getWidth() + "x" + video.getHeight());

		// the status bar: battery and remaining record time from the camera
		assertNotNull(shownText(a3, "85%"));
		// The expected text comes from the app's own getRemainTimeString, fed with the camera's
		// status_remaining_time value.
		assertNotNull(shownText(a3, app().getRemainTimeString(app().cameraSettings.getValue("status_remaining_time"))));
	}

	@Test
	public void thumbnailDownloadsEndWhenOneNeverComesAndStartAgainForALaterFile() throws Exception {
		// The openCameraFiles steps are spelled out here so that a third file can reach the card
		// before the list is fetched.
		A2_PreviewAndRecordModeActivity a2 = startApp(true);
		// a photo without an EXIF thumbnail (the camera's .THM picture): its small picture never comes
		Files.copy(new File(CameraStandIn.SAMPLES, "MOV_0002.THM").toPath(), onCard("IMG_0003.JPG").toPath());
		tap(field(a2, "iv_gallery"));
		a3 = next(A3_PlaybackModeActivity.class, 5000);
		grid = views(a3.getWindow().getDecorView(), GridView.class).get(0);
		waitFor("the list", () -> grid.getAdapter().getCount() == 3, 10000);

		GetThumbFromHTTPRequest thumbnails = field(a3, "getThumb");
		// downloadThumbThread is null once the thumbnail thread has ended, even though IMG_0003
		// never got a thumbnail.
		waitFor("the thumbnail downloads' end", () -> field(thumbnails, "downloadThumbThread") == null, 20000);
		File dir = new File(app().getThumbnailDir());
		assertEquals(1, dir.list((d, n) -> n.matches("100media_img_0001_\\d+_small_\\.jpg")).length);
		assertEquals(0, dir.list((d, n) -> n.startsWith("100media_img_0003")).length);

		// a file queued after that end: startDownload fetches it
		for (File f : dir.listFiles((d, n) -> n.startsWith("100media_img_0001"))) {
			assertTrue(f.delete());
		}
		List<RemoteFileInfo> remote = field(a3, "remoteList");
		// Relies on remoteList being in the grid's order, so the grid position picks the same
		// file.
		RemoteFileInfo photo = remote.get(position("IMG_0001.JPG"));
		thumbnails.addDownloadThumbFileToQueue(new MyDownloadFile(app().sRecordDownloadUrl + photo.getName(), true, photo.hasTempFile(), photo.getID()));
		thumbnails.startDownload();
		waitFor("the photo's thumbnail again", () -> dir.list((d, n) -> n.matches("100media_img_0001_\\d+_small_\\.jpg")).length == 1, 10000);
	}

	@Test
	public void deletingTwoSelectedFilesRemovesThemFromTheCardAndTheList() throws Exception {
		openCameraFiles(true);
		waitFor("the list", () -> grid.getAdapter().getCount() == 2, 10000);
		// A second long press on the same item clears its mark, the item's second ImageView, to
		// GONE; a third selects it again before MOV_0002 joins.
		longPress("IMG_0001.JPG");
		longPress("IMG_0001.JPG");
		assertEquals(View.GONE, views(item(0), ImageView.class).get(1).getVisibility());
		longPress("IMG_0001.JPG");
		longPress("MOV_0002.MP4");
		assertEquals(View.VISIBLE, views(item(0), ImageView.class).get(1).getVisibility());
		assertEquals(View.VISIBLE, views(item(1), ImageView.class).get(1).getVisibility());

		// Deleting shows the confirm dialog; after OK a progress alert titled IDS_Deling must have
		// been shown.
		tap(field(a3, "iv_delete"));
		confirm();
		assertTrue("the progress of the deletion", shownAlert(a3.getString(R.string.IDS_Deling)));
		waitFor("the empty list", () -> shownText(a3, a3.getString(R.string.no_photo_or_videos)) != null, 15000);

		assertEquals(0, grid.getAdapter().getCount());
		// One delete request per selected file, in grid order, each with the file's full path on
		// the camera.
		assertEquals(2, camera.requests(1281).size());
		assertEquals("/tmp/fuse_d/DCIM/100MEDIA/IMG_0001.JPG", camera.requests(1281).get(0).getString("param"));
		assertEquals("/tmp/fuse_d/DCIM/100MEDIA/MOV_0002.MP4", camera.requests(1281).get(1).getString("param"));
		assertEquals(0, onCard("").list().length);
	}

	@Test
	public void downloadInEachQualityWritesThatFilesBytes() throws Exception {
		openCameraFiles(true);
		waitFor("the list", () -> grid.getAdapter().getCount() == 2, 10000);

		// With type 1 the video gets the camera's _thm copy, while the photo keeps its own name,
		// as the expected names below show.
		app().download_type = 0;	// original
		download("MOV_0002.MP4", "MOV_0002.MP4");
		app().download_type = 1;	// small: the camera's _thm copy, where there is one
		download("MOV_0002.MP4", "MOV_0002_thm.MP4");
		download("IMG_0001.JPG", "IMG_0001.JPG");

		// Each downloaded file must be byte-for-byte equal to the file of that name on the card.
		for (String name : new String[] {"MOV_0002.MP4", "MOV_0002_thm.MP4", "IMG_0001.JPG"}) {
			assertArrayEquals(name, Files.readAllBytes(onCard(name).toPath()),
				Files.readAllBytes(new File(app().getDownloadDir(), name).toPath()));
		}
	}

	@Test
	public void phoneFilesShowADownloadedPhotosInfoAndDeleteIt() throws Exception {
		openCameraFiles(true);
		waitFor("the list", () -> grid.getAdapter().getCount() == 2, 10000);
		download("IMG_0001.JPG", "IMG_0001.JPG");
		File photo = new File(app().getDownloadDir(), "IMG_0001.JPG");

		// Switches to the phone's downloaded files, where only the downloaded photo is listed.
		tap(field(a3, "iv_switch"));
		assertEquals(1, grid.getAdapter().getCount());
		press("IMG_0001.JPG");
		A3_2_FileInfoActivity info = next(A3_2_FileInfoActivity.class, 1000);
		assertEquals(photo.getAbsolutePath(), info.getIntent().getStringExtra("path"));
		assertEquals(0, info.getIntent().getIntExtra("currentPosition", -1));
		// Value indices used here: 0 name, 2 resolution, 3 formatted size, 6 ISO.
		String[] values = infoValues(info);
		assertEquals("IMG_0001.JPG", values[0]);
		assertEquals("640x480", values[2]);
		assertEquals(MyData.humanReadableByteCount(21664, true), values[3]);
		assertEquals("100", values[6]);	// ISO from the EXIF

		tap(field(info, "iv_back"));
		assertTrue(info.isFinishing());
		assertEquals(a3, back());
		// the status bar's icons outlive the info screen, which freed the bitmaps it loaded
		Object status = field(a3, "myClientCallback");
		// Each status icon's background and image may be null; otherwise its bitmap must not have
		// been recycled.
		for (String icon : new String[] {"iv_battery", "iv_sdcard"}) {
			View v = field(status, icon);
			for (Drawable d : new Drawable[] {v.getBackground(), ((ImageView) v).getDrawable()}) {
				assertTrue(icon, d == null || !((BitmapDrawable) d).getBitmap().isRecycled());
			}
		}
		View root = a3.getWindow().getDecorView();
		// Draws the whole screen into an offscreen bitmap, so every view's drawables are used
		// after the info screen closed.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		// A long press in the phone list asks for confirmation; OK removes both the file and its
		// database row.
		longPress("IMG_0001.JPG");
		confirm();
		waitFor("the empty phone list", () -> shownText(a3, a3.getString(R.string.no_downloaded_photo_or_videos)) != null, 5000);
		assertFalse(photo.exists());
		assertTrue(downloads().isEmpty());
	}

	@Test
	public void phoneFilesShowADownloadedVideosInfo() throws Exception {
		openCameraFiles(true);
		waitFor("the list", () -> grid.getAdapter().getCount() == 2, 10000);
		download("MOV_0002.MP4", "MOV_0002.MP4");

		tap(field(a3, "iv_switch"));
		press("MOV_0002.MP4");
		String[] values = infoValues(next(A3_2_FileInfoActivity.class, 1000));
		assertEquals("MOV_0002.MP4", values[0]);
		assertFalse(values[1].isEmpty());	// the date the movie header holds
		assertEquals("320x240", values[2]);	// the sample was made 320x240, one second long
		assertEquals("00:00:01", values[4]);
	}

	@Test
	public void fileInfoOfAVideoWithoutADurationLeavesThatRowBlank() throws Exception {
		File cut = new File(app().getDownloadDir(), "MOV_0009.MP4");
		// A thousand zero bytes: the file exists with a known size but holds no playable data.
		Files.write(cut.toPath(), new byte[1000]); // no movie header: the phone reads no duration

		// Started directly with only a path extra, without a currentPosition.
		String[] values = infoValues(show(A3_2_FileInfoActivity.class,
				new Intent(app(), A3_2_FileInfoActivity.class).putExtra("path", cut.getPath())));

		assertEquals("MOV_0009.MP4", values[0]);
		assertEquals(MyData.humanReadableByteCount(1000, true), values[3]);
		assertEquals("", values[4]);
	}

	@Test
	public void cameraWithoutFilesShowsItsEmptyState() throws Exception {
		openCameraFiles(false);
		waitFor("the empty list", () -> shownText(a3, a3.getString(R.string.no_photo_or_videos)) != null, 10000);
		// With an empty card the test expects no folder listing at all.
		assertEquals(0, camera.requests(1282).size());

		tap(field(a3, "iv_switch"));
		assertNotNull(shownText(a3, a3.getString(R.string.no_downloaded_photo_or_videos)));

		// The back key returns to the preview and finishes the files screen.
		a3.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(A2_PreviewAndRecordModeActivity.class, 1000);
		assertTrue(a3.isFinishing());
	}

	@Test
	public void cameraThatStopsAnsweringShowsTheFailedConnection() throws Exception {
		openCameraFiles(true);
		waitFor("the list", () -> grid.getAdapter().getCount() == 2, 10000);
		camera.stop();

		// asked again, the camera does not answer: a broken connection shows at once on this screen,
		// a silent one when the transfer's wait (30 s) is over, on the preview
		tap(field(a3, "iv_switch"));
		tap(field(a3, "iv_switch"));
		String failed = a3.getString(R.string.connection_failed);
		// Up to 40 rounds of 50 ms real sleep and one second of looper time each, about 40
		// simulated seconds. The loop stops as soon as the failure text shows or an activity start
		// is pending.
		for (int s = 0; s < 40 && shownText(a3, failed) == null && shadowOf(app()).peekNextStartedActivity() == null; s++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// Either outcome is accepted: the failure on this screen with an empty grid, or a move to
		// the preview, which then shows it.
		if (shownText(a3, failed) != null) {
			assertEquals(0, grid.getAdapter().getCount());
		} else {
			A2_PreviewAndRecordModeActivity a2 = next(A2_PreviewAndRecordModeActivity.class, 1000);
			waitFor("connection failed", () -> shownText(a2, failed) != null, 5000);
		}
	}

	@Test
	public void cameraFilesWithoutACameraShowTheFailedConnection() throws Exception {
		// Only the Wi-Fi connection is set up and no camera is started, so the login's connection
		// attempt fails.
		wifiConnected();
		show(A1_LoginActivity.class, null);
		A2_PreviewAndRecordModeActivity a2 = next(A2_PreviewAndRecordModeActivity.class, 5000);
		waitFor("connection failed", () -> shownText(a2, a2.getString(R.string.connection_failed)) != null, 10000);
		// Drains every pending activity start, so that the next() call after the gallery tap finds
		// A3 and not a repeated preview.
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// the refused connection can reach the login screen's callback, which starts the preview again
		}
		tap(field(a2, "iv_gallery"));
		a3 = next(A3_PlaybackModeActivity.class, 5000);
		waitFor("connection failed", () -> shownText(a3, a3.getString(R.string.connection_failed)) != null, 10000);

		// The phone list is still reachable and shows its own empty state.
		tap(field(a3, "iv_switch"));
		assertNotNull(shownText(a3, a3.getString(R.string.no_downloaded_photo_or_videos)));
	}
}
