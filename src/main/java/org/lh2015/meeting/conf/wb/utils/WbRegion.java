/*
 * Wraps an Android Region built from either a rectangle or a closed polygon and answers hit tests
 * on it: point containment, whether all four corners of a rectangle are inside, and overlap with a
 * rectangle or another region. Both shape constructors turn the shape into a Path and fill the
 * region with it, clipped to the path's own bounds. Overlap tests work on copies, so translate is
 * the only call that changes a built region.
 */
package org.lh2015.meeting.conf.wb.utils;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class WbRegion {
    private final Region mRegion;

    WbRegion(int left, int top, int right, int bottom) {
        Path path = new Path();
        // The clip passed to setPath is the path's bounds cast to int, so the region covers
        // exactly the rectangle when its edges are whole numbers.
        path.addRect(new RectF(left, top, right, bottom), Path.Direction.CW);
        RectF bounds= new RectF();
        path.computeBounds(bounds, true);
        mRegion = new Region();
        mRegion.setPath(path,
                new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
    }

    WbRegion(Point[] points, int index) {
        Path path = new Path();
        // The index is used as an ordinal of Path.FillType; a value outside its range throws
        // ArrayIndexOutOfBoundsException.
        Path.FillType fillType = Path.FillType.values()[index];
        path.setFillType(fillType);
        // With zero or one point the path stays empty, so the region comes out empty and isEmpty
        // returns true.
        if (points.length > 1) {
            Point p0 = points[0];
            path.moveTo(p0.x, p0.y);
            for (int i = 1; i < points.length; i++) {
                Point p1 = points[i];
                path.lineTo(p1.x, p1.y);
            }
            path.close();
        }
        RectF bounds= new RectF();
        path.computeBounds(bounds, true);
        mRegion = new Region();
        mRegion.setPath(path,
                new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
    }

    WbRegion(WbRegion other) {
        // The copy is a separate Region, so translating this object later does not move the
        // source.
        mRegion = new Region(other.mRegion);
    }

    Rect boundingRect() {
        return mRegion.getBounds();
    }

    boolean contains(int x, int y) {
        return mRegion.contains(x, y);
    }

    // True only if all four corners of the rectangle lie inside the region.
    boolean contains(int x1, int y1, int x2, int y2) {
        return mRegion.contains(x1,y1) && mRegion.contains(x2,y1)
                && mRegion.contains(x1,y2) && mRegion.contains(x2, y2);
    }

    boolean intersects(int left, int top, int right, int bottom) {
        // INTERSECT on a copy: true if the overlap is non-empty; this region stays as it is.
        return new Region(mRegion).op(new Rect(left, top, right, bottom), Region.Op.INTERSECT);
    }

    boolean intersects(WbRegion other) {
        return new Region(mRegion).op(other.mRegion, Region.Op.INTERSECT);
    }

    boolean isEmpty() {
        return mRegion.isEmpty();
    }

    void translate(int dx, int dy) {
        mRegion.translate(dx, dy);
    }
}
