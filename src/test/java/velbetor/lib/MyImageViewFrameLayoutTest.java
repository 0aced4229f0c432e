/*
 * Robolectric tests for the picture pager layout: paging through a ChangePage callback over
 * temporary JPEG files, where each picture is placed, and drawing on its paint bitmap. showPages
 * installs a callback whose next and back walk a file array from layout.nowPage, and
 * addPageQueue(-1) asks for the next page. After each request the main looper is idled for one
 * second so the slide completes. shown and shownTop inspect the first view inside each of the
 * layout's first two child frames, the page frames.
 */
package velbetor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MyImageViewFrameLayoutTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MyImageViewFrameLayout layout;

    @Before
    public void screen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same activity is passed as both context arguments; the layout is built around a
        // Velbetor_UI made for that activity.
        layout = new MyImageViewFrameLayout(activity, activity, new Velbetor_UI(activity, activity, 1280, 1920));
        // Attaching the layout to the window lets it be measured and laid out, so image matrices
        // hold real placements.
        activity.setContentView(layout);
    }

    /**
     * A blank JPEG of the given size; only its dimensions matter to these tests.
     */
    private File photo(String name, int w, int h) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Sizes of the pictures shown: the visible first view of each page frame. */
    private String shown() {
        List<String> sizes = new ArrayList<>();
        // The first two children are the page frames, each holding the picture view as its first
        // child.
        for (int i = 0; i < 2; i++) {
            View v = ((ViewGroup) layout.getChildAt(i)).getChildAt(0);
            // Hidden frames and views without a bitmap are skipped, so the list holds only
            // pictures actually shown.
            if (v.getVisibility() == View.VISIBLE && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
                sizes.add(bm.getWidth() + "x" + bm.getHeight());
            }
        }
        return sizes.toString();
    }

    /** Shows the first of these pages; the calls of the layout's page callback are listed. */
    private List<String> showPages(File... pages) {
        List<String> calls = new ArrayList<>();
        // The trailing null and 0 are passed to setChangePage unchanged; the tests rely only on
        // the callback.
        layout.setChangePage(new MyImageViewFrameLayout.ChangePage() {
            public boolean preSetPage(boolean whereChange, int number, boolean left) {
                calls.add("pre " + number);
                return false; // go on
            }
            public void inSetPage() { calls.add("in"); }
            public void postSetPage() { calls.add("post"); }
            // Page numbers index straight into pages, and check accepts every number as it stands.
            public File getData(int number) { return pages[number]; }
            public String getString(int number) { return pages[number].getPath(); }
            public float getServerScaleH() { return 1f; }
            public int check(int number) { return number; }
            // Gives -1 after the last page, which the tests take as no next page; back can also
            // give -1 on page 0.
            public int next() { return layout.nowPage + 1 < pages.length ? layout.nowPage + 1 : -1; }
            public int back() { return layout.nowPage - 1; }
            public boolean isVideo(int number) { return false; }
        }, null, 0);
        return calls;
    }

    /** The vertical offset at which the shown page's picture is drawn. */
    private float shownTop() {
        for (int i = 0; i < 2; i++) {
            View v = ((ViewGroup) layout.getChildAt(i)).getChildAt(0);
            if (v.getVisibility() == View.VISIBLE) {
                float[] m = new float[9];
                ((ImageView) v).getImageMatrix().getValues(m);
                // MTRANS_Y is the vertical translation of the image matrix, where the picture's
                // top is drawn.
                return m[Matrix.MTRANS_Y];
            }
        }
        // Reached only when both page frames are hidden.
        throw new AssertionError("no page shown");
    }

    @Test
    public void nextPageSlidesInThePicture() throws Exception {
        // A 320x240 landscape page followed by a 240x320 portrait one, so each page is identified
        // by its size.
        List<String> calls = showPages(photo("p0.jpg", 320, 240), photo("p1.jpg", 240, 320));
        assertEquals("[320x240]", shown());

        layout.addPageQueue(-1); // next
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the slide
        assertEquals(1, layout.nowPage);
        // One page change calls preSetPage with the new number, then inSetPage, then postSetPage.
        assertEquals("[pre 1, in, post]", calls.toString());
        // Only the new page's picture is left visible once the slide is over.
        assertEquals("[240x320]", shown());

        layout.addPageQueue(-1); // none after the last
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, layout.nowPage);
        // With next() at -1 no page change begins, so not even preSetPage is called again.
        assertEquals(3, calls.size());
    }

    @Test
    public void portraitPageAfterALandscapePageSitsWhereItSitsAlone() throws Exception {
        File portrait = photo("portrait.jpg", 600, 1000);
        // The same portrait file is pages 0 and 2, so their placements can be compared directly.
        showPages(portrait, photo("landscape.jpg", 1600, 900), portrait);
        float alone = shownTop();
        layout.addPageQueue(-1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(alone, shownTop(), 0.5f); // the landscape page is centred
        layout.addPageQueue(-1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, layout.nowPage);
        // The third page's offset matches the first, so the landscape page in between leaves no
        // trace on where a portrait page sits.
        assertEquals(alone, shownTop(), 0.5f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels
    public void drawingALineMarksThePaintBitmap() {
        // The paint bitmap starts fully transparent.
        Bitmap paint = layout.Paint_getBitmap();
        assertEquals(0, Color.alpha(paint.getPixel(70, 70)));

        // A stroke from (20,20) through (70,70) to (120,120); (110,110) lies on its second segment
        // and (70,20) lies off the diagonal.
        layout.lineStart(20, 20, false);
        layout.lineMove(70, 70, false);
        layout.lineMove(120, 120, false);
        layout.lineStop(120, 120, false);

        assertNotEquals(0, Color.alpha(paint.getPixel(70, 70)));
        assertNotEquals(0, Color.alpha(paint.getPixel(110, 110)));
        assertEquals(0, Color.alpha(paint.getPixel(70, 20))); // off the line

        // Erasing returns the drawn pixels to transparent.
        layout.Paint_EraseAll();
        assertEquals(0, Color.alpha(paint.getPixel(70, 70)));
    }
}
