/*
 * Plain font settings with public fields and no defaults set.
 */
package org.lh2015.meeting.conf.defines;

public class FontOptions {
    public String faceName;
    public Color textColor;
    public Color borderColor;
    public int style;
    public int size;
}
