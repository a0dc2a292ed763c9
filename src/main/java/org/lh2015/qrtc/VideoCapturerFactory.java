package org.lh2015.qrtc;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

import org.webrtc.EglBase;

/**
 * Makes the video capturers that native code uses. It keeps the screen-capture permission, the
 * screen-capture format and whether the app is paused.
 */
public abstract class VideoCapturerFactory {

    public interface VideoCapturerFactoryEvents {
        void onUserRevokedPermissionToCaptureScreen();
    }

    final Context context;
    final EglBase.Context eglContext;
    final ExecutorService executor;
    final VideoCapturerFactoryEvents events;

    Intent mediaProjectionPermissionData;
    int mediaProjectionPermissionResultCode;
    // Stored as given; the callers pass the Dart "width" and "height" here.
    int reduceWidthFactor;
    int reduceHeightFactor;
    boolean paused;

    VideoCapturerFactory(Context context, EglBase.Context eglContext, ExecutorService executor,
                         VideoCapturerFactoryEvents events) {
        this.context = context;
        this.eglContext = eglContext;
        this.executor = executor;
        this.events = events;
    }

    public void appLifecycleStatePaused() {
        paused = true;
    }

    public void appLifecycleStateResumed() {
        paused = false;
    }

    public void setMediaProjectionPermission(Intent data, int resultCode) {
        mediaProjectionPermissionData = data;
        mediaProjectionPermissionResultCode = resultCode;
    }

    public void setScreenCaptureFormat(int reduceWidthFactor, int reduceHeightFactor) {
        this.reduceWidthFactor = reduceWidthFactor;
        this.reduceHeightFactor = reduceHeightFactor;
    }

    /**
     * True when the camera previews straight into a sink's Surface, so viewers must offer one.
     */
    public abstract boolean hasCaptureSession();

    boolean canSwitchCamera() {
        return false;
    }

    public void onKeyDown(int keyCode) {
    }

    public void onKeyUp(int keyCode) {
    }

    public void dispose() {
        mediaProjectionPermissionData = null;
    }
}
