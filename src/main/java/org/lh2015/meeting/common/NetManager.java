package org.lh2015.meeting.common;

/**
 * Holds the proxy settings for the app's network use.
 */
public class NetManager {
    private static ProxyOptions proxyOptions;

    public static void setProxyOptions(ProxyOptions options) {
        proxyOptions = options;
    }

    public static ProxyOptions getProxyOptions() {
        return proxyOptions;
    }
}
