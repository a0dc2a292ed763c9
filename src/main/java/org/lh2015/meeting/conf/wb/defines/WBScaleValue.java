package org.lh2015.meeting.conf.wb.defines;

/**
 * How a document is scaled: type 0 is a free ratio, 1 fits the width, 2 fits the page. ratio is
 * used with type 0.
 */
public class WBScaleValue {
    public int type;
    public double ratio = 1.0;
}
