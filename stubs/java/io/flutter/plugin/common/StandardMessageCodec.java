// Stand-in for Flutter's StandardMessageCodec (outside code); values pass between the sides as
// Java objects here, so there is nothing to encode.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
