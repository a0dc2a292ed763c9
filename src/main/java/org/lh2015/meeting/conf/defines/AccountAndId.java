package org.lh2015.meeting.conf.defines;

/**
 * Plain holder read from JSON: an attendee account and the group id it goes to.
 */
public class AccountAndId {
    public String account;
    public int id;
}
