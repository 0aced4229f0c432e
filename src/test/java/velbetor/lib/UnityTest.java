/*
 * Covers Unity's file helpers on the JVM through Robolectric: path splitting and type checks, a
 * byte-exact copy, recursive folder size and clearing, scaling a JPEG into a thumbnail, and
 * rendering a view that has no size. Test files are written with seeded random bytes, so each run
 * gets the same content. Android Bitmap and View calls work here only because of the Robolectric
 * runner.
 */
package velbetor.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Random is seeded with the size, so runs repeat and equal sizes give equal bytes. The file is
     * returned so that a call can create and pass it in one expression.
     */
    private static File write(File file, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void fileNameHelpers() {
        String path = "/DCIM/100MEDIA/IMG_0001.JPG";
        assertEquals("IMG_0001", Unity.getFileName(path));
        assertEquals("JPG", Unity.getFileExtension(path));
        assertEquals("IMG_0001.JPG", Unity.getFileNameAndExtension(path));
        assertEquals(Unity.fileType.IMG, Unity.getFileType(path));
        // The mixed-case ".Pdf" still gives PDF, so the extension match ignores case.
        assertEquals(Unity.fileType.PDF, Unity.getFileType("/docs/manual.Pdf"));
        // A video extension is not one of these types and gives NONE.
        assertEquals(Unity.fileType.NONE, Unity.getFileType("/DCIM/MOV_0002.MP4"));
        // With an expected type given, a path of another type gives NONE rather than its own type.
        assertEquals(Unity.fileType.NONE, Unity.getFileType(Unity.fileType.IMG, "/docs/manual.pdf"));
    }

    @Test
    public void copyFileCopiesEveryByte() throws Exception {
        File src = write(tmp.newFile("src.bin"), 10000); // more than the 4 KB copy buffer
        File dest = new File(tmp.getRoot(), "dest.bin");

        Unity.copyFile(src, dest);

        // Whole arrays are compared, so a short, padded or reordered copy fails.
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void directorySizeCountsSubFoldersAndClearEmptiesThem() throws Exception {
        File dir = tmp.newFolder("cache");
        File sub = new File(dir, "thumbs");
        sub.mkdir();
        File a = write(new File(dir, "a.jpg"), 100);
        File b = write(new File(sub, "b.jpg"), 2000);

        // 100 + 2000 bytes: the file in thumbs counts too, so the size walks sub-folders.
        assertEquals(2100, Unity.getDirectorySize(dir.getPath()));

        // clearDirectory must report success and also remove b.jpg inside the sub-folder.
        assertTrue(Unity.clearDirectory(dir.getPath()));
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertEquals(0, Unity.getDirectorySize(dir.getPath()));
    }

    @Test
    public void createThumbnailScalesAPictureTo200x150() throws Exception {
        // An 800x600 (4:3) solid red picture makes any pixel of a correctly scaled result red.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File src = new File(tmp.getRoot(), "IMG_0003.jpg");
        try (FileOutputStream out = new FileOutputStream(src)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File outDir = tmp.newFolder("out");

        String thumb = Unity.createThumbnail(src.getPath(), outDir.getPath());

        // The name is the source's base name plus "_small_" with .jpg, placed in outDir, and it is
        // returned as an absolute path.
        assertEquals(new File(outDir, "IMG_0003_small_.jpg").getAbsolutePath(), thumb);
        Bitmap bm = BitmapFactory.decodeFile(thumb);
        assertNotNull(bm);
        // 200x150 keeps the 4:3 ratio of 800x600, a quarter of each side.
        assertEquals(200, bm.getWidth());
        assertEquals(150, bm.getHeight());
        int p = bm.getPixel(100, 75);
        // The centre pixel is checked with wide limits because JPEG encoding shifts pure red
        // slightly.
        assertTrue(Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60);
        // not a picture: no thumbnail
        assertNull(Unity.createThumbnail(write(new File(tmp.getRoot(), "notes.txt"), 10).getPath(), outDir.getPath()));
    }

    @Test
    public void viewNotYetLaidOutGivesNoJpeg() {
        File out = new File(tmp.getRoot(), "view.jpg");

        // A View that is only constructed has never been measured or laid out, so its width and
        // height are 0, and no file may be created.
        Unity.convertViewToJpeg(new View(RuntimeEnvironment.getApplication()), out.getPath());

        assertFalse(out.exists());
    }
}
