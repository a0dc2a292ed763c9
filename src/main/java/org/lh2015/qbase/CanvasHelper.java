/*
 * Exposes Android Canvas drawing as static calls that take only plain numbers, objects and
 * indexes. A caller creates a canvas over a bitmap, then issues draw, save, restore and transform
 * calls against it. Enum arguments such as blend modes arrive as int ordinals and are resolved
 * here with values().
 */
package org.lh2015.qbase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

public class CanvasHelper {

    static Canvas createCanvas(Bitmap bitmap) {
        return new Canvas(bitmap);
    }

    static void drawArc(Canvas canvas, float left, float top, float right, float bottom, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        canvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, useCenter, paint);
    }

    static void drawArc(Canvas canvas, RectF rect, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        // Unpacks the RectF into its four edges and uses the float-coordinate overload, so both
        // drawArc variants draw identically.
        canvas.drawArc(rect.left, rect.top, rect.right, rect.bottom, startAngle, sweepAngle, useCenter, paint);
    }

    static void drawBitmap(Canvas canvas, Bitmap bitmap, Rect src, Rect dst, Paint paint) {
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

    /**
     * Color.argb packs the four components into one ARGB int, each expected in 0 to 255; for
     * example 255, 255, 0, 0 gives opaque red.
     */
    static void drawColor(Canvas canvas, int alpha, int red, int green, int blue) {
        canvas.drawColor(Color.argb(alpha, red, green, blue));
    }

    static void drawColor(Canvas canvas, int alpha, int red, int green, int blue, int blendModeIndex) {
        // blendModeIndex is an ordinal into PorterDuff.Mode.values(); a negative or too-large
        // index throws ArrayIndexOutOfBoundsException.
        canvas.drawColor(Color.argb(alpha, red, green, blue), PorterDuff.Mode.values()[blendModeIndex]);
    }

    static void drawLine(Canvas canvas, float startX, float startY, float stopX, float stopY, Paint paint) {
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    static void drawPath(Canvas canvas, Path path, Paint paint) {
        canvas.drawPath(path, paint);
    }

    static void drawRect(Canvas canvas, int left, int top, int right, int bottom, Paint paint) {
        // Builds a new integer Rect on each call from the edge coordinates.
        canvas.drawRect(new Rect(left, top, right, bottom), paint);
    }

    static void drawRoundRect(Canvas canvas, int left, int top, int right, int bottom, float rx, float ry, Paint paint) {
        canvas.drawRoundRect(new RectF(left, top, right, bottom), rx, ry, paint);
    }

    static void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Reports the canvas size in pixels, which for a bitmap canvas is the bitmap's width and
     * height.
     */
    static Size getSize(Canvas canvas) {
        return new Size(canvas.getWidth(), canvas.getHeight());
    }

    /**
     * Must follow a matching save; Canvas throws IllegalStateException when restore is called more
     * often than save.
     */
    static void restore(Canvas canvas) {
        canvas.restore();
    }

    static void save(Canvas canvas) {
        canvas.save();
    }

    /**
     * Scale and translate change the current matrix until the next restore, so callers wrap them
     * in save and restore.
     */
    static void scale(Canvas canvas, float sx, float sy) {
        canvas.scale(sx, sy);
    }

    static void translate(Canvas canvas, float dx, float dy) {
        canvas.translate(dx, dy);
    }
}
