// Stand-in for Flutter's engine PluginRegistry (outside code): what the app's registrant adds its
// plugins to.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
