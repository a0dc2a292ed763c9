package org.lh2015.meeting.conf.wb.defines;

/**
 * Settings for new documents: page size in pixels and the packed ARGB page color.
 */
public class WbDocSetting {
    public int page_width;
    public int page_height;
    public int bg_color;
}
