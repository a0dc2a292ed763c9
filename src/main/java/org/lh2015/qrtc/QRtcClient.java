/*
 * Wraps a native RTC engine behind a mostly static facade that keeps one process-wide set of
 * factories. Callers first pass options and callbacks to initialize, which sets up QRtcFactory's
 * global state with field trials and a logger. Native code then calls createQRtcFactory, which
 * builds an EGL context, an audio device module, a capturer factory and codec factories from those
 * options, and later calls freeQRtcFactory to tear them down. The public stream, source and
 * renderer wrappers fail unless a factory exists, then hand their ids to native methods. Instances
 * own only an audio manager and create video viewers on the shared EGL context. Events reach
 * QRtcEvents through one single-thread executor.
 */
package org.lh2015.qrtc;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecList;
import android.os.Environment;
import android.util.Log;
import android.view.ViewGroup;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.CalledByNative;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.RendererCommon;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Almost all state is static, so every instance shares the same factory, EGL context and
 * callbacks. Each instance holds only its own audio manager.
 */
public class QRtcClient {

    private static final String TAG = "QRtcClient";

    // Video encode modes selecting the capturer factory.
    public static final int MEDIA_CODEC_ENCODER = 0;
    /**
     * The Builder's default videoEncodeMode is 0, so MEDIA_CODEC_ENCODER is used unless the mode
     * is set. Any value other than these two makes createQRtcFactory throw.
     */
    public static final int UVC_ENCODER = 1;

    /**
     * One worker thread runs every callback to rtcEvents, the isError check, capturer permission
     * events and the codec-list warm-up, in the order they were submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Options passed to initialize method.
    private static InitializationOptions initializationOptions;
    /**
     * Set in createQRtcFactory and nulled in freeQRtcFactory. The lifecycle, key and
     * screen-capture forwarders check it for null, so they do nothing outside that window.
     */
    private static VideoCapturerFactory videoCapturerFactory;
    /**
     * Kept so forceVideoCodecSwAcceleration can reach the factory in use. It is null before
     * creation and after free.
     */
    private static VideoEncoderFactory videoEncoderFactory;
    private static VideoDecoderFactory videoDecoderFactory;

    /**
     * Each trial string ends with "/", so getFieldTrials can join them by plain concatenation.
     */
    private static final String VIDEO_FLEXFEC_FIELDTRIAL =
            "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
    private static final String VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL = "WebRTC-IntelVP8/Enabled/";
    private static final String DISABLE_WEBRTC_AGC_FIELDTRIAL =
            "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
    /**
     * Compared with equals against the videoCodec option, so the match is exact and
     * case-sensitive.
     */
    private static final String VIDEO_CODEC_H264_HIGH = "H264 High";

    /**
     * Created anew by each createQRtcFactory and released in freeQRtcFactory. Its context is
     * shared by the capturer factory, the hardware codec factories and every viewer.
     */
    private static EglBase eglBase;

    private QRtcAudioManager audioManager;

    /**
     * Replaced on every initialize call, even when QRtcFactory was already initialized. The
     * executor tasks read whichever value is current when they run.
     */
    private static QRtcEvents rtcEvents;
    /**
     * Non-null only between a createQRtcFactory run with saveInputAudioToFile set and useOpenSLES
     * unset, and the next freeQRtcFactory.
     */
    private static RecordedAudioToFileController saveRecordedAudioToFile;

    /**
     * Non-null exactly between createQRtcFactory and freeQRtcFactory. checkRtcFactoryExists tests
     * this field to guard the wrappers.
     */
    private static QRtcFactory factory;
    /**
     * Reset to false for each new factory. reportError sets it after the first delivery, so only
     * one error per factory reaches onQRtcFactoryError.
     */
    private static boolean isError;

    // Callback interface for events delivered on the executor thread.
    public interface QRtcEvents {

        /**
         * Invoked on the executor thread with the selected device and the full available set, as
         * reported by this instance's audio manager.
         */
        void onAudioManagerDevicesChanged(final QRtcAudioManager.AudioDevice device,
                                          final Set<QRtcAudioManager.AudioDevice> availableDevices);

        /**
         * Receives the message of the first audio record or playout error raised after the factory
         * was created. Later errors are only logged.
         */
        void onQRtcFactoryError(String error);

        /**
         * Fired on the executor thread when the capturer factory calls the events lambda built in
         * createQRtcFactory.
         */
        void onUserRevokedPermissionToCaptureScreen();

    }

    /**
     * Initialization parameters.
     */
    public static class InitializationOptions {

