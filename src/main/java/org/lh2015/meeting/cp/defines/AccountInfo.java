package org.lh2015.meeting.cp.defines;

/**
 * Wraps a native account info handle. This object owns the handle and frees it in finalize.
 */
public class AccountInfo {
    /* Called by JNI */
    AccountInfo(long nativeVal) {
        nativeObject = nativeVal;
    }

    /**
     * The whole object is built on the native side from the buffer and returned as is.
     */
    public static AccountInfo fromPBuffer(byte[] pbBuf) {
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

    private static native AccountInfo nativeFromPBuffer(byte[] pbBuf);

    private static native void nativeFree(long handle);

    private static native byte[] nativeGetPBuffer(long handle);

    private final long nativeObject;
}
