/*
 * Builds MJPEG streams in memory from JPEGs drawn with Robolectric's native graphics, reads them
 * with MjpegInputStream, and plays them through an MjpegView whose surface holder is a
 * bitmap-backed fake. jpeg makes one-colour pictures, mjpeg wraps them in multipart parts that
 * each carry a Content-Length and closes the body with a final boundary, and near compares colours
 * loosely because JPEG compression shifts pixel values. The view test gives the view its source
 * and a 200 x 200 surface, then sleeps until two frames have been posted and reads the colours
 * sampled at each post.
 */
package com.pelbevex.mjpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

/** MjpegView with MjpegInputStream: the frames of an MJPEG stream, read and shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real JPEGs and pixels
public class MjpegViewTest {

    /** A JPEG of one colour. */
    private static byte[] jpeg(int color, int width, int height) {
        // ARGB_8888 compressed at quality 90; one flat colour keeps the decoded pixels close to
        // the input.
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A multipart/x-mixed-replace body holding the pictures, as an MJPEG source sends it. */
    private static MjpegInputStream mjpeg(byte[]... pictures) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : pictures) {
            // Each part is a boundary line, the headers, a blank line, then exactly p.length
            // bytes; the trailing CRLF closes the part before the next boundary.
            out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + p.length + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.write(p);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        // The closing boundary has no picture after it, so a read past the last frame finds
        // nothing.
        out.write("--frame--\r\n".getBytes(StandardCharsets.US_ASCII));
        return new MjpegInputStream(new ByteArrayInputStream(out.toByteArray()));
    }

    private static boolean near(int expected, int actual) {
        // Sums the absolute red, green and blue differences and ignores alpha; for example, red
        // decoded as 0xF80305 differs by 7 + 3 + 5 = 15, which is under 60 and accepted.
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 60;
    }

    @Test
    public void streamGivesEachPictureThenEndsWithIOException() throws Exception {
        MjpegInputStream in = mjpeg(jpeg(Color.RED, 32, 24), jpeg(Color.BLUE, 16, 16));

        Bitmap first = in.readMjpegFrame();
        assertEquals(32, first.getWidth());
        assertEquals(24, first.getHeight());
        assertTrue(near(Color.RED, first.getPixel(16, 12)));
        Bitmap second = in.readMjpegFrame();
        assertEquals(16, second.getWidth());
        assertTrue(near(Color.BLUE, second.getPixel(8, 8)));

        // Once both pictures are read, a further call must throw instead of returning a bitmap.
        assertThrows(IOException.class, in::readMjpegFrame);
    }

    @Test
    public void anExifThumbnailsEndMarkerDoesNotCutThePictureShort() throws Exception {
        // the camera's photo: 640 x 480, with a 160 x 120 JPEG thumbnail inside its EXIF block
        MjpegInputStream in = mjpeg(Files.readAllBytes(Paths.get("stubs/camera/sample/IMG_0001.JPG")), jpeg(Color.GREEN, 8, 8));

        // A 160 x 120 result here would mean the reader stopped at the thumbnail's end marker; the
        // 8-wide frame read next shows the second part was found after the whole photo.
        Bitmap first = in.readMjpegFrame();
        assertEquals(640, first.getWidth());
        assertEquals(480, first.getHeight());
        assertEquals(8, in.readMjpegFrame().getWidth());
    }

    /** The surface the phone gives the view: 200 x 200 pixels; the middle and a corner of each posted screen are kept. */
    private static class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Matches the 200 x 200 given to surfaceChanged; every lockCanvas wraps these same pixels,
         * so each drawing lands in one bitmap.
         */
        final Bitmap pixels = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        /**
         * Written at each post while the test thread polls its size.
         */
        final List<int[]> posted = new CopyOnWriteArrayList<>();

        public Canvas lockCanvas() {
            return new Canvas(pixels);
        }

        public void unlockCanvasAndPost(Canvas canvas) {
            // (100,100) is the middle, where a 40 x 40 frame centred on 200 x 200 falls; (10,10)
            // lies outside the frame, where only the background shows.
            posted.add(new int[] {pixels.getPixel(100, 100), pixels.getPixel(10, 10)});
        }
    }

    private static class ScreenView extends MjpegView {
        private Screen screen; // set on first use: the constructor already asks for the holder

        ScreenView(Context context) {
            super(context);
        }

        public SurfaceHolder getHolder() {
            // The field has no initialiser, so the Screen made during super() is not reset
            // afterwards and the same holder is returned later.
            if (screen == null) {
                screen = new Screen();
            }
            return screen;
        }
    }

    @Test
    public void viewShowsEachFrameCentred() throws Exception {
        ScreenView view = new ScreenView(RuntimeEnvironment.getApplication());
        Bitmap black = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        // A 4 x 4 black background; the corner check below expects exactly Color.BLACK.
        view.setBackgroundBitmap(black);
        view.setRefreshBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), 0);
        Screen screen = (Screen) view.getHolder();

        view.setSource(mjpeg(jpeg(Color.RED, 40, 40), jpeg(Color.BLUE, 40, 40)));
        view.surfaceChanged(screen, 0, 200, 200);
        view.surfaceCreated(screen);
        // At most 250 sleeps of 20 ms, about 5 s, ending as soon as two frames are posted.
        for (int i = 0; i < 250 && screen.posted.size() < 2; i++) {
            Thread.sleep(20);
        }
        // Stopped before the asserts, which expect exactly the stream's two frames to have been
        // posted.
        view.stopPlayback();

        assertEquals(2, screen.posted.size());
        // the frame in the middle, on the background
        assertTrue(near(Color.RED, screen.posted.get(0)[0]));
        assertTrue(near(Color.BLUE, screen.posted.get(1)[0]));
        // Exact equality is used here because the background is not a JPEG, unlike the frames
        // checked with near.
        assertEquals(Color.BLACK, screen.posted.get(1)[1]);
    }
}
