/*
 * Offsets and alignment default to 0; both aspect ratios default to 1.0.
 */
package org.lh2015.meeting.conf.defines;

public class Position {
    public int alignment = 0;
    public int xOffset = 0;
    public int yOffset = 0;

    public double aspect_ratio = 1.0;
    public double y_aspect_ratio = 1.0;
}
