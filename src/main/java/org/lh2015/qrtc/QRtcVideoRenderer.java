/*
 * Hosts one child view inside a ViewGroup and routes the SurfaceViewRendererBase and VideoSink
 * calls to it. When preview is on the child is a QRtcSurfacePreviewer; otherwise it is a
 * QRtcSurfaceViewRenderer drawing with the shared EglBase. No child exists until setPreviewDisplay
 * is first called. Scaling, hardware scaler, mirror, the size listener and the surface callback
 * are therefore kept in fields and replayed onto each newly built child. Frames reach only the EGL
 * renderer, and size queries read the ViewGroup itself, whichever child is present.
 */
package org.lh2015.qrtc;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

class QRtcVideoRenderer implements SurfaceViewRendererBase, VideoSink {
    private final Context context;
    private final EglBase eglBase;
    private boolean enableHardwareScaler;
    private boolean isMirror;
    /**
     * Serializes the child swap in setPreviewDisplay with onFrame, so a frame is never handed to a
     * renderer that is being disposed and nulled.
     */
    private final Object locker = new Object();
    private SurfaceViewRendererBase.SurfaceChangedListener listener;
    private RendererCommon.ScalingType scalingType;
    private final ViewGroup viewGroup;
    /**
     * After setPreviewDisplay, exactly one of the two child fields is non-null; before it, both
     * are null.
     */
    private QRtcSurfacePreviewer qRtcSurfacePreviewer;
    private QRtcSurfaceViewRenderer qRtcSurfaceViewRenderer;
    /**
     * Only the last added callback is kept, and it is replayed onto each child built later.
     */
    VideoSink.SurfaceCallback callback;

    QRtcVideoRenderer(Context context, ViewGroup viewGroup, EglBase eglBase, RendererCommon.ScalingType scalingType, boolean enableHardwareScaler) {
        this.context = context;
        this.viewGroup = viewGroup;
        this.eglBase = eglBase;
        this.scalingType = scalingType;
        this.enableHardwareScaler = enableHardwareScaler;
    }

    @Override
    public int getShowHeight() {
        // This reads the container's size rather than the child's, so it works before any child
        // exists.
        return this.viewGroup.getHeight();
    }

    @Override
    public int getShowWidth() {
        return this.viewGroup.getWidth();
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Only one child exists at a time, so checking the previewer first here and the renderer
        // first in the setters reaches the same child.
        QRtcSurfacePreviewer qRtcSurfacePreviewer = this.qRtcSurfacePreviewer;
        if (qRtcSurfacePreviewer != null) {
            qRtcSurfacePreviewer.onVideoSizeChanged(width, height);
        } else {
            QRtcSurfaceViewRenderer qRtcSurfaceViewRenderer = this.qRtcSurfaceViewRenderer;
            if (qRtcSurfaceViewRenderer != null) {
                qRtcSurfaceViewRenderer.onVideoSizeChanged(width, height);
            }
        }
    }

    @Override
    public Surface getSurface() {
        QRtcSurfacePreviewer qRtcSurfacePreviewer = this.qRtcSurfacePreviewer;
        if (qRtcSurfacePreviewer != null) {
            return qRtcSurfacePreviewer.getSurface();
        }
        QRtcSurfaceViewRenderer qRtcSurfaceViewRenderer = this.qRtcSurfaceViewRenderer;
        if (qRtcSurfaceViewRenderer != null) {
            return qRtcSurfaceViewRenderer.getSurface();
        }
        return null;
    }

    @Override
    public SurfaceView getSurfaceView() {
        QRtcSurfacePreviewer qRtcSurfacePreviewer = this.qRtcSurfacePreviewer;
        if (qRtcSurfacePreviewer != null) {
            return qRtcSurfacePreviewer.getSurfaceView();
        }
        QRtcSurfaceViewRenderer qRtcSurfaceViewRenderer = this.qRtcSurfaceViewRenderer;
        if (qRtcSurfaceViewRenderer != null) {
            return qRtcSurfaceViewRenderer.getSurfaceView();
        }
        return null;
    }

    @Override
    public void addSurfaceCallback(VideoSink.SurfaceCallback surfaceCallback) {
        // The callback is stored before forwarding, so a child created later by setPreviewDisplay
        // also receives it; a new call replaces the old one.
        this.callback = surfaceCallback;
        QRtcSurfacePreviewer qRtcSurfacePreviewer = this.qRtcSurfacePreviewer;
        if (qRtcSurfacePreviewer != null) {
            qRtcSurfacePreviewer.addSurfaceCallback(surfaceCallback);
        } else {
            QRtcSurfaceViewRenderer qRtcSurfaceViewRenderer = this.qRtcSurfaceViewRenderer;
            if (qRtcSurfaceViewRenderer != null) {
                qRtcSurfaceViewRenderer.addSurfaceCallback(surfaceCallback);
            }
        }
    }

