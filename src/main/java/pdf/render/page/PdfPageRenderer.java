package pdf.render.page;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import rego.printlib.draw.RasterPrinter;

//draws pages of a PDF file into the page-mode raster
public final class PdfPageRenderer {

    private PdfPageRenderer() {
    }

    //render one page of the file into a rectangle of the raster's canvas
    //  page: the page number, counted from 0
    //  lay: not 0 lays the page on its side, turned 90 degrees
    //  returns false when the file or the page can't be opened
    public static boolean drawPictureFromPDF(RasterPrinter raster, String file, float left, float top,
                                             float right, float bottom, int page, int lay) {
        int x = raster.toPixelX(left);
        int y = raster.toPixelY(top);
        // right must lie past left and bottom past top; otherwise createBitmap throws, and that
        // isn't caught here.
        int width = raster.toPixelX(right) - x;
        int height = raster.toPixelY(bottom) - y;
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(file), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            // A page outside the file returns false instead of reaching openPage.
            if (page < 0 || page >= renderer.getPageCount()) {
                return false;
            }
            try (PdfRenderer.Page pdfPage = renderer.openPage(page)) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Starts white, so areas the page doesn't paint are white in the raster rather
                // than transparent.
                bitmap.eraseColor(Color.WHITE);
                Matrix matrix = new Matrix();
                if (lay != 0) {
                    // Turning 90 degrees about the origin moves the page to negative x, so it is
                    // shifted right by its height. A 600x800 page into 400x300 then scales by
                    // 400/800 and 300/600.
                    matrix.postRotate(90);
                    matrix.postTranslate(pdfPage.getHeight(), 0);
                    matrix.postScale((float) width / pdfPage.getHeight(), (float) height / pdfPage.getWidth());
                } else {
                    // Stretched to fill the rectangle; the page's aspect ratio isn't kept.
                    matrix.postScale((float) width / pdfPage.getWidth(), (float) height / pdfPage.getHeight());
                }
                pdfPage.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                raster.canvas.drawBitmap(bitmap, x, y, new Paint());
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
