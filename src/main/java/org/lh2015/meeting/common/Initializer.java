/*
 * Process-wide singleton that loads the native libraries once, starts the QRtc client layer and
 * holds at most one QRtcClient. initialize must be called on the UI thread. It wraps the caller's
 * InitializerEvents in a QRtcEvents adapter that re-posts every engine callback to the UI thread
 * before forwarding it. createQRtcClient and freeQRtcClient manage the held client separately from
 * initialize, and getQRtcClient returns null before creation or after freeing.
 */
package org.lh2015.meeting.common;

import android.content.Context;

import com.mingri.uvc.Uvc;

import java.util.Set;

import org.chromium.base.ContextUtils;
import org.chromium.base.PathUtils;
import org.chromium.base.ThreadUtils;
import org.lh2015.qrtc.QRtcAudioManager;
import org.lh2015.qrtc.QRtcClient;

public class Initializer {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final Initializer instance = new Initializer();

    /**
     * Replaced on every initialize call and may be null, which is why each forwarding lambda
     * checks it.
     */
    private InitializerEvents initializerEvents;
    private QRtcClient qRtcClient;

    public interface InitializerEvents {
        void onAudioManagerDevicesChanged(QRtcAudioManager.AudioDevice device,
                                          Set<QRtcAudioManager.AudioDevice> availableDevices);

        void onUserRevokedPermissionToCaptureScreen();

        void onRtcClientError(String errorMessage);
    }

    private Initializer() {
    }

    public static Initializer getInstance() {
        return instance;
    }

    public void createQRtcClient() {
        // A second create keeps the existing client instead of replacing it.
        if (qRtcClient != null) {
            return;
        }
        qRtcClient = new QRtcClient();
    }

    public void freeQRtcClient() {
        if (qRtcClient != null) {
            // Closed before clearing, so a later create builds a fresh client; calling free again
            // does nothing.
            qRtcClient.close();
            qRtcClient = null;
        }
    }

    public QRtcClient getQRtcClient() {
        return qRtcClient;
    }

    public void initialize(Context context, QRtcClient.InitializationOptions options,
                           InitializerEvents initializerEvents, boolean loadJni, boolean loadMeetingJni) {
        ThreadUtils.assertOnUiThread();
        this.initializerEvents = initializerEvents;
        QRtcClient.QRtcEvents rtcEvents = new QRtcClient.QRtcEvents() {
            @Override
            public void onAudioManagerDevicesChanged(QRtcAudioManager.AudioDevice device, Set<QRtcAudioManager.AudioDevice> availableDevices) {
                // Posted to the UI thread. The listener is read when the task runs, so the one set
                // by the latest initialize receives the event.
                ThreadUtils.runOnUiThread(() -> {
                    if (null != Initializer.this.initializerEvents) {
                        Initializer.this.initializerEvents.onAudioManagerDevicesChanged(device, availableDevices);
                    }
                });
            }

            @Override
            public void onUserRevokedPermissionToCaptureScreen() {
                ThreadUtils.runOnUiThread(() -> {
                    if (null != Initializer.this.initializerEvents) {
                        Initializer.this.initializerEvents.onUserRevokedPermissionToCaptureScreen();
                    }
                });
            }

            @Override
            public void onQRtcFactoryError(String errorMessage) {
                ThreadUtils.runOnUiThread(() -> {
                    if (null != Initializer.this.initializerEvents) {
                        // Factory errors reach callers as onRtcClientError.
                        Initializer.this.initializerEvents.onRtcClientError(errorMessage);
                    }
                });
            }
        };
        // Context setup and library loading run only while QRtcClient reports it is not
        // initialized, so a repeated initialize call loads nothing twice.
        if (!QRtcClient.isInitialized()) {
            ContextUtils.initApplicationContext(context);
            PathUtils.setPrivateDataDirectorySuffix("LhMeeting");
            if (loadMeetingJni) {
                Uvc.loadLibrary();
            }
            System.loadLibrary("c++_shared");
            System.loadLibrary("cpufeatures");

            System.loadLibrary("swresample");
            System.loadLibrary("swscale");
            System.loadLibrary("avutil");
            System.loadLibrary("avcodec");
            System.loadLibrary("avformat");

            if (loadJni) {
                System.loadLibrary("qrtc");
            }

            System.loadLibrary("meeting");
        }
        // Runs on every initialize call, even when the libraries were already loaded, and
        // registers the new event adapter.
        QRtcClient.initialize(options, rtcEvents);
    }
}
