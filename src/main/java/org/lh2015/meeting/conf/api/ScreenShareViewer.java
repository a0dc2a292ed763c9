/*
 * Hosts a screen-share video view inside a full-size FrameLayout with a background color, and
 * links that view to a native screen-share viewer. createPreviewer builds a surface viewer through
 * the QRtc client, wraps it in a ZoomScrollLayout and attaches it. It then asks the conference
 * base for a native viewer bound to the surface's native window. releasePreviewer tears these down
 * again. Both methods treat a non-null mZoomScrollLayout as the attached state.
 */
package org.lh2015.meeting.conf.api;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.lh2015.meeting.common.Initializer;
import org.lh2015.meeting.utils.ZoomScrollLayout;
import org.lh2015.qrtc.QRtcSurfaceViewViewer;
import org.webrtc.RendererCommon;

public class ScreenShareViewer {
    /**
     * Holds 0 while no native viewer exists. createPreviewer sets it and releasePreviewer resets
     * it.
     */
    long nativeViewerPointer;

    final FrameLayout mContainer;

    final int mColor;
    final Context mContext;

    QRtcSurfaceViewViewer mViewer;
    ZoomScrollLayout mZoomScrollLayout;

    public ScreenShareViewer(Context context, int color) {
        mContext = context;
        mColor = color;

        mContainer = new FrameLayout(context);
        mContainer.setBackgroundColor(color);
        mContainer.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return mContainer;
    }

    public void createPreviewer(String guid, boolean isLocal) {
        // Already attached, so calling again does not create a second viewer.
        if (mZoomScrollLayout != null) return;

        mViewer = Initializer.getInstance().getQRtcClient().createVideoViewer(
                RendererCommon.ScalingType.SCALE_ASPECT_FIT, isLocal);

        // If the client returns no viewer, nothing is added and the state stays detached, so a
        // later call can retry.
        if (mViewer != null) {
            mZoomScrollLayout = new ZoomScrollLayout(mContext);
            mZoomScrollLayout.setBackgroundColor(mColor);
            mZoomScrollLayout.addView(mViewer.getSurfaceView());

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mZoomScrollLayout.setLayoutParams(params);
            mZoomScrollLayout.setGravity(Gravity.CENTER);

            mContainer.addView(mZoomScrollLayout);

            // Runs last, after the view is already in the container; guid names the share to show.
            nativeViewerPointer = ConfClient.getInstance().confBase().createSSViewer(guid, mViewer.getNativeWindow());
        }
    }

    public void releasePreviewer() {
        if (mZoomScrollLayout != null) {

            // The native viewer is released before the surface viewer is disposed, because it was
            // built on that viewer's native window.
            if (nativeViewerPointer != 0) {
                ConfClient.getInstance().confBase().releaseSSViewer(nativeViewerPointer);
                nativeViewerPointer = 0;
            }

            mContainer.removeView(mZoomScrollLayout);
            mZoomScrollLayout.removeView(mViewer.getSurfaceView());
            mViewer.dispose();
            mZoomScrollLayout = null;
            mViewer = null;
        }
    }

    public long getNativeViewer() {
        return nativeViewerPointer;
    }
}
