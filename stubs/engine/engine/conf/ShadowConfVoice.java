// Part of the engine stand-in (stubs/engine): the natives of ConfVoice, the voice engine. It keeps
// the audio settings and its devices (a built-in microphone, a speaker and an earpiece, plus those
// other parts plug in), and, while a conference has told it the local account, meters the
// microphone once a second.
package engine.conf;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.meeting.conf.api.ConfVoice;
import org.lh2015.meeting.conf.defines.AudioPlayoutDeviceDescriptor;
import org.lh2015.meeting.conf.defines.AudioRecordingDeviceDescriptor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import engine.Engine;

@Implements(ConfVoice.class)
public class ShadowConfVoice {
    /** Status codes: a value out of range, a device the engine does not have. */
    public static final int BAD_VALUE = -1;
    public static final int NO_DEVICE = -2;
    static final int LEVEL_PERIOD_MS = 1000;

    /** Switches by name ("Ec", "DisableMicrophone"...); Ec, Ns and Agc start on, the rest off. */
    private static final Map<String, Boolean> sSwitches = new HashMap<>();
    private static final List<AudioRecordingDeviceDescriptor> sRecordings = new ArrayList<>();
    private static final List<AudioPlayoutDeviceDescriptor> sPlayouts = new ArrayList<>();
    private static AudioRecordingDeviceDescriptor sRecording;
    private static AudioPlayoutDeviceDescriptor sPlayout;
    private static double sRecordingVolume;
    private static double sPlayoutVolume;
    private static int sIOMode;
    private static int sPitch;
    private static int sCodec;
    private static int sDelay;
    private static String sAccount;
    /** Counts the meter's runs, so that a run from before a leave or a reset stops. */
    private static int sRun;

    static {
        reset();
    }

    @Resetter
    public static void reset() {
        sSwitches.clear();
        sSwitches.put("Ec", true);
        sSwitches.put("Ns", true);
        sSwitches.put("Agc", true);
        sRecordings.clear();
        sPlayouts.clear();
        AudioRecordingDeviceDescriptor mic = new AudioRecordingDeviceDescriptor();
        mic.id = "builtin-mic";
        mic.name = "Built-in microphone";
        sRecordings.add(sRecording = mic);
        AudioPlayoutDeviceDescriptor speaker = new AudioPlayoutDeviceDescriptor();
        speaker.id = "builtin-speaker";
        speaker.name = "Speaker";
        sPlayouts.add(sPlayout = speaker);
        AudioPlayoutDeviceDescriptor earpiece = new AudioPlayoutDeviceDescriptor();
        earpiece.id = "builtin-earpiece";
        earpiece.name = "Earpiece";
        sPlayouts.add(earpiece);
        sRecordingVolume = 1.0;
        sPlayoutVolume = 1.0;
        sIOMode = 0;
        sPitch = 0;
        sCodec = 0;
        sDelay = 1;
        sAccount = null;
        sRun++;
    }

    /**
     * The conference tells the engine whose voice its microphone carries when it enters (the self
     * account), and null when it leaves. From then on the engine reports the voice levels.
     */
    public static void setLocalAccount(String account) {
        boolean start = sAccount == null && account != null;
        sAccount = account;
        if (account == null) {
            sRun++;
        }
        if (start) {
            meterLater(++sRun);
        }
    }

    /** A device plugged in (an IP stream's or media player's sound, a headset...). */
    public static void addDevice(AudioRecordingDeviceDescriptor recording, AudioPlayoutDeviceDescriptor playout) {
        if (recording != null) sRecordings.add(recording);
        if (playout != null) sPlayouts.add(playout);
        deviceChanged();
    }

    /** A device with this id unplugged; one in use falls back to the first built-in one. */
    public static void removeDevice(String id) {
        sRecordings.removeIf(d -> d.id.equals(id) && !id.startsWith("builtin-"));
        sPlayouts.removeIf(d -> d.id.equals(id) && !id.startsWith("builtin-"));
        if (!sRecordings.contains(sRecording)) sRecording = sRecordings.get(0);
        if (!sPlayouts.contains(sPlayout)) sPlayout = sPlayouts.get(0);
        deviceChanged();
    }

