package org.lh2015.meeting.conf.wb.defines;

/**
 * Whether a slide's media plays, and where it is, in milliseconds.
 */
public class WBSlidePlayInfo {
    public boolean playing;
    public long position;
}
