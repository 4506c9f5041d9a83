/*
 * Lays out a grid of cells and draws it one outer row per call, and separately renders barcodes
 * onto the printer canvas through ZXing. buildCells fills the static cell array along with the
 * shared counts, stroke width and draw index. drawCells reads that state, merges spanned cells in
 * the current outer row, and hands each visible cell to drawCell, which outlines it through
 * ShapeRenderer and fills it through TextRenderer. buildCells must run before drawCells, and each
 * successful drawCells call advances drawIndex until every outer row has been drawn. drawBarcode
 * does not touch the grid state.
 */
package rego.printlib.draw;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import android.graphics.Bitmap;
import android.graphics.Paint;

import rego.printlib.export.BarcodeType;
import rego.printlib.export.TextAlign;
import rego.printlib.export.VerticalAlign;

public class BarcodeLayout {
    private int width;
    private int height;
    private int left;
    private int top;
    /**
     * Grid built by buildCells, indexed [outer][inner]; it is static, so one grid is shared by
     * every caller.
     */
    private static LayoutCell[][] cells;
    /**
     * columns holds the outer count and rows the inner count, the reverse of buildCells' parameter
     * names; drawIndex is the next outer index drawCells will draw; strokeWidth is the outline
     * width for cells.
     */
    private static int columns, rows, drawIndex, strokeWidth;

