/*
 * Exposes the conference engine's voice settings to Java. Each public method passes its arguments
 * unchanged to a private native method of matching name and returns its result, so all checking,
 * clamping and stored state live in native code. No setting is copied on the Java side, so every
 * getter asks native code afresh. Two @CalledByNative methods carry events the other way and hand
 * voice levels and audio-device changes to each Listener in mObservers. The enable, set and codec
 * setters hand back a native status, while the Disable setters return nothing.
 */
package org.lh2015.meeting.conf.api;

import android.util.Pair;

import org.chromium.base.ObserverList;
import org.chromium.base.annotations.CalledByNative;
import org.lh2015.meeting.conf.defines.AudioPlayoutDeviceDescriptor;
import org.lh2015.meeting.conf.defines.AudioRecordingDeviceDescriptor;

/**
 * Voice settings and devices. Setters return the native status code; volumes run from 0.0 to 1.0.
 * Voice levels and device changes reach every observer.
 */
public class ConfVoice {
    /**
     * Set to 0 by the constructor. Nothing in this class changes it afterwards.
     */
    long nativeConfVoice;
    /**
     * The listeners that receive both native events. Chromium's ObserverList lets a listener
     * remove itself while one of the dispatch loops below is walking the list.
     */
    private final ObserverList<Listener> mObservers = new ObserverList<>();

    public ConfVoice() {
        nativeConfVoice = 0;
    }

    /**
     * ObserverList ignores a listener that is already present, so adding the same one twice still
     * gives it one call per event.
     */
    public void addObserver(Listener listener) {
        mObservers.addObserver(listener);
    }

    public void removeObserver(Listener listener) {
        mObservers.removeObserver(listener);
    }

    /**
     * Each native declaration here is bound to a native counterpart by name and signature.
     * Renaming one, or changing its parameter or return types, must be matched on the native side.
     */
    private native int nativeEnableEc(boolean enable);
    private native boolean nativeIsEnableEc();
    private native int nativeEnableNs(boolean enable);
    private native boolean nativeIsEnableNs();
    private native int nativeEnableAgc(boolean enable);
    private native boolean nativeIsEnableAgc();
    private native int nativeEnableVAD(boolean enable);
    private native boolean nativeIsEnableVAD();
    private native int nativeEnableHighPassFilter(boolean enable);
    private native boolean nativeIsEnableHighPassFilter();
    private native int nativeEnableSendCNG(boolean enable);
    private native boolean nativeIsEnableSendCNG();
    private native int nativeSetVoiceIOMode(int mode);
    private native int nativeGetVoiceIOMode();
    /**
     * pitch is a boxed Integer so that null can reach native code as a null reference.
     */
    private native int nativeEnableSoundTouch(boolean enable, Integer pitch);
    private native AudioRecordingDeviceDescriptor[] nativeGetRecordingDevices();
    private native AudioRecordingDeviceDescriptor nativeGetCurrentRecordingDevice();
    private native int nativeSetRecordingDevice(AudioRecordingDeviceDescriptor device);
    private native double nativeGetRecordingVolume();
    private native int nativeSetRecordingVolume(double volume);
    private native AudioPlayoutDeviceDescriptor[] nativeGetPlayoutDevices();
    private native AudioPlayoutDeviceDescriptor nativeGetCurrentPlayoutDevice();
    private native int nativeSetPlayoutDevice(AudioPlayoutDeviceDescriptor device);
    private native double nativeGetPlayoutVolume();
    private native int nativeSetPlayoutVolume(double volume);
    private native void nativeDisableMicrophone(boolean disable);
    private native boolean nativeIsDisableMicrophone();
    private native void nativeDisableMediaPlayerInput(boolean disable);
    private native boolean nativeIsDisableMediaPlayerInput();
    private native void nativeDisablePlaybackInput(boolean disable);
    private native boolean nativeIsDisablePlaybackInput();
    private native void nativeDisableExternalDataInput(boolean disable);
    private native boolean nativeIsDisableExternalDataInput();
    private native void nativeDisableIPStreamInput(boolean disable);
    private native boolean nativeIsDisableIPStreamInput();
    private native void nativeDisableIPCameraInput(boolean disable);
    private native boolean nativeIsDisableIPCameraInput();
    private native void nativeDisableMediaPlayerInputLocalOutput(boolean disable);
    private native boolean nativeIsDisableMediaPlayerInputLocalOutput();
    private native void nativeDisablePlaybackInputLocalOutput(boolean disable);
    private native boolean nativeIsDisablePlaybackInputLocalOutput();
    private native void nativeDisableExternalDataInputLocalOutput(boolean disable);
    private native boolean nativeIsDisableExternalDataInputLocalOutput();
    private native void nativeDisableIPStreamInputLocalOutput(boolean disable);
    private native boolean nativeIsDisableIPStreamInputLocalOutput();
    private native void nativeDisableIPCameraInputLocalOutput(boolean disable);
    private native boolean nativeIsDisableIPCameraInputLocalOutput();
    private native void nativeDisableSpeaker(boolean disable);
    private native boolean nativeIsDisableSpeaker();
    private native int nativeSetCodecType(int type, int delay);
    private native Pair<Integer, Integer> nativeGetCodecType();
    private native boolean nativeIsValidDelayMode(int type, int delay);

