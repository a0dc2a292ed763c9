package org.lh2015.meeting.conf.wb.defines;

/**
 * The attendee whose view is followed in passive sync mode.
 */
public class WBUserSyncInfo {
    public String account;
    public String name;
}
