package org.lh2015.meeting.conf.api;

/**
 * The conference side of the whiteboard: server state, lock and permission, and whether this
 * attendee follows the others' page and scale.
 */
public class ConfWhiteboard {
    /**
     * Set to 0 by the constructor. Nothing in this class changes it afterwards.
     */
    long nativeConfWhiteboard;

    public ConfWhiteboard() {
        nativeConfWhiteboard = 0;
    }

    private native boolean nativeIsServerReady();
    private native boolean nativeIsLocked();
    private native boolean nativeHasDataOPPermission();
    private native void nativeRefuseSync(boolean refuse);
    private native void nativeRefuseSyncScale(boolean refuse);

    public boolean isServerReady() {
        return nativeIsServerReady();
    }

    public boolean isLocked() {
        return nativeIsLocked();
    }

    public boolean hasDataOPPermission() {
        return nativeHasDataOPPermission();
    }

    public void refuseSync(boolean refuse) {
        nativeRefuseSync(refuse);
    }

    public void refuseSyncScale(boolean refuse) {
        nativeRefuseSyncScale(refuse);
    }
}
