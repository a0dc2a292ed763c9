/*
 * Zoom and scroll never change layout positions: onLayout places children by gravity, and gestures
 * only set each child's scale and translation on top. Every touch event goes to both detectors. A
 * pinch updates the shared zoom and reclamps all translations, and a drag shifts translations by
 * the drag distance.
 */
package org.lh2015.meeting.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places its children by gravity at their measured size. A pinch zooms them (1x to 4x) and a drag
 * scrolls the zoomed content, which always keeps covering its own area.
 */
public class ZoomScrollLayout extends ViewGroup {
    private static final float MAX_ZOOM = 4f;

    private int gravity = Gravity.TOP | Gravity.START;
    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector scrollDetector;

    public ZoomScrollLayout(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Zoom is held between 1 and MAX_ZOOM, so content never shrinks below its
                        // laid-out size: 3.5 times a factor of 1.2 gives 4.2, which becomes 4.
                        zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                        // A zero move reapplies scale and reclamps to the new bounds: zooming a
                        // 400 px child from 3 to 2 cuts maxX from 400 to 200, so a translation of
                        // 300 snaps to 200.
                        moveChildren(0, 0);
                        return true;
                    }
                });
        scrollDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                moveChildren(dx, dy);
                return true;
            }
        });
    }

    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            this.gravity = gravity;
            // Gravity is read only in onLayout, so a new layout pass is needed; scale and
            // translation are kept.
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Its own size comes from the specs alone, not from the children.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Rect container = new Rect(0, 0, r - l, b - t);
        Rect out = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Passing the layout direction lets START resolve to left or right.
            Gravity.apply(gravity, child.getMeasuredWidth(), child.getMeasuredHeight(), container,
                    out, getLayoutDirection());
            child.layout(out.left, out.top, out.right, out.bottom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        scrollDetector.onTouchEvent(event);
        // Returning true claims the whole gesture from its down event, which both detectors need
        // to track it.
        return true;
    }

    private void moveChildren(float dx, float dy) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Scaling about the default center pivot makes the child overhang each side by
            // width*(zoom-1)/2, 200 px for 400 px at zoom 2; moving further would uncover its
            // area.
            float maxX = child.getWidth() * (zoom - 1) / 2;
            float maxY = child.getHeight() * (zoom - 1) / 2;
            child.setScaleX(zoom);
            child.setScaleY(zoom);
            // Subtracting dx makes content follow the finger; at zoom 1 both bounds are 0, so
            // nothing moves.
            child.setTranslationX(Math.max(-maxX, Math.min(maxX, child.getTranslationX() - dx)));
            child.setTranslationY(Math.max(-maxY, Math.min(maxY, child.getTranslationY() - dy)));
        }
    }
}
