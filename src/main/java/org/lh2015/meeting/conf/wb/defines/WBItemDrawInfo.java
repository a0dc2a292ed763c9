package org.lh2015.meeting.conf.wb.defines;

/**
 * How a kind of item is drawn. Colors are packed ARGB ints; width is the pen width in pixels.
 */
public class WBItemDrawInfo {
    public int color;
    public int width;
    public int fill_color;
    public int font_size;
}