        /**
         * An immutable snapshot, apart from the logger pair, that can only be made through Builder
         * because the constructor is private. createQRtcFactory, createJavaAudioDevice,
         * getFieldTrials, the viewers and the constructor all read it through the static
         * initializationOptions.
         */
        final Context applicationContext;
        final boolean tracing;
        final String videoCodec;
        final boolean videoCaptureFrontFacing;
        final boolean videoCodecHwAcceleration;
        final boolean videoEncodeHwAcceleration;
        final boolean videoFlexfecEnabled;
        final boolean saveInputAudioToFile;
        final boolean useOpenSLES;
        final boolean disableBuiltInAEC;
        final boolean disableBuiltInAGC;
        final boolean disableBuiltInNS;
        final boolean disableWebRtcAGCAndHPF;
        final int videoEncodeMode;

        /**
         * Not final, but nothing shown writes to them after construction. initialize passes them
         * to QRtcFactory's injectable logger.
         */
        Loggable loggable;
        Logging.Severity loggableSeverity;

        private InitializationOptions(Context applicationContext,
                                      boolean tracing,
                                      String videoCodec,
                                      boolean videoCaptureFrontFacing,
                                      boolean videoCodecHwAcceleration,
                                      boolean videoEncodeHwAcceleration,
                                      boolean videoFlexfecEnabled,
                                      boolean saveInputAudioToFile,
                                      boolean useOpenSLES,
                                      boolean disableBuiltInAEC,
                                      boolean disableBuiltInAGC,
                                      boolean disableBuiltInNS,
                                      boolean disableWebRtcAGCAndHPF,
                                      int videoEncodeMode,
                                      Loggable loggable,
                                      Logging.Severity loggableSeverity) {
            this.applicationContext = applicationContext;
            this.tracing = tracing;
            this.videoCodec = videoCodec;
            this.videoCaptureFrontFacing = videoCaptureFrontFacing;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.videoEncodeHwAcceleration = videoEncodeHwAcceleration;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.saveInputAudioToFile = saveInputAudioToFile;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
            this.videoEncodeMode = videoEncodeMode;
            this.loggable = loggable;
            this.loggableSeverity = loggableSeverity;
        }

        /**
         * The context given here is the one used for the audio module, the capturers, the default
         * renderer and the audio manager.
         */
        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        /**
         * Defaults: front camera, codec hardware acceleration and encode hardware acceleration are
         * true, and all other flags are false. videoEncodeMode is 0 (MEDIA_CODEC_ENCODER), and
         * videoCodec and the logger pair are null.
         */
        public static class Builder {

            private final Context applicationContext;

            private boolean tracing;
            private String videoCodec;
            private boolean videoCaptureFrontFacing = true;
            private boolean videoCodecHwAcceleration = true;
            private boolean videoEncodeHwAcceleration = true;
            private boolean videoFlexfecEnabled;
            private boolean saveInputAudioToFile;
            private boolean useOpenSLES;
            private boolean disableBuiltInAEC;
            private boolean disableBuiltInAGC;
            private boolean disableBuiltInNS;
            private boolean disableWebRtcAGCAndHPF;
            private int videoEncodeMode;

            private Loggable loggable;
            private Logging.Severity loggableSeverity;

            /**
             * Package-private, so outside code must start from InitializationOptions.builder.
             */
            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            /**
             * Copies the current field values into a new options object, so later setter calls on
             * the same builder do not change options already created.
             */
            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(applicationContext,
                        tracing,
                        videoCodec,
                        videoCaptureFrontFacing,
                        videoCodecHwAcceleration,
                        videoEncodeHwAcceleration,
                        videoFlexfecEnabled,
                        saveInputAudioToFile,
                        useOpenSLES,
                        disableBuiltInAEC,
                        disableBuiltInAGC,
                        disableBuiltInNS,
                        disableWebRtcAGCAndHPF,
                        videoEncodeMode,
                        loggable,
                        loggableSeverity);
            }

            /**
             * When true, createJavaAudioDevice turns off the hardware acoustic echo canceler,
             * since it passes the negated value.
             */
            public Builder setDisableBuiltInAEC(boolean disableBuiltInAEC) {
                this.disableBuiltInAEC = disableBuiltInAEC;
                return this;
            }

            public Builder setDisableBuiltInAGC(boolean disableBuiltInAGC) {
                this.disableBuiltInAGC = disableBuiltInAGC;
                return this;
            }

            /**
             * When true, the hardware noise suppressor is turned off, because
             * createJavaAudioDevice passes the negated value.
             */
            public Builder setDisableBuiltInNS(boolean disableBuiltInNS) {
                this.disableBuiltInNS = disableBuiltInNS;
                return this;
            }

            /**
             * When true, getFieldTrials appends the audio resampling trial string.
             */
            public Builder setDisableWebRtcAGCAndHPF(boolean disableWebRtcAGCAndHPF) {
                this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
                return this;
            }

