// Stand-in for WebRTC's org.webrtc.audio.JavaAudioDeviceModule (outside code): the audio device
// module with its builder and callbacks. Native code starts and stops recording and playout
// through it; recording without the RECORD_AUDIO permission fails and goes to the error callback.
package org.webrtc.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import org.webrtc.CalledByNative;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    /**
     * In WebRTC this enum holds AUDIO_RECORD_START_EXCEPTION and
     * AUDIO_RECORD_START_STATE_MISMATCH; this stub has only PERMISSION_DENIED.
     */
    public enum AudioRecordStartErrorCode { PERMISSION_DENIED }

    /**
     * In WebRTC this enum holds AUDIO_TRACK_START_EXCEPTION and AUDIO_TRACK_START_STATE_MISMATCH;
     * this stub has only START_FAILED, and nothing here reports it.
     */
    public enum AudioTrackStartErrorCode { START_FAILED }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public interface AudioRecordStateCallback {
        void onWebRtcAudioRecordStart();

        void onWebRtcAudioRecordStop();
    }

    public interface AudioTrackStateCallback {
        void onWebRtcAudioTrackStart();

        void onWebRtcAudioTrackStop();
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private boolean useHardwareAcousticEchoCanceler = true;
        private boolean useHardwareNoiseSuppressor = true;
        private AudioRecordErrorCallback audioRecordErrorCallback;
        private AudioTrackErrorCallback audioTrackErrorCallback;
        private AudioRecordStateCallback audioRecordStateCallback;
        private AudioTrackStateCallback audioTrackStateCallback;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * This flag and the noise-suppressor flag are stored but never read in this stub, whereas
         * WebRTC uses them to decide whether the platform's echo canceler and noise suppressor are
         * enabled.
         */
        public Builder setUseHardwareAcousticEchoCanceler(boolean use) {
            useHardwareAcousticEchoCanceler = use;
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean use) {
            useHardwareNoiseSuppressor = use;
            return this;
        }

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
            audioRecordErrorCallback = callback;
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            audioTrackErrorCallback = callback;
            return this;
        }

        public Builder setAudioRecordStateCallback(AudioRecordStateCallback callback) {
            audioRecordStateCallback = callback;
            return this;
        }

        public Builder setAudioTrackStateCallback(AudioTrackStateCallback callback) {
            audioTrackStateCallback = callback;
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(this);
        }
    }

    private final Builder settings;
    private boolean recording;
    private boolean playing;

    private JavaAudioDeviceModule(Builder settings) {
        this.settings = settings;
    }

    @CalledByNative
    boolean startRecording() {
        if (settings.context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (settings.audioRecordErrorCallback != null) {
                settings.audioRecordErrorCallback.onWebRtcAudioRecordStartError(
                        AudioRecordStartErrorCode.PERMISSION_DENIED,
                        "RECORD_AUDIO permission is not granted");
            }
            return false;
        }
        recording = true;
        if (settings.audioRecordStateCallback != null) {
            settings.audioRecordStateCallback.onWebRtcAudioRecordStart();
        }
        return true;
    }

    @CalledByNative
    void stopRecording() {
        if (recording && settings.audioRecordStateCallback != null) {
            settings.audioRecordStateCallback.onWebRtcAudioRecordStop();
        }
        recording = false;
    }

    @CalledByNative
    boolean startPlayout() {
        playing = true;
        if (settings.audioTrackStateCallback != null) {
            settings.audioTrackStateCallback.onWebRtcAudioTrackStart();
        }
        return true;
    }

    @CalledByNative
    void stopPlayout() {
        if (playing && settings.audioTrackStateCallback != null) {
            settings.audioTrackStateCallback.onWebRtcAudioTrackStop();
        }
        playing = false;
    }

    /** Native code holds its own reference, so this only drops the Java side's. */
    @Override
    public void release() {
    }
}
