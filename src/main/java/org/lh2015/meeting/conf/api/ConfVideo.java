/*
 * Java face of a native video engine: nearly every public method passes its arguments unchanged to
 * a matching private native method and returns that method's result. Native code calls the three
 * @CalledByNative methods, which hand camera-switch, device-change and photo events to the one
 * registered Listener. addPreviewer links a VideoWidget to a native preview handle. It creates the
 * handle from the widget's native window and size, stores it in the widget, and subscribes
 * mObserver so later size changes reach native code; removePreviewer undoes those steps. Image
 * sources are separate native handles, made and released through the static methods.
 */
package org.lh2015.meeting.conf.api;

import android.graphics.Bitmap;
import android.util.Size;

import org.chromium.base.annotations.CalledByNative;
import org.lh2015.meeting.conf.defines.ConfConstants;
import org.lh2015.meeting.conf.defines.OverlayText;
import org.lh2015.meeting.conf.defines.VideoConfig;
import org.lh2015.meeting.conf.defines.VideoDeviceDescriptor;
import org.lh2015.meeting.conf.defines.VideoEncodeLimits;
import org.lh2015.meeting.conf.defines.VideoFormat;

public class ConfVideo {
    private long nativeConfVideo = 0;
    /**
     * Holds a single listener. While it is null, native events are dropped; setListener replaces
     * it rather than adding another.
     */
    private Listener mListener;
    public ConfVideo() {

    }

    public interface Listener {
        void onSwitchCamera(int deviceId, int nativeCamera, boolean front);
        void onVideoDeviceChanged(int deviceId, boolean front, int nativeCamera, int width, int height);
        void onTakeCapturedPhotoCallback(int deviceId, int err, String path);
    }

    /**
     * Called from native code. The null check lets events arrive before setListener, or after the
     * listener is cleared, without failing.
     */
    @CalledByNative
    void onSwitchCamera(int deviceId, int nativeCamera, boolean front) {
        if (mListener != null) {
            mListener.onSwitchCamera(deviceId, nativeCamera, front);
        }
    }

    @CalledByNative
    void onVideoDeviceChanged(int deviceId, boolean front, int nativeCamera, int width, int height) {
        if (mListener != null) {
            mListener.onVideoDeviceChanged(deviceId, front, nativeCamera, width, height);
        }
    }

    @CalledByNative
    void onTakeCapturedPhotoCallback(int deviceId, int err, String path) {
        if (mListener != null) {
            mListener.onTakeCapturedPhotoCallback(deviceId, err, path);
        }
    }

    /**
     * Passing null stops delivery of all three callbacks.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * One shared observer for every widget given to addPreviewer. It reads the account, device id
     * and preview handle from the widget that fired, so it keeps no per-widget state. For example,
     * a widget resized to 1280x720 leads to nativePreviewShowAreaChanged(account, id, handle,
     * 1280, 720).
     */
    final VideoWidget.Observer mObserver = (videoWidget, width, height) -> {
        nativePreviewShowAreaChanged(videoWidget.getAccount(), videoWidget.getDeviceId(),
                videoWidget.getNativePreview(), width, height);
    };

    /**
     * A nonzero preview handle means the widget is already attached. A second call then does
     * nothing, so the observer is never added twice.
     */
    public void addPreviewer(VideoWidget vw) {
        if (vw.getNativePreview() != 0) return;
        if (vw.getDeviceId() == ConfConstants.kInvalidDeviceId) return;

        // The widget's current width and height are sent as the first show area. A return of 0
        // means the native side made no preview.
        long nativePreview = nativeAddPreview(vw.getAccount(), vw.getDeviceId(), vw.getNativeWindow(),
                vw.getWidth(), vw.getHeight());

        // On failure neither the observer nor the handle is set, so the widget stays detached and
        // a later call can try again.
        if (nativePreview != 0) {
            vw.addObserver(this.mObserver);
        }

        if (nativePreview != 0) vw.setNativePreview(nativePreview);
    }

    public void removePreviewer(VideoWidget vw) {
        // Only attached widgets with a valid device id are detached; any other widget is left as
        // it is.
        if (vw.getNativePreview() == 0) return;
        if (vw.getDeviceId() == ConfConstants.kInvalidDeviceId) return;

        // The observer is removed before the native preview is freed, so no size change is sent
        // with a freed handle. The handle is then reset to 0 so addPreviewer can attach the widget
        // again.
        vw.removeObserver(this.mObserver);
        nativeRemovePreview(vw.getNativePreview());
        vw.setNativePreview(0);
    }

    /**
     * Camera, format and degradation calls return whatever native code reports; nothing is checked
     * on the Java side.
     */
    public boolean switchCamera() {
        return nativeSwitchCamera();
    }

    public boolean frontFacingCameraIsActive() {
        return nativeFrontFacingCameraIsActive();
    }

