package org.lh2015.meeting.cp.defines;

/**
 * Wraps a native room verification code handle. This object owns the handle and frees it
 * in finalize.
 */
public class ConfRoomVerificationCode {
    /* Called by JNI */
    ConfRoomVerificationCode(long nativeVal) {
        nativeObject = nativeVal;
    }

    /**
     * The whole object is built on the native side from the buffer and returned as is.
     */
    public static ConfRoomVerificationCode fromPBuffer(byte[] pbBuf) {
        return nativeFromPBuffer(pbBuf);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        nativeFree(nativeObject);
    }

    public byte[] getPBuffer() {
        return nativeGetPBuffer(nativeObject);
    }

    private static native ConfRoomVerificationCode nativeFromPBuffer(byte[] pbBuf);

    private static native void nativeFree(long handle);

    private static native byte[] nativeGetPBuffer(long handle);

    private final long nativeObject;
}
