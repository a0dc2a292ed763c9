// Stand-in for Flutter's MessageCodec (outside code); used here as a type only.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
