/*
 * Creates and configures Android Paint objects through static calls. The calls measure text and
 * set colour, stroke, style and font. Enum settings arrive as int ordinals, which are looked up in
 * each enum's values() array.
 */
package org.lh2015.qbase;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;

public class PaintHelper {

    static Paint createPaint() {
        return new Paint();
    }

    /**
     * Copies every setting of the given paint into a new one, so later changes to the copy leave
     * the source untouched.
     */
    static Paint createPaint(Paint paint) {
        return new Paint(paint);
    }

    static Paint.FontMetrics getFontMetrics(Paint paint) {
        return paint.getFontMetrics();
    }

    /**
     * Measures the whole string, from index 0 to its length, into a new Rect relative to the text
     * origin; the top is usually negative because glyphs rise above the baseline.
     */
    static Rect getTextBounds(Paint paint, String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    static float measureText(Paint paint, String text) {
        return paint.measureText(text);
    }

    static void setARGB(Paint paint, int alpha, int red, int green, int blue) {
        paint.setARGB(alpha, red, green, blue);
    }

    static void setBlendMode(Paint paint, int blendModeIndex) {
        // Creates a new PorterDuffXfermode on each call. An index outside PorterDuff.Mode.values()
        // throws ArrayIndexOutOfBoundsException.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.values()[blendModeIndex]));
    }

    /**
     * Only switches anti-aliasing on; no call here turns it off again, and the same holds for
     * strike-through and underline.
     */
    static void setRenderHint(Paint paint) {
        paint.setAntiAlias(true);
    }

    static void setStrikeThruText(Paint paint) {
        paint.setStrikeThruText(true);
    }

    static void setStrokeCap(Paint paint, int styleIndex) {
        // The ordinal selects from Paint.Cap.values(); the join, style and align setters below
        // resolve their indexes the same way.
        paint.setStrokeCap(Paint.Cap.values()[styleIndex]);
    }

    static void setStrokeJoin(Paint paint, int styleIndex) {
        paint.setStrokeJoin(Paint.Join.values()[styleIndex]);
    }

    static void setStrokeWidth(Paint paint, float width) {
        paint.setStrokeWidth(width);
    }

    static void setStyle(Paint paint, int styleIndex) {
        paint.setStyle(Paint.Style.values()[styleIndex]);
    }

    static void setTextAlign(Paint paint, int styleIndex) {
        paint.setTextAlign(Paint.Align.values()[styleIndex]);
    }

    static void setTextSize(Paint paint, float size) {
        paint.setTextSize(size);
    }

    static void setTypeface(Paint paint, String family, int style) {
        // style is a Typeface style int such as Typeface.NORMAL or Typeface.BOLD, applied to the
        // named family.
        paint.setTypeface(Typeface.create(family, style));
    }

    static void setUnderlineText(Paint paint) {
        paint.setUnderlineText(true);
    }
}