    public VideoFormat[] getFrontFacingCameraFormats() {
        return nativeGetFrontFacingCameraFormats();
    }

    public VideoFormat[] getBackFacingCameraFormats() {
        return nativeGetBackFacingCameraFormats();
    }

    public int getDegradationPreference() {
        return nativeGetDegradationPreference();
    }

    public void setDegradationPreference(int dpf) {
        nativeSetDegradationPreference(dpf);
    }

    public VideoConfig getVideoConfig(int deviceId) {
        return nativeGetVideoConfig(deviceId);
    }

    /**
     * Returns the native status code unchanged.
     */
    public int setVideoConfig(int deviceId, VideoConfig videoConfig) {
        return nativeSetVideoConfig(deviceId, videoConfig);
    }

    /**
     * The WithGuid variants name a device by its GUID string instead of by numeric id.
     */
    public int getDeviceIdWithGuid(String deviceGuid) {
        return nativeGetDeviceIdWithGuid(deviceGuid);
    }
    public VideoConfig getVideoConfigWithGuid(String guid) {
        return nativeGetVideoConfigWithGuid(guid);
    }

    public int setVideoConfigWithGuid(String guid, VideoConfig videoConfig) {
        return nativeSetVideoConfigWithGuid(guid, videoConfig);
    }

    /**
     * Returns no result itself. Native code separately calls onTakeCapturedPhotoCallback with a
     * device id, an error code and a path.
     */
    public void takeCapturedPhoto(int deviceId, String path) {
        nativeTakeCapturedPhoto(deviceId, path);
    }

    /**
     * The per-device encode setters return native status codes. The quality scale and rate-control
     * mode below are global and take no device id.
     */
    public int setVideoEncodeSize(int deviceId, int width, int height) {
        return nativeSetVideoEncodeSize(deviceId, width, height);
    }

    public int setVideoEncodeFrameRate(int deviceId, int frameRate) {
        return nativeSetVideoEncodeFrameRate(deviceId, frameRate);
    }
    
    public int setVideoEncodeScale(int deviceId, double scale) {
        return nativeSetVideoEncodeScale(deviceId, scale);
    }
    
    public int setVideoEncodeQuality(int deviceId, int quality) {
        return nativeSetVideoEncodeQuality(deviceId, quality);
    }
    
    public void setQualityScale(float scale) {
        nativeSetQualityScale(scale);
    }
    
    public float getQualityScale() {
        return nativeGetQualityScale();
    }

    public VideoEncodeLimits getVideoEncodeLimits() {
        return nativeGetVideoEncodeLimits();
    }

    /**
     * The sizes returned depend on both the device and the given capture format.
     */
    public Size[] getVideoEncodeSizes(int deviceId, VideoFormat videoFormat) {
        return nativeGetVideoEncodeSizes(deviceId, videoFormat);
    }
    
    public void setEncodeRCMode(int rcMode) {
        nativeSetEncodeRCMode(rcMode);
    }
    
    public int getEncodeRCMode() {
        return nativeGetEncodeRCMode();
    }

    public void setSVCBitStreamReceiveType(int receiveType) {
        nativeSetSVCBitStreamReceiveType(receiveType);
    }
    
    public int getSVCBitStreamReceiveType() {
        return nativeGetSVCBitStreamReceiveType();
    }
    
    public void enableDebounceRender(boolean enable) {
        nativeEnableDebounceRender(enable);
    }
    
    public boolean isDebounceRender() {
        return nativeIsDebounceRender();
    }

    public void enableSVCEncode(boolean svc_enc) {
        nativeEnableSVCEncode(svc_enc);
    }
    
    public boolean isEnableSVCEncode() {
        return nativeIsEnableSVCEncode();
    }

    /**
     * Face detection is set for a member and a remote previewer name, with a width and height,
     * rather than by device id.
     */
    public void setFaceDetect(boolean enable, String member, String remotePreviewer, int width, int height) {
        nativeSetFaceDetect(enable, member, remotePreviewer, width, height);
    }

    /**
     * Remote preview state is keyed by account plus device id, and getRemotePreviewState reads
     * back the same pair.
     */
    public int enableRemotePreview(String account, int deviceId, boolean enable) {
        return nativeEnableRemotePreview(account, deviceId, enable);
    }

    public boolean getRemotePreviewState(String account, int deviceId) {
        return nativeGetRemotePreviewState(account, deviceId);
    }

    /*
     * show name
     */
    public String getVideoShowName(String account, int deviceId) {
        return nativeGetVideoShowName(account, deviceId);
    }

    /*
     * overlay text
     */
    public int addOverlayText(OverlayText overlayText) {
        return nativeAddOverlayText(overlayText);
    }

    public void removeOverlayText(int id) {
        nativeRemoveOverlayText(id);
    }

    public void removeAllOverlayText() {
        nativeRemoveAllOverlayText();
    }

