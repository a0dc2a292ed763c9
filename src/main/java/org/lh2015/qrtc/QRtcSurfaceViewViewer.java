/*
 * Combines an optional SurfaceViewRendererBase and an optional VideoSink into one viewer. The sink
 * is wrapped in a VideoRenderer that supplies the native handle, and the renderer base supplies
 * size, view, scaling and mirror settings. Every accessor checks for a missing member and returns
 * 0, 0L or null, or does nothing. Surface size changes from the renderer base go to the listener
 * set through setOnViewerSizeChangedListener, which can be set at any time.
 */
package org.lh2015.qrtc;

import android.view.SurfaceView;

import org.webrtc.RendererCommon;
import org.webrtc.VideoSink;

public class QRtcSurfaceViewViewer {
    private boolean disposed;
    private OnViewerSizeChangedListener onViewerSizeChangedListener;
    private final VideoRenderer videoRenderer;
    private final SurfaceViewRendererBase surfaceViewRenderer;
    private final SurfaceViewRendererBase.SurfaceChangedListener surfaceChangedListener;

    public QRtcSurfaceViewViewer(SurfaceViewRendererBase surfaceViewRendererBase, VideoSink videoSink) {
        this.disposed = false;
        this.onViewerSizeChangedListener = null;
        // The lambda reads the field on each event, so a listener set after construction still
        // receives events; with no listener the event is dropped.
        this.surfaceChangedListener = (rendererBase, width, height) -> {
            if (onViewerSizeChangedListener != null) {
                onViewerSizeChangedListener.onViewerSizeChanged(this, width, height);
            }
        };
        this.surfaceViewRenderer = surfaceViewRendererBase;
        // Without a sink there is no VideoRenderer, and getNativeWindow returns 0.
        this.videoRenderer = (videoSink != null ? new VideoRenderer(videoSink) : null);
        if (surfaceViewRendererBase != null) {
            // The size listener is attached only when a renderer base exists, so a viewer with no
            // renderer base never reports size changes.
            this.surfaceViewRenderer.setSurfaceChangedListener(this.surfaceChangedListener);
        }
    }

    public void dispose() {
        if (!this.disposed) {
            // The VideoRenderer is disposed before the renderer base; the flag makes repeated
            // calls no-ops.
            if (this.videoRenderer != null) {
                this.videoRenderer.dispose();
            }
            if (this.surfaceViewRenderer != null) {
                this.surfaceViewRenderer.dispose();
            }
            this.disposed = true;
        }
    }

    public int getHeight() {
        if (this.surfaceViewRenderer != null) {
            // This is the height of the shown area as the renderer base reports it.
            return this.surfaceViewRenderer.getShowHeight();
        }
        return 0;
    }

    public long getNativeWindow() {
        if (this.videoRenderer != null) {
            return this.videoRenderer.getNativeSink();
        }
        return 0L;
    }

    public SurfaceView getSurfaceView() {
        if (this.surfaceViewRenderer != null) {
            return this.surfaceViewRenderer.getSurfaceView();
        }
        return null;
    }

    public int getWidth() {
        if (this.surfaceViewRenderer != null) {
            return this.surfaceViewRenderer.getShowWidth();
        }
        return 0;
    }

    public boolean isEmpty() {
        // Only the renderer base counts, so a viewer holding just a sink is still empty.
        return this.surfaceViewRenderer == null;
    }

    public void setEnableHardwareScaler(boolean enable) {
        if (this.surfaceViewRenderer != null) {
            this.surfaceViewRenderer.enableHardwareScaler(enable);
        }
    }

    public void setMirror(boolean mirror) {
        if (this.surfaceViewRenderer != null) {
            this.surfaceViewRenderer.enableMirror(mirror);
        }
    }

    public void setOnViewerSizeChangedListener(OnViewerSizeChangedListener onViewerSizeChangedListener) {
        this.onViewerSizeChangedListener = onViewerSizeChangedListener;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        if (this.surfaceViewRenderer != null) {
            this.surfaceViewRenderer.setScaling(scalingType);
        }
    }

    public interface OnViewerSizeChangedListener {
        void onViewerSizeChanged(QRtcSurfaceViewViewer qrtcSurfaceViewViewer, int width, int height);
    }
}
