/*
 * Tests the connect help screen A2_1, reached from the preview's how_to_connect link after a
 * failed start. Its HorizonSinglePageGallery is flung by synthetic touches, and each fling is
 * checked for moving exactly one page and updating the dots. The close button must show only on
 * the last page, and the second page must open Wi-Fi settings.
 */
package com.pelbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velbetor.lib.HorizonSinglePageGallery;

/** The connect help (A2_1), opened from the preview's "how to connect" with no camera there. */
@RunWith(RobolectricTestRunner.class)
public class A2_1ConnectHelpTest extends AppTestBase {

	/** A quick swipe of the finger over less than half the gallery, right to left (next page) or back: a plain Gallery would fly several pages. */
	private static void fling(View gallery, boolean toNext) {
		// With a width of 1080 the finger goes from 756 to 324, 432 px within 25 ms, a fast swipe
		// over 40% of the width.
		float from = gallery.getWidth() * (toNext ? 0.7f : 0.3f), step = gallery.getWidth() * (toNext ? -0.1f : 0.1f);
		float y = gallery.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 4; i++) {
			gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 5 * i, MotionEvent.ACTION_MOVE, from + step * i, y, 0));
		}
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_UP, from + step * 4, y, 0));
		// Two seconds of looper time let the per-frame page animation settle before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void helpOpensFromTheLinkFlingsOnePageWithItsDotsAndCloses() throws Exception {
		A2_PreviewAndRecordModeActivity a2 = A2PreviewTest.startWithoutCamera(this);
		tap(shownText(a2, a2.getString(R.string.how_to_connect)));
		A2_1_ConnectHelpActivity help = next(A2_1_ConnectHelpActivity.class, 1000);

		HorizonSinglePageGallery gallery = views(help.getWindow().getDecorView(), HorizonSinglePageGallery.class).get(0);
		View[] dots = field(help, "selected");
		Drawable off = field(help, "pageUnselected");
		View close = field(help, "fl_back");
		assertEquals(0, gallery.getSelectedItemPosition());
		assertNotSame(off, dots[0].getBackground());
		assertFalse(close.isShown());
		// Kept to check that the second dot's background changes once its page is selected.
		Drawable dot1 = dots[1].getBackground();

		fling(gallery, true);
		assertEquals(1, gallery.getSelectedItemPosition());
		assertSame(off, dots[0].getBackground());
		assertNotSame(dot1, dots[1].getBackground());
		assertNotSame(off, dots[1].getBackground());

		// the second page's button opens the phone's Wi-Fi settings
		TextView label = views(gallery.getSelectedView(), TextView.class).stream()
				.filter(t -> help.getString(R.string.setting_title).contentEquals(t.getText())).findFirst().get();
		// The tapped view is the parent of the setting_title TextView on the selected page.
		tap((View) label.getParent());
		Intent wifi = shadowOf(app()).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());

		fling(gallery, true);
		// HorizonSinglePageGallery clamps the target to the last index, so page 2 stays selected.
		fling(gallery, true); // the last page stays
		assertEquals(2, gallery.getSelectedItemPosition());
		assertSame(off, dots[1].getBackground());
		assertTrue(close.isShown());
		fling(gallery, false);
		assertEquals(1, gallery.getSelectedItemPosition());
		assertSame(off, dots[2].getBackground());
		assertFalse(close.isShown());
		// Back to the last page so that the close button is shown before it is tapped.
		fling(gallery, true);

		tap(close);
		assertTrue(help.isFinishing());
	}
}
