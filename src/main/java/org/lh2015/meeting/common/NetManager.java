package org.lh2015.meeting.common;

/**
 * Hands the proxy settings to the native engine, whose connections to the servers go through them.
 */
public class NetManager {
    private static native void nativeSetProxyOptions(ProxyOptions options);

    public static void setProxyOptions(ProxyOptions options) {
        nativeSetProxyOptions(options);
    }
}
