package org.lh2015.meeting.cp.defines;

/**
 * Wraps a native conference room handle: the room's info and its verification codes. This object
 * owns the handle and frees it in finalize.
 */
public class ConfRoom {
    /* Called by JNI */
    ConfRoom(long nativeVal) {
        nativeObject = nativeVal;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        nativeFree(nativeObject);
    }

    public ConfRoomInfo getInfo() {
        return nativeGetInfo(nativeObject);
    }

    public ConfRoomVerificationCode[] getCodes() {
        return nativeGetCodes(nativeObject);
    }

    private static native void nativeFree(long handle);

    private static native ConfRoomInfo nativeGetInfo(long handle);

    private static native ConfRoomVerificationCode[] nativeGetCodes(long handle);

    private final long nativeObject;
}
