/*
 * Draws pages through rego's DRAW_ calls, sends each one through PrinterCase.send to a named
 * printer model, and checks the result in one of two ways. For RG-TSPL80 it decodes the BITMAP
 * command into a pixel grid and counts ink in boxes; for the other models it compares the exact
 * hex the page encodes to. page finds the BITMAP header, works out where the raster starts, and
 * unpacks its inverted bits into grid[y][x]. ink counts inked cells over a half-open box.
 * setStyles puts back stroke lines of width 1 and a plain font before each test, so styles changed
 * inside a test do not reach the next one.
 */
package rego.printlib.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.IntConsumer;

import common.util.codec.BarcodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Page-mode drawing, read back from the BITMAP graphics that the stand-in printer received. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageModeTest extends PrinterCase {

    @Before
    public void setStyles() {
        rego.DRAW_SetLineStyle(Paint.Style.STROKE);
        rego.DRAW_SetLineWidth(1);
        rego.DRAW_SetFont(false, 0f, false, Layout.Alignment.ALIGN_NORMAL, 200, null, Color.BLACK);
    }

    /** The ink of a page drawn on the BITMAP model, as grid[y][x]. */
    boolean[][] page(int width, int height, IntConsumer body) {
        // The body receives the page's handle h and does its drawing on it before the page is
        // sent.
        byte[] sent = send("RG-TSPL80", true, width, height, body);
        String text = new String(sent, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("BITMAP 0,0,");
        // After "BITMAP 0,0," come the bytes per row, the row count and one more field, each
        // followed by a comma. With a limit of 4, the rest of the command stays in header[3]. For
        // a 48-dot page the header reads "6,48,1,".
        String[] header = text.substring(start + 11).split(",", 4);
        int rowBytes = Integer.parseInt(header[0]), rows = Integer.parseInt(header[1]);
        // The raster starts after the three numbers and their three commas. For "6,48,1," that is
        // start + 11 + 1 + 2 + 1 + 3, which is start + 18.
        int data = start + 11 + header[0].length() + header[1].length() + header[2].length() + 3;
        boolean[][] grid = new boolean[rows][rowBytes * 8];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < rowBytes * 8; x++) {
                // A 0 bit is ink, so the byte is inverted and bit 7 - x % 8 is read, most
                // significant bit first. For example, x = 9 reads byte 1, bit 6. The final & 1
                // drops the sign bits that ~ spreads across the int.
                grid[y][x] = (~sent[data + y * rowBytes + x / 8] >> (7 - x % 8) & 1) == 1;
            }
        }
        return grid;
    }

    /** How many inked pixels lie in the box, right and bottom edges left out. */
    static int ink(boolean[][] grid, int left, int top, int right, int bottom) {
        int count = 0;
        // left and top are included, while right and bottom are not. For example, ink(grid, 10,
        // 10, 40, 11) covers the single row y = 10 for x 10 to 39, which is 30 cells.
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                count += grid[y][x] ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void drawsTextWhereItIsPut() {
        // "HI" at 24 dots placed at (30, 10) must ink the box x 30 to 69, y 10 to 39. The strips
        // above it, left of it and right of it must stay blank.
        boolean[][] grid = page(96, 48, h -> assertEquals(1, rego.DRAW_PrintText(h, 30, 10, "HI", 24)));
        assertTrue(ink(grid, 30, 10, 70, 40) > 40);
        assertEquals(0, ink(grid, 0, 0, 96, 10) + ink(grid, 0, 0, 30, 48) + ink(grid, 70, 0, 96, 48));
    }

    @Test
    public void drawsBoldAndUnderlinedTextWithMoreInk() {
        IntConsumer text = h -> assertEquals(1, rego.DRAW_PrintText(h, 10, 5, "HI", 24));
        // The same text is drawn three times, with only the font's bold or underline flag changed
        // between runs.
        int plain = ink(page(96, 48, text), 0, 0, 96, 48);
        rego.DRAW_SetFont(true, 0f, false, Layout.Alignment.ALIGN_NORMAL, 200, null, Color.BLACK);
        int bold = ink(page(96, 48, text), 0, 0, 96, 48);
        rego.DRAW_SetFont(false, 0f, true, Layout.Alignment.ALIGN_NORMAL, 200, null, Color.BLACK);
        boolean[][] underlined = page(96, 48, text);
        // Bold must ink more than plain * 5 / 4, in integer arithmetic. For a plain count of 200,
        // that means more than 250.
        assertTrue(bold > plain * 5 / 4);
        // An underline under "HI" must add more than 20 dots.
        assertTrue(ink(underlined, 0, 0, 96, 48) > plain + 20);
    }

    @Test
    public void drawsShapesWithTheirStyleWidthAndFill() {
        // Style changes made inside the page apply to every shape drawn after them. The width of 3
        // covers the line, fill mode covers the circle, and the oval goes back to a width-1
        // stroke.
        boolean[][] grid = page(96, 96, h -> {
            assertEquals(1, rego.DRAW_PrintRectangle(h, 10, 10, 40, 30));
            assertEquals(1, rego.DRAW_SetLineWidth(3));
            assertEquals(1, rego.DRAW_PrintLine(h, 50, 5, 90, 5));
            assertEquals(1, rego.DRAW_SetFillMode(true, Color.BLACK));
            assertEquals(1, rego.DRAW_PrintCircle(h, 25, 70, 10));
            assertEquals(1, rego.DRAW_SetLineStyle(Paint.Style.STROKE));
            assertEquals(1, rego.DRAW_SetLineWidth(1));
            assertEquals(1, rego.DRAW_PrintOval(h, 50, 50, 90, 90));
        });
        // the rectangle's outline, empty inside
        assertEquals(30, ink(grid, 10, 10, 40, 11));
        // The rectangle's interior, 3 dots in from each side, must hold no ink.
        assertEquals(0, ink(grid, 13, 13, 37, 27));
        // a line 3 dots wide
        assertTrue(ink(grid, 55, 2, 85, 9) >= 3 * 30);
        // The strips just above and below the 3-dot band around y = 5 hold no ink.
        assertEquals(0, ink(grid, 55, 0, 85, 2) + ink(grid, 55, 9, 85, 12));
        // a filled disc
        assertEquals(36, ink(grid, 22, 67, 28, 73));
        // the oval's outline, empty inside
        assertTrue(ink(grid, 50, 68, 53, 72) > 0 && ink(grid, 68, 50, 72, 53) > 0);
        // The middle of the oval must stay empty.
        assertEquals(0, ink(grid, 60, 60, 80, 80));
    }

    @Test
    public void drawsPicturesFromAFileAStreamAndABitmap() throws Exception {
        // An all-black 20 x 10 bitmap is written to a temporary PNG, so that the file and the
        // stream draw the same picture.
        Bitmap picture = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        boolean[][] grid = page(96, 96, h -> {
            assertEquals(1, rego.DRAW_PrintPicture(h, file.getPath(), 5, 5, 40, 40));
            try (FileInputStream in = new FileInputStream(file)) {
                assertEquals(1, rego.DRAW_PrintPicture(h, in, 50, 5, 40, 20));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            assertEquals(1, rego.DRAW_PrintPicture(h, picture, 5, 50, 0, 0));
            assertEquals(1, rego.DRAW_PrintPicture(h, picture, 50, 50, 10, 30));
            // A path that cannot be read gives 0 and draws nothing, as the quadrant counts below
            // confirm.
            assertEquals(0, rego.DRAW_PrintPicture(h, "/no/such/picture.png", 0, 0, 0, 0));
        });
        file.delete();
        // the file at its own size, the stream scaled to 40 x 20, the bitmap as it is and scaled to 10 x 30
        assertEquals(20 * 10, ink(grid, 0, 0, 48, 48));
        assertEquals(200, ink(grid, 5, 5, 25, 15));
        assertEquals(40 * 20, ink(grid, 50, 5, 90, 25));
        assertEquals(20 * 10, ink(grid, 0, 48, 48, 96));
        assertEquals(10 * 30, ink(grid, 50, 50, 60, 80));
        assertEquals(10 * 30, ink(grid, 48, 48, 96, 96));
    }

    @Test
    public void drawsOneAndTwoDimensionalBarcodesInTheirBox() {
        // PDF417's box is the size that its writer gives
        int[][] boxes = {{5, 5, 150, 40}, {5, 50, 60, 60}, {5, 115, 163, 88}, {70, 50, 40, 40}};
        // Each type is drawn in the box at the same index, and each box is {x, y, width, height}.
        BarcodeType[] types = {BarcodeType.BT_CODE128, BarcodeType.BT_QRcode, BarcodeType.BT_PDF417, BarcodeType.BT_DATAMATIC};
        boolean[][] grid = page(216, 216, h -> {
            for (int i = 0; i < types.length; i++) {
                int[] b = boxes[i];
                assertEquals(1, rego.DRAW_Print1D2DBarcode(h, types[i].getCode(), b[0], b[1], b[2], b[3], "RG-12345"));
            }
        });
        int inside = 0;
        for (int[] b : boxes) {
            int here = ink(grid, b[0], b[1], b[0] + b[2], b[1] + b[3]);
            // A box must be more than a tenth inked and less than fully inked. For the 60 x 60 QR
            // box, that means more than 360 and fewer than 3600 dots.
            assertTrue(here > b[2] * b[3] / 10 && here < b[2] * b[3]);
            inside += here;
        }
        // The four boxes do not overlap, so when their sum equals the whole page's ink, no symbol
        // spilled outside its box.
        assertEquals(inside, ink(grid, 0, 0, 216, 216));
        // a QR code's finder pattern: a dark corner
        assertTrue(grid[boxes[1][1] + 10][boxes[1][0] + 10] || grid[boxes[1][1] + 12][boxes[1][0] + 12]);

        // a box smaller than the symbol still gets all of it, at the size the writer gives: 29 x 29 here
        boolean[][] small = page(48, 48, h -> assertEquals(1,
                rego.DRAW_Print1D2DBarcode(h, BarcodeType.BT_QRcode.getCode(), 5, 5, 10, 10, "RG-12345")));
        boolean[][] whole = page(48, 48, h -> assertEquals(1,
                rego.DRAW_Print1D2DBarcode(h, BarcodeType.BT_QRcode.getCode(), 5, 5, 29, 29, "RG-12345")));
        // The QR drawn into a 10 x 10 box inks exactly what the 29 x 29 drawing inks at the same
        // corner.
        assertEquals(ink(whole, 5, 5, 34, 34), ink(small, 0, 0, 48, 48));
        // Ink at x and y from 20 to 33 lies beyond the 10 x 10 box, which shows that the box did
        // not crop the symbol.
        assertTrue(ink(small, 20, 20, 34, 34) > 0);
    }

    @Test
    public void drawsTableRowsWithMergedCellsAndRefusesWhatDoesNotFit() {
        boolean[][] grid = page(192, 96, h -> {
            // A table at (10, 10) with two rows of height 30 and three columns of widths 50, 60
            // and 70. Its column borders fall at x = 60 and 120, its right edge at 190, and its
            // bottom at y = 70.
            assertEquals(1, rego.DRAW_Table(h, 10, 10, 0, 0, 2, 3, new int[]{30, 30}, new int[]{50, 60, 70}, 1));
            // A row with two entries per array, for three columns, gives 0.
            assertEquals(0, rego.DRAW_TableRow(h, new boolean[]{true, true}, new String[]{"a", "b"},
                    new int[]{12, 12}, new int[]{0, 0}, new int[]{0, 0}));
            assertEquals(1, rego.DRAW_TableRow(h, new boolean[]{true, true, true}, new String[]{"", "", ""},
                    new int[]{12, 12, 12}, new int[]{0, 1, 2}, new int[]{0, 1, 2}));
            // A false first flag with two texts gives the second row the layout checked below,
            // with no border at x = 60.
            assertEquals(1, rego.DRAW_TableRow(h, new boolean[]{false, true, true}, new String[]{"", ""},
                    new int[]{12, 12}, new int[]{1, 1}, new int[]{1, 1}));
            // A third row, beyond the table's two, gives 0.
            assertEquals(0, rego.DRAW_TableRow(h, new boolean[]{true, true, true}, new String[]{"", "", ""},
                    new int[]{12, 12, 12}, new int[]{0, 0, 0}, new int[]{0, 0, 0}));
        });
        // the first row's cell borders at x = 60 and 120, the second row's only at 120: cells 1 and 2 merged
        assertTrue(ink(grid, 59, 15, 62, 35) >= 20 && ink(grid, 119, 15, 122, 35) >= 20);
        // In the second row, no ink at x = 60 means its first two columns are one cell.
        assertEquals(0, ink(grid, 59, 45, 62, 65));
        assertTrue(ink(grid, 119, 45, 122, 65) >= 20);
        // the table's outer border, and nothing below it
        assertTrue(ink(grid, 10, 69, 190, 72) >= 180);
        // Nothing is drawn below the table, so the refused rows left no ink.
        assertEquals(0, ink(grid, 0, 75, 192, 96));
    }

    @Test
    public void rotatesThePageAndABlock() {
        // a mark in the top left corner of a 96 x 48 page comes out at the top right of a 48 x 96 page
        boolean[][] turned = page(96, 48, h -> {
            rego.DRAW_SetFillMode(true, Color.BLACK);
            // The filled 10 x 5 mark is 50 dots, so every count below can be compared with 50.
            rego.DRAW_PrintRectangle(h, 0, 0, 10, 5);
            assertEquals(1, rego.DRAW_SetRotate(h, 90));
        });
        // After a 90-degree turn the grid has 96 rows of 48 dots.
        assertEquals(96, turned.length);
        // The mark, 10 wide and 5 tall, lands 5 wide and 10 tall in x 43 to 47, y 0 to 9.
        assertEquals(50, ink(turned, 43, 0, 48, 10));
        assertEquals(50, ink(turned, 0, 0, 48, 96));

        // a block turned by 180 degrees takes its mark from the top left to the bottom right
        boolean[][] block = page(96, 48, h -> {
            rego.DRAW_SetFillMode(true, Color.BLACK);
            rego.DRAW_PrintRectangle(h, 20, 10, 30, 15);
            assertEquals(1, rego.DRAW_CreateRotalBlock(h, 20, 10, 40, 30, 180));
        });
        // The block spans x 20 to 59 and y 10 to 39, and the mark sits at offsets 0 to 9 and 0 to
        // 4 inside it. Turning the block by 180 degrees moves those offsets to x 50 to 59 and y 35
        // to 39.
        assertEquals(50, ink(block, 50, 35, 60, 40));
        // The page's total ink is still the mark's 50 dots, so the turn left no copy behind.
        assertEquals(50, ink(block, 0, 0, 96, 48));

        // a 40 x 20 block turned by 90 degrees stands 20 x 40 at its corner; the rest of its area is cleared
        boolean[][] upright = page(96, 48, h -> {
            rego.DRAW_SetFillMode(true, Color.BLACK);
            // The mark sits at offsets x 25 to 34 and y 5 to 9 inside the 40 x 20 block at (20,
            // 10).
            rego.DRAW_PrintRectangle(h, 45, 15, 55, 20);
            assertEquals(1, rego.DRAW_CreateRotalBlock(h, 20, 10, 40, 20, 90));
        });
        // A 90-degree turn sends an offset (x, y) to (20 - y, x), which puts the mark at x 30 to
        // 34 and y 35 to 44.
        assertEquals(50, ink(upright, 30, 35, 35, 45));
        assertEquals(50, ink(upright, 0, 0, 96, 48));
    }

    @Test
    public void printPdfGivesZeroForAMissingFileOrDevice() {
        // A missing PDF on a live page gives 0.
        page(96, 48, h -> assertEquals(0, rego.DRAW_PrintPDF(h, "/no/such/file.pdf", 0, 0, 96, 48, 0, 1, 0)));
        // a single page asked of a device with no page
        assertEquals(0, rego.DRAW_PrintPDF(12345, "/no/such/file.pdf", 0, 0, 96, 48, 0, 0, 0));
    }

    /** A 48 x 48 page on the model, with a black block over x 8 to 15 and y 30 to 39, as hex. */
    String blockPage(String model) {
        byte[] sent = send(model, true, 48, 48, h -> {
            rego.DRAW_SetFillMode(true, Color.BLACK);
            // The block is 8 dots wide and 10 tall, with rows 30 to 39 inked at columns 8 to 15.
            rego.DRAW_PrintRectangle(h, 8, 30, 16, 40);
        });
        return BarcodeWriter.toHex(sent, sent.length);
    }

    /**
     * 30 blank rows, then 10 inked ones, then 8 blank ones: the 48 rows of blockPage's page.
     */
    static String rows(String blank, String inked) {
        return blank.repeat(30) + inked.repeat(10) + blank.repeat(8);
    }

    @Test
    public void encodes24PinBandsWithFeedsForBlankOnes() {
        // In 24-row bands, the first band is blank and goes out as a feed. The second band covers
        // rows 24 to 47. Rows 30 to 39 set the low two bits of its first byte (03), the whole
        // second byte (FF) and nothing of the third (00). Only the 16 columns up to the block's
        // right edge are sent, eight blank and eight inked.
        assertEquals("1B3300" + "1B4A18" + "1B2A211000" + "000000".repeat(8) + "03FF00".repeat(8) + "0A" + "1B32"
                + "0C100401", blockPage("RG-MLP58A"));
    }

    @Test
    public void encodes8PinBands() {
        // In 8-row bands, bands 0 to 2 are blank. Band 3 (rows 24 to 31) has rows 30 and 31 set,
        // giving 03, and band 4 (rows 32 to 39) is full, giving FF. The blank string follows each
        // sent band and stands for each blank one, including band 5.
        String blank = "001B4A0F";
        assertEquals("1B5501" + blank.repeat(3) + "1B2A011000" + "00".repeat(8) + "03".repeat(8) + blank
                + "1B2A011000" + "00".repeat(8) + "FF".repeat(8) + blank + blank + "1B320A" + "0C100401", blockPage("RG-E48"));
    }

    @Test
    public void encodesGwAndBitmapRowsInverted() {
        // Each row is 6 bytes for 48 dots, with bits inverted, so a blank row is all FF and
        // columns 8 to 15 turn byte 1 into 00.
        String inverted = rows("FFFFFFFFFFFF", "FF00FFFFFFFF");
        assertEquals(BarcodeWriter.toHex("GW0,0,6,48,".getBytes(), 11) + inverted + "0D0A" + "0C100401",
                blockPage("RG-EPL58"));
        String bitmap = blockPage("RG-TSPL80");
        assertTrue(bitmap.startsWith(BarcodeWriter.toHex("BITMAP 0,0,6,48,1,".getBytes(), 18) + inverted + "0D0A"));
    }

    @Test
    public void encodesEscStar39FromTheFirstInkedColumnAfterTheFeed() {
        String init = "1B1D1E0601011B1D1F1B401B74011B361B52001B72001B19301B321B43460D0D";
        // After the feed, one blank column (000000) and then the block's eight columns (03FF00)
        // are sent, in three bytes per column as in the 24-row case.
        assertEquals(init + "1B4A30" + "1B2403001B2A270900" + "000000" + "03FF00".repeat(8) + "0C"
                + "1B401B1D1E0601001B1D1F" + "0C100401", blockPage("RG-E80"));
    }

    @Test
    public void feedsAGapOfMoreThan255DotsInSteps() {
        // A 336-row page with two 10-row marks whose tops are 312 rows apart.
        byte[] sent = send("RG-E80", true, 48, 336, h -> {
            rego.DRAW_SetFillMode(true, Color.BLACK);
            rego.DRAW_PrintRectangle(h, 8, 0, 16, 10);
            rego.DRAW_PrintRectangle(h, 8, 312, 16, 322);
        });
        // twelve blank bands after the first and the band's own step: 312 dots, as 255 and 57
        assertTrue(BarcodeWriter.toHex(sent, sent.length).contains("0D" + "1B4AFF" + "1B4A39" + "1B2403001B2A270900"));
    }

    @Test
    public void encodesEscKBandsWithFeedsForBlankOnes() {
        // In 8-row bands, the three blank bands become feeds, bands 3 and 4 carry 03 and FF for
        // columns 8 to 15, and blank band 5 becomes one more feed.
        assertEquals("1B3100" + "1B4A08".repeat(3) + "1B4B1000" + "00".repeat(8) + "03".repeat(8) + "0A"
                + "1B4B1000" + "00".repeat(8) + "FF".repeat(8) + "0A" + "1B4A08" + "1B3106" + "0C100401",
                blockPage("MPT-II"));
    }

    @Test
    public void encodesColourPagesForTheEpsonModels() {
        String page = blockPage("RG-epson");
        // Each row is 12 bytes for 48 dots, so columns 8 to 15 fall in bytes 2 and 3. The planes
        // expected after the given offset are both this same black raster.
        String black = rows("00".repeat(12), "0000FFFF" + "00".repeat(8));
        String planes = "1B2824040000000000" + "1B690000010C003000" + black + "0D"
                + "1B2824040000000000" + "1B694000010C003000" + black + "0D";
        // indexOf counts hex characters, two per byte, so the planes must begin 84 + 32772 * 2 +
        // 204 bytes into the page.
        assertEquals(2 * (84 + 32772 * 2 + 204), page.indexOf(planes));

        // stretched 2 x 2 (a page of another size, as the raster keeps its scale while its size stays):
        // the block, drawn at half the size, comes out where it was put
        byte[] sent = send("RG-epson2", true, 72, 48, h -> {
            rego.DRAW_SetFillMode(true, Color.BLACK);
            rego.DRAW_PrintRectangle(h, 8, 30, 16, 40);
        });
        String stretched = BarcodeWriter.toHex(sent, sent.length);
        // Adding 36 skips the two matched commands, 18 bytes or 36 hex characters. Each row is
        // then 72 bytes, or 144 hex characters.
        int at = stretched.indexOf("1B28240400A0070000" + "1B69000002480030") + 36;
        String row10 = stretched.substring(at + 10 * 144, at + 11 * 144), row35 = stretched.substring(at + 35 * 144, at + 36 * 144);
        assertEquals("00".repeat(72), row10);
        // x 8 to 15 inked, the edges softened by the scaling
        assertEquals("00".repeat(3), row35.substring(0, 6));
        // Positions are in hex characters, so 10 to 14 covers bytes 5 and 6, and position 20
        // onward covers bytes 10 to 71.
        assertEquals("FFFF", row35.substring(10, 14));
        assertEquals("00".repeat(62), row35.substring(20));
    }

    @Test
    public void encodesEgForModelsWithNoGraphicsVersion() {
        // The rows are sent as ASCII hex text rather than raw bytes, with ink not inverted: 12
        // characters per row for 48 rows, or 576 in all.
        assertEquals(BarcodeWriter.toHex("EG 6 48 0 0 ".getBytes(), 12)
                        + BarcodeWriter.toHex(rows("000000000000", "00FF00000000").getBytes(), 576) + "200D0A" + "0C100401",
                blockPage("RG-E112"));
    }
}
