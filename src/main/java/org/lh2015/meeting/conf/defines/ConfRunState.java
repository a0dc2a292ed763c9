/*
 * Wraps a native conference run-state object held by pointer. JNI code builds instances around an
 * existing pointer, the public constructor asks native code to allocate one, and fromPBBuffer asks
 * native code to build one from a serialized buffer. Every query goes to the native side, and
 * finalize releases the pointer, including one handed in through the JNI constructor.
 */
package org.lh2015.meeting.conf.defines;

import org.lh2015.meeting.conf.defines.ConfConstants.ConfRunFlags;

public class ConfRunState {
    
    /* Called by JNI */
    ConfRunState(long nativeConfRunState) {
        nativeObject = nativeConfRunState;
    }
    
    public ConfRunState() {
        nativeObject = nativeCreate();
    }
    
    private static native ConfRunState nativeFromPBBuffer(byte[] pbbuffer);
    public static ConfRunState fromPBBuffer(final byte[] pbbuffer){ return nativeFromPBBuffer(pbbuffer); }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        nativeFree(nativeObject);
    }
    
    public int  getFlags() { return nativeGetFlags(this.nativeObject); }
    /**
     * Each flag check fetches the flags again and tests one ConfRunFlags bit, so two calls can
     * disagree if the native state changes between them.
     */
    public boolean isFreeModel() { return (nativeGetFlags(this.nativeObject) & (ConfRunFlags.kConferenceFree)) != 0; }
    public boolean isLocked() { return (nativeGetFlags(this.nativeObject) & (ConfRunFlags.kConferenceLock)) != 0; }
    public boolean hasKeynoteSpeaker() { return (nativeGetFlags(this.nativeObject) & (ConfRunFlags.kConferenceKeynoteSpeakerModel)) != 0; }
    /**
     * Read independently of hasKeynoteSpeaker.
     */
    public String  getKeynoteSpeaker(){ return nativeGetKeynoteSpeaker(this.nativeObject); }
    public boolean hasScreenSharer() { return (nativeGetFlags(this.nativeObject) & (ConfRunFlags.kConferenceScreenShared)) != 0; }
    public String  getScreenSharer() { return nativeGetScreenSharer(this.nativeObject); }
    public byte[]  getPBuffer(){ return nativeGetPBBuffer(this.nativeObject); }
    
    private native static long nativeCreate();
    private native static void  nativeFree(long pConfRunState);
    private native static int   nativeGetFlags(long pConfRunState);
    private native static String nativeGetKeynoteSpeaker(long pConfRunState);
    private native static String nativeGetScreenSharer(long pConfRunState);
    private native static byte[] nativeGetPBBuffer(long pConfRunState);
            
    private final long nativeObject;
}
