package org.lh2015.meeting.conf.wb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.chromium.base.ContextUtils;
import org.chromium.base.annotations.CalledByNative;

/**
 * A whiteboard viewer. It owns a View that native code draws into (through the qbase helpers),
 * the sink for state changes, and the tool bar, tab bar and analysis window.
 */
public class WbViewer {
    private final WbSink mSink;
    private final WbToolBar mToolBar;
    private final WbTabBar mTabBar;
    private final WbAnalysisWindow mAnalysisWindow;
    private final WbView mView;
    private long nativeWbViewer;

    /**
     * initializeWbViews must run before the first viewer is made, and shutdownWbViews after the
     * last one is disposed.
     */
    public static void initializeWbViews() {
        nativeInitializeWbViews();
    }

    public static void shutdownWbViews() {
        nativeShutdownWbViews();
    }

    /**
     * The color, each channel 0 to 255, is the background around the pages. The View is made on
     * the application context and has no parent yet.
     */
    public WbViewer(WbToolBar.Callbacks toolBarCallbacks, WbTabBar.Callbacks tabBarCallbacks,
                    WbAnalysisWindow.Callbacks analysisWindowCallbacks, int alpha, int red, int green, int blue) {
        mSink = new WbSink();
        mToolBar = new WbToolBar(toolBarCallbacks);
        mTabBar = new WbTabBar(tabBarCallbacks);
        mAnalysisWindow = new WbAnalysisWindow(analysisWindowCallbacks);
        mView = new WbView(ContextUtils.getApplicationContext());
        mView.setBackgroundColor(Color.argb(alpha, red, green, blue));
        nativeWbViewer = nativeCreate(mSink.getNativeWbSink(), mToolBar, mTabBar, mAnalysisWindow);
    }

    public View getView() {
        return mView;
    }

    public WbToolBar getToolBar() {
        return mToolBar;
    }

    public WbTabBar getTabBar() {
        return mTabBar;
    }

    public WbAnalysisWindow getAnalysisWindow() {
        return mAnalysisWindow;
    }

    public void addWBStateChangeObserver(WbSink.WBStateChangeObserver observer) {
        mSink.addWBStateChangeObserver(observer);
    }

    public void addDocRunStateChangeObserver(WbSink.DocRunStateChangeObserver observer) {
        mSink.addDocRunStateChangeObserver(observer);
    }

    public void addWindowShowStateChangeObserver(WbSink.WindowShowStateChangeObserver observer) {
        mSink.addWindowShowStateChangeObserver(observer);
    }

    public void removeWBStateChangeObserver(WbSink.WBStateChangeObserver observer) {
        mSink.removeWBStateChangeObserver(observer);
    }

    public void removeDocRunStateChangeObserver(WbSink.DocRunStateChangeObserver observer) {
        mSink.removeDocRunStateChangeObserver(observer);
    }

    public void removeWindowShowStateChangeObserver(WbSink.WindowShowStateChangeObserver observer) {
        mSink.removeWindowShowStateChangeObserver(observer);
    }

    /**
     * Scrolling moves the shown area by pixels; a negative dy moves toward the top.
     */
    public void setEnableScroll(boolean enable) {
        nativeSetEnableScroll(nativeWbViewer, enable);
    }

    public void scroll(int dx, int dy) {
        nativeScroll(nativeWbViewer, dx, dy);
    }

    /**
     * Takes the View out of its parent and frees the native viewer before the sink it calls into.
     * Afterwards the View draws nothing, and a second call does nothing.
     */
    public void dispose() {
        if (nativeWbViewer == 0) return;
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) parent.removeView(mView);
        nativeFree(nativeWbViewer);
        nativeWbViewer = 0;
        mSink.dispose();
    }

    /*native call*/
    @CalledByNative
    void requestRender() {
        // Native code may ask from any thread; the View repaints on the UI thread.
        mView.postInvalidate();
    }

    private class WbView extends View {
        WbView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (nativeWbViewer != 0) nativeDraw(nativeWbViewer, canvas);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            if (nativeWbViewer != 0) nativeResize(nativeWbViewer, w, h);
        }

        /**
         * Passes the masked action and the point in View pixels.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (nativeWbViewer == 0) return false;
            return nativeTouch(nativeWbViewer, event.getActionMasked(), event.getX(), event.getY());
        }
    }

    private static native void nativeInitializeWbViews();
    private static native void nativeShutdownWbViews();
    private native long nativeCreate(long wbSink, WbToolBar toolBar, WbTabBar tabBar, WbAnalysisWindow analysisWindow);
    private static native void nativeFree(long viewer);
    private static native void nativeDraw(long viewer, Canvas canvas);
    private static native void nativeResize(long viewer, int width, int height);
    private static native boolean nativeTouch(long viewer, int action, float x, float y);
    private static native void nativeSetEnableScroll(long viewer, boolean enable);
    private static native void nativeScroll(long viewer, int dx, int dy);
}
