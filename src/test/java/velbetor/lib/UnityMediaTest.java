/*
 * Checks Unity's media thumbnail helpers against the sample files in stubs/camera/sample. Three
 * cases are covered: a JPEG frame taken from a local video, the same for a video served over HTTP,
 * and a photo's EXIF thumbnail copied out. A picture without an EXIF thumbnail must produce no
 * file. Each test writes into a JUnit temporary folder and reads the result back with ImageIO, so
 * the assertions rest on decoded sizes, pixel colours and raw bytes. The sample paths are
 * relative, so the tests must run from the folder that holds stubs/.
 */
package velbetor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class UnityMediaTest {

    /**
     * File names are appended straight to this prefix, so the trailing slash is needed.
     */
    private static final String SAMPLES = "stubs/camera/sample/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void videoThumbIsTheDecodedFrame() throws Exception {
        // The output lives in the rule's temporary folder, which JUnit deletes after each test.
        File out = new File(tmp.getRoot(), "MOV_0002.jpg");

        Unity.createVideoThumbByFFmpeg(SAMPLES + "MOV_0002.MP4", out.getPath());

        BufferedImage jpeg = ImageIO.read(out);
        assertNotNull(jpeg);
        // The frame must come out at 320x240; a scaled or cropped frame fails here.
        assertEquals(320, jpeg.getWidth());
        assertEquals(240, jpeg.getHeight());
        // the test pattern's bars: blue at x 140, yellow at x 180
        int blue = jpeg.getRGB(140, 100), yellow = jpeg.getRGB(180, 100);
        // getRGB packs ARGB, so & 0xff is blue, >> 16 red and >> 8 green. The 200 and 60 limits
        // leave room for JPEG's lossy colours.
        assertTrue((blue & 0xff) > 200 && (blue >> 16 & 0xff) < 60 && (blue >> 8 & 0xff) < 60);
        assertTrue((yellow & 0xff) < 60 && (yellow >> 16 & 0xff) > 200 && (yellow >> 8 & 0xff) > 200);
    }

    @Test
    public void videoThumbOfAnHttpAddress() throws Exception {
        byte[] video = Files.readAllBytes(new File(SAMPLES + "MOV_0002_thm.MP4").toPath());
        // Port 0 lets the OS choose a free port, read back through getAddress, so parallel runs
        // don't clash.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/DCIM/MOV_0002_thm.MP4", ex -> {
            // A fixed length equal to the file's size is sent, so the client sees the whole body
            // and then its end.
            ex.sendResponseHeaders(200, video.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(video);
            }
        });
        server.start();
        File out = new File(tmp.getRoot(), "thm.jpg");
        try {
            Unity.createVideoThumbByFFmpeg("http://127.0.0.1:" + server.getAddress().getPort()
                    + "/DCIM/MOV_0002_thm.MP4", out.getPath());
        } finally {
            server.stop(0);
        }

        BufferedImage jpeg = ImageIO.read(out);
        // 160x120 shows the served _thm video was decoded, not the 320x240 MOV_0002.MP4.
        assertEquals(160, jpeg.getWidth());
        assertEquals(120, jpeg.getHeight());
    }

    @Test
    public void exifThumbnailIsWrittenOut() throws Exception {
        File src = new File(SAMPLES + "IMG_0001.JPG");
        File out = new File(tmp.getRoot(), "IMG_0001_thumb.jpg");

        Unity.createThumbImageFromFile(src, out.getPath());

        byte[] thumb = Files.readAllBytes(out.toPath());
        BufferedImage jpeg = ImageIO.read(out);
        assertEquals(160, jpeg.getWidth());
        assertEquals(120, jpeg.getHeight());
        // the thumbnail's bytes are the ones stored in the photo's EXIF block
        assertTrue(new String(Files.readAllBytes(src.toPath()), StandardCharsets.ISO_8859_1)
                .contains(new String(thumb, StandardCharsets.ISO_8859_1)));

        // a stream of a picture without one (the camera's .THM): nothing written, nothing thrown
        File none = new File(tmp.getRoot(), "MOV_0002_thumb.jpg");
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(SAMPLES + "MOV_0002.THM"))) {
            Unity.createThumbImageFromSteam(in, none.getPath());
        }
        assertFalse(none.exists());
    }
}
