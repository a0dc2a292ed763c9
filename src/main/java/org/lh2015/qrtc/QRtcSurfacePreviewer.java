package org.lh2015.qrtc;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.CopyOnWriteArrayList;

import org.chromium.base.ThreadUtils;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * A SurfaceView whose surface a producer (a UVC camera) draws into directly: it hands the surface
 * to its SurfaceCallbacks as it comes and goes, and reports size changes to its
 * SurfaceChangedListener. With the hardware scaler on, the surface is kept at the video size.
 */
public class QRtcSurfacePreviewer extends SurfaceView
        implements SurfaceViewRendererBase, VideoSink, SurfaceHolder.Callback {
    private final CopyOnWriteArrayList<VideoSink.SurfaceCallback> callbacks =
            new CopyOnWriteArrayList<>();
    private SurfaceChangedListener surfaceChangedListener;
    RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean hardwareScaler;
    private int videoWidth;
    private int videoHeight;
    private Surface surface;

    public QRtcSurfacePreviewer(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public int getShowWidth() {
        return getWidth();
    }

    @Override
    public int getShowHeight() {
        return getHeight();
    }

    @Override
    public SurfaceView getSurfaceView() {
        return this;
    }

    @Override
    public void dispose() {
        getHolder().removeCallback(this);
        callbacks.clear();
        surfaceChangedListener = null;
    }

    @Override
    public void enableHardwareScaler(boolean enable) {
        hardwareScaler = enable;
        ThreadUtils.runOnUiThread(this::updateSurfaceSize);
    }

    @Override
    public void enableMirror(boolean mirror) {
        setScaleX(mirror ? -1f : 1f);
    }

    @Override
    public void setScaling(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    @Override
    public void setSurfaceChangedListener(SurfaceChangedListener listener) {
        surfaceChangedListener = listener;
    }

    /** The producer draws into the surface itself, so frames are not needed. */
    @Override
    public void onFrame(VideoFrame frame) {
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        ThreadUtils.runOnUiThread(() -> {
            videoWidth = width;
            videoHeight = height;
            updateSurfaceSize();
        });
    }

    @Override
    public void addSurfaceCallback(VideoSink.SurfaceCallback callback) {
        callbacks.addIfAbsent(callback);
    }

    @Override
    public void removeSurfaceCallback(VideoSink.SurfaceCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder.getSurface();
        for (VideoSink.SurfaceCallback callback : callbacks) {
            callback.onSurfaceCreated(this, surface);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        for (VideoSink.SurfaceCallback callback : callbacks) {
            callback.onSurfaceChanged(this, surface, format, width, height);
        }
        if (surfaceChangedListener != null) {
            surfaceChangedListener.onSurfaceChanged(this, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        for (VideoSink.SurfaceCallback callback : callbacks) {
            callback.onSurfaceDestroyed(this, surface);
        }
        surface = null;
    }

    private void updateSurfaceSize() {
        if (hardwareScaler && videoWidth > 0 && videoHeight > 0) {
            getHolder().setFixedSize(videoWidth, videoHeight);
        } else {
            getHolder().setSizeFromLayout();
        }
    }
}
