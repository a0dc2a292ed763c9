package org.lh2015.qrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Knows the audio output devices (speaker phone always, earpiece on a phone, wired headset while
 * one is plugged in; Bluetooth is not tracked), routes audio to the selected one and tells its
 * listener whenever the selection or the available set changes. The choice is: the device the
 * user selected, else a wired headset, else the default device, else the speaker phone.
 */
public class QRtcAudioManager {
    private static final String TAG = "QRtcAudioManager";

    /** The ordinals go to Dart, so the order is fixed. */
    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice,
                                  Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private AudioDevice defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
    private AudioDevice userSelectedAudioDevice = AudioDevice.NONE;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private Set<AudioDevice> audioDevices = EnumSet.noneOf(AudioDevice.class);
    private int savedAudioMode;
    private boolean savedIsSpeakerPhoneOn;

    // A headset plugged in or out overrides the user's earlier choice.
    private final BroadcastReceiver wiredHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            userSelectedAudioDevice = AudioDevice.NONE;
            updateAudioDeviceState();
        }
    };

    public static QRtcAudioManager create(Context context) {
        return new QRtcAudioManager(context);
    }

    private QRtcAudioManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Takes over audio routing for a call and reports the devices at once. */
    public void start(AudioManagerEvents events) {
        if (this.events != null) {
            return;
        }
        this.events = events;
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        context.registerReceiver(wiredHeadsetReceiver,
                new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        updateAudioDeviceState();
    }

    /** Gives the routing back as it was before start. */
    public void stop() {
        if (events == null) {
            return;
        }
        context.unregisterReceiver(wiredHeadsetReceiver);
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMode(savedAudioMode);
        events = null;
        selectedAudioDevice = AudioDevice.NONE;
        audioDevices = EnumSet.noneOf(AudioDevice.class);
    }

    public Set<AudioDevice> getAudioDevices() {
        return Collections.unmodifiableSet(EnumSet.copyOf(audioDevices));
    }

    public AudioDevice getSelectedAudioDevice() {
        return selectedAudioDevice;
    }

    /** Routes to device when it is available; otherwise the request is ignored. */
    public void selectAudioDevice(AudioDevice device) {
        if (!audioDevices.contains(device)) {
            Log.e(TAG, "Can not select " + device + " from available " + audioDevices);
            return;
        }
        userSelectedAudioDevice = device;
        updateAudioDeviceState();
    }

    /** The device used while the user has selected none and no headset is plugged in. */
    public void setDefaultAudioDevice(AudioDevice device) {
        defaultAudioDevice = device;
        updateAudioDeviceState();
    }

    private void updateAudioDeviceState() {
        if (events == null) {
            return;
        }
        Set<AudioDevice> devices = EnumSet.of(AudioDevice.SPEAKER_PHONE);
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            devices.add(AudioDevice.EARPIECE);
        }
        if (audioManager.isWiredHeadsetOn()) {
            devices.add(AudioDevice.WIRED_HEADSET);
        }
        AudioDevice selected = devices.contains(userSelectedAudioDevice) ? userSelectedAudioDevice
                : devices.contains(AudioDevice.WIRED_HEADSET) ? AudioDevice.WIRED_HEADSET
                : devices.contains(defaultAudioDevice) ? defaultAudioDevice
                : AudioDevice.SPEAKER_PHONE;
        if (selected == selectedAudioDevice && devices.equals(audioDevices)) {
            return;
        }
        selectedAudioDevice = selected;
        audioDevices = devices;
        audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
        events.onAudioDeviceChanged(selected, getAudioDevices());
    }
}
