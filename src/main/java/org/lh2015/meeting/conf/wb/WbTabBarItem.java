package org.lh2015.meeting.conf.wb;

import org.lh2015.meeting.conf.wb.defines.WBID;

/**
 * A tab of the tab bar, naming one document. Dart sends back the JSON of a WbDocEntry, which
 * reads as this class because WbDocEntry only adds fields.
 */
public class WbTabBarItem {
    public WBID doc;
    public String name;
}
