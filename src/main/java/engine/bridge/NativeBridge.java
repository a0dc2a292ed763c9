/*
 * Interface for a native bridge: it sets a listener, sends typed string messages, binds to
 * FlutterJNI, invokes by port, and can be destroyed.
 */
package engine.bridge;

import io.flutter.embedding.engine.FlutterJNI;

import k0.b_2;

public interface NativeBridge {

    void setListener(b_2 listener);

    void sendMessage(int type, String value);

    void attach(FlutterJNI jni);

    String invoke(int sendPort, String message);

    boolean hasHandler(int type, String value);

    void destroy();

}
