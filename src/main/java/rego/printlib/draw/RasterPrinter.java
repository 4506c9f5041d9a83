/*
 * Draws a page onto a reused bitmap and turns it into a printer byte stream in one of several
 * formats. create() rounds the page size up to whole 24-pixel bands, reuses or replaces the single
 * shared instance, and whitens the canvas. Callers then draw on the public canvas, may call
 * setRotation, and finally call getPrintData with a mode number. getPrintData rotates and scales
 * the bitmap, then either thresholds it into a 0/1 matrix or, for modes 7 and 8, splits it into
 * per-ink level planes held in fields. It hands that to one encoder, which collects byte chunks,
 * totals their lengths as it goes and copies them into one array, so the running total must match
 * the chunks added.
 */
package rego.printlib.draw;

import common.util.codec.BarcodeWriter;
import rego.printlib.export.Rotation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;

/**
 * Holds one page's drawing surface and the ink planes between conversion and encoding; all of this
 * state outlives a job because create() returns the same object while the rounded size is
 * unchanged.
 */
public final class RasterPrinter
{
  /**
   * Draws into sourceBitmap; whatever is drawn here between create() and getPrintData() is what
   * gets encoded.
   */
  public Canvas canvas;
  /**
   * Used by create() to paint the whole page white and then reset, so it is empty when create()
   * returns.
   */
  public Path clipPath;

  public Bitmap outputBitmap;
  public Bitmap previewBitmap;
  public Bitmap sourceBitmap;

  /**
   * Chunks and running byte total shared by buildRasterPage/buildDoubleDensityPage and the two
   * plane encoders they call; dataLength must equal the sum of chunk lengths or the final copy
   * into the sized array fails.
   */
  private ArrayList<byte[]> commands;
  private int dataLength;
  /**
   * Per-ink level matrices (values 0-3, 7, 11 or 15) filled only for modes 7 and 8, allocated on
   * the first pixel that needs that ink; a null plane means the ink is not sent, and the page
   * builders set each one back to null after encoding it.
   */
  private int[][] blackPlane;
  private int[][] cyanPlane;
  private int[][] magentaPlane;
  private int[][] yellowPlane;

  private int height = 0;
  /**
   * Null until setRotation(); create() resets it to null, and Bitmap.createBitmap treats a null
   * matrix as no transform.
   */
  private Matrix rotationMatrix;
  /**
   * Scale factors are divided out in toPixelX/Y and multiplied in at getPrintData; a reused
   * instance keeps the factors it was built with.
   */
  private float scaleX = 1.0F;
  private float scaleY = 1.0F;
  /**
   * Rotated and possibly scaled copy of sourceBitmap that getPrintData reads pixels from.
   */
  private Bitmap transformedBitmap;
  private int width = 0;

  /**
   * The single shared instance returned by create().
   */
  private static RasterPrinter instance;

