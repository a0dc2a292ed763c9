package org.lh2015.meeting.common;

/**
 * Proxy settings as Dart sends them (JSON): type is "http" or "socks"; user and password may be
 * empty.
 */
public class ProxyOptions {
    public String type;
    public String host;
    public int port;
    public String user;
    public String password;
}
