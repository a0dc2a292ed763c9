/*
 * Java facade over a native conference engine. Static helpers convert settings to and from JSON,
 * describe error codes and report versions. Instance methods query conference state, attendees,
 * statistics and monitoring, and configure video devices, captions and virtual cameras. Every
 * public method passes its arguments unchanged to a matching native method and returns that result
 * as is, with no checks or caching in Java. The lifecycle calls init, initWithOptions and
 * terminate are different: they go to ConfClient.getInstance() instead of this object's native
 * methods.
 */
package org.lh2015.meeting.conf.api;

import org.lh2015.meeting.conf.defines.ConfAttendee;
import org.lh2015.meeting.conf.defines.ConfAttribute;
import org.lh2015.meeting.conf.defines.ConfConstants;
import org.lh2015.meeting.conf.defines.ConfFlowStatistics;
import org.lh2015.meeting.conf.defines.ConfRemoteMonitor;
import org.lh2015.meeting.conf.defines.ConfRunState;
import org.lh2015.meeting.conf.defines.ConfSetting;
import org.lh2015.meeting.conf.defines.ConfStartupOptions;
import org.lh2015.meeting.conf.defines.ConfSyncState;
import org.lh2015.meeting.conf.defines.InitOptions;
import org.lh2015.meeting.conf.defines.OverlayText;
import org.lh2015.meeting.conf.defines.PerMonitor;

public class ConfBase {
    /**
     * Set to 0 in the constructor and assigned nowhere else in this Java code; it is
     * package-private rather than private.
     */
    long nativeConfBase;

    public ConfBase() {
        nativeConfBase = 0;
    }

    /**
     * Returns the engine's default InitOptions, a value of the type initWithOptions accepts.
     */
    public static InitOptions defaultOptions() {
        return nativeGetDefaultInitOptions();
    }

    /**
     * Serializes a ConfSetting to JSON; fromConfSettingJson below does the reverse conversion,
     * also in native code.
     */
    public static String toConfSettingJson(ConfSetting setting) {
        return nativeToConfSettingJson(setting);
    }

    public static ConfSetting fromConfSettingJson(String json) {
        return nativeFromConfSettingJson(json);
    }

    /**
     * Turns an int error code into text through native code.
     */
    public static String getErrorString(int err) {
        return nativeGetErrorString(err);
    }

    public static String getGenerateGUID() {
        return nativeGetGenerateGUID();
    }

    public static String getOSVersion() {
        return nativeGetOSVersion();
    }

    public static String getPackageVersion() {
        return nativeGetPackageVersion();
    }

    private static native InitOptions nativeGetDefaultInitOptions();

    private static native String nativeToConfSettingJson(ConfSetting setting);

    private static native ConfSetting nativeFromConfSettingJson(String json);

    private static native String nativeGetErrorString(int err);

    private static native String nativeGetGenerateGUID();

    private static native String nativeGetOSVersion();

    private static native String nativeGetPackageVersion();

    private native ConfRunState nativeGetConfRunState();

    private native ConfStartupOptions nativeGetConfStartupOptions();

    private native int nativeGetAttendeeCount();

    private native ConfAttendee nativeGetAttendee(String strUserID);

    private native ConfAttribute nativeGetConfAttribute();

    private native void nativeEnableProbeTTL(boolean enable);

    private native int nativeGetToAccessServerTTL();

    private native PerMonitor nativeGetPerfMon();

    private native int nativeGetScreenCopyFps();

    private native void nativeSetScreenCopyFps(int fps);

    private native ConfSyncState nativeGetConfSyncState();

    private native int nativeGetConfEntryState();

    private native ConfAttendee nativeGetSelfAttendee();

    private native ConfFlowStatistics nativeGetNetworkFlow();

    private native ConfRemoteMonitor nativeGetMonitorData();

    private native boolean nativeOverlayTextInPicture(String picFilePath, OverlayText[] overlayText, String outputPath);

    private native void nativeInitVideoDeviceNameBeforeInit(String newName, String orignalName);

    private native void nativeInitDisableVideoDeviceBeforeInit(String deviceName);

    private native void nativeInitVideoShowNameBeforeInit(String deviceName, String showName);

    private native void nativeInitMainVideoDeviceBeforeInit(String deviceName);

    private native void nativeInitRemoveVideoDeviceBeforeInit(String deviceName);

    private native int nativeSetStationCaptionSetting(int pos, int width, int height, int snap, float horizontalVerticalRatio);

    private native int nativeSetStationCaptionImage(String filePath);

    private native boolean nativeIsNetOnline();

    private native void nativeSetBoxName(String name);

    private native boolean nativeAddFileVirtualCamera(String path, String cameraName);

    private native void nativeRemoveFileVirtualCamera(String cameraName);

    private native long nativeCreateSSViewer(String deviceName, long surfaceView);

    private native void nativeFreeSSViewer(long ssViewer);

    private native boolean nativeIsUseTcp();

    /**
     * Returns the raw entry state code; isEntryConference reduces it to a yes/no check.
     */
    public int getConfEntryState() {
        return nativeGetConfEntryState();
    }