  /**
   * Width and height arrive already rounded to multiples of 24 by create(); the 4-bit-per-channel
   * bitmap is what the canvas draws into.
   */
  private RasterPrinter(int width, int height, float scaleX, float scaleY)
  {
    this.clipPath = new Path();
    this.width = width;
    this.height = height;
    this.scaleX = scaleX;
    this.scaleY = scaleY;
    this.sourceBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_4444);
    this.canvas = new Canvas(this.sourceBitmap);
  }

  /**
   * Packs eight pixel flags into one byte, first argument in the top bit; only a value of exactly
   * 1 sets its bit. Example: packBits(1,0,0,0,0,0,0,1) gives 128|1 = 0x81, stored as -127.
   */
  private static byte packBits(int bit1, int bit2, int bit3, int bit4, int bit5, int bit6, int bit7, int bit8)
  {
    int result = (bit1 == 1 ? 128 : 0)
            | (bit2 == 1 ? 64 : 0)
            | (bit3 == 1 ? 32 : 0)
            | (bit4 == 1 ? 16 : 0)
            | (bit5 == 1 ? 8 : 0)
            | (bit6 == 1 ? 4 : 0)
            | (bit7 == 1 ? 2 : 0)
            | (bit8 == 1 ? 1 : 0);
    return (byte)result;
  }
  
  /**
   * Counts columns from the right edge that are zero in every plane, stopping at the first column
   * where any plane has a set bit. Example: five columns with the last two zero in all planes
   * gives 2; an entirely blank table gives columns.
   */
  private static int countBlankColumns(byte[][] data, int planes, int columns) {
    int count = 0;
    for(int x = columns - 1; x >= 0; x--) {
      boolean blank = true;
      for(int c = 0; c < planes; c++) {
        if (data[c][x] != 0) { blank = false; break; }
      }
      if (blank) count++; else break;
    }
    return count;
  }

  /**
   * Rounds both sizes up to a multiple of 24 so every 24-row band is complete. Example: width 100
   * becomes (100 + 23) / 24 * 24 = 120, while 96 stays 96.
   */
  public static RasterPrinter create(int width, int height, float scaleX, float scaleY)
  {
    int newWidth = (width + 23) / 24 * 24;
    int newHeight = (height + 23) / 24 * 24;
    // A new instance, and a new bitmap, is made only when the rounded size differs; otherwise the
    // old bitmap is cleared and reused.
    if ((instance == null) || (instance.width != newWidth) || (instance.height != newHeight))
    {
      instance = new RasterPrinter(newWidth, newHeight, scaleX, scaleY);
    }
    instance.canvas.drawColor(Color.WHITE);
    Paint blankPaint = new Paint();
    blankPaint.setStrokeWidth(1.0F);
    // Filling the whole page with white clears whatever the last job drew, because the bitmap is
    // reused.
    blankPaint.setColor(Color.WHITE);
    blankPaint.setStyle(Paint.Style.FILL);
    RectF bounds = new RectF();
    bounds.left = 0.0F;
    bounds.top = 0.0F;
    bounds.right = instance.width;
    bounds.bottom = instance.height;
    // The rectangle covers the full rounded page, so the white fill below also covers the padding
    // added by rounding.
    instance.clipPath.addRect(bounds, Path.Direction.CCW);
    instance.canvas.drawPath(instance.clipPath, blankPaint);
    // Reset so the path is empty for the next use; without it each create() call would keep adding
    // rectangles.
    instance.clipPath.reset();
    // Drops any rotation left from the last job, so setRotation() must be called after create() to
    // take effect.
    instance.rotationMatrix = null;
    return instance;
  }

  /**
   * Sends one ink plane as two rasters: the first carries bits 3-2 of each level, the second bits
   * 1-0, four pixels per byte with the first pixel in the top two bits. Each data row is read four
   * entries per byte, so it must hold at least bypr * 4 entries. Example for levels 15, 3, 0, 12:
   * high byte (12<<4)|0|0|(12>>2) = 0xC3, low byte (3<<6)|(3<<4)|0|0 = 0xF0.
   */
  private void addPlaneRaster(int plane, int[][] data, int width, int height) {
    // Bytes per row, rounded up so a partial group of four pixels still gets a byte.
    int bypr = (width + 3) / 4;
    byte[] c = new byte[] { 13 };
    byte[][] bpraster1 = new byte[height][bypr];
    byte[][] bpraster2 = new byte[height][bypr];

    for (int row = 0; row < height; row++) {
      for (int col = 0; col < bypr; col++) {
        bpraster1[row][col] = (byte)(((((data[row][(col << 2)] & 0xC) << 4) |
                ((data[row][((col << 2) + 1)] & 0xC) << 2) |
                (data[row][((col << 2) + 2)] & 0xC) | ((data[row][((col << 2) + 3)] & 0xC) >> 2)) & 0xFF));
        bpraster2[row][col] = (byte)(((((data[row][(col << 2)] & 0x3) << 6) |
                ((data[row][((col << 2) + 1)] & 0x3) << 4) |
                ((data[row][((col << 2) + 2)] & 0x3) << 2) | (data[row][((col << 2) + 3)] & 0x3)) & 0xFF));
      }
    }

    byte[] bysoh1 = { 27, 40, 36, 4, 0, 0, 0, 0, 0 };
    byte[] bpraster1byte = flattenRows(bpraster1, height, bypr);
    // Plane number followed by bytes per row and row count, each as a low byte then high byte.
    // Example: bypr 300 gives 44, 1.
    byte[] bysoh2 = new byte[] { 27, 105, (byte)plane, 0, 1, (byte)(bypr % 256), (byte)(bypr / 256), (byte)(height % 256), (byte)(height / 256) };

    commands.add(bysoh1);
    commands.add(bysoh2);
    commands.add(bpraster1byte);
    // The same one-byte chunk ends both rasters of the plane.
    commands.add(c);

    byte[] bpraster2byte = flattenRows(bpraster2, height, bypr);
    // Same header as the first raster, but with 0x40 set in the plane byte to mark the low-bit
    // half.
    byte[] bysoh3 = new byte[] { 27, 105, (byte)(plane | 0x40), 0, 1, (byte)(bypr % 256), (byte)(bypr / 256), (byte)(height % 256), (byte)(height / 256) };

    commands.add(bysoh1);
    commands.add(bysoh3);
    commands.add(bpraster2byte);
    commands.add(c);

    // Each chunk is counted once per add, so the shared bysoh1 and c are counted twice.
    dataLength += bysoh1.length;
    dataLength += bysoh2.length;
    dataLength += bpraster1byte.length;
    dataLength += c.length;
    dataLength += bysoh1.length;
    dataLength += bysoh3.length;
    dataLength += bpraster2byte.length;
    dataLength += c.length;
  }

  /**
   * Builds the page for mode 7 from the planes in the order black (0), cyan (2), magenta (1),
   * yellow (4), followed by the end block. An absent plane is skipped, so a page with no ink holds
   * only the end block.
   */
  private byte[] buildRasterPage(int width, int height) {
    byte[] beg = new byte[] {
            0, 0, 0, 27, 1, 64, 69, 74, 76, 32,
            49, 50, 56, 52, 46, 52, 10, 64, 69, 74,
            76, 32, 32, 32, 32, 32, 10, 27, 64, 27,
            64, 27, 40, 82, 8, 0, 0, 82, 69, 77,
            79, 84, 69, 49, 84, 73, 8, 0, 0, 7,
            -33, 4, 27, 17, 30, 13, 74, 83, 4, 0,
            0, 0, 0, 0, 74, 72, 12, 0, 0, 1,
            28, 0, 0, 0, 112, 90, -74, 86, -96, 87,
            27, 0, 0, 0 };
    byte[] clear = new byte[32772];
    clear[0] = 27;
    clear[1] = 40;
    clear[2] = 100;
    clear[3] = -1;
    clear[4] = 127;
    for (int p = 5; p < clear.length; p++) {
      clear[p] = 0;
    }
    byte[] setup = new byte[] {
            0, 0, 0, 27, 1, 64, 69, 74, 76, 32,
            49, 50, 56, 52, 46, 52, 10, 64, 69, 74,
            76, 32, 32, 32, 32, 32, 10, 27, 64, 27,
            64, 27, 40, 82, 8, 0, 0, 82, 69, 77,
            79, 84, 69, 49, 80, 77, 2, 0, 0, 0,
            69, 88, 6, 0, 0, 0, 0, 0, 45, 1,
            83, 78, 26, 0, 0, 64, -1, -1, -12, 1,
            -56, 0, 1, 0, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -82, 17,
            69, 88, 6, 0, 0, 0, 0, 0, 37, 2,
            27, 0, 0, 0, 27, 40, 71, 1, 0, 1,
            27, 40, 85, 5, 0, 4, 4, 4, -96, 5,
            27, 85, 0, 27, 40, 105, 1, 0, 0, 27,
            40, 67, 4, 0, 69, 1, 0, 0, 27, 40,
            83, 8, 0, -60, 2, 0, 0, 27, 1, 0,
            0, 27, 40, 108, 4, 0, 49, 0, 0, 0,
            27, 40, 99, 8, 0, -20, -1, -1, -1, 6,
            1, 0, 0, 27, 40, 68, 4, 0, 64, 56,
            80, 40, 27, 40, 109, 1, 0, 32, 27, 40,
            101, 2, 0, 0, 17, 27, 40, 118, 4, 0,
            41, 0, 0, 0 };
    byte[] end = new byte[] {
            12, 27, 64, 27, 40, 82, 8, 0, 0, 82,
            69, 77, 79, 84, 69, 49, 76, 68, 0, 0,
            27, 0, 0, 0, 27, 64, 27, 40, 82, 8,
            0, 0, 82, 69, 77, 79, 84, 69, 49, 76,
            68, 0, 0, 74, 69, 1, 0, 0, 27, 0,
            0, 0 };
    // Fresh list and total for this page; the plane encoders append to these fields.
    commands = new ArrayList<>();
    dataLength = 0;
    if (blackPlane != null) {
      addPlaneRaster(0, blackPlane, width, height);
      blackPlane = null;
    }
    if (cyanPlane != null) {
      addPlaneRaster(2, cyanPlane, width, height);
      cyanPlane = null;
    }
    if (magentaPlane != null) {
      addPlaneRaster(1, magentaPlane, width, height);
      magentaPlane = null;
    }
    if (yellowPlane != null) {
      addPlaneRaster(4, yellowPlane, width, height);
      yellowPlane = null;
    }
    commands.add(end);
    dataLength += end.length;
    // The array is sized from dataLength, so every add above must have been counted.
    byte[] data = new byte[dataLength];
    int pos = 0;
    for (byte[] command : commands) {
      for(int p = 0; p < command.length; p++, pos++) {
        data[pos] =  command[p];
      }
    }
    return data;
  }
  /**
   * Builds the page for mode 8: the beg block, the clear block twice, the setup block, then each
   * present plane via addBitPlane in the same ink order as buildRasterPage, then the end block.
   */
  private byte[] buildDoubleDensityPage(int width, int height) {
    byte[] beg = new byte[] {
            0, 0, 0, 27, 1, 64, 69, 74, 76, 32,
            49, 50, 56, 52, 46, 52, 10, 64, 69, 74,
            76, 32, 32, 32, 32, 32, 10, 27, 64, 27,
            64, 27, 40, 82, 8, 0, 0, 82, 69, 77,
            79, 84, 69, 49, 84, 73, 8, 0, 0, 7,
            -33, 6, 8, 17, 57, 46, 74, 83, 4, 0,
            0, 0, 0, 0, 74, 72, 12, 0, 0, 1,
            96, -72, 121, 66, 112, 90, -74, 86, -96, 87,
            72, 68, 3, 0, 0, 3, 2, 27, 0, 0,
            0 };
    // Five header bytes followed by zero padding, 32772 bytes in all.
    byte[] clear = new byte[32772];
    clear[0] = 27;
    clear[1] = 40;
    clear[2] = 100;
    clear[3] = -1;
    clear[4] = 127;
    for (int p = 5; p < clear.length; p++) {
      clear[p] = 0;
    }
    byte[] setup = new byte[] {
            0, 0, 0, 27, 1, 64, 69, 74, 76, 32,
            49, 50, 56, 52, 46, 52, 10, 64, 69, 74,
            76, 32, 32, 32, 32, 32, 10, 27, 64, 27,
            64, 27, 40, 82, 8, 0, 0, 82, 69, 77,
            79, 84, 69, 49, 84, 73, 8, 0, 0, 7,
            -33, 6, 8, 17, 57, 46, 80, 77, 2, 0,
            0, 0, 68, 80, 2, 0, 0, 0, 83, 78,
            1, 0, 0, 77, 73, 4, 0, 0, 1, 0,
            0, 85, 83, 3, 0, 0, 0, 1, 85, 83,
            3, 0, 0, 1, 0, 85, 83, 3, 0, 0,
            2, 0, 85, 83, 3, 0, 0, 5, 0, 70,
            80, 3, 0, 0, 0, 0, 80, 80, 3, 0,
            0, 1, -1, 27, 0, 0, 0, 27, 40, 65,
            9, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 27, 40, 71, 1, 0, 1, 27, 40, 85,
            5, 0, 4, 4, 4, -96, 5, 27, 85, 0,
            27, 40, 105, 1, 0, 0, 27, 40, 67, 4,
            0, 113, 16, 0, 0, 27, 40, 99, 8, 0,
            -11, -2, -1, -1, -5, 16, 0, 0, 27, 40,
            83, 8, 0, -96, 11, 0, 0, 113, 16, 0,
            0, 27, 40, 75, 2, 0, 0, 2, 27, 40,
            75, 2, 0, 1, 0, 27, 40, 68, 4, 0,
            64, 56, 120, 40, 27, 40, 109, 1, 0, 33,
            27, 40, 101, 2, 0, 0, 16, 27, 40, 118,
            4, 0, -103, 3, 0, 0 };
    byte[] end = new byte[] {
            12, 27, 64, 27, 40, 82, 8, 0, 0, 82,
            69, 77, 79, 84, 69, 49, 76, 68, 0, 0,
            27, 0, 0, 0, 27, 64, 27, 40, 82, 8,
            0, 0, 82, 69, 77, 79, 84, 69, 49, 76,
            68, 0, 0, 74, 69, 1, 0, 0, 27, 0,
            0, 0 };
    commands = new ArrayList<>();
    dataLength = 0;
    commands.add(beg);
    // The same array object is added twice, so both copies are identical and each is counted
    // separately below.
    commands.add(clear);
    commands.add(clear);
    commands.add(setup);
    dataLength += beg.length;
    dataLength += clear.length;
    dataLength += clear.length;
    dataLength += setup.length;
    // Each plane is encoded and then released, so the next mode 7 or 8 job starts without stale
    // planes.
    if (blackPlane != null) {
      addBitPlane(0, blackPlane, width, height);
      blackPlane = null;
    }
    if (cyanPlane != null) {
      addBitPlane(2, cyanPlane, width, height);
      cyanPlane = null;
    }
    if (magentaPlane != null) {
      addBitPlane(1, magentaPlane, width, height);
      magentaPlane = null;
    }
    if (yellowPlane != null) {
      addBitPlane(4, yellowPlane, width, height);
      yellowPlane = null;
    }
    commands.add(end);
    dataLength += end.length;
    byte[] data = new byte[dataLength];
    int i = 0;
    for (byte[] command : commands) {
      for(int p=0; p<command.length; p++, i++) {
        data[i] = command[p];
      }
    }
    return data;
  }
  /**
   * Packs two pixels per byte, four bits each, first pixel in the high nibble; levels top out at
   * 15, so each fits its nibble unmasked. Example: levels 12 and 3 give (12<<4)|3 = 0xC3. bypr =
   * width / 2, so an odd width drops its last column.
   */
  private void addBitPlane(int plane, int[][] data, int width, int height) {
    int bypr = width / 2;
    // Only the first height / 2 packed rows are flattened and sent, matching the row count written
    // into bysoh2.
    int lineCount = height / 2;
    byte[] c = new byte[] { 13 };
    byte[][] bpraster = new byte[height][bypr];
    for (int row = 0; row < height; row++) {
      for (int col = 0; col < bypr; col++) {
        bpraster[row][col] = (byte)(((data[row][(col << 1)] << 4) |
                data[row][((col << 1) + 1)]) & 0xFF);
      }
    }
    byte[] bysoh1 = { 27, 40, 36, 4, 0, (byte) 160, 7, 0, 0 };
    byte[] bpraster1byte = flattenRows(bpraster, lineCount, bypr);
    byte[] bysoh2 = new byte[] { 27, 105, (byte)plane, 0, 2, (byte)(bypr % 256), (byte)(bypr / 256), (byte)(lineCount % 256), (byte)(lineCount / 256) };

    commands.add(bysoh1);
    dataLength += bysoh1.length;

    commands.add(bysoh2);
    commands.add(bpraster1byte);
    commands.add(c);

    dataLength += bysoh2.length;
    dataLength += bpraster1byte.length;
    dataLength += c.length;
  }
  /**
   * Interleaves planes per column: for each column, one byte from each plane in plane order.
   * Example: three planes and two columns give p0[0], p1[0], p2[0], p0[1], p1[1], p2[1]. This is
   * the three-bytes-per-column layout the 24-row encoders emit.
   */
  private static byte[] flattenColumns(byte[][] data, int planes, int columns) {
    byte[] result = new byte[planes * columns];
    for (int x = 0; x < columns; x++) {
      for (int p = 0; p < planes; p++) {
        result[x * planes + p] = data[p][x];
      }
    }
    return result;
  }
  /**
   * Copies the first rows rows of the table in row order, each row columns bytes long.
   */
  private static byte[] flattenRows(byte[][] data, int rows, int columns) {
    byte[] result = new byte[rows * columns];
    for (int y = 0; y < rows; y++) {
      for (int x = 0; x < columns; x++) {
        result[y * columns + x] = data[y][x];
      }
    }
    return result;
  }
  // Counts the blank columns at the left edge, plus the first inked column if there is one.
  private static int countInkColumns(byte[][] data, int planes, int columns) {
    int count = 0;
    // Setting x to columns ends the scan, but the loop update still runs once, so the inked column
    // is counted. Example: columns 0 and 1 blank and column 2 inked gives 3; a blank table gives
    // columns. Planes 0-2 are always read, whatever planes is.
    for(int x = 0; x < columns; x++, count++) {
      for(int c = 0; c < 3; c++) {
        if (data[c][x] != 0) {
          x = columns;
          break;
        }
      }
    }
    return count;
  }
  /**
   * Like flattenColumns for three planes, but starts at column skipcols. Example: columns 10 and
   * skipcols 4 gives 6 columns of 3 bytes = 18 bytes.
   */
  private static byte[] extractColumns(byte[][] data, int planes, int columns, int skipcols) {
    byte[] result = new byte[(columns - skipcols) * 3];
    for (int src = skipcols, dst=0; src < columns; src++, dst++) {
      for (int c = 0; c < 3; c++) {
        result[(dst * 3) + c] = data[c][src];
      }
    }
    return result;
  }
  /**
   * Encodes 24-row bands as column graphics: each column is three bytes, top to bottom, with the
   * top row of each group of eight in the high bit. Trailing blank columns are trimmed from each
   * band, and an entirely blank band becomes ESC J 24 instead of graphics. data needs nTimes * 24
   * rows, which getPrintData provides by padding to bands * 24.
   */
  private byte[] encode24Pin(int[][] data, int width, int height) {
    int length = 0, nTimes = (height + 23) / 24;
    ArrayList<byte[]> commands = new ArrayList<>();
    byte[] cret = new byte[]{ 0x0A  },
            n0 = new byte[]{ 0x1B, 0x33, 0 /* ESC 3 0 */},
            n2 = new byte[] { 0x1B, 0x32 /* ESC 2 */ };
    byte[][] pixelTable = new byte[3][width];

    // ESC 3 0 opens the stream and ESC 2 closes it.
    length += n0.length;
    commands.add(n0);

    for (int i = 0; i < nTimes; i++) {
      for (int col = 0; col < width; col++) {
        pixelTable[0][col] = packBits(data[i * 24][col],
                data[i * 24 + 1][col],
                data[i * 24 + 2][col],
                data[i * 24 + 3][col],
                data[i * 24 + 4][col],
                data[i * 24 + 5][col],
                data[i * 24 + 6][col],
                data[i * 24 + 7][col]);
        pixelTable[1][col] = packBits(data[i * 24 + 8][col],
                data[i * 24 + 9][col],
                data[i * 24 + 10][col],
                data[i * 24 + 11][col],
                data[i * 24 + 12][col],
                data[i * 24 + 13][col],
                data[i * 24 + 14][col],
                data[i * 24 + 15][col]);
        pixelTable[2][col] = packBits(data[i * 24 + 16][col],
                data[i * 24 + 17][col],
                data[i * 24 + 18][col],
                data[i * 24 + 19][col],
                data[i * 24 + 20][col],
                data[i * 24 + 21][col],
                data[i * 24 + 22][col],
                data[i * 24 + 23][col]);
      }
      int realWidth = width - countBlankColumns(pixelTable, 3, width);
      if (realWidth == 0)
      {
        byte[] n44 = new byte[]{ 0x1B, 0x4A, 24 /* ESC J 24 */};
        length += n44.length;
        commands.add(n44);
      }
      else
      {
        // Trimmed width as low byte then high byte. Example: realWidth 300 gives 44, 1.
        byte[] header = new byte[] { 0x1B, 0x2A, 0x21, (byte)((realWidth % 256)), (byte)((realWidth / 256)) };
        byte[] d = flattenColumns(pixelTable, 3, realWidth);
        if (d != null)
        {
          commands.add(header);
          commands.add(d);
          commands.add(cret);
          length += header.length;
          length += d.length;
          length += cret.length;
        }
      }
    }
    commands.add(n2);
    // n2 was added after the loop without being counted, so its length is added here.
    byte[] res = new byte[n2.length + length];
    int pos = 0;
    for(byte[] b : commands) {
      for(int e=0; e<b.length; e++) {
        res[pos++] = b[e];
      }
    }
    return res;
  }
  /**
   * Encodes 8-row bands, one byte per column with the top row in the high bit, opening with ESC U
   * 1 and closing with ESC 2 and a line feed. Both printed and blank bands end with n3; a blank
   * band sends only n3. The padded row count bands * 24 always covers nTimes * 8 rows.
   */
  private byte[] encode8Pin(int[][] data, int width, int height) {
    int length = 0, nTimes = (height + 7) / 8;
    ArrayList<byte[]> commands = new ArrayList<>();
    byte[] cret = new byte[]{ 0x0A  },
            n3 = new byte[]{ 0x00, 0x1B, 0x4A, 15 /* NUL ESC J 15 */ },
            n0 = new byte[]{ 0x1B, 0x55, 1 /* ESC U 1 */ },
            n1 = new byte[]{ 0x1B, 0x32 /* ESC 2 */ },
            n2 = new byte[]{ 0x1B, 0x33, 0 /* ESC 3 0 */ };
    byte[][] pixelTable = new byte[1][width];

    commands.add(n0);
    length += n0.length;

    for (int i = 0; i < nTimes; i++)
    {
      for (int k = 0; k < width; k++) {
        pixelTable[0][k] = packBits(data[((i << 3))][k],
                data[((i << 3) + 1)][k],
                data[((i << 3) + 2)][k],
                data[((i << 3) + 3)][k],
                data[((i << 3) + 4)][k],
                data[((i << 3) + 5)][k],
                data[((i << 3) + 6)][k],
                data[((i << 3) + 7)][k]);
      }
      // Only trailing blank columns are trimmed; leading blank columns are still sent as zero
      // bytes.
      int realWidth = width - countBlankColumns(pixelTable, 1, width);
      if (realWidth == 0)
      {
        commands.add(n3);
        length += n3.length;
      }
      else
      {
        byte[] header = { 0x1B, 0x2A, 1, (byte)((realWidth % 256)), (byte)((realWidth / 256)) };
        byte[] d = flattenColumns(pixelTable, 1, realWidth);
        if (d != null)
        {
          commands.add(header);
          commands.add(d);
          commands.add(n3);
          length += header.length;
          length += d.length;
          length += n3.length;
        }
      }
    }
    commands.add(n1);
    commands.add(cret);
    length += n1.length;
    length += cret.length;
    byte[] res = new byte[length];
    int pos = 0;
    for(byte[] b : commands) {
      for(int e=0; e<b.length; e++) {
        res[pos++] = b[e];
      }
    }
    return res;
  }
  /**
   * Same 8-row banding as encode8Pin, but each band uses an ESC K header with no density byte and
   * ends with a line feed. Blank bands become ESC J 8, and the stream is wrapped in ESC 1 0 and
   * ESC 1 6.
   */
  private byte[] encodeCompressed8Pin(int[][] data, int width, int height) {
    int j = 0, nTimes = (height + 7) / 8;

    ArrayList<byte[]> commands = new ArrayList<>();

    byte[] cret = new byte[]{ 0x0A  },
            n0 = new byte[]{ 0x1B, 0x31, 0 /* ESC 1 0 */},
            n2 = new byte[]{ 0x1B, 0x31, 6 /* ESC 1 6 */};
    byte[][] pixelTable = new byte[1][width];

    commands.add(n0);
    j += n0.length;

    for (int i = 0; i < nTimes; i++)
    {
      for (int k = 0; k < width; k++)
      {
        pixelTable[0][k] = packBits(data[((i << 3))][k],
                data[((i << 3) + 1)][k],
                data[((i << 3) + 2)][k],
                data[((i << 3) + 3)][k],
                data[((i << 3) + 4)][k],
                data[((i << 3) + 5)][k],
                data[((i << 3) + 6)][k],
                data[((i << 3) + 7)][k]);
      }
      int realWidth = width - countBlankColumns(pixelTable, 1, width);
      if (realWidth == 0)
      {
        byte[] n44 = new byte[]{ 0x1B, 0x4A, 8 /* ESC J 8 */ };
        j += n44.length;
        commands.add(n44);
      }
      else
      {
        byte[] header = new byte[] { 0x1B, 0x4B, (byte)((realWidth % 256)), (byte)((realWidth / 256)) };
        byte[] d = flattenColumns(pixelTable, 1, realWidth);
        if (d != null)
        {
          commands.add(header);
          commands.add(d);
          commands.add(cret);
          j += header.length;
          j += d.length;
          j += cret.length;
        }
      }
    }
    commands.add(n2);
    j += n2.length;

    byte[] res = new byte[j];
    int pos = 0;
    for(byte[] b : commands) {
      for(int e=0; e<b.length; e++) {
        res[pos++] = b[e];
      }
    }

    return res;
  }
  /**
   * Packs each row into bytes, top bit first, then inverts them so inked pixels become 0 bits,
   * behind a text header "BITMAP 0,0,bwidth,height,1," and a closing CR LF. The output index row *
   * width / 8 + col assumes width is a multiple of 8, and each row is read bwidth * 8 entries
   * wide. Example: width 16 and height 2 give bwidth 2 and 4 data bytes.
   */
  private byte[] encodeBitmapCommand(int[][] data, int width, int height)  {
    int bwidth = (width + 7) / 8;
    ArrayList<byte[]> parts = new ArrayList<>();
    byte[][] packed = new byte[height][bwidth];
    byte[] inverted = new byte[height * width / 8];
    for (int row = 0; row < height; row++) {
      for (int col = 0; col < bwidth; col++) {
        packed[row][col] = packBits(data[row][col << 3], data[row][(col << 3) + 1], data[row][(col << 3) + 2], data[row][(col << 3) + 3],
                data[row][(col << 3) + 4], data[row][(col << 3) + 5], data[row][(col << 3) + 6], data[row][(col << 3) + 7]);
        inverted[row * width / 8 + col] = (byte) ~packed[row][col];
      }
    }

    String s = "BITMAP 0,0," + bwidth + "," + height + ",1,";
    byte[] crlf = {
            13, 10
    };
    parts.add(s.getBytes());
    parts.add(inverted);
    parts.add(crlf);
    // Sized from the header, the packed rows and the CR LF, matching the three parts added above.
    byte[] result = new byte[s.getBytes().length + height * width / 8 + crlf.length];
    int pos = 0;
    for (byte[] b : parts) {
      for (int e = 0; e < b.length; e++)
        result[pos++] = b[e];
    }
    return result;
  }
  /**
   * Encodes 24-row bands with three bytes per column, as encode24Pin does, but holds back paper
   * feed for blank bands and sends it before the next inked band. Each inked band also skips its
   * leading blank columns with an ESC $ position. The stream is wrapped in the init and reset
   * blocks.
   */
  private byte[] encodeEscPosRaster(int[][] data, int width, int height)  {
    int length = 0, nTimes = (height + 23) / 24;
    ArrayList<byte[]> commands = new ArrayList<>();
    byte[] cret = {13};

    byte[] init = {
            27, 29, 30, 6, 1, 1, 27, 29,
            31, 27, 64, 27, 116, 1, 27, 54,
            27, 82, 0, 27, 114, 0, 27, 25,
            48, 27, 50, 27, 67, 70, 13, 13
    };

    byte[] reset = {
            27, 64, 27, 29, 30, 6, 1, 0,
            27, 29, 31
    };
    byte[][] pixelTable = new byte[3][width];
    // Feed still pending before the next printed band
    int feed = 24;
    commands.add(init);
    length += init.length;

    for (int i = 0; i < nTimes; i++)
    {
      for (int col = 0; col < width; col++)
      {
        pixelTable[0][col] = packBits(data[i * 24][col],
                data[i * 24 + 1][col],
                data[i * 24 + 2][col],
                data[i * 24 + 3][col],
                data[i * 24 + 4][col],
                data[i * 24 + 5][col],
                data[i * 24 + 6][col],
                data[i * 24 + 7][col]);
        pixelTable[1][col] = packBits(data[i * 24 + 8][col],
                data[i * 24 + 9][col],
                data[i * 24 + 10][col],
                data[i * 24 + 11][col],
                data[i * 24 + 12][col],
                data[i * 24 + 13][col],
                data[i * 24 + 14][col],
                data[i * 24 + 15][col]);
        pixelTable[2][col] = packBits(data[i * 24 + 16][col],
                data[i * 24 + 17][col],
                data[i * 24 + 18][col],
                data[i * 24 + 19][col],
                data[i * 24 + 20][col],
                data[i * 24 + 21][col],
                data[i * 24 + 22][col],
                data[i * 24 + 23][col]);
      }

      int realWidth = width - countBlankColumns(pixelTable, 3, width);
      // A blank band only adds 24 to the pending feed, so a run of blank bands costs no bytes
      // until ink follows.
      if (realWidth != 0) {
        // ESC J takes one byte, so a feed over 255 is split. Example: feed 300 sends ESC J 255,
        // leaves 45, then sends ESC J 45.
        while (true) {
          byte[] feedCmd = {
                  27, 74, (byte) (feed > 255 ? 255 : feed)
          };
          commands.add(feedCmd);
          length += feedCmd.length;
          if (feed <= 255)
            break;
          feed -= 255;
        }
        // countInkColumns returns the blank lead plus one, and 2 is taken off. Example: 10 blank
        // columns give 11, so skipcols is 9, ESC $ gets 9 / 2 = 4, and the image starts at column
        // 9 with width realWidth - 9.
        int skipcols = countInkColumns(pixelTable, 3, width);
        if (skipcols >= 2) {
          skipcols -= 2;
        }
        byte[] header = {
                27, 36, (byte) (skipcols / 2 % 256), (byte) (skipcols / 2 / 256),
                27, 42, 39, (byte) ((realWidth - skipcols) % 256), (byte) ((realWidth - skipcols) / 256)
        };
        byte[] d = extractColumns(pixelTable, 3, realWidth, skipcols);
        if (d != null) {
          commands.add(header);
          commands.add(d);
          commands.add(cret);
          length = length + header.length + d.length + cret.length;
          // After a printed band, only that band's own 24 rows are pending before the next one.
          feed = 24;
        } else {
          feed = 24;
        }
      } else {
        feed += 24;
      }
    }
    // Replaces the last carriage return with a form feed. Both are one byte, so the counted length
    // still matches; a page with no printed band has no carriage return, and the form feed is
    // counted instead.
    if (commands.get(commands.size() - 1) == cret) {
      commands.remove(commands.size() - 1);
    } else {
      length += 1;
    }
    commands.add(new byte[] {
            12
    });
    commands.add(reset);
    // The reset block is added without being counted, so its length is added here.
    byte[] res = new byte[reset.length + length];
    int pos = 0;

    for (byte[] b : commands) {
      for (int e = 0; e < b.length; e++)
        res[pos++] = b[e];
    }
    return res;
  }
  /**
   * Same packing, inversion and width rule as encodeBitmapCommand, with the text header
   * "GW0,0,bwidth,height," instead.
   */
  private byte[] encodeGwBitmap(int[][] data, int width, int height)
  {
    int bwidth = (width + 7) / 8;
    ArrayList<byte[]> parts = new ArrayList<>();
    byte[][] packed = new byte[height][bwidth];
    byte[] inverted = new byte[height * width / 8];
    for (int row = 0; row < height; row++) {
      for (int col = 0; col < bwidth; col++) {
        packed[row][col] = packBits(data[row][col << 3], data[row][(col << 3) + 1], data[row][(col << 3) + 2], data[row][(col << 3) + 3],
                data[row][(col << 3) + 4], data[row][(col << 3) + 5], data[row][(col << 3) + 6], data[row][(col << 3) + 7]);
        inverted[row * width / 8 + col] = (byte) ~packed[row][col];
      }
    }

    String s = "GW0,0," + bwidth + "," + height + ",";
    byte[] crlf = {
            13, 10
    };
    parts.add(s.getBytes());
    parts.add(inverted);
    parts.add(crlf);
    byte[] result = new byte[s.getBytes().length + height * width / 8 + crlf.length];
    int pos = 0;
    for (byte[] b : parts) {
      for (int e = 0; e < b.length; e++)
        result[pos++] = b[e];
    }
    return result;
  }
  /**
   * Packs each row into values top bit first, without inverting, and builds an "EG" text line from
   * bwidth, height, two zero fields and the string BarcodeWriter.encode makes from those values.
   * The data flags are shifted without masking, so they must be 0 or 1, as the threshold step
   * makes them.
   */
  private static byte[] encodeGraphicsString(int[][] data, int width, int height) {
    int bwidth = (width + 7) / 8;
    Integer[][] packed = new Integer[height][bwidth];
    Integer[] values = new Integer[height * width / 8];
    for (int row = 0; row < height; row++) {
      for (int col = 0; col < bwidth; col++) {
        packed[row][col] = data[row][col << 3] << 7
                | data[row][(col << 3) + 1] << 6
                | data[row][(col << 3) + 2] << 5
                | data[row][(col << 3) + 3] << 4
                | data[row][(col << 3) + 4] << 3
                | data[row][(col << 3) + 5] << 2
                | data[row][(col << 3) + 6] << 1
                | data[row][(col << 3) + 7];
        values[row * width / 8 + col] = packed[row][col];
      }

    }

    String s = "EG " + bwidth + " " + height + " 0 0 " + BarcodeWriter.encode(values) + " \r\n";
    // The whole command string is written to the debug log on every call.
    Log.d("string mes", s);
    return s.getBytes();
  }
  /**
   * Converts a caller's coordinate to pixels by dividing by the scale and truncating toward zero.
   * Example: scaleX 2 and f 101 give 50.
   */
  public final int toPixelX(float f) {
    return (int) (f / scaleX);
  }
  public final int toPixelY(float f) { return (int) (f / scaleY); }
  /**
   * Builds a fresh matrix on each call, so rotations replace each other rather than add up.
   * Nothing is rotated until getPrintData, and the result is always true.
   */
  public final boolean setRotation(Rotation r) {
    rotationMatrix = new Matrix();
    Log.d("REGOLIB", "Rotate angle: " + r.getDegrees());
    rotationMatrix.postRotate(r.getDegrees());
    return true;
  }
  /**
   * Mode 1 = 24-row ESC *, 2 = 8-row ESC *, 3 = GW, 4 = BITMAP, 5 = 24-row with ESC $ positioning,
   * 6 = ESC K, 7 = two-bit plane raster, 8 = four-bit plane raster; any other value gives the EG
   * command. Modes 7 and 8 fill the plane fields and pass no matrix, and every other mode passes a
   * thresholded matrix.
   */
  public final byte[] getPrintData(int mode) {
    byte[] result = null;

    // Obrót bitmapy
    this.transformedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), rotationMatrix, true);
    // Pobranie rozmiarów po obrocie
    int bw = transformedBitmap.getWidth(), bh = transformedBitmap.getHeight();

    // Scaling multiplies here, the opposite of toPixelX/Y. Example: a 240-pixel-wide page with
    // scaleX 0.5 becomes 120 pixels wide.
    if ((scaleX != 1.0F) || (scaleY != 1.0F))
    {
      // Skalowanie bitmapy
      Matrix scaleMatrix = new Matrix();
      scaleMatrix.postScale(scaleX, scaleY);
      this.transformedBitmap = Bitmap.createBitmap(this.transformedBitmap, 0, 0, bw, bh, scaleMatrix, true);
    }

    if (this.transformedBitmap != null)
    {
      int[][] data;
      int imageHeight = this.transformedBitmap.getHeight();
      int imageWidth = this.transformedBitmap.getWidth();
      // Bands are rounded up so the matrices get whole groups of 24 rows; the padding rows stay 0,
      // meaning no ink.
      int bands = (imageHeight + 23) / 24;

      if (mode != 8 && mode != 7)
      {
        // Mtryca pikseli 24-x igielnicowych
        data = new int[(bands * 24)][imageWidth];
        // Przetwarzanie do monochromatycznej dla trybów innych niż 7 i 8
        for (int i = 0; i < imageWidth; i++)
          for (int j = 0; j < imageHeight; j++)
          {
            int pixel = this.transformedBitmap.getPixel(i, j);
            float red = (pixel >> 16 & 0xFF);
            float green = (pixel >> 8  & 0xFF);
            float blue = (pixel & 0xFF);
            // Weighted gray level, with alpha ignored by the masks; a gray of 195 or less counts
            // as ink. Example: pure red (255,0,0) gives (int) 15.3 = 15, so it prints; white gives
            // (int) 257.55 = 257, so it does not.
            int gray = (int)(green * 0.77 + red * 0.06 + blue * 0.18);
            data[j][i] = gray <= 195 ? 1 : 0;
          }
      } else if (mode == 7) {
        // Process for ESC i mode
        for (int i = 0; i < imageWidth; i++)
          for (int j = 0; j < imageHeight; j++) {
            int pixel = this.transformedBitmap.getPixel(i, j);
            // Converts RGB to CMY fractions, takes K as the smallest of them, and rescales C, M
            // and Y by (1 - K); pure black (K = 1) clears all three so only K is used.
            double C = (255-(pixel >> 16 & 0xFF))/255.0;
            double M = (255-(pixel >> 8  & 0xFF))/255.0;
            double Y = (255-(pixel & 0xFF))/255.0;
            double K, W = 1.0;
            if(C <= M && C <= Y) {
              K = C;
            } else if(M <= C && M <= Y) {
              K = M;
            } else {
              K = Y;
            }
            if(W==K) {
              C = 0.0;
              M = 0.0;
              Y = 0.0;
            } else {
              C = (C-K)/(1-K);
              M = (M-K)/(1-K);
              Y = (Y-K)/(1-K);
            }

            // Levels run 0 to 6; K is truncated while C, M and Y are rounded. Values above 3 are
            // remapped to ((v - 3) << 2) | 3, so 4, 5 and 6 become 7, 11 and 15. Example: RGB
            // (0,128,255) gives K 0, C 6 which becomes 15, M round(2.988) = 3, and Y 0, so only
            // the cyan and magenta planes are written.
            int y1bit = (int)(K*6);
            int y2bit = (int)Math.round(C*6);
            int y3bit = (int)Math.round(M*6);
            int y4bit = (int)Math.round(Y*6);
            if (y1bit > 3) y1bit = (((y1bit - 3) << 2) | 3);
            if (y2bit > 3) y2bit = (((y2bit - 3) << 2) | 3);
            if (y3bit > 3) y3bit = (((y3bit - 3) << 2) | 3);
            if (y4bit > 3) y4bit = (((y4bit - 3) << 2) | 3);

            // A plane is allocated only when some pixel needs that ink, so an ink absent from the
            // page stays null and is not sent.
            if (y2bit != 0) {
              if (cyanPlane == null) {
                cyanPlane = new int[(bands * 24)][imageWidth];
              }
              cyanPlane[j][i] = y2bit;
            }
            if (y3bit != 0) {
              if (magentaPlane == null) {
                magentaPlane = new int[(bands * 24)][imageWidth];
              }
              magentaPlane[j][i] = y3bit;
            }
            if (y4bit != 0) {
              if (yellowPlane == null) {
                yellowPlane = new int[(bands * 24)][imageWidth];
              }
              yellowPlane[j][i] = y4bit;
            }
            if (y1bit != 0) {
              if (blackPlane == null) {
                blackPlane = new int[(bands * 24)][imageWidth];
              }
              blackPlane[j][i] = y1bit;
            }
          }
        data = null;
      }
      else
      {
        // Rozdział na kanały CMYK dla trybu 8
        for (int i = 0; i < imageWidth; i++)
          for (int j = 0; j < imageHeight; j++) {
            // Same CMYK split and level remapping as mode 7; only the page builder chosen below
            // differs.
            int pixel = this.transformedBitmap.getPixel(i, j);
            double C = (255-(pixel >> 16 & 0xFF))/255.0;
            double M = (255-(pixel >> 8  & 0xFF))/255.0;
            double Y = (255-(pixel & 0xFF))/255.0;
            double K, W = 1.0;
            if(C <= M && C <= Y) {
              K = C;
            } else if(M <= C && M <= Y) {
              K = M;
            } else {
              K = Y;
            }
            if(W==K) {
              C = 0.0;
              M = 0.0;
              Y = 0.0;
            } else {
              C = (C-K)/(1-K);
              M = (M-K)/(1-K);
              Y = (Y-K)/(1-K);
            }

            int y1bit = (int)(K*6);
            int y2bit = (int)Math.round(C*6);
            int y3bit = (int)Math.round(M*6);
            int y4bit = (int)Math.round(Y*6);
            if (y1bit > 3) y1bit = (((y1bit - 3) << 2) | 3);
            if (y2bit > 3) y2bit = (((y2bit - 3) << 2) | 3);
            if (y3bit > 3) y3bit = (((y3bit - 3) << 2) | 3);
            if (y4bit > 3) y4bit = (((y4bit - 3) << 2) | 3);

            if (y2bit != 0) {
              if (cyanPlane == null) {
                cyanPlane = new int[(bands * 24)][imageWidth];
              }
              cyanPlane[j][i] = y2bit;
            }
            if (y3bit != 0) {
              if (magentaPlane == null) {
                magentaPlane = new int[(bands * 24)][imageWidth];
              }
              magentaPlane[j][i] = y3bit;
            }
            if (y4bit != 0) {
              if (yellowPlane == null) {
                yellowPlane = new int[(bands * 24)][imageWidth];
              }
              yellowPlane[j][i] = y4bit;
            }
            if (y1bit != 0) {
              if (blackPlane == null) {
                blackPlane = new int[(bands * 24)][imageWidth];
              }
              blackPlane[j][i] = y1bit;
            }
          }
        data = null;
      }

      // Polecenia dla drukarek
      if(mode == 1)
      {
        // ESC * 33, 24 igły
        result = encode24Pin(data, imageWidth, imageHeight);
      }
      else if (mode == 2)
      {
        // ESC * 1, 8 igieł
        result = encode8Pin(data, imageWidth, imageHeight);
      }
      else if (mode == 3)
      {
        // polecenie GW
        result = encodeGwBitmap(data, imageWidth, imageHeight);
      }
      else if (mode == 4)
      {
        // polecenie BITMAP
        result = encodeBitmapCommand(data, imageWidth, imageHeight);
      }
      else if (mode == 5)
      {
        // ESC * 39 z pozycjonowaniem ESC $
        result = encodeEscPosRaster(data, imageWidth, imageHeight);
      }
      else if (mode == 6)
      {
        // ESC K, 8 igieł
        result = encodeCompressed8Pin(data, imageWidth, imageHeight);
      }
      else if (mode == 7)
      {
        // data ESC/i
        result = buildRasterPage(imageWidth, imageHeight);
      }
      else if (mode == 8)
      {
        // ESC i, dwa piksele na bajt
        result = buildDoubleDensityPage(imageWidth, imageHeight);
      }
      else
      {
        // polecenie EG
        result = encodeGraphicsString(data, imageWidth, imageHeight);
      }
    }
    // result stays null only when no transformed bitmap exists; for modes 7 and 8 the planes have
    // been consumed and reset by then.
    return result;
  }

}
