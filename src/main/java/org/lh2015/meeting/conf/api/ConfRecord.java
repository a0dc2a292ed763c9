/*
 * Controls native recording and live push streaming of a conference in several modes. It covers
 * mixed, screen, single-point and per-module recording, plus mixed and screen pushing to an RTMP
 * address. Each public method passes its arguments unchanged to a matching native method. Start
 * methods return the native int result at once, and for mixing and screen sessions the outcome is
 * also reported later through @CalledByNative callbacks forwarded to the one registered Listener.
 * The general stop, stopRecord and stopPushStream calls sit beside the per-mode stop methods.
 */
package org.lh2015.meeting.conf.api;

import org.chromium.base.annotations.CalledByNative;

public class ConfRecord {
    /**
     * Set to 0 here and written nowhere else in this Java code; it is package-private.
     */
    long nativeConfRecord;
    /**
     * Holds a single listener; when it is null, every native event is dropped.
     */
    private Listener mListener;

    public ConfRecord() {
        nativeConfRecord = 0;
    }

    private native int nativeGetRecordType();

    private native int nativeStartMixingRecord(String filePath, int mixingMode, String[] vecUserID, int width, int height, int bitRateKpbs, int fps
            , int videoCodec, int level, int iChannelID, boolean auidoEnable, int audioCodec, long audioMixingChannelMask, int splitType, int splitSize);

    private native void nativeStopMixingRecord();

    private native int nativeStartScreenRecord(String filePath, int videoCodec, int width, int height, int bitRateKpbs, int fps,
                                               int key, int level, int audioCodec, long audioMixingChannelMask);

    private native void nativeStopScreenRecord();

    private native int nativeStartSignalPointRecord(String filePath, int mixingMode, String[] vecUserID, int width,
                                                    int height, int bitRateKpbs, int fps, long audioMixingChannelMask);

    private native void nativeStopSignalPointRecord();

    private native int nativeStartModuleRecord(String strFilePath, int fileSplitSize, String[] vecUserID, int videoCodec);

    private native void nativeStopModuleRecord();

    private native int nativeStartMixingPushStream(String rtmpURI, String pushStreamPassword, int mixingMode, String[] vecUserID
            , int width, int height, int bitRateKpbs, int fps, int videoCodec, int level, boolean auidoEnable, int audioCodec, int iChannelID);

    private native void nativeStopMixingPushStream();

    private native int nativeStartScreenPushStream(String rtmpURI, String pushStreamPassword, int pMode, int width, int height, int bitRateKpbs, int fps, int videoCodec);

    private native void nativeStopScreenPushStream();

    private native void nativeSetMixingFillMode(int nMixingFillMode);

    private native void nativeSetMixingLayoutType(int layoutType);

    private native void nativeStop();

    private native void nativeStopPushStream();

    private native void nativeStopRecord();

    /**
     * A separate native call from the per-mode stops such as stopMixingPushStream.
     */
    public void stopPushStream() {
        nativeStopPushStream();
    }

    public int getRecordType() {
        return nativeGetRecordType();
    }

    /**
     * Forwards fifteen parameters in the same order. The native side reads them by position, so
     * reordering them here without changing the native signature would mix up values such as width
     * and height.
     */
    public int startMixingRecord(String filePath, int mixingMode, String[] vecUserID, int width, int height, int bitRateKpbs, int fps, int videoCodec
            , int level, int iChannelID, boolean auidoEnable, int audioCodec, long audioMixingChannelMask, int splitType, int splitSize) {
        return nativeStartMixingRecord(filePath, mixingMode, vecUserID, width, height, bitRateKpbs, fps, videoCodec
                , level, iChannelID, auidoEnable, audioCodec, audioMixingChannelMask, splitType, splitSize);
    }

    public void stopMixingRecord() {
        nativeStopMixingRecord();
    }

    /**
     * Start and stop are paired per mode: a recording started here is ended with stopScreenRecord.
     * Its result also arrives through onStartScreenRecord.
     */
    public int startScreenRecord(String filePath, int videoCodec, int width, int height, int bitRateKpbs, int fps, int key, int level,
                                 int audioCodec, long audioMixingChannelMask) {
        return nativeStartScreenRecord(filePath, videoCodec, width, height, bitRateKpbs, fps, key, level, audioCodec, audioMixingChannelMask);
    }

    public void stopScreenRecord() {
        nativeStopScreenRecord();
    }

