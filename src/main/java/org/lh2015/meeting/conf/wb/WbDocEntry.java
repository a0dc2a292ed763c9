package org.lh2015.meeting.conf.wb;

/**
 * A document of the tab bar, sent as JSON: its tab, page count, active page (0-based) and
 * whether it is ready to show.
 */
public class WbDocEntry extends WbTabBarItem {
    public int pages;
    public int active_page;
    public boolean ready;
}
