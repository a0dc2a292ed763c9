// Stand-in for Flutter's BinaryMessenger (outside code): the channels register their handlers
// with it by name; DartExecutor routes the Dart side's calls to them.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets the handler that serves the method channel name; null clears it. */
    void setMethodCallHandler(String name, MethodChannel.MethodCallHandler handler);

    /** Sets the handler that serves the event channel name; null clears it. */
    void setStreamHandler(String name, EventChannel.StreamHandler handler);
}
