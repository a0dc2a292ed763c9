/*
 * Static methods that take a SurfaceViewRendererBase and do nothing with it, since every method
 * body is empty. The one with a return value, getSurfaceView, returns null for any input.
 */
package org.lh2015.qrtc;

import android.view.SurfaceView;

import org.webrtc.RendererCommon;

final public class SurfaceViewRendererHelper {
    public static void setSurfaceChangedListener(SurfaceViewRendererBase viewRendererBase, SurfaceViewRendererBase.SurfaceChangedListener surfaceChangedListener) {
    }

    public static void init(SurfaceViewRendererBase viewRendererBase) {
    }

    /**
     * Callers get null here whatever renderer they pass, so they must handle a missing
     * SurfaceView.
     */
    public static SurfaceView getSurfaceView(SurfaceViewRendererBase viewRendererBase) {
        return null;
    }

    public static void setMirror(SurfaceViewRendererBase viewRendererBase, boolean mirror) {}

    public static void setScalingType(SurfaceViewRendererBase viewRendererBase, RendererCommon.ScalingType scalingType) {
    }

    public static void setHardwareScalerEnabled(SurfaceViewRendererBase renderer, boolean enabled) {
    }
}
