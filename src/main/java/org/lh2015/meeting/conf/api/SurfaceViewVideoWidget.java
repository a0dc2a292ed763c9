/*
 * VideoWidget backed by a surface-view viewer that is set after construction. Mirror, scaling,
 * size and native-window calls go to that viewer, and give no-ops, null or 0 while none is set.
 * setViewer hooks the viewer's size-changed events to mListener, which passes each one to every
 * observer in mObservers, such as the one ConfVideo.addPreviewer adds.
 */
package org.lh2015.meeting.conf.api;

import android.view.SurfaceView;

import org.lh2015.qrtc.QRtcSurfaceViewViewer;
import org.webrtc.RendererCommon;

public class SurfaceViewVideoWidget extends VideoWidget {
    private QRtcSurfaceViewViewer mViewer;

    public SurfaceViewVideoWidget(String account, int deviceId) {
        super(account, deviceId);
    }

    public void setMirror(boolean enable) {
        if (mViewer != null) {
            mViewer.setMirror(enable);
        }
    }

    public void setScalingType(RendererCommon.ScalingType type) {
        if (mViewer != null) {
            mViewer.setScalingType(type);
        }
    }

    @Override
    public long getNativeWindow() {
        return mViewer != null ? mViewer.getNativeWindow() : 0;
    }

    public void dispose() {
        if (mViewer != null) mViewer.dispose();
    }

    public SurfaceView getSurfaceView() {
        return mViewer != null ? mViewer.getSurfaceView() : null;
    }

    public void setViewer(QRtcSurfaceViewViewer viewer) {
        mViewer = viewer;
        // This registration is what lets size changes reach observers. With no viewer, no size
        // events are produced.
        if (mViewer != null) mViewer.setOnViewerSizeChangedListener(mListener);
    }

    public QRtcSurfaceViewViewer getViewer() {
        return mViewer;
    }

    @Override
    public int getWidth() {
        return mViewer != null ? mViewer.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        return mViewer != null ? mViewer.getHeight() : 0;
    }

    @Override
    public boolean isPreview() {
        return mViewer != null;
    }

    /**
     * Passes this widget rather than the viewer, so observers can read its account, device id and
     * preview handle.
     */
    private final QRtcSurfaceViewViewer.OnViewerSizeChangedListener mListener = (viewer, width, height) -> {
        for (Observer obs : mObservers) {
            obs.onVideoWidgetSizeChanged(this, width, height);
        }
    };
}