            /**
             * When true, getFieldTrials puts both FlexFEC trial entries at the front of the trial
             * string.
             */
            public Builder setEnableVideoFlexfecEnable(boolean videoFlexfecEnabled) {
                this.videoFlexfecEnabled = videoFlexfecEnabled;
                return this;
            }

            /**
             * Both values go to QRtcFactory.initialize, but only on the first initialize call of
             * the process.
             */
            public Builder setInjectableLogger(Loggable loggable,
                                               Logging.Severity loggableSeverity) {
                this.loggable = loggable;
                this.loggableSeverity = loggableSeverity;
                return this;
            }

            /**
             * Only takes effect when useOpenSLES is false. Otherwise createQRtcFactory logs an
             * error and records nothing.
             */
            public Builder setSaveInputAudioToFile(boolean saveInputAudioToFile) {
                this.saveInputAudioToFile = saveInputAudioToFile;
                return this;
            }

            /**
             * Controls only whether a trace capture file is started. The internal tracer itself is
             * always enabled by initialize.
             */
            public Builder setTracing(boolean tracing) {
                this.tracing = tracing;
                return this;
            }

            /**
             * In the shown code this flag gates input-audio recording and a warning log. The Java
             * audio device module is built either way.
             */
            public Builder setUseOpenSLES(boolean useOpenSLES) {
                this.useOpenSLES = useOpenSLES;
                return this;
            }

            public Builder setVideoCaptureFrontFacing(boolean videoCaptureFrontFacing) {
                this.videoCaptureFrontFacing = videoCaptureFrontFacing;
                return this;
            }

            /**
             * Only the exact value "H264 High" changes behaviour: it enables H264 high profile in
             * the hardware encoder factory.
             */
            public Builder setVideoCodec(String videoCodec) {
                this.videoCodec = videoCodec;
                return this;
            }

            /**
             * When false, software encoder and decoder factories are used whatever
             * setVideoEncodeHwAcceleration says.
             */
            public Builder setVideoCodecHwAcceleration(boolean videoCodecHwAcceleration) {
                this.videoCodecHwAcceleration = videoCodecHwAcceleration;
                return this;
            }

            public Builder setVideoEncodeHwAcceleration(boolean videoEncodeHwAcceleration) {
                this.videoEncodeHwAcceleration = videoEncodeHwAcceleration;
                return this;
            }

