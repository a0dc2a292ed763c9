// Stand-in for Flutter's DartExecutor (outside code): the engine's messenger. It routes channel
// names to the handlers that the plugins register, and is also the Dart side: the console and the
// tests call invokeMethod and listen as the Dart UI would.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    @Override
    public void setMethodCallHandler(String name, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodHandlers.remove(name);
        } else {
            methodHandlers.put(name, handler);
        }
    }

    @Override
    public void setStreamHandler(String name, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(name);
        } else {
            streamHandlers.put(name, handler);
        }
    }

    /**
     * Calls method on channel as Dart does. The reply is filled when the handler answers, which
     * may be later; a channel that nothing serves answers MISSING, and a handler that throws
     * answers an error, as Flutter's MethodChannel does.
     */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            reply.status = Reply.Status.MISSING;
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            reply.error("error", e.toString(), null);
        }
        return reply;
    }

    /** Starts listening on an event channel; false when nothing serves it. */
    public boolean listen(String channel, Object arguments, EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onListen(arguments, sink);
        return true;
    }

    /** Stops listening on an event channel; false when nothing serves it. */
    public boolean cancel(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onCancel(arguments);
        return true;
    }

    public List<String> getEventChannels() {
        return new ArrayList<>(streamHandlers.keySet());
    }

    /** The answer to one call, as Dart receives it. */
    public static class Reply implements MethodChannel.Result {
        public enum Status { PENDING, SUCCESS, ERROR, NOT_IMPLEMENTED, MISSING }

        public Status status = Status.PENDING;
        public Object value;
        public String errorCode;
        public String errorMessage;

        @Override
        public void success(Object result) {
            answer(Status.SUCCESS);
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer(Status.ERROR);
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public void notImplemented() {
            answer(Status.NOT_IMPLEMENTED);
        }

        private void answer(Status s) {
            if (status != Status.PENDING) {
                throw new IllegalStateException("Reply already submitted");
            }
            status = s;
        }

        @Override
        public String toString() {
            switch (status) {
                case SUCCESS:
                    return "success " + value;
                case ERROR:
                    return "error " + errorCode + ": " + errorMessage;
                case NOT_IMPLEMENTED:
                    return "not implemented";
                case MISSING:
                    return "no handler on this channel";
                default:
                    return "no reply yet";
            }
        }
    }
}
