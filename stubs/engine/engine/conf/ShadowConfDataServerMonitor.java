// Part of the engine stand-in (stubs/engine): the natives of ConfDataServerMonitor, with the
// stand-in's own small list of data servers, each a fixed round trip away. A ping to one of them is
// answered after its round trip, then again every delay ms until stopped (once when delay <= 0); a
// ping to any other address gets no answer (delay -1, kErrTimeout) when the next one would be due,
// or after a second. No module is connected until switchDataServer connects it.
package engine.conf;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import org.lh2015.meeting.conf.api.ConfDataServerMonitor;
import org.lh2015.meeting.conf.defines.DataServerInfo;
import org.lh2015.meeting.conf.defines.PingResult;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import engine.Engine;

@Implements(ConfDataServerMonitor.class)
public class ShadowConfDataServerMonitor {
    static final int kErrTimeout = 1;
    static final int kErrNotRunning = 2;
    static final int kErrModule = 3;
    static final int kErrServer = 4;
    /** Modules are ConfConstants.DataServerModuleType 0 to 5. */
    static final int MODULES = 6;

    /** name, address, port and round trip in ms. */
    static final Object[][] SERVERS = {
            {"data-north", "127.0.0.1", 6001, 20},
            {"data-south", "127.0.0.1", 6002, 45},
            {"data-east", "127.0.0.2", 6001, 80},
    };

    /** The running pings by id, and the server index each module is connected to. */
    private static final Map<Integer, Ping> sPings = new HashMap<>();
    private static final Map<Integer, Integer> sConnected = new HashMap<>();
    private static int sNextPing = 1;

    @RealObject
    private ConfDataServerMonitor real;

    /** One ping round; a running ping's rounds go on until it is stopped. */
    private class Ping implements Runnable {
        int id;
        String address;
        int port;
        int delay;
        boolean udp;
        int context;
        int roundTrip;

        @Override
        public void run() {
            long sent = SystemClock.uptimeMillis();
            Later.run(roundTrip >= 0 ? roundTrip : delay > 0 ? delay : 1000, () -> {
                if (sPings.get(id) != this) {
                    return;
                }
                PingResult result = new PingResult();
                result.address = address;
                result.port = port;
                result.udp = udp;
                result.delay = roundTrip >= 0 ? (int) (SystemClock.uptimeMillis() - sent) : -1;
                Engine.relay(real, "onPingResult", id, result, (long) context, roundTrip >= 0 ? 0 : kErrTimeout);
                if (delay <= 0) {
                    sPings.remove(id);
                }
            });
            if (delay > 0) {
                Later.run(delay, () -> {
                    if (sPings.get(id) == this) {
                        run();
                    }
                });
            }
        }
    }

    // The handler passes (address, port, delay, udp, context) as the Dart keys name them; the
    // context comes back in onPingResult's third parameter.
    @Implementation
    protected int nativePingDataServer(String address, int port, int delay, boolean udp, int context) {
        Ping ping = new Ping();
        ping.id = sNextPing++;
        ping.address = address;
        ping.port = port;
        ping.delay = delay;
        ping.udp = udp;
        ping.context = context;
        int server = find(address, port);
        ping.roundTrip = server < 0 ? -1 : (int) SERVERS[server][3];
        sPings.put(ping.id, ping);
        ping.run();
        return ping.id;
    }

    @Implementation
    protected int nativeStopPingDataServer(int id) {
        return sPings.remove(id) != null ? 0 : kErrNotRunning;
    }

    @Implementation
    protected int nativeSwitchDataServer(int module, DataServerInfo server) {
        if (module < 0 || module >= MODULES) {
            return kErrModule;
        }
        int index = server == null ? -1 : find(server.address, server.port);
        if (index < 0) {
            return kErrServer;
        }
        sConnected.put(module, index);
        Engine.relay(real, "onDataServerConnected", module, index, server.address, server.port);
        return 0;
    }

    @Implementation
    protected DataServerInfo nativeGetCurrentConnectDataServer(int module) {
        Integer index = sConnected.get(module);
        return index == null ? null : info(index);
    }

    @Implementation
    protected DataServerInfo[] nativeGetDataServers() {
        DataServerInfo[] servers = new DataServerInfo[SERVERS.length];
        for (int i = 0; i < servers.length; i++) {
            servers[i] = info(i);
        }
        return servers;
    }

    private static int find(String address, int port) {
        for (int i = 0; i < SERVERS.length; i++) {
            if (SERVERS[i][1].equals(address) && (int) SERVERS[i][2] == port) {
                return i;
            }
        }
        return -1;
    }

    private static DataServerInfo info(int i) {
        DataServerInfo info = new DataServerInfo();
        info.name = (String) SERVERS[i][0];
        info.address = (String) SERVERS[i][1];
        info.port = (int) SERVERS[i][2];
        return info;
    }

    @Resetter
    public static void reset() {
        sPings.clear();
        sConnected.clear();
        sNextPing = 1;
    }
}
