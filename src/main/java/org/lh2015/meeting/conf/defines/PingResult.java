package org.lh2015.meeting.conf.defines;

/**
 * One answer to a data-server ping. delay is the round trip in milliseconds, -1 when no answer
 * came.
 */
public class PingResult {
    public String address;
    public int port;
    public boolean udp;
    public int delay;
}
