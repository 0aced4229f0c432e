/*
 * Replacement for velbetor.lib.PDF, which wrapped a native (JNI) PDF renderer that the project does not
 * hold. This one hands the work to PDFBox: it opens the file with its password and renders a page to
 * ARGB pixels. Only the members velbetor.lib.PDFConvertImage calls.
 *
 * Pages are counted from 0. A zoom of 1000 is 100 %: the page at 72 pixels per inch, the size that
 * getPageSize gives. box 0 is the page's media box, any other value its crop box.
 */
package velbetor.lib;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.PageDrawer;
import org.apache.pdfbox.rendering.PageDrawerParameters;

public class PDF
{
	public static class Size
	{
		public int width;
		public int height;

		public Size()
		{
		}

		public Size(int width, int height)
		{
			this.width = width;
			this.height = height;
		}
	}

	private final File file;
	private final int box;
	private PDDocument doc;
	private boolean invalidPassword;

	public PDF(File file, int box, String password)
	{
		this.file = file;
		this.box = box;
		try {
			doc = Loader.loadPDF(file, password == null ? "" : password);
		} catch (InvalidPasswordException e) {
			invalidPassword = true;
		} catch (IOException e) {
			MyLogger.e("velbetor", "cannot open " + file + ": " + e);
		}
	}

	public boolean isValid()
	{
		return doc != null;
	}

	public boolean isInvalidPassword()
	{
		return invalidPassword;
	}

	public void debug()
	{
		MyLogger.d("velbetor", "PDF " + file + " valid: " + isValid() + ", invalid password: " + invalidPassword
				+ ", pages: " + getPageCount() + ", box: " + box);
	}

	public int getPageCount()
	{
		return doc == null ? 0 : doc.getNumberOfPages();
	}

	/** The page's size at zoom 1000 into size; 0 when it works, -1 when there is no such page. */
	public int getPageSize(int page, Size size)
	{
		if (page < 0 || page >= getPageCount())
			return -1;
		PDPage p = doc.getPage(page);
		PDRectangle r = box == 0 ? p.getMediaBox() : p.getCropBox();
		boolean turned = p.getRotation() % 180 != 0;
		size.width = Math.round(turned ? r.getHeight() : r.getWidth());
		size.height = Math.round(turned ? r.getWidth() : r.getHeight());
		return 0;
	}

	/** The page at zoom/1000, turned by rotation degrees, cut at (left, top) to size: ARGB pixels, row by row. */
	public int[] renderPage(int page, int zoom, int left, int top, int rotation, boolean gray, boolean skipImages,
			Size size)
	{
		if (page < 0 || page >= getPageCount() || size.width <= 0 || size.height <= 0)
			return null;
		BufferedImage image;
		PDPage p = doc.getPage(page);
		COSBase cropBox = p.getCOSObject().getDictionaryObject(COSName.CROP_BOX);
		try {
			if (box == 0)
				p.setCropBox(p.getMediaBox());
			image = renderer(skipImages).renderImage(page, zoom / 1000f, gray ? ImageType.GRAY : ImageType.RGB);
		} catch (IOException e) {
			MyLogger.e("velbetor", "cannot render page " + page + ": " + e);
			return null;
		} finally {
			p.getCOSObject().setItem(COSName.CROP_BOX, cropBox);
		}

		int w = image.getWidth();
		int h = image.getHeight();
		int quarter = ((rotation / 90) % 4 + 4) % 4;
		AffineTransform at = AffineTransform.getTranslateInstance(-left, -top);
		if (quarter == 1)
			at.translate(h, 0);
		else if (quarter == 2)
			at.translate(w, h);
		else if (quarter == 3)
			at.translate(0, w);
		at.quadrantRotate(quarter);

		BufferedImage out = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, size.width, size.height);
		g.drawImage(image, at, null);
		g.dispose();
		return out.getRGB(0, 0, size.width, size.height, null, 0, size.width);
	}

	private PDFRenderer renderer(boolean skipImages)
	{
		if (!skipImages)
			return new PDFRenderer(doc);
		return new PDFRenderer(doc) {
			@Override
			protected PageDrawer createPageDrawer(PageDrawerParameters parameters) throws IOException
			{
				return new PageDrawer(parameters) {
					@Override
					public void drawImage(PDImage pdImage)
					{
					}
				};
			}
		};
	}
}
