package org.lh2015.meeting.conf.defines;

/**
 * Upper bounds for video encoding; max_bitrate is in kbps.
 */
public class VideoEncodeLimits {
    public int max_width;
    public int max_height;
    public int max_fps;
    public int max_bitrate;
}