    public VideoDeviceDescriptor getVideoDeviceDescriptor(int deviceId) {
        return nativeGetVideoDeviceDescriptor(deviceId);
    }

    public VideoDeviceDescriptor[] getVideoDeviceDescriptors() {
       return nativeGetVideoDeviceDescriptors();
    }

    /*
     * preview activity detection
     */
    public void EnablePreviewActivityDetection(boolean enable) {
        nativeEnablePreviewActivityDetection(enable);
    }
    public boolean isPreviewActivityDetection( ) {
        return  nativeIsPreviewActivityDetection();
    }

    private native int nativePreviewShowAreaChanged(String account, int deviceId, long nativePreview, int width, int height);
    private native long nativeAddPreview(String account, int deviceId, long nativeWindow, int width, int height);
    private native void nativeRemovePreview(long nativePreview);

    private native boolean nativeSwitchCamera();
    private native boolean nativeFrontFacingCameraIsActive();
    private native VideoFormat[] nativeGetFrontFacingCameraFormats();
    private native VideoFormat[] nativeGetBackFacingCameraFormats();
    private native int nativeGetDegradationPreference();
    private native void nativeSetDegradationPreference(int dpf);

    private native VideoConfig nativeGetVideoConfig(int deviceId);
    private native int nativeSetVideoConfig(int deviceId, VideoConfig videoConfig);

    private native int nativeGetDeviceIdWithGuid(String deviceGuid);
    private native VideoConfig nativeGetVideoConfigWithGuid(String guid);
    private native int nativeSetVideoConfigWithGuid(String guid, VideoConfig videoConfig);

    private native void nativeTakeCapturedPhoto(int deviceId, String path);

    private native int nativeSetVideoEncodeSize(int deviceId, int width, int height);
    private native int nativeSetVideoEncodeFrameRate(int deviceId, int frameRate);
    private native int nativeSetVideoEncodeScale(int deviceId, double scale);
    private native int nativeSetVideoEncodeQuality(int deviceId, int quality);
    private native void nativeSetQualityScale(float scale);
    private native float nativeGetQualityScale();
    private native VideoEncodeLimits nativeGetVideoEncodeLimits();
    private native Size[] nativeGetVideoEncodeSizes(int deviceId, VideoFormat videoFormat);
    private native void nativeSetEncodeRCMode(int rcmode);
    private native int nativeGetEncodeRCMode();

    private native void nativeSetSVCBitStreamReceiveType(int receiveType);
    private native int nativeGetSVCBitStreamReceiveType();
    private native void nativeEnableDebounceRender(boolean enable);
    private native boolean nativeIsDebounceRender();
    private native void nativeEnableSVCEncode(boolean svc_enc);
    private native boolean nativeIsEnableSVCEncode();
    private native void nativeSetFaceDetect(boolean enable, String member, String remotePreviewer, int width, int height);
    private native void nativeEnablePreviewActivityDetection(boolean enable);
    private native boolean nativeIsPreviewActivityDetection();

    private native String nativeGetVideoShowName(String account, int deviceId);

    private native int nativeEnableRemotePreview(String account, int deviceId, boolean enable);
    private native boolean nativeGetRemotePreviewState(String account, int deviceId);

    private native int nativeAddOverlayText(OverlayText overlayText);
    private native void nativeRemoveOverlayText(int id);
    private native void nativeRemoveAllOverlayText();

    private native VideoDeviceDescriptor nativeGetVideoDeviceDescriptor(int deviceId);
    private native VideoDeviceDescriptor[] nativeGetVideoDeviceDescriptors();

    /**
     * Image previewers work on raw native handles rather than VideoWidget objects, so the caller
     * holds those values.
     */
    private native long nativeAddImagePreviewer(long imageSource, long imagePreviewer);
    private static native long nativeCreateImageSource(Bitmap bitmap);
    private static native void nativeFreeImageSource(long imageSource);
    private native void nativeRemoveImagePreviewer(long imagePreviewer);
    private static native void nativeRequestImageSourceVideoFrame(long imageSource);

    public long addImagePreviewer(long imageSource, long imagePreviewer) {
        return nativeAddImagePreviewer(imageSource, imagePreviewer);
    }

    /**
     * Returns a native handle for the bitmap. The caller keeps it and passes it to freeImageSource
     * to release it.
     */
    public static long createImageSource(Bitmap bitmap) {
        return nativeCreateImageSource(bitmap);
    }

    public static void freeImageSource(long imageSource) {
        nativeFreeImageSource(imageSource);
    }

    public void removeImagePreviewer(long imagePreviewer) {
        nativeRemoveImagePreviewer(imagePreviewer);
    }

    public static void requestImageSourceVideoFrame(long imageSource) {
        nativeRequestImageSourceVideoFrame(imageSource);
    }
}
