/*
 * Wraps a native sync-data object that carries a custom string, with the same lifetime rules as
 * the other native wrappers here: built by JNI around a pointer, allocated natively, or rebuilt
 * from a serialized buffer, and freed in finalize.
 */
package org.lh2015.meeting.conf.defines;

public class ConfSyncData {
    
    /* Called from JNI */
    ConfSyncData(long pConfSyncData){
        this.nativeObject = pConfSyncData;
    }
    
    public ConfSyncData() {
        this.nativeObject = nativeCreate();
    }

    private static native ConfSyncData nativeFromPBBuffer(byte[] pbbuffer);
    public static ConfSyncData fromPBBuffer(final byte[] pbbuffer){
        return nativeFromPBBuffer(pbbuffer);
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        nativeFree(nativeObject);
    }
    
    public String  getCustomData() { return nativeGetSyncCustomData(this.nativeObject); }
    public byte[]  getPBuffer() { return nativeGetPBBuffer(this.nativeObject); }
    public void    setCustomData(final String tag) { nativeSetSyncCustomData(this.nativeObject, tag); }
    
    
    /**
     * Exposes the raw pointer so it can be passed back to native code; the pointer is freed when
     * this object is finalized, so callers must keep this object reachable while they use it.
     */
    public long getNativeObject(){ return this.nativeObject; }

    private static native void nativeFree(long pConfSyncData);
    private static native long nativeCreate();
    private static native String nativeGetSyncCustomData(long pConfSyncData);
    private static native byte[] nativeGetPBBuffer(long pConfSyncData);
    private static native void   nativeSetSyncCustomData(long pConfSyncData, final String tag);
    
    private final long nativeObject;
}
