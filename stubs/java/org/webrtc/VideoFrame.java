// Stand-in for WebRTC's org.webrtc.VideoFrame (outside code): one picture, with its size, its
// clockwise rotation in degrees and its pixels as ARGB ints row by row (null when the producer
// sends only the size).
package org.webrtc;

public class VideoFrame {
    private final int width;
    private final int height;
    private final int rotation;
    private final int[] argb;

    public VideoFrame(int width, int height, int rotation, int[] argb) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.argb = argb;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public int[] getArgb() {
        return argb;
    }
}
