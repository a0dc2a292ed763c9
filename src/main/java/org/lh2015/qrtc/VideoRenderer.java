/*
 * Forwards frames, size changes, surface queries and preview toggles to an inner VideoSink, and
 * does nothing for each when that target is null. A native peer is created at construction, its
 * handle is exposed by getNativeSink, and dispose frees it. Surface events from the target are
 * passed on to this renderer's own listeners with this renderer as the source. A listener that
 * compares sinks, as UvcWrapper's callback does, therefore matches the wrapper rather than the
 * inner sink.
 */
package org.lh2015.qrtc;

import android.view.Surface;

import java.util.ArrayList;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class VideoRenderer implements VideoSink {

    private final VideoSink target;
    private final long nativeSink;
    public VideoRenderer(VideoSink videoSink) {
        this.target = videoSink;
        // The native peer is created before the target callback is registered; dispose undoes
        // both.
        nativeSink = nativeWrapSink(this);
        if (videoSink != null)
            videoSink.addSurfaceCallback(callback);
    }
    /**
     * Plain list with no duplicate check, so a listener added twice receives every event twice.
     */
    private final ArrayList<VideoSink.SurfaceCallback> callbacks = new ArrayList<>();
    /**
     * Registered once with the target; each event goes to every listener with VideoRenderer.this
     * in place of the target.
     */
    private final VideoSink.SurfaceCallback callback = new SurfaceCallback() {
        @Override
        public void onSurfaceCreated(VideoSink videoSink, Surface surface) {
            for (VideoSink.SurfaceCallback callback: callbacks)
                callback.onSurfaceCreated(VideoRenderer.this, surface);
        }

        @Override
        public void onSurfaceChanged(VideoSink videoSink, Surface surface, int format, int width, int height) {
            for (VideoSink.SurfaceCallback callback: callbacks)
                callback.onSurfaceChanged(VideoRenderer.this, surface, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(VideoSink videoSink, Surface surface) {
            for (VideoSink.SurfaceCallback callback: callbacks)
                callback.onSurfaceDestroyed(VideoRenderer.this, surface);
        }
    };

    @Override
    public void addSurfaceCallback(SurfaceCallback surfaceCallback) {
        callbacks.add(surfaceCallback);
    }

    /**
     * Detaches from the target before freeing the native peer, so no further surface events reach
     * this renderer's listeners.
     */
    public void dispose() {
        if (target != null)
            target.removeSurfaceCallback(callback);
        nativeFreeSink(nativeSink);
    }

    public long getNativeSink() {
        return nativeSink;
    }

    @Override
    public Surface getSurface() {
        if (target != null)
            return target.getSurface();
        return null;
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        if (target == null)
            return;
        target.onFrame(videoFrame);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (target != null)
            target.onVideoSizeChanged(width, height);
    }

    @Override
    public void removeSurfaceCallback(SurfaceCallback surfaceCallback) {
        callbacks.remove(surfaceCallback);
    }

    @Override
    public void setPreviewDisplay(boolean preview) {
        if (target != null)
            target.setPreviewDisplay(preview);
    }

    private static native long nativeWrapSink(VideoSink sink);
    private static native void nativeFreeSink(long nativeSink);
}
