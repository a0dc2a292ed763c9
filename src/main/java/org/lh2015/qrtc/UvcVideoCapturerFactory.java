package org.lh2015.qrtc;

import android.content.Context;

import java.util.concurrent.ExecutorService;

import org.webrtc.CalledByNative;
import org.webrtc.EglBase;
import org.webrtc.VideoSink;

/**
 * Capturer factory for a UVC camera that encodes H.264 itself. It owns the UvcWrapper: native code
 * starts and stops capture and binds the preview sink, and keys go to the camera's pan/tilt/zoom.
 */
public class UvcVideoCapturerFactory extends VideoCapturerFactory {
    private final UvcWrapper uvcWrapper;

    public UvcVideoCapturerFactory(Context context, EglBase.Context eglContext,
                                   ExecutorService executor, VideoCapturerFactoryEvents events) {
        super(context, eglContext, executor, events);
        uvcWrapper = new UvcWrapper();
    }

    /** The camera previews straight into the sink's Surface. */
    @Override
    public boolean hasCaptureSession() {
        return true;
    }

    @CalledByNative
    void startCapture() {
        uvcWrapper.startCapture();
    }

    @CalledByNative
    void stopCapture() {
        uvcWrapper.stopCapture();
    }

    @CalledByNative
    void setPreviewDisplay(VideoSink sink) {
        uvcWrapper.setPreviewDisplay(sink);
    }

    @Override
    public void onKeyDown(int keyCode) {
        uvcWrapper.onKeyDown(keyCode);
    }

    @Override
    public void onKeyUp(int keyCode) {
        uvcWrapper.onKeyUp(keyCode);
    }

    @Override
    public void dispose() {
        uvcWrapper.dispose();
        super.dispose();
    }
}
