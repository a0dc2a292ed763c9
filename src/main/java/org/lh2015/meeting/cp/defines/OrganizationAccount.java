package org.lh2015.meeting.cp.defines;

/**
 * Wraps a native organization account handle. This object owns the handle and frees it in finalize.
 */
public class OrganizationAccount {
    /* Called by JNI */
    OrganizationAccount(long nativeVal) {
        nativeObject = nativeVal;
    }

    /**
     * The whole object is built on the native side from the buffer and returned as is.
     */
    public static OrganizationAccount fromPBuffer(byte[] pbBuf) {
        return nativeFromPBuffer(pbBuf);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        nativeFree(nativeObject);
    }

    private static native OrganizationAccount nativeFromPBuffer(byte[] pbBuf);

    private static native void nativeFree(long handle);

    private final long nativeObject;
}