    @Override
    public void dispose() {
        // Only the current child is disposed. It stays in the ViewGroup, and its field is not
        // cleared.
        QRtcSurfacePreviewer qRtcSurfacePreviewer = this.qRtcSurfacePreviewer;
        if (qRtcSurfacePreviewer != null) {
            qRtcSurfacePreviewer.dispose();
            return;
        }
        QRtcSurfaceViewRenderer qRtcSurfaceViewRenderer = this.qRtcSurfaceViewRenderer;
        if (qRtcSurfaceViewRenderer != null) {
            qRtcSurfaceViewRenderer.dispose();
        }
    }

    /**
     * Stored so the next child built in setPreviewDisplay starts with this
     * value.
     */
    @Override
    public void enableHardwareScaler(boolean enable) {
        this.enableHardwareScaler = enable;
        QRtcSurfaceViewRenderer qRtcSurfaceViewRenderer = this.qRtcSurfaceViewRenderer;
        if (qRtcSurfaceViewRenderer != null) {
            qRtcSurfaceViewRenderer.enableHardwareScaler(enable);
        } else {
            QRtcSurfacePreviewer qRtcSurfacePreviewer = this.qRtcSurfacePreviewer;
            if (qRtcSurfacePreviewer != null) {
                qRtcSurfacePreviewer.enableHardwareScaler(enable);
            }
        }
    }

    @Override
    public void enableMirror(boolean mirror) {
        // The mirror flag follows the same store-and-replay rule as the hardware scaler.
        this.isMirror = mirror;
        QRtcSurfaceViewRenderer qRtcSurfaceViewRenderer = this.qRtcSurfaceViewRenderer;
        if (qRtcSurfaceViewRenderer != null) {
            qRtcSurfaceViewRenderer.enableMirror(mirror);
        } else {
            QRtcSurfacePreviewer qRtcSurfacePreviewer = this.qRtcSurfacePreviewer;
            if (qRtcSurfacePreviewer != null) {
                qRtcSurfacePreviewer.enableMirror(mirror);
            }
        }
    }

    @Override
    public void onFrame(final VideoFrame videoFrame) {
        synchronized (locker) {
            QRtcSurfaceViewRenderer qRtcSurfaceViewRenderer = this.qRtcSurfaceViewRenderer;
            // Frames are dropped while in preview mode or before setPreviewDisplay, because no EGL
            // renderer exists then.
            if (qRtcSurfaceViewRenderer != null) {
                qRtcSurfaceViewRenderer.onFrame(videoFrame);
            }
        }
    }

    @Override
    public void removeSurfaceCallback(VideoSink.SurfaceCallback surfaceCallback) {
        // The stored callback is cleared whatever the argument is, while the child receives the
        // argument itself.
        this.callback = null;
        QRtcSurfacePreviewer qRtcSurfacePreviewer = this.qRtcSurfacePreviewer;
        if (qRtcSurfacePreviewer != null) {
            qRtcSurfacePreviewer.removeSurfaceCallback(surfaceCallback);
        } else {
            QRtcSurfaceViewRenderer qRtcSurfaceViewRenderer = this.qRtcSurfaceViewRenderer;
            if (qRtcSurfaceViewRenderer != null) {
                qRtcSurfaceViewRenderer.removeSurfaceCallback(surfaceCallback);
            }
        }
    }

