// Stand-in for Flutter's FlutterJNI (outside code); used here as a type only.
package io.flutter.embedding.engine;

public class FlutterJNI {
}
