// Stand-in for WebRTC's org.webrtc.Loggable (outside code): a receiver for log lines.
package org.webrtc;

public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
