/*
 * Common contract for a video view backed by a SurfaceView: callers read its shown size, mirror
 * and scale it, toggle hardware scaling, listen for surface size changes and dispose it.
 */
package org.lh2015.qrtc;

import android.view.SurfaceView;

import org.webrtc.RendererCommon;

/**
 * A SurfaceView-based video view, whatever draws into it.
 */
public interface SurfaceViewRendererBase {

    interface SurfaceChangedListener {
        void onSurfaceChanged(SurfaceViewRendererBase renderer, int width, int height);
    }

    int getShowWidth();

    int getShowHeight();

    SurfaceView getSurfaceView();

    void dispose();

    void enableHardwareScaler(boolean enable);

    void enableMirror(boolean mirror);

    void setScaling(RendererCommon.ScalingType scalingType);

    void setSurfaceChangedListener(SurfaceChangedListener listener);
}
