/*
 * Draws text on a printer's canvas in two ways. drawMultilineText fits text into a rectangle with
 * its own black fill paint: it splits on newlines, wraps each piece wider than the box, then
 * places every line by the requested alignment. drawLayoutText instead uses a StaticLayout with a
 * TextPaint. That paint's bold, skew, underline, alignment, wrap width, typeface and colour are
 * set beforehand by setTextStyle and kept in static fields shared by all callers.
 */
package rego.printlib.draw;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;

import rego.printlib.export.TextAlign;
import rego.printlib.export.VerticalAlign;

public final class TextRenderer {

    private static TextPaint textPaint = new TextPaint();


    private static Paint paint = new Paint();

    /**
     * Wrap width for drawLayoutText; 0 means it is taken from the bitmap width on the next draw.
     */
    private static int maxWidth = 0;
    private static int color = Color.BLACK;
    private static Layout.Alignment mAlign = Layout.Alignment.ALIGN_NORMAL;

    public static void setTextStyle(boolean fakeBold, float skewX, boolean underLine, Layout.Alignment align, int maxWidth, Typeface tp, int color) {
        textPaint.setFakeBoldText(fakeBold);
        textPaint.setTextSkewX(skewX);
        textPaint.setUnderlineText(underLine);
        mAlign = align;
        TextRenderer.maxWidth = maxWidth;
        TextRenderer.color = color;
        // A null typeface keeps the one set earlier.
        if (tp != null) {
            textPaint.setTypeface(tp);
        }
    }


    public static boolean drawMultilineText(RasterPrinter printer, int left, int top, int right, int bottom, String content, int fontSize, TextAlign textAlign, VerticalAlign vAlign) {
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);
        paint.setStyle(Paint.Style.FILL);
        Rect bounds = new Rect();
        paint.getTextBounds(content, 0, content.length(), bounds);
        // One height, measured over the whole content, is used as the line step for every line.
        int textHeight = bounds.height();

        //break string
        String[] contentArray;
        int index = 0;

        int[] lens;
        if (content.indexOf("\n") != -1) {
            contentArray = content.split("\n");
            lens = new int[contentArray.length];
        } else {
            lens = new int[1];
            contentArray = new String[]{content};
        }

        ArrayList<String> textlist = new ArrayList<String>();
        // The usable width leaves 3 pixels of padding; lens keeps each source line's measured
        // width for centre and right alignment.
        int width = right - left - 3;
        for (String str : contentArray) {
            paint.getTextBounds(str, 0, str.length(), bounds);
            lens[index] = bounds.width();
            int slen = lens[index];
            // lineCount is how many breaks to make: a 250-wide line in a 97-wide box gives 2, so
            // two pieces are cut and the rest becomes a third. Each break backs off two characters
            // from the first end position that overflows.
            int lineCount = slen / width;
            if (lineCount > 0) {
                int start = 0;
                int end = 0;
                for (; end <= str.length(); end++) {
                    paint.getTextBounds(str, start, end, bounds);
                    if (bounds.width() > width) {
                        textlist.add(str.substring(start, end - 2));
                        start = end - 2;
                        if (--lineCount == 0) {
                            textlist.add(str.substring(start, str.length()));
                            break;
                        }
                    }
                }
            } else {
                textlist.add(str);
            }
            index++;
        }

        index = textlist.size() - 1;
        float startX =0,startY=0;
        int cellIndex=0;
        // once more than one line is left, text stays left aligned and bottom alignment becomes middle
        TextAlign textAlignReal = textAlign;
        VerticalAlign vAlignReal = vAlign;
        for (String str : textlist) {
            // The overrides are never reset, so once set they hold for every remaining line.
            // Centre and right alignment therefore apply only when the text fits on one line,
            // which uses lens[0].
            if (index > 0) {
                textAlignReal = TextAlign.AT_LEFT;
                if(vAlignReal==VerticalAlign.VT_BOTTOM){
                    vAlignReal = VerticalAlign.VT_MIDDLE;
                }
            }
            if (textAlignReal == TextAlign.AT_LEFT) {
                startX = left + 3;
            } else if (textAlignReal == TextAlign.AT_CENTER) {
                startX = (right + left - lens[cellIndex]) / 2;
            } else if (textAlignReal == TextAlign.AT_RIGHT) {
                startX = right - lens[cellIndex] - 3;
            }

            if (vAlignReal == VerticalAlign.VT_TOP) {
                startY = top + textHeight + 3;
            } else if (vAlignReal == VerticalAlign.VT_MIDDLE) {
                // index is the number of lines after this one. For a single line with top 0,
                // bottom 40 and height 10, the baseline is (0 + 40 + 10) / 2 = 25.
                startY = ((top + bottom + textHeight) - textHeight*index) / 2;
            } else if (vAlignReal == VerticalAlign.VT_BOTTOM) {
                // The same example aligned to the bottom gives 40 - 5 - 3 = 32.
                startY = bottom - textHeight / 2 - 3 - textHeight*index;
            }
            printer.canvas.drawText(str, startX, startY, paint);
            // Shifting both edges moves each later line down by one line height plus a 3-pixel
            // gap.
            top += textHeight + 3;
            bottom += textHeight + 3;
            index--;
            cellIndex++;
        }
        printer.clipPath.reset();
        return true;
    }

    public static boolean drawLayoutText(RasterPrinter printer, int left, int top, String strContent, int fontSize) {

        textPaint.setFlags(textPaint.getFlags() | Paint.DITHER_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setColor(color);

        textPaint.setTextSize(fontSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(fontSize / 8);

        // The computed width is stored, so later calls reuse it until setTextStyle sets another.
        if (maxWidth == 0) {
            maxWidth = printer.sourceBitmap.getWidth() - 23;
        }

        // Line spacing is 1.0 times the font's own spacing plus 5 extra pixels, with font padding
        // included.
        StaticLayout sl = new StaticLayout(strContent, textPaint, maxWidth, mAlign, 1.0F, 5.0F, true);
        // StaticLayout draws from the canvas origin, so the canvas is moved to left, top (used as
        // given, not converted to pixels) and moved back afterwards so later drawing is not
        // offset.
        printer.canvas.translate(left, top);
        sl.draw(printer.canvas);
        printer.canvas.translate(-left, -top);
        printer.clipPath.reset();
        return true;
    }

}
