package org.lh2015.meeting.conf.defines;

/**
 * A capture format. type is one of ConfConstants.VideoRawType.
 */
public class VideoFormat {
    public int width;
    public int height;
    public int fps;
    public int type;

    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
