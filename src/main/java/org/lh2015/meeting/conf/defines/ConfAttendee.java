/*
 * Wraps a conference attendee held in native memory behind a long handle. The handle comes from
 * nativeCreate, from the package-private constructor, or from nativeFromPBBuffer given a byte
 * buffer. Every getter passes the handle to a native function and keeps no Java-side copy, so each
 * call reads the native state as it is at that moment. The ops predicates each fetch the ops
 * bitmask anew and test one ConfUserOps bit, and finalize releases the handle.
 */
package org.lh2015.meeting.conf.defines;

import org.lh2015.meeting.conf.defines.ConfConstants.ConfUserOps;

public class ConfAttendee {
    /**
     * Native handle used by every method; it is set once, and because finalize frees it, one
     * handle must not be owned by two instances.
     */
    private final long nativeObject;

    /**
     * Allocates a fresh native attendee, which this instance owns until it is finalized.
     */
    public ConfAttendee() {
        nativeObject = nativeCreate();
    }

    /**
     * Adopts an existing handle as is; the handle is freed when this object is finalized, so the
     * caller gives up ownership of it.
     */
    ConfAttendee(long nativeVal) {
        nativeObject = nativeVal;
    }

    /**
     * Parsing and object creation both happen in nativeFromPBBuffer; the Java side passes the
     * buffer through as given.
     */
    public static ConfAttendee fromPBBuffer(byte[] pbBuf) {
        return nativeFromPBBuffer(pbBuf);
    }

    private static native long nativeCreate();

    private static native void nativeFree(long handle);

    private static native ConfAttendee nativeFromPBBuffer(byte[] pbBuf);

    private static native String nativeGetAccount(long handle);

    private static native String nativeGetNickName(long handle);

    private static native int nativeGetOpsStatus(long handle);

    private static native byte[] nativeGetPBBuffer(long handle);

    private static native int nativeGetMasterVideoDeviceId(long handle);

    private static native int[] nativeGetAllVideoDeviceId(long handle);

    private static native boolean nativeIsValidVideoDevice(long handle, int deviceId);

    private static native boolean nativeIsDisableVideoDevice(long handle);

    /**
     * Release is tied to garbage collection: the native attendee stays allocated for as long as
     * this object is reachable.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        nativeFree(nativeObject);
    }

    public String getAccount() {
        return nativeGetAccount(nativeObject);
    }

    public String getNickName() {
        return nativeGetNickName(nativeObject);
    }

    /**
     * Returns a byte buffer that nativeGetPBBuffer builds from the current native state.
     */
    public byte[] getPBuffer() {
        return nativeGetPBBuffer(nativeObject);
    }

    public int getMasterVideoDeviceId() {
        return nativeGetMasterVideoDeviceId(nativeObject);
    }

    public int[] getAllVideoDeviceId() {
        return nativeGetAllVideoDeviceId(nativeObject);
    }

    public boolean isValidVideoDevice(int deviceId) {
        return nativeIsValidVideoDevice(nativeObject, deviceId);
    }

    public boolean isDisableVideoDevice() {
        return nativeIsDisableVideoDevice(nativeObject);
    }

    /**
     * Each predicate below masks the freshly read ops status with one ConfUserOps bit. For
     * example, a status of 0x00000803 makes this one, isSpeakOp and isApplySpeakOp true, but
     * isDataOp (0x8) false.
     */
    public boolean isSharedDesktopOp() {
        return (nativeGetOpsStatus(nativeObject) &
                (ConfUserOps.kOpsSharedDesktop)) != 0;
    }

    public boolean isDataOp() {
        return (nativeGetOpsStatus(nativeObject) &
                (ConfUserOps.kOpsOperData)) != 0;
    }

    /**
     * Each apply bit sits one position below its granted counterpart (kOpsApplyOperData is 0x4,
     * kOpsOperData is 0x8), so a request and a grant are tested independently.
     */
    public boolean isApplyDataOp() {
        return (nativeGetOpsStatus(nativeObject) &
                (ConfUserOps.kOpsApplyOperData)) != 0;
    }

    public boolean isSyncOp() {
        return (nativeGetOpsStatus(nativeObject) &
                (ConfUserOps.kOpsSync)) != 0;
    }

    public boolean isApplySyncOp() {
        return (nativeGetOpsStatus(nativeObject) &
                (ConfUserOps.kOpsApplySync)) != 0;
    }

    /**
     * Asking for remote control and being in it are separate bits (0x4000 and 0x8000), so both
     * predicates can be true at the same time.
     */
    public boolean isAskRemoteControlDesktopStatus() {
        return (nativeGetOpsStatus(nativeObject) &
                (ConfUserOps.kOpsAskRemoteControlDesktop)) != 0;
    }

    public boolean isInRemoteControlDesktopStatus() {
        return (nativeGetOpsStatus(nativeObject) &
                (ConfUserOps.kOpsInRemoteControlDesktop)) != 0;
    }

    public boolean isPlaybackOp() {
        return (nativeGetOpsStatus(nativeObject) &
                (ConfUserOps.kOpsPlayback)) != 0;
    }

    public boolean isSpeakOp() {
        return (nativeGetOpsStatus(nativeObject) &
                (ConfUserOps.kOpsSpeak)) != 0;
    }

    public boolean isApplySpeakOp() {
        return (nativeGetOpsStatus(nativeObject) &
                (ConfUserOps.kOpsApplySpeak)) != 0;
    }

    /**
     * Only the request bit 0x40 is tested here; ConfUserOps has no matching granted admin bit.
     */
    public boolean isApplyAdminOp() {
        return (nativeGetOpsStatus(nativeObject) &
                (ConfUserOps.kOpsApplyAdmin)) != 0;
    }

    public boolean isKeynoteSpeakerOp() {
        return (nativeGetOpsStatus(nativeObject) &
                (ConfUserOps.kOpsKeynoteSpeaker)) != 0;
    }

    public boolean isApplyKeynoteSpeakerOp() {
        return (nativeGetOpsStatus(nativeObject) &
                (ConfUserOps.kOpsApplyKeynoteSpeaker)) != 0;
    }
}
