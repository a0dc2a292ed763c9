package org.lh2015.qrtc;

import android.content.Context;
import android.view.SurfaceHolder;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;

/**
 * A SurfaceView that draws the frames given to onFrame itself, through a SurfaceTextureRenderer
 * bound to its surface. It answers to both the renderer-base names (setScaling,
 * enableHardwareScaler) and the SurfaceViewRenderer-style ones (setScalingType,
 * setEnableHardwareScaler).
 */
public class QRtcSurfaceViewRenderer extends QRtcSurfacePreviewer {
    private final SurfaceTextureRenderer renderer = new SurfaceTextureRenderer("QRtcSurfaceViewRenderer");

    public QRtcSurfaceViewRenderer(Context context) {
        super(context);
        renderer.setScaling(scalingType);
    }

    /** events may be null. Frame sizes also set the video size for the hardware scaler. */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
        renderer.init(sharedContext, new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
                if (events != null) {
                    events.onFirstFrameRendered();
                }
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                boolean turned = rotation % 180 != 0;
                onVideoSizeChanged(turned ? videoHeight : videoWidth,
                        turned ? videoWidth : videoHeight);
                if (events != null) {
                    events.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
                }
            }
        });
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        setScaling(scalingType);
    }

    public void setEnableHardwareScaler(boolean enable) {
        enableHardwareScaler(enable);
    }

    @Override
    public void setScaling(RendererCommon.ScalingType scalingType) {
        super.setScaling(scalingType);
        renderer.setScaling(scalingType);
    }

    /** Mirrored when drawn. */
    @Override
    public void enableMirror(boolean mirror) {
        renderer.setMirror(mirror);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        renderer.onFrame(frame);
    }

    @Override
    public void dispose() {
        super.dispose();
        renderer.release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        renderer.setSurface(holder.getSurface());
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        renderer.setSurface(null);
    }
}
