package org.lh2015.meeting.conf.defines;

/**
 * Wraps a native store-file handle. This object owns the handle and frees it in finalize.
 */
public class FileStore {

    /* Called by JNI */
    FileStore(long nativeHandle) {
        nativeObject = nativeHandle;
    }

    private static native FileStore nativeFromPBBuffer(byte[] pbbuffer);
    public static FileStore fromPBBuffer(final byte[] pbbuffer) { return nativeFromPBBuffer(pbbuffer); }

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
