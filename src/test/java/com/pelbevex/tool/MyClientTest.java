/*
 * Checks thumbnail fetching in the app's socket client against the camera opened by startApp.
 * getThumbFromSocket runs its work on a thread held in the client's getThumbThread field, so both
 * tests wait for that field to become null. One test compares the saved files with the camera's
 * samples and the path the camera was asked for. The other stops the camera first and expects the
 * thread to end with the list emptied.
 */
package com.pelbevex.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.pelbevex.AppTestBase;

import camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class MyClientTest extends AppTestBase {

    private static RemoteFileInfo file(String name) {
        RemoteFileInfo f = new RemoteFileInfo();
        // The name is relative to DCIM, as the full path the camera later receives for the video
        // shows.
        f.setName(name); // as the listing names it
        return f;
    }

    @Test
    public void thumbnailsArriveOnTheDataPort() throws Exception {
        startApp(true); // connected to the stand-in through the Wi-Fi gateway, session open
        List<RemoteFileInfo> list = new ArrayList<>();
        // One video and one photo, whose thumbnails come from different sources.
        list.add(file("100MEDIA/MOV_0002.MP4"));
        list.add(file("100MEDIA/IMG_0001.JPG"));
        byte[] thm = Files.readAllBytes(new File(CameraStandIn.SAMPLES, "MOV_0002.THM").toPath());
        // Thumbnails are saved under the thumbnail folder with the extension changed to .jpg.
        File videoThumb = new File(app().getThumbnailDir(), "MOV_0002.jpg");
        File photoThumb = new File(app().getThumbnailDir(), "IMG_0001.jpg");

        app().socket.getThumbFromSocket(list);

        waitFor("the thumbnail thread's end", () -> field(app().socket, "getThumbThread") == null, 15000);
        // the video's: the camera's .THM picture
        assertArrayEquals(thm, Files.readAllBytes(videoThumb.toPath()));
        // the photo's: the whole JPEG inside its EXIF block
        byte[] exif = Files.readAllBytes(photoThumb.toPath());
        String photo = new String(Files.readAllBytes(new File(CameraStandIn.SAMPLES, "IMG_0001.JPG").toPath()), "ISO-8859-1");
        // ISO-8859-1 maps each byte to one char, so these comparisons and the indexOf below work
        // on raw bytes; the file must start with FF D8 and end with FF D9.
        assertEquals("\u00ff\u00d8", new String(exif, 0, 2, "ISO-8859-1"));
        assertEquals("\u00ff\u00d9", new String(exif, exif.length - 2, 2, "ISO-8859-1"));
        // Above 0, so the thumbnail lies inside the photo and not at its start.
        assertTrue(photo.indexOf(new String(exif, "ISO-8859-1")) > 0);
        // The first request recorded under 1025 must carry the video's full path on the card as
        // its param.
        assertEquals("/tmp/fuse_d/DCIM/100MEDIA/MOV_0002.MP4", camera.requests(1025).get(0).getString("param"));
    }

    @Test
    public void thumbnailThreadEndsWhenTheDataPortCannotBeOpened() throws Exception {
        startApp(true);
        camera.stop(); // the camera gone: its data port refuses
        List<RemoteFileInfo> list = new ArrayList<>();
        list.add(file("100MEDIA/IMG_0001.JPG"));

        app().socket.getThumbFromSocket(list);

        waitFor("the thumbnail thread's end", () -> field(app().socket, "getThumbThread") == null, 15000);
        // The list is empty once the failing thread has ended.
        assertTrue(list.isEmpty());
    }
}
