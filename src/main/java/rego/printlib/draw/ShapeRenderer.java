/*
 * Draws outlines and filled shapes on a printer's canvas with one static Paint shared by all
 * callers, so setStyle, setFill and setStrokeWidth affect every later draw until they are changed.
 * Each draw method converts logical coordinates with toPixelX and toPixelY, adds the shape to the
 * printer's clipPath, draws that path, then resets it so the next shape does not repeat this one.
 */
package rego.printlib.draw;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public final class ShapeRenderer {

    private static Paint paint = new Paint();


    public static void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
    }

    /**
     * Also forces the colour back to black.
     */
    public static void setStyle(Paint.Style style) {
        paint.setColor(Color.BLACK);
        paint.setStyle(style);
    }

    /**
     * The colour is applied only when filling; stroking keeps whatever colour the paint already
     * has.
     */
    public static void setFill(boolean isfill, int color) {
        if (isfill) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }

    }

    /**
     * The centre is converted to pixels, but radius is passed through unchanged.
     */
    public static boolean drawCircle(RasterPrinter printer, int centerX, int centerY, int radius) {
        printer.clipPath.addCircle(printer.toPixelX(centerX), printer.toPixelY(centerY), radius, Path.Direction.CCW);
        printer.canvas.drawPath(printer.clipPath, paint);
        printer.clipPath.reset();
        return true;
    }

    public static boolean drawLine(RasterPrinter printer, int x1, int y1, int x2, int y2) {
        printer.clipPath.moveTo(printer.toPixelX(x1), printer.toPixelY(y1));
        printer.clipPath.lineTo(printer.toPixelX(x2), printer.toPixelY(y2));
        printer.canvas.drawPath(printer.clipPath, paint);
        printer.clipPath.reset();
        return true;

    }

    /**
     * The corners are converted separately, so right and bottom are points, not a width and
     * height.
     */
    public static boolean drawRect(RasterPrinter printer, int left, int top, int right, int bottom) {
        RectF rect = new RectF();
        rect.left = printer.toPixelX(left);
        rect.top = printer.toPixelY(top);
        rect.right = printer.toPixelX(right);
        rect.bottom = printer.toPixelY(bottom);

        printer.clipPath.addRect(rect, Path.Direction.CCW);
        printer.canvas.drawPath(printer.clipPath, paint);

        printer.clipPath.reset();
        return true;
    }

    public static boolean drawOval(RasterPrinter printer, int left, int top, int right, int bottom) {
        RectF rect = new RectF();
        rect.left = printer.toPixelX(left);
        rect.top = printer.toPixelY(top);
        rect.right = printer.toPixelX(right);
        rect.bottom = printer.toPixelY(bottom);

        printer.clipPath.addOval(rect, Path.Direction.CCW);
        printer.canvas.drawPath(printer.clipPath, paint);

        printer.clipPath.reset();
        return true;
    }

}