    /**
     * Each enable setter pairs with an is-getter that reads the flag back from native code. After
     * a non-zero status, reading back shows which value native code actually kept.
     */
    public int enableEc(boolean enable) {
        return nativeEnableEc(enable);
    }

    public boolean isEnableEc() {
        return nativeIsEnableEc();
    }

    public int enableNs(boolean enable) {
        return nativeEnableNs(enable);
    }

    public boolean isEnableNs() {
        return nativeIsEnableNs();
    }

    public int enableAgc(boolean enable) {
        return nativeEnableAgc(enable);
    }

    public boolean isEnableAgc() {
        return nativeIsEnableAgc();
    }

    public int enableVAD(boolean enable) {
        return nativeEnableVAD(enable);
    }

    public boolean isEnableVAD() {
        return nativeIsEnableVAD();
    }

    public int enableHighPassFilter(boolean enable) {
        return nativeEnableHighPassFilter(enable);
    }

    public boolean isEnableHighPassFilter() {
        return nativeIsEnableHighPassFilter();
    }

    public int enableSendCNG(boolean enable) {
        return nativeEnableSendCNG(enable);
    }

    public boolean isEnableSendCNG() {
        return nativeIsEnableSendCNG();
    }

    /**
     * mode passes as a raw int with no range check here. Native code decides which values it
     * accepts and reports the outcome in the returned status.
     */
    public int setVoiceIOMode(int mode) {
        return nativeSetVoiceIOMode(mode);
    }

    public int getVoiceIOMode() {
        return nativeGetVoiceIOMode();
    }

    /**
     * A null pitch leaves the pitch as it is.
     */
    public int enableSoundTouch(boolean enable, Integer pitch) {
        return nativeEnableSoundTouch(enable, pitch);
    }

    /**
     * Native code builds a new array on each call. A list taken before onAudioDeviceChanged fires
     * may no longer match the devices, so callers re-read it after that event.
     */
    public AudioRecordingDeviceDescriptor[] getRecordingDevices() {
        return nativeGetRecordingDevices();
    }

    public AudioRecordingDeviceDescriptor getCurrentRecordingDevice() {
        return nativeGetCurrentRecordingDevice();
    }

    /**
     * The descriptor object itself goes to native code. Because native matching uses its fields,
     * an entry from getRecordingDevices works, and so does an equal copy rebuilt elsewhere.
     */
    public int setRecordingDevice(AudioRecordingDeviceDescriptor device) {
        return nativeSetRecordingDevice(device);
    }

    public double getRecordingVolume() {
        return nativeGetRecordingVolume();
    }

    /**
     * volume is passed without clamping. A value outside the documented range, such as 1.5,
     * reaches native code as 1.5, and only the returned status tells what happened.
     */
    public int setRecordingVolume(double volume) {
        return nativeSetRecordingVolume(volume);
    }

    public AudioPlayoutDeviceDescriptor[] getPlayoutDevices() {
        return nativeGetPlayoutDevices();
    }

    public AudioPlayoutDeviceDescriptor getCurrentPlayoutDevice() {
        return nativeGetCurrentPlayoutDevice();
    }

    /**
     * Playout devices work like recording devices: same list, current-device getter, setter and
     * volume shape, with their own native state.
     */
    public int setPlayoutDevice(AudioPlayoutDeviceDescriptor device) {
        return nativeSetPlayoutDevice(device);
    }

    public double getPlayoutVolume() {
        return nativeGetPlayoutVolume();
    }

    public int setPlayoutVolume(double volume) {
        return nativeSetPlayoutVolume(volume);
    }

    /**
     * The disable setters return void, unlike the enable setters, so a caller can only confirm the
     * result through the matching isDisable getter.
     */
    public void disableMicrophone(boolean disable) {
        nativeDisableMicrophone(disable);
    }

    public boolean isDisableMicrophone() {
        return nativeIsDisableMicrophone();
    }

