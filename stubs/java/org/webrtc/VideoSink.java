// Stand-in for WebRTC's org.webrtc.VideoSink (outside code, custom build): takes frames, and may
// offer a Surface that a producer draws into directly, with callbacks for that surface.
package org.webrtc;

import android.view.Surface;

public interface VideoSink {
    interface SurfaceCallback {
        void onSurfaceCreated(VideoSink sink, Surface surface);

        void onSurfaceChanged(VideoSink sink, Surface surface, int format, int width, int height);

        void onSurfaceDestroyed(VideoSink sink, Surface surface);
    }

    void onFrame(VideoFrame frame);

    /** The surface a producer may draw into, or null. */
    default Surface getSurface() {
        return null;
    }

    default void onVideoSizeChanged(int width, int height) {
    }

    default void setPreviewDisplay(boolean preview) {
    }

    // A sink without a surface of its own has no surface events, so both do nothing.
    default void addSurfaceCallback(SurfaceCallback callback) {
    }

    default void removeSurfaceCallback(SurfaceCallback callback) {
    }
}
