package org.lh2015.meeting.conf.defines;

/**
 * Wraps a native video-device state handle. This object owns the handle and frees it in finalize.
 */
public class VideoDeviceState {

    /* Called by JNI */
    VideoDeviceState(long nativeHandle) {
        nativeObject = nativeHandle;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        nativeFree(nativeObject);
    }

    public byte[] getPBuffer() { return nativeGetPBBuffer(this.nativeObject); }

    private native static void nativeFree(long handle);
    private native static byte[] nativeGetPBBuffer(long handle);

    private final long nativeObject;
}