    /**
     * Each of the five input sources (media player, playback, external data, IP stream, IP camera)
     * has an input switch here and a separate LocalOutput switch further down. This class forwards
     * each one independently and does not link the two.
     */
    public void disableMediaPlayerInput(boolean disable) {
        nativeDisableMediaPlayerInput(disable);
    }

    public boolean isDisableMediaPlayerInput() {
        return nativeIsDisableMediaPlayerInput();
    }

    public void disablePlaybackInput(boolean disable) {
        nativeDisablePlaybackInput(disable);
    }

    public boolean isDisablePlaybackInput() {
        return nativeIsDisablePlaybackInput();
    }

    public void disableExternalDataInput(boolean disable) {
        nativeDisableExternalDataInput(disable);
    }

    public boolean isDisableExternalDataInput() {
        return nativeIsDisableExternalDataInput();
    }

    public void disableIPStreamInput(boolean disable) {
        nativeDisableIPStreamInput(disable);
    }

    public boolean isDisableIPStreamInput() {
        return nativeIsDisableIPStreamInput();
    }

    public void disableIPCameraInput(boolean disable) {
        nativeDisableIPCameraInput(disable);
    }

    public boolean isDisableIPCameraInput() {
        return nativeIsDisableIPCameraInput();
    }

    /**
     * The LocalOutput switches are separate native flags from the input switches above. Setting
     * one leaves the other as native code had it.
     */
    public void disableMediaPlayerInputLocalOutput(boolean disable) {
        nativeDisableMediaPlayerInputLocalOutput(disable);
    }

    public boolean isDisableMediaPlayerInputLocalOutput() {
        return nativeIsDisableMediaPlayerInputLocalOutput();
    }

    public void disablePlaybackInputLocalOutput(boolean disable) {
        nativeDisablePlaybackInputLocalOutput(disable);
    }

    public boolean isDisablePlaybackInputLocalOutput() {
        return nativeIsDisablePlaybackInputLocalOutput();
    }

    public void disableExternalDataInputLocalOutput(boolean disable) {
        nativeDisableExternalDataInputLocalOutput(disable);
    }

    public boolean isDisableExternalDataInputLocalOutput() {
        return nativeIsDisableExternalDataInputLocalOutput();
    }

    public void disableIPStreamInputLocalOutput(boolean disable) {
        nativeDisableIPStreamInputLocalOutput(disable);
    }

    public boolean isDisableIPStreamInputLocalOutput() {
        return nativeIsDisableIPStreamInputLocalOutput();
    }

    public void disableIPCameraInputLocalOutput(boolean disable) {
        nativeDisableIPCameraInputLocalOutput(disable);
    }

    public boolean isDisableIPCameraInputLocalOutput() {
        return nativeIsDisableIPCameraInputLocalOutput();
    }

    /**
     * The speaker switch follows the same pattern: a void setter with an is-getter to read it
     * back.
     */
    public void disableSpeaker(boolean disable) {
        nativeDisableSpeaker(disable);
    }

    public boolean isDisableSpeaker() {
        return nativeIsDisableSpeaker();
    }

    /**
     * type and delay travel together. isValidDelayMode takes the same pair, so a caller can test a
     * combination before setting it. setCodecType still reports its own status.
     */
    public int setCodecType(int type, int delay) {
        return nativeSetCodecType(type, delay);
    }

    /**
     * Gives (type, delay), values of ConfConstants.VoiceCodecModes and VoiceDelayModes.
     */
    public Pair<Integer, Integer> getCodecType() {
        return nativeGetCodecType();
    }

    public boolean isValidDelayMode(int type, int delay) {
        return nativeIsValidDelayMode(type, delay);
    }

    /*native call*/
    @CalledByNative
    void onVoiceLevelNotify(String max, String[] accounts, int[] levels) {
        // Runs on the calling native thread, with no reposting. accounts and levels pair up by
        // index; max is the loudest account.
        for (Listener listener : mObservers) listener.onVoiceLevelNotify(max, accounts, levels);
    }

    /**
     * The event carries no data. Listeners call getRecordingDevices, getPlayoutDevices or the
     * current-device getters to learn what changed.
     */
    @CalledByNative
    void onAudioDeviceChanged() {
        for (Listener listener : mObservers) listener.onAudioDeviceChanged();
    }

    /**
     * Both methods are invoked directly from the native callbacks above, on the native thread.
     * Implementations that touch UI must post to the UI thread themselves.
     */
    public interface Listener {
        /**
         * For example, accounts {a, b} with levels {3, 7} give account b a level of 7.
         */
        void onVoiceLevelNotify(String max, String[] accounts, int[] levels);

        void onAudioDeviceChanged();
    }
}
