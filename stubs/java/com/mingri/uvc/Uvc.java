// Stand-in for com.mingri.uvc.Uvc (outside code): a UVC camera that encodes H.264 streams (types 0,
// 1, 2) and has pan/tilt/zoom. It keeps what is set and, while previewing with a callback, delivers
// one frame per open stream at that stream's frame rate: Annex-B H.264 whose first byte is
// replaced by the stream type.
package com.mingri.uvc;

import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Uvc {
    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, Uvc uvc);
    }

    /** One encoded stream; its run() delivers a frame and schedules the next. */
    private class Stream implements Runnable {
        final byte type;
        byte encodeType;
        Size size;
        byte frameRate = 30;
        byte rcMode;
        byte minQp;
        byte maxQp;
        int bitrate;
        int idrInterval;
        byte profile;
        byte level;
        boolean keyFrame = true;
        int frames;

        Stream(byte type) {
            this.type = type;
        }

        @Override
        public void run() {
            if (!previewing || previewCallback == null) {
                return;
            }
            boolean key = keyFrame || (idrInterval > 0 && frames % idrInterval == 0);
            keyFrame = false;
            byte[] data = {type, 0, 0, 1, (byte) (key ? 0x65 : 0x41),
                    (byte) (frames >> 24), (byte) (frames >> 16), (byte) (frames >> 8), (byte) frames};
            frames++;
            previewCallback.onPreviewFrame(data, Uvc.this);
            callbackHandler.postDelayed(this, 1000 / Math.max(1, frameRate));
        }
    }

    private static final List<Size> SIZES =
            Arrays.asList(new Size(1920, 1080), new Size(1280, 720), new Size(640, 360));

    private final Map<Byte, Stream> streams = new HashMap<>();
    private boolean released;
    private boolean previewing;
    private Surface previewSurface;
    private PreviewCallback previewCallback;
    private Handler callbackHandler;
    private byte videoFlip;

    /** The native library is not needed by this stand-in. */
    public static void loadLibrary() {
    }

    public static Uvc open(int index) {
        return new Uvc();
    }

    public List<Size> getSupportedFrameSizes() {
        return SIZES;
    }

    public void setPreviewDisplay(Surface surface) throws IOException {
        if (released) {
            throw new IOException("camera released");
        }
        previewSurface = surface;
    }

    public void setPreviewCallback(PreviewCallback callback, Handler handler) {
        stopFrames();
        previewCallback = callback;
        callbackHandler = handler;
        startFrames();
    }

    public void setVideoFlip(byte flip) {
        videoFlip = flip;
    }

    public void startPreview() {
        previewing = !released;
        startFrames();
    }

    public void stopPreview() {
        previewing = false;
        stopFrames();
    }

    public void release() {
        stopPreview();
        released = true;
        previewSurface = null;
        streams.clear();
    }

    public int openStream(byte type) {
        if (released) {
            return -1;
        }
        if (!streams.containsKey(type)) {
            Stream stream = new Stream(type);
            streams.put(type, stream);
            if (previewing && callbackHandler != null) {
                callbackHandler.post(stream);
            }
        }
        return 0;
    }

    public int setStreamEncodeType(byte type, byte encodeType) {
        Stream stream = streams.get(type);
        if (stream == null) {
            return -1;
        }
        stream.encodeType = encodeType;
        return 0;
    }

    public int setStreamVideoSize(byte type, Size size) {
        Stream stream = streams.get(type);
        if (stream == null || size == null) {
            return -1;
        }
        stream.size = size;
        return 0;
    }

    public int setStreamFrameRate(byte type, byte frameRate) {
        Stream stream = streams.get(type);
        if (stream == null) {
            return -1;
        }
        stream.frameRate = frameRate;
        return 0;
    }

    public int setStreamBitRate(byte type, byte unused, byte rcMode, byte minQp, byte maxQp,
                                int bitrate) {
        Stream stream = streams.get(type);
        if (stream == null) {
            return -1;
        }
        stream.rcMode = rcMode;
        stream.minQp = minQp;
        stream.maxQp = maxQp;
        stream.bitrate = bitrate;
        return 0;
    }

    /** Sets the key-frame interval in frames (0: none) and makes the next frame a key frame. */
    public int setStreamIDR(byte type, int interval) {
        Stream stream = streams.get(type);
        if (stream == null) {
            return -1;
        }
        stream.idrInterval = interval;
        stream.keyFrame = true;
        return 0;
    }

    public int setStreamProfile(byte type, byte profile, byte level) {
        Stream stream = streams.get(type);
        if (stream == null) {
            return -1;
        }
        stream.profile = profile;
        stream.level = level;
        return 0;
    }

    /** Starts a pan/tilt/zoom move in the given direction; the camera logs its moves. */
    public void startPtz(byte direction) {
        Log.i("Uvc", "startPtz " + direction);
    }

    public void stopPtz(byte code) {
        Log.i("Uvc", "stopPtz " + code);
    }

    private void startFrames() {
        stopFrames();
        if (previewing && previewCallback != null && callbackHandler != null) {
            for (Stream stream : streams.values()) {
                callbackHandler.post(stream);
            }
        }
    }

    private void stopFrames() {
        if (callbackHandler != null) {
            for (Stream stream : streams.values()) {
                callbackHandler.removeCallbacks(stream);
            }
        }
    }
}