    /**
     * Takes no codec, level or audio-enable arguments, unlike startMixingRecord, and this class
     * has no start or error callback for this mode.
     */
    public int startSignalPointRecord(String filePath, int mixingMode, String[] vecUserID, int width, int height, int bitRateKpbs, int fps, long audioMixingChannelMask) {
        return nativeStartSignalPointRecord(filePath, mixingMode, vecUserID, width, height, bitRateKpbs, fps, audioMixingChannelMask);
    }

    public void stopSignalPointRecord() {
        nativeStopSignalPointRecord();
    }

    /**
     * No Listener callback reports on module recording, so the returned int is the only result.
     */
    public int startModuleRecord(String strFilePath, int fileSplitSize, String[] vecUserID, int videoCodec) {
        return nativeStartModuleRecord(strFilePath, fileSplitSize, vecUserID, videoCodec);
    }

    public void stopModuleRecord() {
        nativeStopModuleRecord();
    }

    /**
     * pushStreamPassword is sent with rtmpURI to native code. The result also arrives through
     * onStartMixingPushStream, and later failures through onMixingPushStreamError.
     */
    public int startMixingPushStream(String rtmpURI, String pushStreamPassword, int mixingMode, String[] vecUserID
            , int width, int height, int bitRateKpbs, int fps, int videoCodec, int level, boolean auidoEnable, int audioCodec, int iChannelID) {
        return nativeStartMixingPushStream(rtmpURI, pushStreamPassword, mixingMode, vecUserID, width, height, bitRateKpbs, fps
                , videoCodec, level, auidoEnable, audioCodec, iChannelID);
    }

    public void stopMixingPushStream() {
        nativeStopMixingPushStream();
    }

    /**
     * The result is also reported through onStartScreenPushStream, and failures through
     * onScreenPushStreamError.
     */
    public int startScreenPushStream(String rtmpURI, String pushStreamPassword, int pMode, int width, int height, int bitRateKpbs, int fps, int videoCodec) {
        return nativeStartScreenPushStream(rtmpURI, pushStreamPassword, pMode, width, height, bitRateKpbs, fps, videoCodec);
    }

    public void stopScreenPushStream() {
        nativeStopScreenPushStream();
    }

    /**
     * Both mixing setters pass plain ints through with no validation in Java.
     */
    public void setMixingFillMode(int fillMode) {
        nativeSetMixingFillMode(fillMode);
    }

    public void setMixingLayoutType(int layoutType) {
        nativeSetMixingLayoutType(layoutType);
    }

    /**
     * Separate from stopRecord and stopPushStream; what each of these stops is decided in native
     * code.
     */
    public void stop() {
        nativeStop();
    }

    public void stopRecord() {
        nativeStopRecord();
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /*native call*/
    @CalledByNative
    void onStartMixingRecord(int ret) {
        // Each callback here checks the listener when the call arrives, so an event with no
        // listener set is dropped, not queued.
        if (null != mListener) {
            mListener.onStartMixingRecord(ret);
        }
    }

    @CalledByNative
    void onMixingRecordError(int error) {
        if (null != mListener) {
            mListener.onMixingRecordError(error);
        }
    }

    @CalledByNative
    void onStartMixingPushStream(int ret) {
        if (null != mListener) {
            mListener.onStartMixingPushStream(ret);
        }
    }

    @CalledByNative
    void onMixingPushStreamError(int error) {
        if (null != mListener) {
            mListener.onMixingPushStreamError(error);
        }
    }

    @CalledByNative
    void onStartScreenPushStream(int ret) {
        if (null != mListener) {
            mListener.onStartScreenPushStream(ret);
        }
    }

    @CalledByNative
    void onScreenPushStreamError(int error) {
        if (null != mListener) {
            mListener.onScreenPushStreamError(error);
        }
    }

    @CalledByNative
    void onStartScreenRecord(int ret) {
        if (null != mListener) {
            mListener.onStartScreenRecord(ret);
        }
    }

    @CalledByNative
    void onScreenRecordError(int error) {
        if (null != mListener) {
            mListener.onScreenRecordError(error);
        }
    }

    /**
     * Receives start results (ret) and later errors for mixing record, mixing push, screen push
     * and screen record; there are no events for single-point or module recording.
     */
    public interface Listener {
        void onStartMixingRecord(int ret);

        void onMixingRecordError(int error);

        void onStartMixingPushStream(int ret);

        void onMixingPushStreamError(int error);

        void onStartScreenPushStream(int ret);

        void onScreenPushStreamError(int error);

        void onStartScreenRecord(int ret);

        void onScreenRecordError(int error);
    }
}
