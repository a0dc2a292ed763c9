package org.lh2015.meeting.conf.wb.defines;

/**
 * The whiteboard's main scene: type is the shown window (see WbSink.WindowType) and doc the
 * document in it.
 */
public class WBScene {
    public int type;
    public WBID doc;
}
