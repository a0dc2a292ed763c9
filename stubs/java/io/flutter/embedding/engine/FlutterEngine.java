// Stand-in for Flutter's FlutterEngine (outside code): holds the messenger, the texture and
// platform-view registries and the plugins, attaches the plugins to itself and to the activity,
// hands activity results on, and detaches them again.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine implements PluginRegistry {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterRenderer renderer = new FlutterRenderer();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding =
            new FlutterPlugin.FlutterPluginBinding(dartExecutor, renderer, platformViewsController);
    private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private ActivityBinding activityBinding;

    public PluginRegistry getPlugins() {
        return this;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public FlutterRenderer getRenderer() {
        return renderer;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    /** Adds a plugin once per class and attaches it to the engine, and to the activity if any. */
    @Override
    public void add(FlutterPlugin plugin) {
        if (plugins.containsKey(plugin.getClass())) {
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (activityBinding != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    public void attachToActivity(Activity activity, ViewGroup flutterView, Lifecycle lifecycle) {
        activityBinding = new ActivityBinding(activity, new HiddenLifecycleReference(lifecycle));
        platformViewsController.attach(flutterView);
        // Every ActivityAware plugin gets onAttachedToActivity here, even after a
        // configuration-change detach; Flutter calls onReattachedToActivityForConfigChanges in
        // that case instead.
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    /** Detaches the plugins from the activity, telling them when a configuration change destroys it. */
    public void detachFromActivity(boolean forConfigChanges) {
        if (activityBinding == null) {
            return;
        }
        for (FlutterPlugin plugin : plugins.values()) {
            if (!(plugin instanceof ActivityAware)) {
                continue;
            }
            if (forConfigChanges) {
                ((ActivityAware) plugin).onDetachedFromActivityForConfigChanges();
            } else {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        platformViewsController.detach();
        activityBinding = null;
    }

    /** Hands an activity result to the plugins' listeners until one claims it. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityBinding == null) {
            return false;
        }
        for (ActivityResultListener listener : new ArrayList<>(activityBinding.resultListeners)) {
            // Stops at the first listener that returns true, so later listeners never see the
            // result; Flutter calls every listener and returns whether any of them claimed it.
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    public void destroy() {
        detachFromActivity(false);
        // Only the plugins are torn down here; Flutter's destroy also detaches the DartExecutor
        // and the platform views from the native engine and releases that engine.
        for (FlutterPlugin plugin : plugins.values()) {
            plugin.onDetachedFromEngine(pluginBinding);
        }
        plugins.clear();
    }

    private static class ActivityBinding implements ActivityPluginBinding {
        private final Activity activity;
        private final HiddenLifecycleReference lifecycle;
        private final List<ActivityResultListener> resultListeners = new ArrayList<>();

        ActivityBinding(Activity activity, HiddenLifecycleReference lifecycle) {
            this.activity = activity;
            this.lifecycle = lifecycle;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public Object getLifecycle() {
            return lifecycle;
        }

        @Override
        public void addActivityResultListener(ActivityResultListener listener) {
            resultListeners.add(listener);
        }

        @Override
        public void removeActivityResultListener(ActivityResultListener listener) {
            resultListeners.remove(listener);
        }
    }
}
