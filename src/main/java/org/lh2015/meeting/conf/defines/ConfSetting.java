package org.lh2015.meeting.conf.defines;

/**
 * Wraps a native conference-setting handle. ConfBase converts it to and from JSON in native code.
 * This object owns the handle and frees it in finalize.
 */
public class ConfSetting {

    /* Called by JNI */
    ConfSetting(long nativeHandle) {
        nativeObject = nativeHandle;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        nativeFree(nativeObject);
    }

    private native static void nativeFree(long handle);

    private final long nativeObject;
}
