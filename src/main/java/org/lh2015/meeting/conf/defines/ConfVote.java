package org.lh2015.meeting.conf.defines;

/**
 * Wraps a native vote handle. This object owns the handle and frees it in finalize.
 */
public class ConfVote {

    /* Called by JNI */
    ConfVote(long nativeHandle) {
        nativeObject = nativeHandle;
    }

    private static native ConfVote nativeFromPBBuffer(byte[] pbbuffer);
    public static ConfVote fromPBBuffer(final byte[] pbbuffer) { return nativeFromPBBuffer(pbbuffer); }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        nativeFree(nativeObject);
    }

    public byte[] getPBuffer() { return nativeGetPBBuffer(this.nativeObject); }

    public long getNativeObject() { return this.nativeObject; }

    private native static void nativeFree(long handle);
    private native static byte[] nativeGetPBBuffer(long handle);

    private final long nativeObject;
}