    public ConfRunState getConfRunState() {
        return nativeGetConfRunState();
    }

    public ConfStartupOptions getConfStartupOptions() {
        return nativeGetConfStartupOptions();
    }

    /**
     * True only when the native entry state equals kConfEnteredState; every other state gives
     * false.
     */
    public boolean isEntryConference() {
        return (nativeGetConfEntryState() == ConfConstants.ConfEntryState.kConfEnteredState);
    }

    public void enableProbeTTL(boolean enable) {
        nativeEnableProbeTTL(enable);
    }

    public PerMonitor getPerfMon() {
        return nativeGetPerfMon();
    }

    public int getScreenCopyFps() {
        return nativeGetScreenCopyFps();
    }

    public void setScreenCopyFps(int fps) {
        nativeSetScreenCopyFps(fps);
    }

    public int getTTLToAccessServer() {
        return nativeGetToAccessServerTTL();
    }

    public int getAttendeeCount() {
        return nativeGetAttendeeCount();
    }

    /**
     * Looks up one attendee by user ID. What comes back for an unknown ID is decided in native
     * code.
     */
    public ConfAttendee getAttendee(String strUserID) {
        return nativeGetAttendee(strUserID);
    }

    public ConfSyncState getConfSyncState() {
        return nativeGetConfSyncState();
    }

    public ConfAttendee getSelfAttendee() {
        return nativeGetSelfAttendee();
    }

    public ConfAttribute getConfAttribute() {
        return nativeGetConfAttribute();
    }

    public boolean isNetOnline() {
        return nativeIsNetOnline();
    }

    public ConfFlowStatistics getNetworkFlow() {
        return nativeGetNetworkFlow();
    }

    public ConfRemoteMonitor getMonitorData() {
        return nativeGetMonitorData();
    }

    /**
     * Returns the native success flag for drawing the given texts onto the picture and writing the
     * result to outputPath.
     */
    public boolean overlayTextInPicture(String picFilePath, OverlayText[] overlayText, String outputPath) {
        return nativeOverlayTextInPicture(picFilePath, overlayText, outputPath);
    }

    /**
     * This method and the four ...BeforeInit methods after it return nothing, so a caller gets no
     * signal of whether the device name was accepted.
     */
    public void initVideoDeviceNameBeforeInit(String newName, String orignalName) {
        nativeInitVideoDeviceNameBeforeInit(newName, orignalName);
    }

    public void initDisableVideoDeviceBeforeInit(String deviceName) {
        nativeInitDisableVideoDeviceBeforeInit(deviceName);
    }

    public void initVideoShowNameBeforeInit(String deviceName, String showName) {
        nativeInitVideoShowNameBeforeInit(deviceName, showName);
    }

    public void initMainVideoDeviceBeforeInit(String deviceName) {
        nativeInitMainVideoDeviceBeforeInit(deviceName);
    }

    public void initRemoveVideoDeviceBeforeInit(String deviceName) {
        nativeInitRemoveVideoDeviceBeforeInit(deviceName);
    }

    /**
     * Passes the caption geometry through unchanged and returns the native int result. Java does
     * no range check, so a value such as width 0 reaches native code as is.
     */
    public int setStationCaptionSetting(int pos, int width, int height,
                                        int snap, float horizontalVerticalRatio) {
        return nativeSetStationCaptionSetting(pos, width, height, snap, horizontalVerticalRatio);
    }

    public int setStationCaptionImage(String filePath) {
        return nativeSetStationCaptionImage(filePath);
    }

    public void setBoxName(String name) {
        nativeSetBoxName(name);
    }

    /**
     * The Java parameter fileName is passed as the native path argument.
     */
    public boolean addFileVirtualCamera(String fileName, String cameraName) {
        return nativeAddFileVirtualCamera(fileName, cameraName);
    }

    public void removeFileVirtualCamera(String cameraName) {
        nativeRemoveFileVirtualCamera(cameraName);
    }

    /**
     * surfaceView is a long value, not a View object. The returned long is the value
     * releaseSSViewer expects.
     */
    public long createSSViewer(String deviceName, long surfaceView) {
        return nativeCreateSSViewer(deviceName, surfaceView);
    }

    /**
     * Pass the value returned by createSSViewer. Java keeps no record of live viewers, so the
     * caller must release each one it created.
     */
    public void releaseSSViewer(long ssViewer) {
        nativeFreeSSViewer(ssViewer);
    }

    public boolean isUseTcp() {
        return nativeIsUseTcp();
    }

    /**
     * Goes to ConfClient.getInstance() instead of this instance's native methods, so the result
     * does not depend on which ConfBase object is used.
     */
    public boolean init() {
        return ConfClient.getInstance().init();
    }

    public boolean initWithOptions(InitOptions opt) {
        return ConfClient.getInstance().initWithOptions(opt);
    }

    /**
     * Calls terminate on the object ConfClient.getInstance returns, not on this instance's native
     * state.
     */
    public void terminate() {
        ConfClient.getInstance().terminate();
    }
}
