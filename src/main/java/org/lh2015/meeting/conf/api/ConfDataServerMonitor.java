package org.lh2015.meeting.conf.api;

import org.chromium.base.annotations.CalledByNative;
import org.lh2015.meeting.conf.defines.DataServerInfo;
import org.lh2015.meeting.conf.defines.PingResult;

/**
 * Watches the data servers: pings them, reports connections and lets the caller switch servers.
 * module is one of ConfConstants.DataServerModuleType.
 */
public class ConfDataServerMonitor {
    /**
     * Set to 0 by the constructor. Nothing in this class changes it afterwards.
     */
    long nativeConfDataServerMonitor;
    private Listener mListener;

    public ConfDataServerMonitor() {
        nativeConfDataServerMonitor = 0;
    }

    private native int nativePingDataServer(String address, int port, int delay, boolean udp, int context);
    private native int nativeStopPingDataServer(int id);
    private native int nativeSwitchDataServer(int module, DataServerInfo server);
    private native DataServerInfo nativeGetCurrentConnectDataServer(int module);
    private native DataServerInfo[] nativeGetDataServers();

    /**
     * pingDataServer returns a ping id for stopPingDataServer; delay is the time between pings in
     * milliseconds. Each answer comes to onPingResult with the same id and context.
     * getCurrentConnectDataServer gives null for a module with no connection.
     */
    public int pingDataServer(String address, int port, int delay, boolean udp, int context) {
        return nativePingDataServer(address, port, delay, udp, context);
    }

    public int stopPingDataServer(int id) {
        return nativeStopPingDataServer(id);
    }

    public int switchDataServer(int module, DataServerInfo server) {
        return nativeSwitchDataServer(module, server);
    }

    public DataServerInfo getCurrentConnectDataServer(int module) {
        return nativeGetCurrentConnectDataServer(module);
    }

    public DataServerInfo[] getDataServers() {
        return nativeGetDataServers();
    }

    /**
     * Only one listener is kept, and a new one replaces the old. With null, every event below is
     * dropped.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /*native call*/
    @CalledByNative
    void onPingResult(int id, PingResult result, long context, int error) {
        if (mListener != null) {
            mListener.onPingResult(id, result, context, error);
        }
    }

    @CalledByNative
    void onDataServerConnected(int module, int endpoint, String address, int port) {
        if (mListener != null) {
            mListener.onDataServerConnected(module, endpoint, address, port);
        }
    }

    @CalledByNative
    void onDataServerChanged() {
        if (mListener != null) {
            mListener.onDataServerChanged();
        }
    }

    @CalledByNative
    void onDataServerAttendeeChanged(int module, int endpoint, int number) {
        if (mListener != null) {
            mListener.onDataServerAttendeeChanged(module, endpoint, number);
        }
    }

    /**
     * endpoint is the index of the server in getDataServers; number is how many attendees use it.
     */
    public interface Listener {
        void onPingResult(int id, PingResult result, long context, int error);

        void onDataServerConnected(int module, int endpoint, String address, int port);

        void onDataServerChanged();

        void onDataServerAttendeeChanged(int module, int endpoint, int number);
    }
}