    private static void meterLater(int run) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> meter(run), LEVEL_PERIOD_MS);
    }

    private static void meter(int run) {
        if (run != sRun) {
            return;
        }
        // The microphone hears a steady sound; the level is what the recording volume lets through.
        int level = is("DisableMicrophone") ? 0 : (int) Math.round(sRecordingVolume * 100);
        call("onVoiceLevelNotify", ClassParameter.from(String.class, level > 0 ? sAccount : ""),
                ClassParameter.from(String[].class, new String[]{sAccount}), ClassParameter.from(int[].class, new int[]{level}));
        meterLater(run);
    }

    private static void deviceChanged() {
        Engine.post(() -> call("onAudioDeviceChanged"));
    }

    private static void call(String method, ClassParameter<?>... args) {
        ReflectionHelpers.callInstanceMethod(ConfClient.getInstance().confVoice(), method, args);
    }

    private static int set(String name, boolean on) {
        sSwitches.put(name, on);
        return 0;
    }

    private static boolean is(String name) {
        return Boolean.TRUE.equals(sSwitches.get(name));
    }

    @Implementation protected int nativeEnableEc(boolean enable) { return set("Ec", enable); }
    @Implementation protected boolean nativeIsEnableEc() { return is("Ec"); }
    @Implementation protected int nativeEnableNs(boolean enable) { return set("Ns", enable); }
    @Implementation protected boolean nativeIsEnableNs() { return is("Ns"); }
    @Implementation protected int nativeEnableAgc(boolean enable) { return set("Agc", enable); }
    @Implementation protected boolean nativeIsEnableAgc() { return is("Agc"); }
    @Implementation protected int nativeEnableVAD(boolean enable) { return set("VAD", enable); }
    @Implementation protected boolean nativeIsEnableVAD() { return is("VAD"); }
    @Implementation protected int nativeEnableHighPassFilter(boolean enable) { return set("HighPassFilter", enable); }
    @Implementation protected boolean nativeIsEnableHighPassFilter() { return is("HighPassFilter"); }
    @Implementation protected int nativeEnableSendCNG(boolean enable) { return set("SendCNG", enable); }
    @Implementation protected boolean nativeIsEnableSendCNG() { return is("SendCNG"); }

    /** Modes are ConfConstants.VoiceIOModes, 0 to 2. */
    @Implementation
    protected int nativeSetVoiceIOMode(int mode) {
        if (mode < 0 || mode > 2) {
            return BAD_VALUE;
        }
        sIOMode = mode;
        return 0;
    }

    @Implementation protected int nativeGetVoiceIOMode() { return sIOMode; }

    @Implementation
    protected int nativeEnableSoundTouch(boolean enable, Integer pitch) {
        if (pitch != null) {
            sPitch = pitch;
        }
        return set("SoundTouch", enable);
    }

    @Implementation
    protected AudioRecordingDeviceDescriptor[] nativeGetRecordingDevices() {
        return sRecordings.toArray(new AudioRecordingDeviceDescriptor[0]);
    }

    @Implementation protected AudioRecordingDeviceDescriptor nativeGetCurrentRecordingDevice() { return sRecording; }

    /** A device is known by its fields, so a copy from JSON selects it. */
    @Implementation
    protected int nativeSetRecordingDevice(AudioRecordingDeviceDescriptor device) {
        for (AudioRecordingDeviceDescriptor d : sRecordings) {
            if (device != null && Objects.equals(d.id, device.id) && Objects.equals(d.name, device.name) && d.type == device.type) {
                if (d != sRecording) {
                    sRecording = d;
                    deviceChanged();
                }
                return 0;
            }
        }
        return NO_DEVICE;
    }

    @Implementation protected double nativeGetRecordingVolume() { return sRecordingVolume; }

    /** Volumes run from 0.0 to 1.0. */
    @Implementation
    protected int nativeSetRecordingVolume(double volume) {
        if (!(volume >= 0 && volume <= 1)) {
            return BAD_VALUE;
        }
        sRecordingVolume = volume;
        return 0;
    }

    @Implementation
    protected AudioPlayoutDeviceDescriptor[] nativeGetPlayoutDevices() {
        return sPlayouts.toArray(new AudioPlayoutDeviceDescriptor[0]);
    }

    @Implementation protected AudioPlayoutDeviceDescriptor nativeGetCurrentPlayoutDevice() { return sPlayout; }

    @Implementation
    protected int nativeSetPlayoutDevice(AudioPlayoutDeviceDescriptor device) {
        for (AudioPlayoutDeviceDescriptor d : sPlayouts) {
            if (device != null && Objects.equals(d.id, device.id) && Objects.equals(d.name, device.name)) {
                if (d != sPlayout) {
                    sPlayout = d;
                    deviceChanged();
                }
                return 0;
            }
        }
        return NO_DEVICE;
    }

    @Implementation protected double nativeGetPlayoutVolume() { return sPlayoutVolume; }

    @Implementation
    protected int nativeSetPlayoutVolume(double volume) {
        if (!(volume >= 0 && volume <= 1)) {
            return BAD_VALUE;
        }
        sPlayoutVolume = volume;
        return 0;
    }

    @Implementation protected void nativeDisableMicrophone(boolean disable) { set("DisableMicrophone", disable); }
    @Implementation protected boolean nativeIsDisableMicrophone() { return is("DisableMicrophone"); }
    @Implementation protected void nativeDisableMediaPlayerInput(boolean disable) { set("DisableMediaPlayerInput", disable); }
    @Implementation protected boolean nativeIsDisableMediaPlayerInput() { return is("DisableMediaPlayerInput"); }
    @Implementation protected void nativeDisablePlaybackInput(boolean disable) { set("DisablePlaybackInput", disable); }
    @Implementation protected boolean nativeIsDisablePlaybackInput() { return is("DisablePlaybackInput"); }
    @Implementation protected void nativeDisableExternalDataInput(boolean disable) { set("DisableExternalDataInput", disable); }
    @Implementation protected boolean nativeIsDisableExternalDataInput() { return is("DisableExternalDataInput"); }
    @Implementation protected void nativeDisableIPStreamInput(boolean disable) { set("DisableIPStreamInput", disable); }
    @Implementation protected boolean nativeIsDisableIPStreamInput() { return is("DisableIPStreamInput"); }
    @Implementation protected void nativeDisableIPCameraInput(boolean disable) { set("DisableIPCameraInput", disable); }
    @Implementation protected boolean nativeIsDisableIPCameraInput() { return is("DisableIPCameraInput"); }
    @Implementation protected void nativeDisableMediaPlayerInputLocalOutput(boolean disable) { set("DisableMediaPlayerInputLocalOutput", disable); }
    @Implementation protected boolean nativeIsDisableMediaPlayerInputLocalOutput() { return is("DisableMediaPlayerInputLocalOutput"); }
    @Implementation protected void nativeDisablePlaybackInputLocalOutput(boolean disable) { set("DisablePlaybackInputLocalOutput", disable); }
    @Implementation protected boolean nativeIsDisablePlaybackInputLocalOutput() { return is("DisablePlaybackInputLocalOutput"); }
    @Implementation protected void nativeDisableExternalDataInputLocalOutput(boolean disable) { set("DisableExternalDataInputLocalOutput", disable); }
    @Implementation protected boolean nativeIsDisableExternalDataInputLocalOutput() { return is("DisableExternalDataInputLocalOutput"); }
    @Implementation protected void nativeDisableIPStreamInputLocalOutput(boolean disable) { set("DisableIPStreamInputLocalOutput", disable); }
    @Implementation protected boolean nativeIsDisableIPStreamInputLocalOutput() { return is("DisableIPStreamInputLocalOutput"); }
    @Implementation protected void nativeDisableIPCameraInputLocalOutput(boolean disable) { set("DisableIPCameraInputLocalOutput", disable); }
    @Implementation protected boolean nativeIsDisableIPCameraInputLocalOutput() { return is("DisableIPCameraInputLocalOutput"); }
    @Implementation protected void nativeDisableSpeaker(boolean disable) { set("DisableSpeaker", disable); }
    @Implementation protected boolean nativeIsDisableSpeaker() { return is("DisableSpeaker"); }

    /** An invalid pair (see nativeIsValidDelayMode) leaves the codec as it was. */
    @Implementation
    protected int nativeSetCodecType(int type, int delay) {
        if (!nativeIsValidDelayMode(type, delay)) {
            return BAD_VALUE;
        }
        sCodec = type;
        sDelay = delay;
        return 0;
    }

    @Implementation protected Pair<Integer, Integer> nativeGetCodecType() { return new Pair<>(sCodec, sDelay); }

    /**
     * A known codec (ConfConstants.VoiceCodecModes) with a delay of 30 to 120 ms
     * (VoiceDelayModes); iSAC packs at most 60 ms and L16, raw samples, only 30 ms.
     */
    @Implementation
    protected boolean nativeIsValidDelayMode(int type, int delay) {
        int maxDelay = type == 0 || type == 2 || type == 3 ? 3 : type == 1 ? 1 : type == 6 ? 0 : -1;
        return delay >= 0 && delay <= maxDelay;
    }
}
