/*
 * Draws a text view with a 4-pixel black outline under its normal text. onDraw copies the view's
 * paint into a stroke paint, strokes the text, then lets the superclass fill the glyphs on top. A
 * second TextView is kept in step with this one's text, typeface, layout params, measured size and
 * layout bounds.
 */
package org.lh2015.meeting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class StrokeTextView extends AppCompatTextView {
    private TextView outlineTextView;
    private TextPaint strokePaint;

    public StrokeTextView(Context context) {
        super(context);
        outlineTextView = new TextView(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlineTextView = new TextView(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        outlineTextView = new TextView(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Created once on first draw and reused on later draws.
        if (strokePaint == null) {
            strokePaint = new TextPaint();
        }
        // Text size, typeface and flags are copied on each draw so the outline glyphs match the
        // current fill glyphs.
        Paint paint = getPaint();
        strokePaint.setTextSize(paint.getTextSize());
        strokePaint.setTypeface(paint.getTypeface());
        strokePaint.setFlags(paint.getFlags());
        int alpha = paint.getAlpha();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#000000"));
        // Alpha is set after setColor, because setColor replaces the alpha with the colour's own
        // opaque alpha.
        strokePaint.setAlpha(alpha);
        strokePaint.setStrokeWidth(4);
        // Draw a black outline of the text, horizontally centred, beneath the normal text.
        String text = getText().toString();
        float textWidth = strokePaint.measureText(text);
        // Centring ignores padding and gravity: for a 200-pixel-wide view and text measuring 120
        // pixels, sx is (200 - 120) / 2 = 40.
        float sx = (getWidth() - textWidth) / 2;
        float sy = getBaseline();
        canvas.drawText(text, sx, sy, strokePaint);
        // The superclass draws after the stroke so the filled text covers the inner half of the
        // outline.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        outlineTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence outlineText = outlineTextView.getText();
        // The second view's text and typeface are updated, and a redraw posted, only when its text
        // differs from this view's text.
        if (outlineText == null || !outlineText.equals(getText())) {
            outlineTextView.setText(getText());
            outlineTextView.setTypeface(getTypeface());
            setTypeface(getTypeface());
            postInvalidate();
        }
        // The second view is measured with the same specs this view received.
        outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        outlineTextView.setLayoutParams(params);
    }
}
