package org.lh2015.meeting.conf.api;

/**
 * Screen-share settings and the viewers of a sharer's screen. ssViewer is a handle from
 * ConfBase.createSSViewer.
 */
public class ConfScreenShare {
    /**
     * Set to 0 by the constructor. Nothing in this class changes it afterwards.
     */
    long nativeConfScreenShare;

    public ConfScreenShare() {
        nativeConfScreenShare = 0;
    }

    private static native void nativeDisableHardwareAcceleratedDecode(boolean disable);
    private native void nativeSetEncodeQuality(int quality);
    private native void nativeAddPreview(String account, long ssViewer);
    private native void nativeRemovePreview(String account, long ssViewer);
    private native void nativeRequestRenderData(String account, int timeout);

    public static void disableHardwareAcceleratedDecode(boolean disable) {
        nativeDisableHardwareAcceleratedDecode(disable);
    }

    public void setEncodeQuality(int quality) {
        nativeSetEncodeQuality(quality);
    }

    public void addPreview(String account, long ssViewer) {
        nativeAddPreview(account, ssViewer);
    }

    public void removePreview(String account, long ssViewer) {
        nativeRemovePreview(account, ssViewer);
    }

    /**
     * Asks the sharer for a fresh full frame, waiting at most timeout milliseconds.
     */
    public void requestRenderData(String account, int timeout) {
        nativeRequestRenderData(account, timeout);
    }
}
