/*
 * Opens a PDF with a page box and an optional password, and reports whether it opened, needs a
 * password or is invalid. It renders pages to bitmaps at a chosen scale. When output is requested,
 * it caches each page as a JPEG in outputPath, so later calls read the file instead of rendering
 * again. Page numbers are 0-based in the API and 1-based in file names.
 */
package velbetor.lib;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class PDFConvertImage
{
    public enum PDF_STATUS {
        PDF_NOTHING,
        PDF_NEED_PASSWD,
        PDF_INVALID,
    } 

    private PDF pdf;
    private String outputPath;
    private File file;
    private int box;
    
    public PDFConvertImage(File file, int box, String passwd, String path)
    {
        if(file.isDirectory()) 
        {
            MyLogger.e("velbetor", "file is failed");
        }
        else
        {
            this.file = file;
            this.box = box;
            // file and box are kept so renew can reopen the same document.
            this.pdf = new PDF(file, box, passwd);
            outputPath = path;
        }
    }

    public void renew(String passwd)
    {
        pdf = null;
        // Reopens with the same file and box, so the only thing that changes is the password.
        this.pdf = new PDF(file, box, passwd);
    }
    
    public void showDebug()
    {
        pdf.debug();
    }
    
    public PDF_STATUS checkValid(Context context)
    {
        PDF_STATUS value = PDF_STATUS.PDF_NOTHING;
        // A password failure is checked only when the document is not valid, so a valid PDF always
        // yields PDF_NOTHING.
        if(!pdf.isValid())
        {
            if(pdf.isInvalidPassword())
                value = PDF_STATUS.PDF_NEED_PASSWD;
            else
                value = PDF_STATUS.PDF_INVALID;
        }
        return value;
    }
    
    // uses the cached jpg when output is enabled and it exists, otherwise renders the page
    public Bitmap getPageBimapFromFile(int index, float scale , boolean isOutput)
    {
        Bitmap returnValue = null;
        // The cache is used only when isOutput is true, so a false value always renders fresh,
        // even if a JPEG exists.
        if(isOutput && (getPdfImageFile(index)).exists())
        {
            MyLogger.d("velbetor", "file is exist");
            returnValue = Unity.getBitmapFromFile(getPdfImageFile(index),1).get();
        }
        else
        {
            MyLogger.d("velbetor", "file is not exist");
            // Out-of-range indices return null rather than throwing; a page-size error does throw.
            if(index < 0 || index >= pdf.getPageCount())
                return null;
            PDF.Size tmp = new PDF.Size();
            int err = pdf.getPageSize(index, tmp);
            if(err != 0)
                throw new RuntimeException("failed to getPageSize(2,...), error: "+err);
            // The page size is scaled and truncated: a 612x792 page at scale 1.5 gives a 918x1188
            // bitmap.
            PDF.Size size = new PDF.Size((int)(tmp.width*scale), (int)(tmp.height*scale));
            if(index < pdf.getPageCount())
            {
                int[] pagebytes = pdf.renderPage(index, (int)(1000*scale), 0, 0, 0, false, false, size);
                // The rendered int pixel array is wrapped at the scaled size and stored as
                // RGB_565.
                Bitmap b = Bitmap.createBitmap(pagebytes, size.width, size.height, Bitmap.Config.RGB_565);
                // An empty outputPath skips writing, but the bitmap is still returned.
                if(isOutput && !outputPath.equals(""))
                    writePhotoJpg(b,outputPath+"/"+(index+1)+".jpg");
                returnValue = b;
            }
        }
        return returnValue;
    }
    
    public File getPdfImageFile(int page)
    {
        // Page index 0 maps to "<outputPath>/1.jpg".
        return new File(outputPath+"/"+(page+1)+".jpg");
    }

    public int getPdfMaxPage()
    {
        return pdf.getPageCount();
    }
    
    private static void writePhotoJpg(Bitmap data, String pathName) {
        File file = new File(pathName);
        try {
            FileOutputStream os = new FileOutputStream(file);
            data.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
