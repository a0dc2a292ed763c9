/*
 * Builds and edits Android Path objects through static calls. Fill types are resolved from int
 * ordinals.
 */
package org.lh2015.qbase;

import android.graphics.Path;
import android.graphics.PointF;

public class PathHelper {
    /**
     * Moves to the first point, draws lines through the rest and closes back to the start; three
     * points give a triangle. An empty array adds nothing.
     */
    static void addPoly(Path path, PointF[] points) {
        if (points.length == 0) {
            return;
        }
        PointF point = points[0];
        path.moveTo(point.x, point.y);
        for (int i = 1; i < points.length; i++) {
            point = points[i];
            path.lineTo(point.x, point.y);
        }
        path.close();
    }

    static void close(Path path) {
        path.close();
    }

    static Path createPath() {
        return new Path();
    }

    static Path createPath(Path path) {
        return new Path(path);
    }

    /**
     * Adds a straight segment from the current point to x, y.
     */
    static void lienTo(Path path, float x, float y) {
        path.lineTo(x, y);
    }

    static void moveTo(Path path, float x, float y) {
        path.moveTo(x, y);
    }

    static void setFillType(Path path, int fillTypeIndex) {
        // An index outside Path.FillType.values() throws ArrayIndexOutOfBoundsException.
        path.setFillType(Path.FillType.values()[fillTypeIndex]);
    }
}
