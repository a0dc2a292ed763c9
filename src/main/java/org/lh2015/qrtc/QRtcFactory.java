package org.lh2015.qrtc;

import android.content.Context;

import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.audio.AudioDeviceModule;

/**
 * Java side of the native RTC factory. initialize sets up the process once (field trials, tracer,
 * logger); each instance is one native factory built from the audio module, the capturer factory
 * and the codec factories, and keeps which camera faces the user.
 */
public class QRtcFactory {
    private static boolean initialized;

    long nativeFactory;
    private final Options options;
    private final VideoCapturerFactory videoCapturerFactory;

    public static class InitializationOptions {
        final Context applicationContext;
        final String fieldTrials;
        final boolean enableInternalTracer;
        final Loggable loggable;
        final Logging.Severity loggableSeverity;

        private InitializationOptions(Builder builder) {
            applicationContext = builder.applicationContext;
            fieldTrials = builder.fieldTrials;
            enableInternalTracer = builder.enableInternalTracer;
            loggable = builder.loggable;
            loggableSeverity = builder.loggableSeverity;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        public static class Builder {
            private final Context applicationContext;
            private String fieldTrials = "";
            private boolean enableInternalTracer;
            private Loggable loggable;
            private Logging.Severity loggableSeverity;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public Builder setFieldTrials(String fieldTrials) {
                this.fieldTrials = fieldTrials;
                return this;
            }

            public Builder setEnableInternalTracer(boolean enableInternalTracer) {
                this.enableInternalTracer = enableInternalTracer;
                return this;
            }

            /** Both may be null: no logger. */
            public Builder setInjectableLogger(Loggable loggable, Logging.Severity severity) {
                this.loggable = loggable;
                this.loggableSeverity = severity;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(this);
            }
        }
    }

    public static class Options {
        public boolean frontFacingCamera;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Options options = new Options();
        private AudioDeviceModule audioDeviceModule;
        private VideoCapturerFactory videoCapturerFactory;
        private VideoEncoderFactory videoEncoderFactory;
        private VideoDecoderFactory videoDecoderFactory;

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            this.audioDeviceModule = audioDeviceModule;
            return this;
        }

        public Builder setVideoCapturerFactory(VideoCapturerFactory videoCapturerFactory) {
            this.videoCapturerFactory = videoCapturerFactory;
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
            this.videoEncoderFactory = videoEncoderFactory;
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) {
            this.videoDecoderFactory = videoDecoderFactory;
            return this;
        }

        public QRtcFactory createRtcFactory(Context context) {
            return new QRtcFactory(options, videoCapturerFactory, nativeCreateFactory(context,
                    options.frontFacingCamera, audioDeviceModule, videoCapturerFactory,
                    videoEncoderFactory, videoDecoderFactory));
        }
    }

    private QRtcFactory(Options options, VideoCapturerFactory videoCapturerFactory,
                        long nativeFactory) {
        this.options = options;
        this.videoCapturerFactory = videoCapturerFactory;
        this.nativeFactory = nativeFactory;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Runs once per process; later calls do nothing. The logger, when given, receives the log
     * lines from then on.
     */
    public static void initialize(InitializationOptions options) {
        if (initialized) {
            return;
        }
        if (options.loggable != null) {
            Logging.injectLoggable(options.loggable, options.loggableSeverity);
        }
        nativeInitialize(options.applicationContext, options.fieldTrials,
                options.enableInternalTracer);
        initialized = true;
    }

    public static void startInternalTracingCapture(String path) {
        nativeStartInternalTracingCapture(path);
    }

    public static void stopInternalTracingCapture() {
        nativeStopInternalTracingCapture();
    }

    public static void shutdownInternalTracer() {
        nativeShutdownInternalTracer();
    }

    public void dispose() {
        nativeFreeFactory(nativeFactory);
        nativeFactory = 0;
    }

    public boolean frontFacingCameraIsActive() {
        return options.frontFacingCamera;
    }

    /** Flips to the other camera when the capturer has two; returns whether it did. */
    public boolean switchCamera() {
        if (videoCapturerFactory == null || !videoCapturerFactory.canSwitchCamera()) {
            return false;
        }
        options.frontFacingCamera = !options.frontFacingCamera;
        return true;
    }

    private static native void nativeInitialize(Context context, String fieldTrials,
                                                boolean enableInternalTracer);

    private static native void nativeStartInternalTracingCapture(String path);

    private static native void nativeStopInternalTracingCapture();

    private static native void nativeShutdownInternalTracer();

    private static native long nativeCreateFactory(Context context, boolean frontFacingCamera,
                                                   AudioDeviceModule audioDeviceModule,
                                                   VideoCapturerFactory videoCapturerFactory,
                                                   VideoEncoderFactory videoEncoderFactory,
                                                   VideoDecoderFactory videoDecoderFactory);

    private static native void nativeFreeFactory(long nativeFactory);
}
