// Stand-in for the custom WebRTC build's v0_2 (outside code): VideoSink's default-method bodies. A
// sink without a surface of its own has no surface events, so both do nothing.
package org.webrtc;

public class v0_2 {
    public static void a(VideoSink sink, VideoSink.SurfaceCallback callback) {
    }

    public static void d(VideoSink sink, VideoSink.SurfaceCallback callback) {
    }
}
