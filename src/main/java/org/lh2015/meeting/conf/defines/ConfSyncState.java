/*
 * Wraps a native sync-state object that reports whether syncing is active, who the syncer is, and
 * the attached custom data. Construction and release follow the same pattern as ConfSyncData:
 * adopt a JNI pointer, allocate natively, or decode a serialized buffer, with the pointer freed in
 * finalize.
 */
package org.lh2015.meeting.conf.defines;

public
class ConfSyncState {

    private final long nativeObject;
    
    /* Called from JNI */
    ConfSyncState(long pConfSyncState){
        this.nativeObject = pConfSyncState;
    }
    
    public ConfSyncState() {
        nativeObject = nativeCreate();
    }
    
    private static native ConfSyncState nativeFromPBBuffer(byte[] pbbuffer);
    public static ConfSyncState fromPBBuffer(final byte[] pbbuffer){
        return nativeFromPBBuffer(pbbuffer);
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        nativeFree(nativeObject);
    }
    
    public byte[] getPBuffer() { return nativeGetPBBuffer(this.nativeObject); }
    
    /**
     * Returns a separate ConfSyncData wrapper built on the native side; that wrapper frees its own
     * pointer when finalized, independently of this object.
     */
    public ConfSyncData getSyncData() { return nativeGetSyncData(this.nativeObject); }
    
    public String  getSyncCustomData() { return nativeGetSyncCustomData(this.nativeObject); }
    
    public boolean isSync(){ return nativeIsSync(this.nativeObject); }
    
    public String getSyncer() { return nativeGetSyncer(this.nativeObject); }
    
    private native static void nativeFree(long pConfSyncState);
    private native static long nativeCreate();
    private native static String nativeGetSyncCustomData(long pConfSyncState);
    private native static ConfSyncData nativeGetSyncData(long pConfSyncState);
    private native static boolean nativeIsSync(long pConfSyncState);
    private native static byte[] nativeGetPBBuffer(long pConfSyncState);
    private native static String nativeGetSyncer(long pConfSyncState);
    
}