    /**
     * Returns false and leaves the previous grid in place when a count is zero, when a size array
     * is missing and there is no total to divide, or when an array's length does not match its
     * count; drawIndex is reset to 0 first in every case.
     */
    public static boolean buildCells(int left, int top, int rows, int cols, int[] colWidth, int[] rowHeight, int height, int width, int borderWidth) {
        drawIndex = 0;
        if (rows == 0 || cols == 0) {
            return false;
        }
        // colWidth has one entry per outer index and is used as that index's vertical step and
        // cell height; when it is absent, width is split evenly with integer division, so width
        // 100 over 3 gives 33 each and the remaining 1 is dropped.
        if (colWidth == null) {
            if (width == 0) {
                return false;
            }
            colWidth = new int[rows];
            for (int i = 0; i < rows; i++) {
                colWidth[i] = width / rows;
            }
        } else if (colWidth.length != rows) {
            return false;
        }

        // rowHeight has one entry per inner index and is used as each cell's width and horizontal
        // step; when it is absent, height / cols is used in the same way.
        if (rowHeight == null) {
            if (height == 0) {
                return false;
            }
            rowHeight = new int[cols];
            for (int j = 0; j < cols; j++) {
                rowHeight[j] = height / cols;
            }
        } else if (rowHeight.length != cols) {
            return false;
        }

        int cellBorderWidth = borderWidth;
        // A border width of 0 is drawn as 1.
        if (cellBorderWidth == 0) {
            cellBorderWidth = 1;
        }
        columns = rows;
        BarcodeLayout.rows = cols;
        strokeWidth = cellBorderWidth;


        cells = new LayoutCell[rows][cols];
        int currentTop = top;

        int currentLeft = left;
        // Each outer index starts back at left and moves down by its colWidth entry, and inside it
        // cells step right by rowHeight entries: with left 10, top 0, colWidth [20,20] and
        // rowHeight [30,40], cells sit at (10,0), (40,0), then (10,20), (40,20).
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                cells[i][j] = new LayoutCell(currentLeft, currentTop, rowHeight[j], colWidth[i], true);
                currentLeft += rowHeight[j];
            }
            currentTop += colWidth[i];
            currentLeft = left;
        }
        return true;
    }
    /**
     * Outlines the cell in stroke style at the current stroke width, then draws its text inside
     * the same bounds; the width used includes any widths merged into the cell.
     */
    private static boolean drawCell(RasterPrinter printer, LayoutCell cell, String text, int textSize, TextAlign textAlign, VerticalAlign vAlign) {
        int left = cell.getX();
        int top = cell.getY();
        int right = left + cell.getWidth();
        int bottom = top + cell.getHeight();

        ShapeRenderer.setFill(false, android.R.color.white);
        ShapeRenderer.setStrokeWidth(strokeWidth);
        ShapeRenderer.drawRect(printer, left, top, right, bottom);
        TextRenderer.drawMultilineText(printer, left, top, right, bottom, text, textSize, textAlign, vAlign);
        return false;
    }

    /**
     * Any BarcodeType without a case below is encoded as QR_CODE. width and height are size hints
     * to the writer, not the drawn size.
     */
    public static boolean drawBarcode(RasterPrinter printer, BarcodeType codeType, String barcodeString, int left, int top, int width, int height) {
        BarcodeFormat format = BarcodeFormat.QR_CODE;
        switch (codeType) {
            case BT_UPCA:
                format = BarcodeFormat.UPC_A;
                break;
            case BT_UPCE:
                format = BarcodeFormat.UPC_E;
                break;
            case BT_EAN13:
                format = BarcodeFormat.EAN_13;
                break;
            case BT_EAN8:
                format = BarcodeFormat.EAN_8;
                break;
            case BT_CODE39:
                format = BarcodeFormat.CODE_39;
                break;
            case BT_CODEITF:
                format = BarcodeFormat.ITF;
                break;
            case BT_CODEBAR:
                format = BarcodeFormat.CODABAR;
                break;
            case BT_CODE93:
                format = BarcodeFormat.CODE_93;
                break;
            case BT_CODE128:
                format = BarcodeFormat.CODE_128;
                break;
            case BT_PDF417:
                format = BarcodeFormat.PDF_417;
                break;
            case BT_QRcode:
                format = BarcodeFormat.QR_CODE;
                break;
            case BT_DATAMATIC:
                format = BarcodeFormat.DATA_MATRIX;
                break;
        }
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix matrix = writer.encode(barcodeString, format, width, height);
            // The writer may give a larger matrix than asked for when the symbol needs the room;
            // the whole matrix is drawn.
            width = matrix.getWidth();
            height = matrix.getHeight();
            // Unset pixels stay 0, which is fully transparent, so only the opaque black modules
            // show on the canvas.
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < height; y++) {  // 下面这里按照二维码的算法，逐个生成二维码的图片，两个for循环是图片横列扫描的结果
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    }
                }
            }
            Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // left and top are converted to pixels, and the bitmap is drawn at its natural size.
            printer.canvas.drawBitmap(mBitmap, printer.toPixelX(left), printer.toPixelY(top), new Paint());
            printer.clipPath.reset();
            return true;
        } catch (WriterException e) {
            // Content the chosen format cannot encode ends here, and nothing is drawn.
            return false;
        }
    }

    /**
     * Draws the next outer row. vSpans has one flag per inner cell, and false joins the cell with
     * the following ones up to and including the next true one. contents, fontSizeInds, textAligns
     * and vAligns are read once per drawn cell, not once per inner cell. Returns false before any
     * buildCells call (both counts start at 0), on a length mismatch, or once every outer row is
     * drawn.
     */
    public static boolean drawCells(RasterPrinter printer, boolean[] vSpans, String[] contents, int[] fontSizeInds, TextAlign[] textAligns, VerticalAlign[] vAligns) {
        int yind = 0;
        if (vSpans.length != rows || drawIndex == columns) {
            return false;
        }
        for (int i = 0; i < rows; i++) {
            if (!vSpans[i]) {
                int j;
                for (j = i + 1; j < rows; j++) {
                    cells[drawIndex][i].merge(cells[drawIndex][j]);
                    if (vSpans[j]) {
                        break;
                    }
                }
                drawCell(printer, cells[drawIndex][i], contents[yind], fontSizeInds[yind], textAligns[yind], vAligns[yind]);
                yind++;
                // Skips the absorbed cells. With vSpans [false,true,true], cell 0 absorbs cell 1
                // and is drawn with contents[0], then the loop's i++ lands on cell 2, which is
                // drawn with contents[1]. If no later flag is true, j reaches rows and the row
                // ends.
                i = j;
            } else {
                drawCell(printer, cells[drawIndex][i], contents[yind], fontSizeInds[yind], textAligns[yind], vAligns[yind]);
                yind++;
            }
        }
        // Advancing here means the same outer row is never drawn twice; cells merged above stay
        // merged.
        drawIndex++;
        return true;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
