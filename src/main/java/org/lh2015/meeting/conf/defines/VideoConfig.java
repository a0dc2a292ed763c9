package org.lh2015.meeting.conf.defines;

/**
 * Encode settings of one video device, exchanged as JSON. bitrate is in kbps.
 */
public class VideoConfig {
    public int width;
    public int height;
    public int fps;
    public int bitrate;
}
