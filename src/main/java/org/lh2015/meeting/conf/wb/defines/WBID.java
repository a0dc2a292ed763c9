package org.lh2015.meeting.conf.wb.defines;

/**
 * Identifies a whiteboard document or page. Exchanged as JSON.
 */
public class WBID {
    public long id;
}
