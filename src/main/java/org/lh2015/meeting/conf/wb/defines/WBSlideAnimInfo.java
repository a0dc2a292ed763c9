package org.lh2015.meeting.conf.wb.defines;

/**
 * The animation step shown on a slide, out of step_count steps.
 */
public class WBSlideAnimInfo {
    public int step;
    public int step_count;
}
