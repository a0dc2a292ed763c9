// Stand-in for WebRTC's org.webrtc.Logging (outside code): log lines go to an injected Loggable
// when one is set (at or above its severity), else to logcat.
package org.webrtc;

import android.util.Log;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static Loggable loggable;
    private static Severity loggableSeverity;

    public static synchronized void injectLoggable(Loggable injected, Severity severity) {
        loggable = injected;
        loggableSeverity = severity;
    }

    public static synchronized void d(String tag, String message) {
        if (loggable == null) {
            Log.d(tag, message);
        } else if (Severity.LS_INFO.compareTo(loggableSeverity) >= 0) {
            loggable.onLogMessage(message, Severity.LS_INFO, tag);
        }
    }
}
