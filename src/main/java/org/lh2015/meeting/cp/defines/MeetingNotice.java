package org.lh2015.meeting.cp.defines;

/**
 * Wraps a native meeting notice handle. This object owns the handle and frees it in finalize.
 */
public class MeetingNotice {
    /* Called by JNI */
    MeetingNotice(long nativeVal) {
        nativeObject = nativeVal;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        nativeFree(nativeObject);
    }

    public byte[] getPBuffer() {
        return nativeGetPBuffer(nativeObject);
    }

    private static native void nativeFree(long handle);

    private static native byte[] nativeGetPBuffer(long handle);

    private final long nativeObject;
}
