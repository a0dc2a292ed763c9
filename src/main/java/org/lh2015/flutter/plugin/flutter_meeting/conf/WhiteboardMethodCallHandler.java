/*
 * Connects a native whiteboard viewer to Flutter through three channels: a method channel for
 * commands, an event channel for notifications, and a platform view factory that embeds the
 * viewer's view in Flutter layouts. init builds the single WbViewer, passing it the toolbar, tab
 * bar and analysis window callbacks and then adding the state observers. Each callback turns one
 * native notification into a map with an "event" key and sends it only while a Dart listener holds
 * the sink. onMethodCall dispatches by name to the viewer's toolbar, tab bar or analysis window,
 * or to ConfClient's whiteboard, with structured values crossing as Gson JSON strings. terminate
 * unregisters and disposes the viewer, and init must have run before any viewer-backed method or
 * view is used.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.meeting.conf.wb.WbAnalysisWindow;
import org.lh2015.meeting.conf.wb.WbDocEntry;
import org.lh2015.meeting.conf.wb.WbSink;
import org.lh2015.meeting.conf.wb.WbTabBar;
import org.lh2015.meeting.conf.wb.WbTabBarItem;
import org.lh2015.meeting.conf.wb.WbToolBar;
import org.lh2015.meeting.conf.wb.WbViewer;
import org.lh2015.meeting.conf.wb.defines.WBID;
import org.lh2015.meeting.conf.wb.defines.WBItemDrawInfo;
import org.lh2015.meeting.conf.wb.defines.WBScaleValue;
import org.lh2015.meeting.conf.wb.defines.WBScene;
import org.lh2015.meeting.conf.wb.defines.WBSlideAnimInfo;
import org.lh2015.meeting.conf.wb.defines.WBSlidePlayInfo;
import org.lh2015.meeting.conf.wb.defines.WBUserSyncInfo;
import org.lh2015.meeting.conf.wb.defines.WbDocSetting;

/**
 * One object serves as both the view factory and the method handler, so the views it creates and
 * the commands it receives reach the same mWbViewer.
 */
public class WhiteboardMethodCallHandler extends PlatformViewFactory implements MethodChannel.MethodCallHandler {

    /**
     * Kept in a field so that dispose can detach this handler later.
     */
    private final MethodChannel mMethodChannel;
    /**
     * The only viewer instance, shared by every platform view this factory creates. It is null
     * before init and after terminate, and each method-call case that uses it dereferences it
     * without checking.
     */
    private WbViewer mWbViewer;
    /**
     * Set by onListen and cleared by onCancel. Every forwarder below returns early while it is
     * null, so notifications that arrive with no Dart listener are dropped, not queued.
     */
    private EventChannel.EventSink mEvents;

