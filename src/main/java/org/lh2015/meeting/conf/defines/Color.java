package org.lh2015.meeting.conf.defines;

/**
 * An ARGB color, each channel 0 to 255.
 */
public class Color {
    public int alpha;
    public int red;
    public int green;
    public int blue;
}