            /**
             * Must be MEDIA_CODEC_ENCODER or UVC_ENCODER, or factory creation throws
             * IllegalStateException.
             */
            public Builder setVideoEncodeMode(int videoEncodeMode) {
                this.videoEncodeMode = videoEncodeMode;
                return this;
            }

        }

    }

    // Native Method

    private static native void nativeAddRendererToVideoCaptureSource(long source_id,
                                                                     long video_sink_id);

    private static native void nativeAddRendererToVideoReceiveStream(int id, long video_sink_id);

    private static native int nativeAddVideoReceiveStream();

    private static native int nativeAddVideoSendStream(long video_source_id);

    private static native long nativeCreateVideoCaptureSource();

    private static native long nativeCreateVideoRenderer(long sink);

    private static native void nativeFreeVideoCaptureSource(long source_id);

    private static native void nativeFreeVideoRenderer(long id);

    private static native void nativeLoopbackVideoStream(int sender_id,
                                                        int receiver_id, boolean loopback);

    private static native void nativeRemoveRendererFromVideoCaptureSource(long source_id,
                                                                          long video_sink_id);

    private static native void nativeRemoveRendererFromVideoReceiveStream(int id, long video_sink_id);

    private static native void nativeRemoveVideoReceiveStream(int id);

    private static native void nativeRemoveVideoSendStream(int id);

    private static native void nativeSendVideoCaptureSource(int id, boolean enable);

    private static native boolean nativeStart();

    private static native void nativeStartVideoCaptureSource(long source_id, int width,
                                                             int height, int fps);

    private static native void nativeStop();

    private static native void nativeStopVideoCaptureSource(long source_id);

    private static native void nativeSwitchCamera();

    /**
     * Like every wrapper below that calls checkRtcFactoryExists, this throws IllegalStateException
     * when no factory exists and otherwise passes its ids unchanged to the native method.
     */
    public static void addRendererToVideoCaptureSource(long source_id, long video_sink_id) {
        checkRtcFactoryExists();
        nativeAddRendererToVideoCaptureSource(source_id, video_sink_id);
    }

    public static void addRendererToVideoReceiveStream(int id, long video_sink_id) {
        checkRtcFactoryExists();
        nativeAddRendererToVideoReceiveStream(id, video_sink_id);
    }

    /**
     * Returns the int id that native code assigns. The renderer, loopback and remove methods take
     * an id of this type.
     */
    public static int addVideoReceiveStream() {
        checkRtcFactoryExists();
        return nativeAddVideoReceiveStream();
    }

    /**
     * Takes a source handle of the kind returned by createVideoCaptureSource and returns an int
     * stream id.
     */
    public static int addVideoSendStream(long video_source_id) {
        checkRtcFactoryExists();
        return nativeAddVideoSendStream(video_source_id);
    }

    /**
     * No check on the factory: with no capturer factory the pause is silently dropped.
     */
    public static void appLifecycleStatePaused() {
        if (videoCapturerFactory != null) {
            videoCapturerFactory.appLifecycleStatePaused();
        }
    }

    public static void appLifecycleStateResumed() {
        if (videoCapturerFactory != null) {
            videoCapturerFactory.appLifecycleStateResumed();
        }
    }

    /**
     * Checks only the Java-side reference. It throws the same "disposed" message when the factory
     * was never created.
     */
    private static void checkRtcFactoryExists() {
        if (factory == null) {
            throw new IllegalStateException("RtcFactory has been disposed.");
        }
    }

    /**
     * Builds the Java audio device module from initializationOptions, so initialize must have run
     * first. Every error callback logs the error and routes it to reportError, while the state
     * callbacks only log.
     */
    private static AudioDeviceModule createJavaAudioDevice() {

        // Only a warning. The Java module below is created whether or not useOpenSLES is set.
        if (!initializationOptions.useOpenSLES) {
            Log.w(TAG, "External OpenSLES ADM not implemented yet.");
        }

        // Set audio record error callbacks.
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback =
                new JavaAudioDeviceModule.AudioRecordErrorCallback() {
                    @Override
                    public void onWebRtcAudioRecordError(String errorMessage) {
                        Log.e(TAG, "onWebRtcAudioRecordError: " + errorMessage);
                        // Called from whatever thread the audio module reports on. reportError
                        // moves delivery onto the executor.
                        reportError(errorMessage);
                    }

                    @Override
                    public void onWebRtcAudioRecordInitError(String errorMessage) {
                        Log.e(TAG, "onWebRtcAudioRecordInitError: " + errorMessage);
                        reportError(errorMessage);
                    }

                    @Override
                    public void onWebRtcAudioRecordStartError(
                            JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode,
                            String errorMessage) {
                        Log.e(TAG, "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
                        // The error code appears only in the log. rtcEvents gets just the message
                        // text.
                        reportError(errorMessage);
                    }
                };

        // Set audio track error callbacks.
        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback =
                new JavaAudioDeviceModule.AudioTrackErrorCallback() {
                    @Override
                    public void onWebRtcAudioTrackError(String errorMessage) {
                        Log.e(TAG, "onWebRtcAudioTrackError: " + errorMessage);
                        reportError(errorMessage);
                    }

                    @Override
                    public void onWebRtcAudioTrackInitError(String errorMessage) {
                        Log.e(TAG, "onWebRtcAudioTrackInitError: " + errorMessage);
                        reportError(errorMessage);
                    }

                    @Override
                    public void onWebRtcAudioTrackStartError(
                            JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode,
                            String errorMessage) {
                        Log.e(TAG, "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
                        reportError(errorMessage);
                    }
                };

        // Set audio record state callbacks.
        JavaAudioDeviceModule.AudioRecordStateCallback audioRecordStateCallback =
                new JavaAudioDeviceModule.AudioRecordStateCallback() {
                    @Override
                    public void onWebRtcAudioRecordStart() {
                        Log.i(TAG, "Audio recording starts");
                    }

                    @Override
                    public void onWebRtcAudioRecordStop() {
                        Log.i(TAG, "Audio recording stops");
                    }
                };

        // Set audio track state callbacks.
        JavaAudioDeviceModule.AudioTrackStateCallback audioTrackStateCallback =
                new JavaAudioDeviceModule.AudioTrackStateCallback() {
                    @Override
                    public void onWebRtcAudioTrackStart() {
                        Log.i(TAG, "Audio playout starts");
                    }

                    @Override
                    public void onWebRtcAudioTrackStop() {
                        Log.i(TAG, "Audio playout stops");
                    }
                };

        // The disable flags are negated, so with Builder defaults (false) both the hardware echo
        // canceler and the noise suppressor are requested.
        return JavaAudioDeviceModule.builder(initializationOptions.applicationContext)
                .setUseHardwareAcousticEchoCanceler(!initializationOptions.disableBuiltInAEC)
                .setUseHardwareNoiseSuppressor(!initializationOptions.disableBuiltInNS)
                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .setAudioRecordStateCallback(audioRecordStateCallback)
                .setAudioTrackStateCallback(audioTrackStateCallback)
                .createAudioDeviceModule();
    }

    /**
     * Entered from native code. It reads initializationOptions, so initialize must have been
     * called before the native side triggers it. A second call without freeQRtcFactory in between
     * throws.
     */
    @CalledByNative
    private static void createQRtcFactory() {
        if (factory != null) {
            throw new IllegalStateException("RtcFactory has already been constructed");
        }
        // Cleared before anything can fail, so the new factory can report its own first error.
        isError = false;
        // Created before the capturer and codec factories because each of them is handed this
        // context.
        eglBase = EglBase.create();

        // Initialize for tracing
        if (initializationOptions.tracing) {
            // When tracing is set, the trace is written to qrtc-trace.txt at the root of external
            // storage.
            QRtcFactory.startInternalTracingCapture(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + "qrtc-trace.txt");
        }


        // Optionally record microphone input audio to a file.
        if (initializationOptions.saveInputAudioToFile) {
            if (!initializationOptions.useOpenSLES) {
                Log.d(TAG, "Enable recording of microphone input audio to file");
                // The controller receives the shared executor. freeQRtcFactory calls stop on it
                // and drops the reference.
                saveRecordedAudioToFile = new RecordedAudioToFileController(executor);
            } else {
                Log.e(TAG, "Recording of input audio is not supported for OpenSL ES");
            }
        }

        final AudioDeviceModule adm = createJavaAudioDevice();

        // Hops onto the executor before calling rtcEvents, so the app callback never runs on the
        // capturer's thread.
        VideoCapturerFactory.VideoCapturerFactoryEvents videoCapturerFactoryEvents = () -> executor.execute(() -> rtcEvents.onUserRevokedPermissionToCaptureScreen());

        QRtcFactory.Options options = new QRtcFactory.Options();
        // Front-facing choice is the only option set here. Everything else stays at the
        // QRtcFactory.Options defaults.
        options.frontFacingCamera = initializationOptions.videoCaptureFrontFacing;

        // Both capturer factories get the same arguments: app context, shared EGL context,
        // executor and permission-revoked events.
        switch (initializationOptions.videoEncodeMode) {
            case MEDIA_CODEC_ENCODER:
                videoCapturerFactory = new AndroidVideoCapturerFactory(initializationOptions.
                        applicationContext, eglBase.getEglBaseContext(),
                        executor, videoCapturerFactoryEvents);
                break;
            case UVC_ENCODER:
                videoCapturerFactory = new UvcVideoCapturerFactory(initializationOptions.
                        applicationContext, eglBase.getEglBaseContext(),
                        executor, videoCapturerFactoryEvents);
                break;
            default:
                // By this point eglBase has already been replaced, while factory stays null, so
                // checkRtcFactoryExists keeps rejecting calls.
                throw new IllegalStateException("RtcFactory Encode Mode Error.");
        }

        // Choose hardware or software video codec factories.
        boolean enableH264HighProfile = VIDEO_CODEC_H264_HIGH.equals(initializationOptions.videoCodec);
        // Selection table. Codec HW on with encode HW on gives the default encoder (Intel VP8
        // enabled) and default decoder. Codec HW on with encode HW off gives a software encoder
        // and the default decoder. Codec HW off gives software for both, whatever the encode flag.
        if (initializationOptions.videoCodecHwAcceleration) {
            if (initializationOptions.videoEncodeHwAcceleration) {
                videoEncoderFactory = new DefaultVideoEncoderFactory(
                        eglBase.getEglBaseContext(),
                        true, /* enableIntelVp8Encoder */
                        enableH264HighProfile);
            } else {
                videoEncoderFactory = new SoftwareVideoEncoderFactory();
            }
            videoDecoderFactory = new DefaultVideoDecoderFactory(eglBase.getEglBaseContext());
        } else {
            videoEncoderFactory = new SoftwareVideoEncoderFactory();
            videoDecoderFactory = new SoftwareVideoDecoderFactory();
        }

        // factory becomes non-null only here, after every component has been built. Any exception
        // above leaves the wrappers failing their checks.
        factory = QRtcFactory.builder()
                .setOptions(options)
                .setAudioDeviceModule(adm)
                .setVideoCapturerFactory(videoCapturerFactory)
                .setVideoEncoderFactory(videoEncoderFactory)
                .setVideoDecoderFactory(videoDecoderFactory)
                .createRtcFactory(initializationOptions.applicationContext);
        Log.d(TAG, "RTC factory created.");
        // The local module handle is released right after createRtcFactory returns, so this class
        // must not use adm afterwards.
        adm.release();
    }

    /**
     * Returns a native handle that the start, stop, send-stream, renderer and free methods take as
     * source_id.
     */
    public static long createVideoCaptureSource() {
        checkRtcFactoryExists();
        return nativeCreateVideoCaptureSource();
    }

    public static long createVideoRenderer(long sink) {
        checkRtcFactoryExists();
        return nativeCreateVideoRenderer(sink);
    }

    /**
     * Uses the given renderer, or creates one on the application context when null. It initialises
     * the renderer on the shared EGL context with no renderer events. The same object is passed as
     * both arguments of the viewer.
     */
    private QRtcSurfaceViewViewer createVideoViewerInternal(QRtcSurfaceViewRenderer
                                                                    surfaceViewRenderer, RendererCommon.ScalingType scalingType,
                                                            boolean enableHardwareScaler) {
        surfaceViewRenderer = surfaceViewRenderer != null ? surfaceViewRenderer :
                new QRtcSurfaceViewRenderer(initializationOptions.applicationContext);
        surfaceViewRenderer.init(eglBase.getEglBaseContext(), null);
        surfaceViewRenderer.setScalingType(scalingType);
        // Asks for the surface to be placed above other non-overlay surface views in the window.
        surfaceViewRenderer.setZOrderMediaOverlay(true);
        surfaceViewRenderer.setEnableHardwareScaler(enableHardwareScaler);
        return new QRtcSurfaceViewViewer(surfaceViewRenderer, surfaceViewRenderer);
    }


    /**
     * Does nothing before createQRtcFactory or after freeQRtcFactory, because both codec factory
     * fields are null then.
     */
    public static void forceVideoCodecSwAcceleration(boolean forceSoftwareCodec) {
        if (videoEncoderFactory != null) {
            videoEncoderFactory.forceSoftwareCodec(forceSoftwareCodec);
        }
        if (videoDecoderFactory != null) {
            videoDecoderFactory.forceSoftwareCodec(forceSoftwareCodec);
        }
    }

    /**
     * Teardown order: stop audio recording, dispose the factory, dispose the capturer factory,
     * drop the codec factories, release the EGL context, then stop tracing. The EGL context is
     * released only after the objects built with it are disposed.
     */
    @CalledByNative
    private static void freeQRtcFactory() {
        if (saveRecordedAudioToFile != null) {
            Log.d(TAG, "Closing audio file for recorded input audio.");
            saveRecordedAudioToFile.stop();
            saveRecordedAudioToFile = null;
        }

        Log.d(TAG, "Closing RTC factory.");

        if (factory != null) {
            factory.dispose();
            factory = null;
        }

        if (videoCapturerFactory != null) {
            videoCapturerFactory.dispose();
        }
        // Cleared unconditionally, so the lifecycle and key forwarders become no-ops even if
        // disposal was skipped.
        videoCapturerFactory = null;

        videoEncoderFactory = null;
        videoDecoderFactory = null;
        eglBase.release();
        Log.d(TAG, "Closing RTC done.");
        // Runs whether or not tracing was enabled in the options.
        QRtcFactory.stopInternalTracingCapture();
        QRtcFactory.shutdownInternalTracer();
    }

    public static void freeVideoCaptureSource(long source_id) {
        checkRtcFactoryExists();
        nativeFreeVideoCaptureSource(source_id);
    }

    public static void freeVideoRenderer(long id) {
        checkRtcFactoryExists();
        nativeFreeVideoRenderer(id);
    }

    /**
     * Answered by the Java-side factory, not by a native call.
     */
    public static boolean frontFacingCameraIsActive() {
        checkRtcFactoryExists();
        return factory.frontFacingCameraIsActive();
    }

    /**
     * Builds the trial string in a fixed order: FlexFEC, then Intel VP8, then audio. With FlexFEC
     * and the audio flag both on, the result is the FlexFEC pair, then "WebRTC-IntelVP8/Enabled/",
     * then the resampling entry. With both off, only the Intel VP8 entry is returned.
     */
    private static String getFieldTrials() {
        String fieldTrials = "";
        if (initializationOptions.videoFlexfecEnabled) {
            fieldTrials += VIDEO_FLEXFEC_FIELDTRIAL;
            Log.d(TAG, "Enable FlexFEC field trial.");
        }
        fieldTrials += VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL;
        if (initializationOptions.disableWebRtcAGCAndHPF) {
            fieldTrials += DISABLE_WEBRTC_AGC_FIELDTRIAL;
            Log.d(TAG, "Disable WebRTC AGC field trial.");
        }
        return fieldTrials;
    }

    /**
     * Queries the platform codec count and discards it. Its only effect is making MediaCodecList
     * load its codec list on the executor thread.
     */
    private static void initMediaCodecList() {
        MediaCodecList.getCodecCount();
    }

    /**
     * Stores the options and callbacks first, so a repeated call still replaces what the next
     * createQRtcFactory and the executor callbacks use. The field trials and logger of later calls
     * never reach QRtcFactory, because it initialises only once.
     */
    public static void initialize(InitializationOptions options,
                                  QRtcEvents callbacks) {

        QRtcClient.initializationOptions = options;
        QRtcClient.rtcEvents = callbacks;
        if (QRtcFactory.isInitialized()) {
            return;
        }

        // Queued and not awaited, so initialize returns without waiting for the codec list to
        // load.
        executor.execute(QRtcClient::initMediaCodecList);

        String fieldTrials = getFieldTrials();

        Log.d(TAG, "Initialize WebRTC. Field trials: " + fieldTrials);

        // The internal tracer is enabled on every first initialization. The tracing option only
        // decides whether createQRtcFactory starts a capture file.
        QRtcFactory.InitializationOptions.Builder builder =
                QRtcFactory.InitializationOptions.builder(QRtcClient.
                        initializationOptions.applicationContext).
                        setFieldTrials(fieldTrials).setEnableInternalTracer(true);

        QRtcFactory.initialize(builder.setInjectableLogger(QRtcClient.
                initializationOptions.loggable, QRtcClient.
                initializationOptions.loggableSeverity).createInitializationOptions());
    }

    /**
     * Reflects the global QRtcFactory initialization, not whether a factory currently exists. Use
     * the wrappers' checks for that.
     */
    public static boolean isInitialized() {
        return QRtcFactory.isInitialized();
    }

    public static void loopbackVideoStream(int sender_id, int receiver_id,
                                           boolean loopback) {
        checkRtcFactoryExists();
        nativeLoopbackVideoStream(sender_id, receiver_id, loopback);
    }

    /**
     * Logs on the audio manager's thread, then hands the event to the executor so rtcEvents is
     * always called on the single worker thread.
     */
    private void onAudioManagerDevicesChanged(
            final QRtcAudioManager.AudioDevice device,
            final Set<QRtcAudioManager.AudioDevice> availableDevices) {
        Log.d(TAG, "onAudioManagerDevicesChanged: " + availableDevices
                + ", selected: " + device);
        executor.execute(() -> {
            rtcEvents.onAudioManagerDevicesChanged(device, availableDevices);
        });
    }

    /**
     * Forwarded only while a capturer factory exists. Otherwise the key code is dropped.
     */
    public static void onKeyDown(int keyCode) {
        if (videoCapturerFactory != null) {
            videoCapturerFactory.onKeyDown(keyCode);
        }
    }

    public static void onKeyUp(int keyCode) {
        if (videoCapturerFactory != null) {
            videoCapturerFactory.onKeyUp(keyCode);
        }
    }

    public static void removeRendererFromVideoCaptureSource(long source_id,
                                                            long video_sink_id) {
        checkRtcFactoryExists();
        nativeRemoveRendererFromVideoCaptureSource(source_id, video_sink_id);
    }

    public static void removeRendererFromVideoReceiveStream(int id,
                                                            long video_sink_id) {
        checkRtcFactoryExists();
        nativeRemoveRendererFromVideoReceiveStream(id, video_sink_id);
    }

    public static void removeVideoReceiveStream(int id) {
        checkRtcFactoryExists();
        nativeRemoveVideoReceiveStream(id);
    }

    public static void removeVideoSendStream(int id) {
        checkRtcFactoryExists();
        nativeRemoveVideoSendStream(id);
    }

    /**
     * Logs on the caller's thread right away, then delivers at most one error per factory through
     * the executor. For example, a record init error followed by a playout error yields one
     * onQRtcFactoryError call, with the first message.
     */
    private static void reportError(final String error) {
        Log.e(TAG, "rtc error: " + error);
        executor.execute(() -> {
            if (!isError) {
                rtcEvents.onQRtcFactoryError(error);
                isError = true;
            }
        });
    }

    public static void sendVideoCaptureSource(int id, boolean enable) {
        checkRtcFactoryExists();
        nativeSendVideoCaptureSource(id, enable);
    }

    /**
     * The annotation marks this as API 21 code, where media projection results are obtained. The
     * intent and result code are passed through unchanged, or dropped when no capturer factory
     * exists.
     */
    @TargetApi(21)
    public static void setMediaProjectionPermission(Intent intentResult,
                                                    int resultCode) {
        if (videoCapturerFactory != null) {
            videoCapturerFactory.setMediaProjectionPermission(intentResult,
                    resultCode);
        }
    }

    /**
     * Both factors are passed as given. Nothing is checked here and nothing happens without a
     * capturer factory.
     */
    public static void setScreenCaptureFormat(int reduceWidthFactor,
                                              int reduceHeightFactor) {
        if (videoCapturerFactory != null) {
            videoCapturerFactory.setScreenCaptureFormat(reduceWidthFactor,
                    reduceHeightFactor);
        }
    }

    /**
     * No factory check here: the native start result is returned as is.
     */
    public static boolean startQRtc() {
        return nativeStart();
    }

    public static void startVideoCaptureSource(long source_id, int width,
                                               int height, int fps) {
        checkRtcFactoryExists();
        nativeStartVideoCaptureSource(source_id, width, height, fps);
    }

    public static void stopQRtc() {
        nativeStop();
    }

    public static void stopVideoCaptureSource(long source_id) {
        checkRtcFactoryExists();
        nativeStopVideoCaptureSource(source_id);
    }

    /**
     * The native camera switch runs only when the Java factory reports that its switch succeeded,
     * and that outcome is returned.
     */
    public static boolean switchCamera() {
        checkRtcFactoryExists();
        if (factory.switchCamera()) {
            nativeSwitchCamera();
            return true;
        }
        return false;
    }

    /**
     * Reads the static initializationOptions, so initialize must be called before constructing.
     * The audio manager starts at once and reports device changes through
     * onAudioManagerDevicesChanged.
     */
    public QRtcClient() {
        audioManager = QRtcAudioManager.create(QRtcClient.
                initializationOptions.applicationContext);
        Log.d(TAG, "Starting the audio manager...");
        audioManager.start((audioDevice, availableAudioDevices) ->
        {
            onAudioManagerDevicesChanged(audioDevice, availableAudioDevices);
        });
    }

    /**
     * Stops only this instance's audio manager and leaves the static factory alone. Calling it
     * again does nothing, because the field is nulled.
     */
    public void close() {
        Log.d(TAG, "Closing rtc.");
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
    }

    /**
     * Passes whether the capturer factory reports an active capture session. This is false when no
     * capturer factory exists.
     */
    public QRtcSurfaceTextureViewer createVideoViewer(
            SurfaceTexture surfaceTexture, String name,
            RendererCommon.RendererEvents rendererEvents) {
        checkRtcFactoryExists();
        boolean hasCaptureSession = videoCapturerFactory != null &&
                videoCapturerFactory.hasCaptureSession();
        return new QRtcSurfaceTextureViewer(name, surfaceTexture,
                eglBase.getEglBaseContext(),
                rendererEvents, hasCaptureSession);
    }

    /**
     * Builds a viewer with no renderer at all, unlike the overloads that create or initialise one.
     */
    public QRtcSurfaceViewViewer createVideoViewer() {
        checkRtcFactoryExists();
        return new QRtcSurfaceViewViewer(null, null);
    }

    public QRtcSurfaceViewViewer createVideoViewer(
            QRtcSurfaceViewRenderer surfaceViewRenderer,
            RendererCommon.ScalingType scalingType, boolean enableHardwareScaler) {
        checkRtcFactoryExists();
        return createVideoViewerInternal(surfaceViewRenderer,
                scalingType, enableHardwareScaler);
    }

    public QRtcSurfaceViewViewer createVideoViewer(
            RendererCommon.ScalingType scalingType, boolean enableHardwareScaler) {
        checkRtcFactoryExists();
        return createVideoViewerInternal(null, scalingType, enableHardwareScaler);
    }

    /**
     * The renderer takes the whole EglBase, not just its context, together with the target view
     * group, and serves as both arguments of the viewer.
     */
    public QRtcSurfaceViewViewer createVideoViewer(RendererCommon.ScalingType scalingType,
                                                   boolean enableHardwareScaler, ViewGroup fullscreenViewGroup) {
        checkRtcFactoryExists();
        QRtcVideoRenderer fullscreenVideoRenderer =
                new QRtcVideoRenderer(initializationOptions.applicationContext,
                        fullscreenViewGroup, eglBase, scalingType, enableHardwareScaler);
        return new QRtcSurfaceViewViewer(fullscreenVideoRenderer, fullscreenVideoRenderer);
    }

    /**
     * Returns null after close, not an empty set.
     */
    public Set<QRtcAudioManager.AudioDevice> getAudioDevices() {
        if (audioManager != null) {
            return audioManager.getAudioDevices();
        }
        return null;
    }

    public QRtcAudioManager.AudioDevice getSelectedAudioDevice() {
        if (audioManager != null) {
            return audioManager.getSelectedAudioDevice();
        }
        return null;
    }

    /**
     * Ignored after close, since the audio manager has been dropped.
     */
    public void selectAudioDevice(QRtcAudioManager.AudioDevice device) {
        if (audioManager != null) {
            audioManager.selectAudioDevice(device);
        }
    }

    public void setDefaultAudioDevice(QRtcAudioManager.AudioDevice defaultAudio) {
        if (audioManager != null) {
            audioManager.setDefaultAudioDevice(defaultAudio);
        }
    }

}
