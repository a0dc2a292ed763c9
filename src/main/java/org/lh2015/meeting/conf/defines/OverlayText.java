/*
 * Groups overlay text lines with their font and position settings.
 */
package org.lh2015.meeting.conf.defines;

public class OverlayText {
    public FontOptions options;
    public Position position;
    public String[] texts;
    int lineSpace;
    boolean centerHorizontally;
}