    public WhiteboardMethodCallHandler(FlutterPlugin.FlutterPluginBinding binding) {
        // The codec would decode creation arguments for create, but create ignores them.
        super(StandardMessageCodec.INSTANCE);
        // These channel and view-type strings must match the names the Dart side uses, character
        // for character.
        mMethodChannel = new MethodChannel(binding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.conf/WB.Method");
        mMethodChannel.setMethodCallHandler(this);
        // The event channel is not stored in a field. Its stream handler does nothing except swap
        // mEvents.
        new EventChannel(binding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.conf/WB.Event").setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onCancel(Object arguments) {
                        // After cancel, later events are lost. A new listen starts from the next
                        // notification and gets no replay.
                        mEvents = null;
                    }

                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
                        mEvents = eventSink;
                    }
                }
        );

        // Flutter calls create on this factory whenever Dart builds a platform view with this type
        // string.
        binding.getPlatformViewRegistry().registerViewFactory("org.lh2015.flutter.plugin.meeting.conf/WhiteboardView", this);
    }

    /**
     * Forwards whiteboard-wide state changes. Primitive arguments go as they are and objects go as
     * JSON strings, so onLockStateChanged(true) sends
     * {"event":"onLockStateChanged","locked":true}.
     */
    private final WbSink.WBStateChangeObserver wbStateChangeObserver = new WbSink.WBStateChangeObserver() {
        @Override
        public void onInitiativeSyncModeChanged(int syncMode) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onInitiativeSyncModeChanged");
            eventMap.put("mode", syncMode);
            mEvents.success(eventMap);
        }

        @Override
        public void onLockStateChanged(boolean locked) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onLockStateChanged");
            eventMap.put("locked", locked);
            mEvents.success(eventMap);
        }

        @Override
        public void onOperPermissionChanged(boolean allowed) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            // The event name and key sent here differ from the callback's own name, and Dart
            // listeners must match these exact strings.
            eventMap.put("event", "onOPPermissionChanged");
            eventMap.put("enabled", allowed);
            mEvents.success(eventMap);
        }

        @Override
        public void onPassiveSyncModeChanged(WBUserSyncInfo wbUserSyncInfo) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onPassiveSyncModeChanged");
            // A new Gson instance is made for each value. The object's fields are turned into a
            // JSON string that Dart has to decode itself.
            eventMap.put("info", new Gson().toJson(wbUserSyncInfo));
            mEvents.success(eventMap);
        }

        @Override
        public void onStartWork() {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onStartWork");
            mEvents.success(eventMap);
        }

        @Override
        public void onStopWork(int stopWorkReason) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onStopWork");
            // The stop reason is sent under the key "error".
            eventMap.put("error", stopWorkReason);
            mEvents.success(eventMap);
        }

        @Override
        public void onWBSceneChanged(WBScene oldScene, WBScene newScene) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onWBSceneChanged");
            eventMap.put("old", new Gson().toJson(oldScene));
            eventMap.put("new", new Gson().toJson(newScene));
            mEvents.success(eventMap);
        }
    };

    /**
     * Forwards per-document changes seen by the views. Each one carries the affected document's
     * WBID as JSON, under "docId", or under "old" and "new" when the active document itself
     * changes.
     */
    private final WbSink.DocRunStateChangeObserver docRunStateChangeObserver = new WbSink.DocRunStateChangeObserver() {
        @Override
        public void viewsActiveDocChangedNotify(WBID oldWbId, WBID newWbId) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "viewsActiveDocChangedNotify");
            eventMap.put("old", new Gson().toJson(oldWbId));
            eventMap.put("new", new Gson().toJson(newWbId));
            mEvents.success(eventMap);
        }

        @Override
        public void viewsDocNameChangedNotify(WBID wbId, String name) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "viewsDocNameChangedNotify");
            eventMap.put("docId", new Gson().toJson(wbId));
            eventMap.put("name", name);
            mEvents.success(eventMap);
        }

        @Override
        public void viewsDocPageChangedNotify(WBID docId, int oldPageIndex, WBID oldPageId, int newPageIndex, WBID newPageId) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "viewsDocPageChangedNotify");
            eventMap.put("docId", new Gson().toJson(docId));
            eventMap.put("old_active_page_index", oldPageIndex);
            eventMap.put("old_active_page", new Gson().toJson(oldPageId));
            eventMap.put("new_active_page_index", newPageIndex);
            eventMap.put("new_active_page", new Gson().toJson(newPageId));
            mEvents.success(eventMap);
        }

        @Override
        public void viewsDocRotationChangedNotify(WBID wbId, int oldAngle, int newAngle) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "viewsDocRotationChangedNotify");
            eventMap.put("docId", new Gson().toJson(wbId));
            eventMap.put("old", oldAngle);
            eventMap.put("new", newAngle);
            mEvents.success(eventMap);
        }

        @Override
        public void viewsDocScaleTypeChangedNotify(WBID wbId, WBScaleValue oldScale, WBScaleValue newScale) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "viewsDocScaleTypeChangedNotify");
            eventMap.put("docId", new Gson().toJson(wbId));
            eventMap.put("old", new Gson().toJson(oldScale));
            eventMap.put("new", new Gson().toJson(newScale));
            mEvents.success(eventMap);
        }

        @Override
        public void viewsDocScalingRatioChangedNotify(WBID wbId, double oldRatio, double newRatio) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "viewsDocScalingRatioChangedNotify");
            eventMap.put("docId", new Gson().toJson(wbId));
            eventMap.put("old", oldRatio);
            eventMap.put("new", newRatio);
            mEvents.success(eventMap);
        }

        // Uses the same page keys as viewsDocPageChangedNotify and adds the old and new animation
        // info as JSON.
        @Override
        public void viewsDocSlideChangedNotify(WBID docId, int oldSlideIndex, WBID oldPageId, WBSlideAnimInfo oldAnimInfo, int newSlideIndex, WBID newPageId, WBSlideAnimInfo newAnimInfo) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "viewsDocSlideChangedNotify");
            eventMap.put("docId", new Gson().toJson(docId));
            eventMap.put("old_active_page_index", oldSlideIndex);
            eventMap.put("old_active_page", new Gson().toJson(oldPageId));
            eventMap.put("old_animation_info", new Gson().toJson(oldAnimInfo));
            eventMap.put("new_active_page_index", newSlideIndex);
            eventMap.put("new_active_page", new Gson().toJson(newPageId));
            eventMap.put("new_animation_info", new Gson().toJson(newAnimInfo));
            mEvents.success(eventMap);
        }

        // Uses the same shape as the slide-change event, with play info in place of animation
        // info.
        @Override
        public void viewsDocSlidePlayInfoChangedNotify(WBID docId, int oldSlideIndex, WBID oldPageId, WBSlidePlayInfo oldPlayInfo, int newSlideIndex, WBID newPageId, WBSlidePlayInfo newPlayInfo) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "viewsDocSlidePlayInfoChangedNotify");
            eventMap.put("docId", new Gson().toJson(docId));
            eventMap.put("old_active_page_index", oldSlideIndex);
            eventMap.put("old_active_page", new Gson().toJson(oldPageId));
            eventMap.put("old_play_info", new Gson().toJson(oldPlayInfo));
            eventMap.put("new_active_page_index", newSlideIndex);
            eventMap.put("new_active_page", new Gson().toJson(newPageId));
            eventMap.put("new_play_info", new Gson().toJson(newPlayInfo));
            mEvents.success(eventMap);
        }
    };

    // Window show state changes are not forwarded to Flutter.
    private final WbSink.WindowShowStateChangeObserver windowShowStateChangeObserver = type -> {

    };

    /**
     * Forwards toolbar-level changes. These carry plain "old" and "new" values with no document
     * id, unlike the viewer-level notifications above.
     */
    private final WbToolBar.Callbacks toolBarCallbacks = new WbToolBar.Callbacks() {
        @Override
        public void onDrawShapeTypeChanged(int oldType, int newType) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onDrawShapeTypeChanged");
            eventMap.put("old", oldType);
            eventMap.put("new", newType);
            mEvents.success(eventMap);
        }

        @Override
        public void onOPStateChanged(int oldState, int newState) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onOPStateChanged");
            eventMap.put("old", oldState);
            eventMap.put("new", newState);
            mEvents.success(eventMap);
        }

        @Override
        public void onRotationChanged(int oldAngle, int newAngle) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onRotationChanged");
            eventMap.put("old", oldAngle);
            eventMap.put("new", newAngle);
            mEvents.success(eventMap);
        }

        @Override
        public void onScaleValueChanged(WBScaleValue oldValue, WBScaleValue newValue) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onScaleValueChanged");
            eventMap.put("old", new Gson().toJson(oldValue));
            eventMap.put("new", new Gson().toJson(newValue));
            mEvents.success(eventMap);
        }

        @Override
        public void onScalingRatioChanged(double oldRatio, double newRatio) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onScalingRatioChanged");
            eventMap.put("old", oldRatio);
            eventMap.put("new", newRatio);
            mEvents.success(eventMap);
        }

        @Override
        public void onShowDocChanged(WBID oldWbId, WBID newWbId) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onShowDocChanged");
            eventMap.put("old", new Gson().toJson(oldWbId));
            eventMap.put("new", new Gson().toJson(newWbId));
            mEvents.success(eventMap);
        }

        @Override
        public void onShowPageChanged(int oldPageIndex, int newPageIndex) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onShowPageChanged");
            eventMap.put("old", oldPageIndex);
            eventMap.put("new", newPageIndex);
            mEvents.success(eventMap);
        }

        @Override
        public void onSlidePlayStateChanged(boolean playing) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onSlidePlayStateChanged");
            eventMap.put("playing", playing);
            mEvents.success(eventMap);
        }

        @Override
        public void onStartDrawShape() {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onStartDrawShape");
            mEvents.success(eventMap);
        }

        @Override
        public void onStopDrawShape() {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onStopDrawShape");
            mEvents.success(eventMap);
        }
    };

    /**
     * Forwards tab-bar changes to the document list. Each event carries the affected WbDocEntry
     * serialized under "doc".
     */
    private final WbTabBar.Callbacks tabBarCallbacks = new WbTabBar.Callbacks() {
        @Override
        public void onAddAnalysisDoc(WbDocEntry wbDocEntry) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onAddAnalysisDoc");
            eventMap.put("doc", new Gson().toJson(wbDocEntry));
            mEvents.success(eventMap);
        }

        @Override
        public void onAddDoc(WbDocEntry wbDocEntry) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onAddDoc");
            eventMap.put("doc", new Gson().toJson(wbDocEntry));
            // The active document is read from the viewer when the callback runs and sent along
            // with the added one. Dart can then update both the list and the selection from a
            // single event.
            eventMap.put("activeDoc", new Gson().toJson(mWbViewer.getTabBar().getActiveDoc()));
            mEvents.success(eventMap);
        }

        @Override
        public void onDocNameChanged(WbDocEntry wbDocEntry) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onDocNameChanged");
            eventMap.put("doc", new Gson().toJson(wbDocEntry));
            mEvents.success(eventMap);
        }

        @Override
        public void onRemoveAnalysisDoc(WbDocEntry wbDocEntry) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onRemoveAnalysisDoc");
            eventMap.put("doc", new Gson().toJson(wbDocEntry));
            mEvents.success(eventMap);
        }

        @Override
        public void onRemoveDoc(WbDocEntry wbDocEntry) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onRemoveDoc");
            eventMap.put("doc", new Gson().toJson(wbDocEntry));
            // The active document is read here after the removal callback fires and sent with the
            // removed entry.
            eventMap.put("activeDoc", new Gson().toJson(mWbViewer.getTabBar().getActiveDoc()));
            mEvents.success(eventMap);
        }

        // Progress is sent as raw counts, for example cur 3 of total 10, and Dart works out any
        // percentage itself.
        @Override
        public void onSaveDocProgress(WbDocEntry wbDocEntry, int cur, int total) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onSaveDocProgress");
            eventMap.put("doc", new Gson().toJson(wbDocEntry));
            eventMap.put("cur", cur);
            eventMap.put("total", total);
            mEvents.success(eventMap);
        }

        @Override
        public void onSwitchAnalysisDoc(WbDocEntry wbDocEntry) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onSwitchAnalysisDoc");
            eventMap.put("doc", new Gson().toJson(wbDocEntry));
            mEvents.success(eventMap);
        }

        @Override
        public void onSwitchDoc(WbDocEntry wbDocEntry) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onSwitchDoc");
            eventMap.put("doc", new Gson().toJson(wbDocEntry));
            mEvents.success(eventMap);
        }

        @Override
        public void onSwitchHomePage() {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onSwitchHomePage");
            mEvents.success(eventMap);
        }
    };

    /**
     * Forwards document-analysis progress. The document is identified by its serialized WBID, and
     * the native error code is passed through as it is.
     */
    private final WbAnalysisWindow.Callbacks analysisWindowCallbacks = new WbAnalysisWindow.Callbacks() {
        @Override
        public void onAnalysisDocBegin(WBID wbId, int error) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onAnalysisDocBegin");
            eventMap.put("doc", new Gson().toJson(wbId));
            eventMap.put("error", error);
            mEvents.success(eventMap);
        }

        @Override
        public void onAnalysisDocEnd(WBID wbId, int error) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onAnalysisDocEnd");
            eventMap.put("doc", new Gson().toJson(wbId));
            eventMap.put("error", error);
            mEvents.success(eventMap);
        }

        @Override
        public void onAnalysisDocProgress(WBID wbId, int cur, int total) {
            if (mEvents == null) return;

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onAnalysisDocProgress");
            eventMap.put("doc", new Gson().toJson(wbId));
            eventMap.put("cur", cur);
            eventMap.put("total", total);
            mEvents.success(eventMap);
        }
    };

    /**
     * The creation arguments are ignored. Every call makes a new frame that takes over the shared
     * viewer view.
     */
    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        return new WhiteboardPlatformView(context, viewId);
    }

    /**
     * A native view can have only one parent, so each new frame moves the viewer's view out of
     * whatever frame held it and records that frame in previous, so that dispose can hand it back.
     */
    class WhiteboardPlatformView implements PlatformView {
        /**
         * The container Flutter embeds. It is created once per view and never replaced.
         */
        final FrameLayout current;
        /**
         * The frame that held the viewer view before this one took it, or null if it was detached
         * or no viewer existed.
         */
        final ViewGroup previous;
        /**
         * Stored from create's argument. Nothing in this class reads it afterwards.
         */
        final int viewId;

        WhiteboardPlatformView(Context context, int viewId) {
            this.viewId = viewId;

            this.current = new FrameLayout(context);

            // Without a viewer yet, this frame stays empty. A later init does not add the new
            // viewer's view to frames that already exist.
            if (mWbViewer != null) {
                // The parent is cast to FrameLayout. Within this class, the parents the view gets
                // are the frames made by this constructor and dispose.
                previous = (FrameLayout) mWbViewer.getView().getParent();
                if (previous != null) {
                    // Android's addView throws IllegalStateException if the child still has a
                    // parent, so the view must be detached first.
                    previous.removeView(mWbViewer.getView());
                }

                // No layout params are passed here, so the MATCH_PARENT params set in init make
                // the viewer fill this frame.
                this.current.addView(mWbViewer.getView());
            } else previous = null;
        }

        @Override
        public View getView() {
            // Flutter embeds this frame. It is the same object for the whole life of the view.
            return current;
        }

        /**
         * This undoes the constructor's move while the viewer is still in this frame. The viewer
         * view goes back to the frame that showed it before, or is left detached if it had no
         * parent; a newer frame that took it keeps it. It reads mWbViewer as it is now, so it
         * relies on init or terminate not having swapped the viewer in between.
         */
        @Override
        public void dispose() {
            if (mWbViewer != null && mWbViewer.getView().getParent() == current) {
                current.removeView(mWbViewer.getView());
                // For example, frames A then B are created, so B takes the view from A. Disposing
                // B returns the view to A, while disposing A first does nothing, because B holds
                // the view.
                if (previous != null) previous.addView(mWbViewer.getView());
            }
        }
    }

    /**
     * Only the method handler is detached. The event stream handler, the view factory registration
     * and the viewer are left as they are, and terminate is what releases the viewer.
     */
    public void dispose() {
        mMethodChannel.setMethodCallHandler(null);
    }

    /**
     * bgColor is a packed ARGB int split into its four channels. For example, 0xFF336699 gives
     * alpha 255, red 51, green 102 and blue 153. Any viewer already held is overwritten here
     * without being released, so terminate is the step that releases one.
     */
    public void init(int bgColor) {
        // The static view setup runs before any WbViewer is constructed. terminate pairs it with
        // shutdownWbViews.
        WbViewer.initializeWbViews();

        // The toolbar, tab bar and analysis window callbacks go in through the constructor, while
        // the three observers are attached just after it.
        mWbViewer = new WbViewer(toolBarCallbacks, tabBarCallbacks, analysisWindowCallbacks, Color.alpha(bgColor), Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
        mWbViewer.addWBStateChangeObserver(wbStateChangeObserver);
        mWbViewer.addDocRunStateChangeObserver(docRunStateChangeObserver);
        mWbViewer.addWindowShowStateChangeObserver(windowShowStateChangeObserver);

        // MATCH_PARENT params stay with the view, so every frame that later adopts it gets a
        // viewer that fills it.
        mWbViewer.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * A single-value argument is cast directly from methodCall.arguments, and a map argument is
     * read with argument(key). A wrong type fails with ClassCastException, and a null or missing
     * value fails when it is unboxed to a primitive.
     */
    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case "enableScroll": {
                // Unboxing a null argument throws NullPointerException.
                boolean enable = (boolean) methodCall.arguments;
                mWbViewer.setEnableScroll(enable);
                result.success(null);
                break;
            }

            case "scroll": {
                boolean forward = (boolean)methodCall.arguments;
                // Each call scrolls one eighth of the current view height, negative for forward. A
                // view 800 pixels tall scrolls by -100 forward or +100 back. Integer division
                // makes the step 0 when the height is under 8, including before layout.
                mWbViewer.scroll(0, forward ? -mWbViewer.getView().getHeight() / 8 : mWbViewer.getView().getHeight() / 8);
                result.success(null);
                break;
            }

            case "changeDrawConfig": {
                // argument returns Object, which is unboxed to int here, so a missing "type" key
                // throws NullPointerException.
                int type = methodCall.argument("type");
                String config = methodCall.argument("config");
                // The JSON config is decoded into WBItemDrawInfo. Gson ignores unknown keys and
                // leaves absent fields at their defaults.
                mWbViewer.getToolBar().changeDrawConfig(type, new Gson().fromJson(config, WBItemDrawInfo.class));
                result.success(null);
                break;
            }

            case "getDrawConfig": {
                int type = (int)methodCall.arguments;
                // The draw config is returned as a JSON string rather than a map.
                result.success(new Gson().toJson(mWbViewer.getToolBar().getDrawConfig(type)));
                break;
            }

            case "changeLineDrawProperty": {
                int style = methodCall.argument("pen_style");
                int arrowType = methodCall.argument("arrow_type");
                mWbViewer.getToolBar().changeLineDrawProperty(style, arrowType);
                result.success(null);
                break;
            }

            case "startDrawShape": {
                mWbViewer.getToolBar().startDrawShape();
                result.success(null);
                break;
            }
            case "stopDrawShape": {
                mWbViewer.getToolBar().stopDrawShape();
                result.success(null);
                break;
            }
            case "changeDrawShapeType": {
                int type = (int) methodCall.arguments;
                mWbViewer.getToolBar().changeDrawShapeType(type);
                result.success(null);
                break;
            }
            case "getDrawShapeType": {
                int type = mWbViewer.getToolBar().getDrawShapeType();
                result.success(type);
                break;
            }
            case "isShapeDrawing": {
                boolean drawing = mWbViewer.getToolBar().isShapeDrawing();
                result.success(drawing);
                break;
            }
            case "changeScaleOP": {
                int op = (int)methodCall.arguments;
                // The integer is used as an index into the enum's values() array, so Dart must
                // send ordinals in the enum's declaration order. An out-of-range value throws
                // ArrayIndexOutOfBoundsException.
                mWbViewer.getToolBar().changeScaleOP(WbToolBar.ScaleOP.values()[op]);
                result.success(null);
                break;
            }
            case "scale": {
                String value = (String)methodCall.arguments;
                // The scale value arrives as JSON and is decoded into WBScaleValue, the same form
                // getScaleValue returns.
                mWbViewer.getToolBar().scale(new Gson().fromJson(value, WBScaleValue.class));
                result.success(null);
                break;
            }
            case "getScaleValue": {
                result.success(new Gson().toJson(mWbViewer.getToolBar().getScaleValue()));
                break;
            }
            case "getScalingRatio": {
                result.success(mWbViewer.getToolBar().getScalingRatio());
                break;
            }
            case "rotate": {
                int rotation = (int)methodCall.arguments;
                mWbViewer.getToolBar().rotate(rotation);
                result.success(null);
                break;
            }
            case "getRotation": {
                result.success(mWbViewer.getToolBar().getRotation());
                break;
            }
            case "changePageOP": {
                int op = (int)methodCall.arguments;
                // Uses the same ordinal mapping as changeScaleOP, here into WbToolBar.PageOP.
                mWbViewer.getToolBar().changePageOP(WbToolBar.PageOP.values()[op]);
                result.success(null);
                break;
            }
            case "clearActivePageItems": {
                mWbViewer.getToolBar().clearActivePageItems();
                result.success(null);
                break;
            }
            case "insertImageInActivePage": {
                String picPath = (String)methodCall.arguments;
                mWbViewer.getToolBar().insertImageInActivePage(picPath);
                result.success(null);
                break;
            }
            case "getOPState": {
                // The getter returns a plain int, while changeOPState takes an OPState ordinal.
                int state = mWbViewer.getToolBar().getOPState();
                result.success(state);
                break;
            }
            case "changeOPState": {
                int state = (int)methodCall.arguments;
                // The ordinal indexes WbToolBar.OPState.values(), and the same range rule as
                // changeScaleOP applies.
                mWbViewer.getToolBar().changeOPState(WbToolBar.OPState.values()[state]);
                result.success(null);
                break;
            }
            case "getDocName": {
                result.success(mWbViewer.getToolBar().getDocName());
                break;
            }
            case "numOfDocPages": {
                result.success(mWbViewer.getToolBar().numOfDocPages());
                break;
            }
            case "indexOfActivePage": {
                result.success(mWbViewer.getToolBar().indexOfActivePage());
                break;
            }
            case "switchPage": {
                int index = (int)methodCall.arguments;
                mWbViewer.getToolBar().switchPage(index);
                result.success(null);
                break;
            }
            case "nextPage": {
                // Clamped at the last page. With 5 pages, active index 2 moves to 3 and active
                // index 4 stays. The reply is null either way, so Dart cannot tell whether the
                // page changed.
                int indexOfActivePage = mWbViewer.getToolBar().indexOfActivePage();
                int numOfDocPages = mWbViewer.getToolBar().numOfDocPages();
                if (indexOfActivePage < numOfDocPages - 1) {
                    mWbViewer.getToolBar().switchPage(indexOfActivePage + 1);
                }

                result.success(null);
                break;
            }
            case "prevPage": {
                // Clamped at the first page, so at index 0 nothing happens and the reply is still
                // null.
                int indexOfActivePage = mWbViewer.getToolBar().indexOfActivePage();
                if (indexOfActivePage > 0) {
                    mWbViewer.getToolBar().switchPage(indexOfActivePage - 1);
                }

                result.success(null);
                break;
            }
            case "isSlidePlaying": {
                result.success(mWbViewer.getToolBar().isSlidePlaying());
                break;
            }
            case "docIsReady": {
                result.success(mWbViewer.getToolBar().docIsReady());
                break;
            }
            case "activePageIsReady": {
                result.success(mWbViewer.getToolBar().activePageIsReady());
                break;
            }
            case "getAnalysisDocs": {
                // Each WBID is serialized separately, so Dart receives a list of JSON strings in
                // the order the analysis window returned them.
                WBID[] docs = mWbViewer.getAnalysisWindow().getAnalysisDocs();
                ArrayList<String> items = new ArrayList<>();
                for (WBID doc : docs) {
                    items.add(new Gson().toJson(doc));
                }
                result.success(items);
                break;
            }
            case "haveDocAnalysing": {
                result.success(mWbViewer.getAnalysisWindow().haveDocAnalysing());
                break;
            }
            case "getCurAnalysisDoc": {
                WBID doc = mWbViewer.getAnalysisWindow().getCurAnalysisDoc();
                // Gson serializes a null WBID as the string "null", so Dart gets that text rather
                // than a null reply.
                result.success(new Gson().toJson(doc));
                break;
            }
            case "closeAnalysingDoc": {
                String docId = (String)methodCall.arguments;
                // The id arrives as WBID JSON, and the tab bar, not the analysis window, performs
                // the close.
                mWbViewer.getTabBar().closeAnalysingDoc(new Gson().fromJson(docId, WBID.class));
                result.success(null);
                break;
            }
            case "getDocs": {
                // Uses the same list-of-JSON pattern as getAnalysisDocs, with one WbDocEntry per
                // string.
                WbDocEntry[] docs = mWbViewer.getTabBar().getDocs();
                ArrayList<String> items = new ArrayList<>();
                for (WbDocEntry doc : docs) {
                    items.add(new Gson().toJson(doc));
                }
                result.success(items);
                break;
            }
            case "getActiveDoc": {
                WbDocEntry doc = mWbViewer.getTabBar().getActiveDoc();
                result.success(new Gson().toJson(doc));
                break;
            }
            case "getDoc": {
                String docId = (String)methodCall.arguments;
                // The lookup key is WBID JSON. The entry found, or the string "null", is sent
                // back.
                WbDocEntry doc = mWbViewer.getTabBar().getDoc(new Gson().fromJson(docId, WBID.class));
                result.success(new Gson().toJson(doc));
                break;
            }
            case "newDoc": {
                String name = (String)methodCall.arguments;
                // The tab bar's int status is passed straight back to Dart, which must interpret
                // the code.
                int error = mWbViewer.getTabBar().newDoc(name);
                result.success(error);
                break;
            }
            case "openDoc": {
                // The map keys are "filename" and "password". The int status is returned to Dart
                // as it is.
                String path = methodCall.argument("filename");
                String password = methodCall.argument("password");
                int error = mWbViewer.getTabBar().openDoc(path, password);
                result.success(error);
                break;
            }
            case "setSetting": {
                String setting = (String)methodCall.arguments;
                // The setting JSON is decoded into WbDocSetting before it is applied.
                mWbViewer.getTabBar().setSetting(new Gson().fromJson(setting, WbDocSetting.class));
                result.success(null);
                break;
            }
            case "changeDocName": {
                String item = methodCall.argument("item");
                String name = methodCall.argument("name");
                // The item is decoded as WbTabBarItem, a different type from the WbDocEntry JSON
                // that getDocs and the tab-bar events carry. Gson fills only the fields whose
                // names match.
                mWbViewer.getTabBar().changeDocName(new Gson().fromJson(item, WbTabBarItem.class), name);
                result.success(null);
                break;
            }
            case "closeDoc": {
                String item = (String)methodCall.arguments;
                // Uses the same WbTabBarItem JSON decoding as changeDocName.
                mWbViewer.getTabBar().closeDoc(new Gson().fromJson(item, WbTabBarItem.class));
                result.success(null);
                break;
            }
            case "switchDoc": {
                String item = (String)methodCall.arguments;
                // Uses the same WbTabBarItem JSON decoding as changeDocName.
                mWbViewer.getTabBar().switchDoc(new Gson().fromJson(item, WbTabBarItem.class));
                result.success(null);
                break;
            }
            case "saveDoc": {
                String item = methodCall.argument("item");
                String path = methodCall.argument("filename");
                // The map keys are "item" (WbTabBarItem JSON) and "filename". The tab bar's int
                // status is returned as it is.
                int error = mWbViewer.getTabBar().saveDoc(new Gson().fromJson(item, WbTabBarItem.class), path);
                result.success(error);
                break;
            }
            case "saveActiveDoc": {
                String path = (String)methodCall.arguments;
                // Saves whichever document is active, with no item needed, and returns the int
                // status.
                int error = mWbViewer.getTabBar().saveActiveDoc(path);
                result.success(error);
                break;
            }
            case "cancelSaveDoc": {
                String item = (String)methodCall.arguments;
                // Uses the same WbTabBarItem JSON decoding as saveDoc.
                mWbViewer.getTabBar().cancelSaveDoc(new Gson().fromJson(item, WbTabBarItem.class));
                result.success(null);
                break;
            }
            case "isServerReady": {
                // This case and the ones after it go to ConfClient's whiteboard and never touch
                // mWbViewer, so they are the only cases that do not depend on init.
                result.success(ConfClient.getInstance().confWhiteboard().isServerReady());
                break;
            }
            case "isLocked": {
                result.success(ConfClient.getInstance().confWhiteboard().isLocked());
                break;
            }
            case "hasDataOPPermission": {
                result.success(ConfClient.getInstance().confWhiteboard().hasDataOPPermission());
                break;
            }
            case "refuseSync": {
                // The boolean goes to the conference whiteboard as it is, and nothing is echoed
                // back.
                boolean refuse = (boolean)methodCall.arguments;
                ConfClient.getInstance().confWhiteboard().refuseSync(refuse);
                result.success(null);
                break;
            }
            case "refuseSyncScale": {
                boolean refuse = (boolean)methodCall.arguments;
                ConfClient.getInstance().confWhiteboard().refuseSyncScale(refuse);
                result.success(null);
                break;
            }
            default:
                // An unknown method name throws out of onMethodCall instead of calling
                // result.notImplemented.
                throw new IllegalStateException("Unexpected value: " + methodCall.method);
        }
    }

    /**
     * Reverses init: it detaches the observers, disposes the viewer, clears the field and then
     * shuts down the static view setup. A second call finds mWbViewer null and does nothing.
     * Platform views disposed afterwards see null and leave their frames as they are.
     */
    public void terminate() {
        if (mWbViewer != null) {
            mWbViewer.removeDocRunStateChangeObserver(docRunStateChangeObserver);
            mWbViewer.removeWBStateChangeObserver(wbStateChangeObserver);
            mWbViewer.removeWindowShowStateChangeObserver(windowShowStateChangeObserver);
            mWbViewer.dispose();
            mWbViewer = null;

            // This runs only when a viewer existed, so each shutdownWbViews follows an
            // initializeWbViews from init.
            WbViewer.shutdownWbViews();
        }
    }
}