    // Swaps the child view: a previewer surface when preview is on, an EGL renderer otherwise.
    @Override
    public void setPreviewDisplay(boolean preview) {
        // Repeating preview=true while a previewer exists does nothing.
        if (preview && this.qRtcSurfacePreviewer != null) {
            return;
        }
        // This also skips preview=false when a renderer already exists. For example, false with no
        // child builds a renderer; a later true removes and disposes it and builds a previewer.
        if (preview || this.qRtcSurfaceViewRenderer == null) {
            synchronized (locker) {
                SurfaceView view;
                if (preview) {
                    QRtcSurfaceViewRenderer qRtcSurfaceViewRenderer = this.qRtcSurfaceViewRenderer;
                    if (qRtcSurfaceViewRenderer != null) {
                        // The renderer is removed from the ViewGroup and disposed, then nulled
                        // inside the lock, so an onFrame waiting on the lock finds no renderer.
                        this.viewGroup.removeView(qRtcSurfaceViewRenderer);
                        this.qRtcSurfaceViewRenderer.dispose();
                        this.qRtcSurfaceViewRenderer = null;
                    }
                    // The new previewer receives the stored scaling, scaler and mirror values
                    // before it is added to the view tree.
                    this.qRtcSurfacePreviewer = new QRtcSurfacePreviewer(this.context);
                    this.qRtcSurfacePreviewer.setScaling(this.scalingType);
                    this.qRtcSurfacePreviewer.enableHardwareScaler(this.enableHardwareScaler);
                    this.qRtcSurfacePreviewer.enableMirror(this.isMirror);
                    SurfaceViewRendererBase.SurfaceChangedListener surfaceChangedListener = this.listener;
                    if (surfaceChangedListener != null) {
                        this.qRtcSurfacePreviewer.setSurfaceChangedListener(surfaceChangedListener);
                    }
                    VideoSink.SurfaceCallback surfaceCallback = this.callback;
                    if (surfaceCallback != null) {
                        this.qRtcSurfacePreviewer.addSurfaceCallback(surfaceCallback);
                    }
                    view = this.qRtcSurfacePreviewer;
                } else {
                    QRtcSurfacePreviewer previewer = this.qRtcSurfacePreviewer;
                    if (previewer != null) {
                        this.viewGroup.removeView(previewer);
                        this.qRtcSurfacePreviewer.dispose();
                        this.qRtcSurfacePreviewer = null;
                    }
                    this.qRtcSurfaceViewRenderer = new QRtcSurfaceViewRenderer(this.context);
                    // The renderer shares the EglBase context, and no RendererEvents are passed.
                    this.qRtcSurfaceViewRenderer.init(this.eglBase.getEglBaseContext(), null);
                    this.qRtcSurfaceViewRenderer.setScalingType(this.scalingType);
                    // The media-overlay z-order lets this SurfaceView sit above another
                    // SurfaceView in the same window.
                    this.qRtcSurfaceViewRenderer.setZOrderMediaOverlay(true);
                    this.qRtcSurfaceViewRenderer.setEnableHardwareScaler(this.enableHardwareScaler);
                    this.qRtcSurfaceViewRenderer.enableMirror(this.isMirror);
                    SurfaceViewRendererBase.SurfaceChangedListener surfaceChangedListener = this.listener;
                    if (surfaceChangedListener != null) {
                        this.qRtcSurfaceViewRenderer.setSurfaceChangedListener(surfaceChangedListener);
                    }
                    VideoSink.SurfaceCallback surfaceCallback = this.callback;
                    if (surfaceCallback != null) {
                        this.qRtcSurfaceViewRenderer.addSurfaceCallback(surfaceCallback);
                    }
                    view = this.qRtcSurfaceViewRenderer;
                }
                // The new child is appended to the ViewGroup while the lock is still held.
                this.viewGroup.addView(view);
            }
        }
    }

    @Override
    public void setScaling(RendererCommon.ScalingType scalingType) {
        // The value is stored so a child built later starts with the current scaling type.
        this.scalingType = scalingType;
        QRtcSurfaceViewRenderer qRtcSurfaceViewRenderer = this.qRtcSurfaceViewRenderer;
        if (qRtcSurfaceViewRenderer != null) {
            qRtcSurfaceViewRenderer.setScaling(scalingType);
        } else {
            QRtcSurfacePreviewer qRtcSurfacePreviewer = this.qRtcSurfacePreviewer;
            if (qRtcSurfacePreviewer != null) {
                qRtcSurfacePreviewer.setScaling(scalingType);
            }
        }
    }

    @Override
    public void setSurfaceChangedListener(SurfaceViewRendererBase.SurfaceChangedListener surfaceChangedListener) {
        // The listener is stored for replay, because a swap in setPreviewDisplay builds a child
        // that otherwise would not have it.
        this.listener = surfaceChangedListener;
        QRtcSurfaceViewRenderer qRtcSurfaceViewRenderer = this.qRtcSurfaceViewRenderer;
        if (qRtcSurfaceViewRenderer != null) {
            qRtcSurfaceViewRenderer.setSurfaceChangedListener(surfaceChangedListener);
        } else {
            QRtcSurfacePreviewer qRtcSurfacePreviewer = this.qRtcSurfacePreviewer;
            if (qRtcSurfacePreviewer != null) {
                qRtcSurfacePreviewer.setSurfaceChangedListener(surfaceChangedListener);
            }
        }
    }
}
