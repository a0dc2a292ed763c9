// Part of the engine stand-in (stubs/engine): NetManager's native, the proxy that the engine's
// connections go through. A connection (a conference entry, the platform client's start) reports at
// INFO the server it goes to and the proxy it goes through, if any.
package engine;

import android.util.Log;

import org.lh2015.meeting.common.NetManager;
import org.lh2015.meeting.common.ProxyOptions;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(NetManager.class)
public class ShadowNetManager {
    private static final String TAG = "ShadowNetManager";
    private static ProxyOptions sProxy;

    /** Replaces the proxy; null, or one without a host, leaves none. */
    @Implementation
    protected static void nativeSetProxyOptions(ProxyOptions options) {
        sProxy = options == null || options.host == null || options.host.isEmpty() ? null : options;
    }

    /** A connection of what to server, through the proxy when one is set. */
    public static void connect(String what, String server) {
        String through = sProxy == null ? "" : " through " + sProxy.type + " proxy " + sProxy.host + ":" + sProxy.port
                + (sProxy.user == null || sProxy.user.isEmpty() ? "" : " as " + sProxy.user);
        Log.i(TAG, what + " connects to " + server + through);
    }

    @Resetter
    public static void reset() {
        sProxy = null;
    }
}
