package org.lh2015.meeting.conf.defines;

/**
 * Plain holder of a data server, exchanged as JSON.
 */
public class DataServerInfo {
    public String name;
    public String address;
    public int port;
}
