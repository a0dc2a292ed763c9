// Stand-in for Flutter's PlatformViewsController (outside code): keeps the view factories, and on
// the Dart side's request creates a view and adds it to the activity's Flutter view, or disposes it.
package io.flutter.plugin.platform;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController implements PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();
    private ViewGroup flutterView;

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    public void attach(ViewGroup flutterView) {
        this.flutterView = flutterView;
    }

    public void detach() {
        for (Integer id : views.keySet().toArray(new Integer[0])) {
            disposeView(id);
        }
        flutterView = null;
    }

    /** Creates the view of type viewTypeId as Dart does; null when no factory serves the type. */
    public View createView(String viewTypeId, int viewId, Object args) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null || flutterView == null || views.containsKey(viewId)) {
            return null;
        }
        PlatformView platformView = factory.create(flutterView.getContext(), viewId, args);
        views.put(viewId, platformView);
        View view = platformView.getView();
        flutterView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        platformView.onFlutterViewAttached(flutterView);
        return view;
    }

    public boolean disposeView(int viewId) {
        PlatformView platformView = views.remove(viewId);
        if (platformView == null) {
            return false;
        }
        platformView.onFlutterViewDetached();
        flutterView.removeView(platformView.getView());
        platformView.dispose();
        return true;
    }
}
