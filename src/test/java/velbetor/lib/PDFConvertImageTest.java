/*
 * Robolectric tests for PDFConvertImage on documents built with PDFBox: rendering a page at a
 * scale into a bitmap and a JPEG file, a page index past the end, and password checks. makePdf
 * writes a one-page document to a temporary file and encrypts it when a user password is given.
 * Colours are matched within thresholds so JPEG compression still passes.
 */
package velbetor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Bitmap;
import android.graphics.Color;

@RunWith(RobolectricTestRunner.class)
public class PDFConvertImageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 200 x 100 pt page whose left half is red; encrypted for userPassword when it is not null. */
    private File makePdf(String userPassword) throws Exception {
        File file = tmp.newFile();
        try (PDDocument doc = new PDDocument()) {
            // 200 x 100 points, so at scale 2 the page renders to 400 x 200 pixels.
            PDPage page = new PDPage(new PDRectangle(200, 100));
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.setNonStrokingColor(1f, 0f, 0f);
                // Covers x 0 to 100 over the full height, the left half of the page.
                cs.addRect(0, 0, 100, 100);
                cs.fill();
            }
            if (userPassword != null) {
                // Owner password "owner", user password as given; the test tries opening it with
                // the user password.
                doc.protect(new StandardProtectionPolicy("owner", userPassword, new AccessPermission()));
            }
            doc.save(file);
        }
        return file;
    }

    /**
     * Loose thresholds absorb the colour shift from rendering and JPEG compression.
     */
    private static boolean red(int rgb) {
        return Color.red(rgb) > 200 && Color.green(rgb) < 60 && Color.blue(rgb) < 60;
    }

    private static boolean white(int rgb) {
        return Color.red(rgb) > 200 && Color.green(rgb) > 200 && Color.blue(rgb) > 200;
    }

    @Test
    public void rendersFirstPageAtScaleAndWritesJpeg() throws Exception {
        File out = tmp.newFolder();
        PDFConvertImage pdf = new PDFConvertImage(makePdf(null), 0, null, out.getPath());

        // Page 0 at scale 2 with true, after which 1.jpg is expected in the output folder.
        Bitmap page = pdf.getPageBimapFromFile(0, 2f, true);

        assertEquals(400, page.getWidth());
        assertEquals(200, page.getHeight());
        // (100,100) is the middle of the red left half at 400 x 200; (300,100) is the middle of
        // the white right half.
        assertTrue(red(page.getPixel(100, 100)));
        assertTrue(white(page.getPixel(300, 100)));
        // The written file is numbered from 1, so page 0 lands in 1.jpg.
        BufferedImage jpeg = ImageIO.read(new File(out, "1.jpg"));
        assertEquals(400, jpeg.getWidth());
        assertEquals(200, jpeg.getHeight());
        assertTrue(red(jpeg.getRGB(100, 100)));
        assertTrue(white(jpeg.getRGB(300, 100)));
    }

    @Test
    public void pagePastTheLastIsNull() throws Exception {
        PDFConvertImage pdf = new PDFConvertImage(makePdf(null), 0, null, tmp.newFolder().getPath());
        // The document has one page, so index 1 is past its end.
        assertNull(pdf.getPageBimapFromFile(1, 1f, false));
    }

    @Test
    public void wrongPasswordNeedsPassword() throws Exception {
        File file = makePdf("secret");
        String out = tmp.newFolder().getPath();

        // A wrong user password reports PDF_NEED_PASSWD; the right one reports PDF_NOTHING.
        assertEquals(PDFConvertImage.PDF_STATUS.PDF_NEED_PASSWD,
                new PDFConvertImage(file, 0, "wrong", out).checkValid(RuntimeEnvironment.getApplication()));
        assertEquals(PDFConvertImage.PDF_STATUS.PDF_NOTHING,
                new PDFConvertImage(file, 0, "secret", out).checkValid(RuntimeEnvironment.getApplication()));
    }
}
