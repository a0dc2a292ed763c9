// Part of the engine stand-in (stubs/engine): the natives of ConfVideo, the video engine's settings.
// Its devices are a front and a back camera (plus those other parts plug in) and the file cameras,
// with the settings made before init applied: the one list the self attendee shows
// (ShadowConfBase). It keeps each device's encode settings and the overlay texts, switches cameras
// and takes photos (a picture of the device's encode size, written with ImageIO). A preview of a
// local camera gets its frames, at the camera's config size and rate, and one of another
// attendee's device those of its camera in the conference table (engine.conf.Frames).
package engine.conf;

import android.util.Log;
import android.util.Size;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.meeting.conf.api.ConfVideo;
import org.lh2015.meeting.conf.defines.ConfConstants.CameraType;
import org.lh2015.meeting.conf.defines.OverlayText;
import org.lh2015.meeting.conf.defines.VideoConfig;
import org.lh2015.meeting.conf.defines.VideoDeviceDescriptor;
import org.lh2015.meeting.conf.defines.VideoEncodeLimits;
import org.lh2015.meeting.conf.defines.VideoFormat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import engine.Engine;

@Implements(ConfVideo.class)
public class ShadowConfVideo {
    private static final String TAG = "ShadowConfVideo";
    /** Status codes: a value out of range, a device the engine does not have. */
    public static final int BAD_VALUE = -1;
    public static final int NO_DEVICE = -2;
    static final int FRONT = 0;
    static final int BACK = 1;
    /** The cameras' capture formats (NV21, 30 fps), smallest first. */
    private static final VideoFormat[] FRONT_FORMATS = {format(320, 240), format(640, 480), format(1280, 720)};
    private static final VideoFormat[] BACK_FORMATS = {format(640, 480), format(1280, 720), format(1920, 1080)};

    static final List<VideoDeviceDescriptor> sDevices = new ArrayList<>();
    private static final Map<Integer, VideoConfig> sConfigs = new HashMap<>();
    /** Settings that only the engine reads: quality scale, degradation, per device quality... */
    private static final Map<String, Object> sSettings = new HashMap<>();
    private static final Map<Integer, OverlayText> sOverlays = new HashMap<>();
    private static int sLastOverlay;
    private static int sNextDevice;
    private static int sActive;

    static {
        reset();
    }

    @Resetter
    public static void reset() {
        sDevices.clear();
        sConfigs.clear();
        sSettings.clear();
        sOverlays.clear();
        sLastOverlay = 0;
        sNextDevice = FRONT;
        addDevice("camera-front", "Front camera", 0);
        addDevice("camera-back", "Back camera", 0);
        sActive = FRONT;
        Frames.reset();
    }

    /** A camera plugged in (type: ConfConstants.CameraType); gives its id. */
    public static int addDevice(String guid, String name, int type) {
        VideoDeviceDescriptor d = new VideoDeviceDescriptor();
        d.id = sNextDevice++;
        d.guid = guid;
        d.name = name;
        d.type = type;
        sDevices.add(d);
        VideoConfig c = new VideoConfig();
        c.width = 640;
        c.height = 480;
        c.fps = 15;
        c.bitrate = 512;
        sConfigs.put(d.id, c);
        if (d.id > BACK) {
            deviceChanged(d.id, true, sActive);
        }
        return d.id;
    }

    /** A camera unplugged; the active one falls back to the first left. */
    public static void removeDevice(int id) {
        int old = sActive;
        if (sDevices.removeIf(d -> d.id == id)) {
            sConfigs.remove(id);
            if (sActive == id) {
                sActive = sDevices.isEmpty() ? -1 : sDevices.get(0).id;
            }
            deviceChanged(id, false, old);
        }
    }

    /** As the Dart keys read it: the device, added or not, how many now, the active before and after. */
    private static void deviceChanged(int id, boolean added, int old) {
        int count = sDevices.size();
        int now = sActive;
        Conference.cameraChanged(id, added ? device(id) : null);
        Engine.post(() -> call("onVideoDeviceChanged", ClassParameter.from(int.class, id), ClassParameter.from(boolean.class, added),
                ClassParameter.from(int.class, count), ClassParameter.from(int.class, old), ClassParameter.from(int.class, now)));
    }

    private static void call(String method, ClassParameter<?>... args) {
        ReflectionHelpers.callInstanceMethod(ConfClient.getInstance().confVideo(), method, args);
    }

    private static VideoFormat format(int width, int height) {
        VideoFormat f = new VideoFormat();
        f.width = width;
        f.height = height;
        f.fps = 30;
        f.type = 13;
        return f;
    }

    /** The engine's bounds for encoding. */
    private static VideoEncodeLimits limits() {
        VideoEncodeLimits l = new VideoEncodeLimits();
        l.max_width = 1920;
        l.max_height = 1080;
        l.max_fps = 30;
        l.max_bitrate = 4000;
        return l;
    }

    /**
     * The engine's devices, one list with the self attendee's: the cameras, then the file cameras,
     * as the settings made before init leave them (ShadowConfBase.videoDevices).
     */
    private static List<VideoDeviceDescriptor> devices() {
        List<VideoDeviceDescriptor> devices = new ArrayList<>();
        for (Conference.VideoDevice v : ShadowConfBase.videoDevices()) {
            VideoDeviceDescriptor d = new VideoDeviceDescriptor();
            d.id = v.id;
            d.guid = v.guid;
            d.name = v.name;
            d.type = sDevices.stream().filter(c -> c.id == v.id).map(c -> c.type).findFirst().orElse(CameraType.kFileCamera);
            devices.add(d);
        }
        return devices;
    }

    private static VideoDeviceDescriptor device(int id) {
        for (VideoDeviceDescriptor d : devices()) {
            if (d.id == id) return d;
        }
        return null;
    }

    private static int deviceId(String guid) {
        for (VideoDeviceDescriptor d : devices()) {
            if (d.guid.equals(guid)) return d.id;
        }
        return -1;
    }

    /** The camera moves from front to back and back again, to one there and not disabled. */
    @Implementation
    protected boolean nativeSwitchCamera() {
        int old = sActive;
        int next = old == FRONT ? BACK : FRONT;
        if (ShadowConfBase.videoDevices().stream().noneMatch(d -> d.id == next && !d.disabled)) {
            return false;
        }
        sActive = next;
        Engine.post(() -> call("onSwitchCamera", ClassParameter.from(int.class, old), ClassParameter.from(int.class, next),
                ClassParameter.from(boolean.class, next == FRONT)));
        return true;
    }

    @Implementation protected boolean nativeFrontFacingCameraIsActive() { return sActive == FRONT; }
    @Implementation protected VideoFormat[] nativeGetFrontFacingCameraFormats() { return device(FRONT) == null ? new VideoFormat[0] : FRONT_FORMATS; }
    @Implementation protected VideoFormat[] nativeGetBackFacingCameraFormats() { return device(BACK) == null ? new VideoFormat[0] : BACK_FORMATS; }
    @Implementation protected int nativeGetDegradationPreference() { return (int) sSettings.getOrDefault("degradation", 3); }
    @Implementation protected void nativeSetDegradationPreference(int dpf) { sSettings.put("degradation", dpf); }
    @Implementation protected VideoConfig nativeGetVideoConfig(int deviceId) { return sConfigs.get(deviceId); }

    /** A config must fit the limits. */
    @Implementation
    protected int nativeSetVideoConfig(int deviceId, VideoConfig videoConfig) {
        VideoEncodeLimits l = limits();
        if (!sConfigs.containsKey(deviceId)) {
            return NO_DEVICE;
        }
        VideoConfig c = videoConfig;
        if (c == null || c.width <= 0 || c.width > l.max_width || c.height <= 0 || c.height > l.max_height
                || c.fps <= 0 || c.fps > l.max_fps || c.bitrate <= 0 || c.bitrate > l.max_bitrate) {
            return BAD_VALUE;
        }
        sConfigs.put(deviceId, Engine.GSON.fromJson(Engine.GSON.toJson(c), VideoConfig.class));
        return 0;
    }

    @Implementation protected int nativeGetDeviceIdWithGuid(String deviceGuid) { return deviceId(deviceGuid); }
    @Implementation protected VideoConfig nativeGetVideoConfigWithGuid(String guid) { return sConfigs.get(deviceId(guid)); }
    @Implementation protected int nativeSetVideoConfigWithGuid(String guid, VideoConfig videoConfig) { return nativeSetVideoConfig(deviceId(guid), videoConfig); }

    /** Writes a frame of the device's encode size to path (PNG for .png, else JPEG), then reports. */
    @Implementation
    protected void nativeTakeCapturedPhoto(int deviceId, String path) {
        VideoConfig c = sConfigs.get(deviceId);
        int err = c == null ? NO_DEVICE : 0;
        if (c != null) {
            BufferedImage frame = new BufferedImage(c.width, c.height, BufferedImage.TYPE_INT_RGB);
            Arrays.fill(((DataBufferInt) frame.getRaster().getDataBuffer()).getData(), deviceId == FRONT ? 0x3060a0 : 0x60a030);
            try (OutputStream out = new FileOutputStream(path)) {
                ImageIO.write(frame, path.toLowerCase().endsWith(".png") ? "png" : "jpg", out);
            } catch (IOException | NullPointerException e) {
                err = BAD_VALUE;
            }
        }
        int result = err;
        Engine.post(() -> call("onTakeCapturedPhotoCallback", ClassParameter.from(int.class, deviceId),
                ClassParameter.from(int.class, result), ClassParameter.from(String.class, path)));
    }

    @Implementation
    protected int nativeSetVideoEncodeSize(int deviceId, int width, int height) {
        VideoConfig c = sConfigs.get(deviceId);
        if (c == null) {
            return NO_DEVICE;
        }
        if (width <= 0 || width > limits().max_width || height <= 0 || height > limits().max_height) {
            return BAD_VALUE;
        }
        c.width = width;
        c.height = height;
        return 0;
    }

    @Implementation
    protected int nativeSetVideoEncodeFrameRate(int deviceId, int frameRate) {
        VideoConfig c = sConfigs.get(deviceId);
        if (c == null) {
            return NO_DEVICE;
        }
        if (frameRate <= 0 || frameRate > limits().max_fps) {
            return BAD_VALUE;
        }
        c.fps = frameRate;
        return 0;
    }

    /** The share of the capture size that is encoded, above 0 and at most 1. */
    @Implementation
    protected int nativeSetVideoEncodeScale(int deviceId, double scale) {
        if (!sConfigs.containsKey(deviceId)) {
            return NO_DEVICE;
        }
        if (!(scale > 0 && scale <= 1)) {
            return BAD_VALUE;
        }
        sSettings.put("scale/" + deviceId, scale);
        return 0;
    }

    @Implementation
    protected int nativeSetVideoEncodeQuality(int deviceId, int quality) {
        if (!sConfigs.containsKey(deviceId)) {
            return NO_DEVICE;
        }
        sSettings.put("quality/" + deviceId, quality);
        return 0;
    }

    @Implementation protected void nativeSetQualityScale(float scale) { sSettings.put("qualityScale", scale); }
    @Implementation protected float nativeGetQualityScale() { return (float) sSettings.getOrDefault("qualityScale", 1f); }
    @Implementation protected VideoEncodeLimits nativeGetVideoEncodeLimits() { return limits(); }

    /**
     * The format's size and its halves down to 320 wide, within the limits. type (the Dart key;
     * ConfVideo names it deviceId) does not change them.
     */
    @Implementation
    protected Size[] nativeGetVideoEncodeSizes(int deviceId, VideoFormat videoFormat) {
        List<Size> sizes = new ArrayList<>();
        for (int w = videoFormat == null ? 0 : videoFormat.width, h = videoFormat == null ? 0 : videoFormat.height; w >= 320; w /= 2, h /= 2) {
            if (w <= limits().max_width && h <= limits().max_height) {
                sizes.add(new Size(w & ~1, h & ~1));
            }
        }
        return sizes.toArray(new Size[0]);
    }

    @Implementation protected void nativeSetEncodeRCMode(int rcmode) { sSettings.put("rcMode", rcmode); }
    @Implementation protected int nativeGetEncodeRCMode() { return (int) sSettings.getOrDefault("rcMode", 0); }
    @Implementation protected void nativeSetSVCBitStreamReceiveType(int receiveType) { sSettings.put("svcReceive", receiveType); }
    @Implementation protected int nativeGetSVCBitStreamReceiveType() { return (int) sSettings.getOrDefault("svcReceive", 0); }
    @Implementation protected void nativeEnableDebounceRender(boolean enable) { sSettings.put("debounce", enable); }
    @Implementation protected boolean nativeIsDebounceRender() { return (boolean) sSettings.getOrDefault("debounce", false); }
    @Implementation protected void nativeEnableSVCEncode(boolean svc_enc) { sSettings.put("svcEncode", svc_enc); }
    @Implementation protected boolean nativeIsEnableSVCEncode() { return (boolean) sSettings.getOrDefault("svcEncode", false); }

    /**
     * Read with the Dart keys' meaning: the face-detect model's prototxt and caffemodel files, how
     * many frames apart to detect, and how many faces at most. Without both files it stays off.
     */
    @Implementation
    protected void nativeSetFaceDetect(boolean enable, String member, String remotePreviewer, int width, int height) {
        boolean found = member != null && new File(member).isFile() && remotePreviewer != null && new File(remotePreviewer).isFile();
        if (enable && !found) {
            Log.w(TAG, "face detect: model files missing");
        }
        sSettings.put("faceDetect", enable && found);
        sSettings.put("faceDetectFrames", width);
        sSettings.put("faceDetectFaces", height);
    }

    @Implementation protected void nativeEnablePreviewActivityDetection(boolean enable) { sSettings.put("activityDetection", enable); }
    @Implementation protected boolean nativeIsPreviewActivityDetection() { return (boolean) sSettings.getOrDefault("activityDetection", false); }

    /** That attendee's device's show name in the entered conference; null for an unknown attendee or device. */
    @Implementation
    protected String nativeGetVideoShowName(String account, int deviceId) {
        Conference.VideoDevice d = Conference.device(account, deviceId);
        return d == null ? null : d.show_name;
    }

    /** Every attendee's video is received until its preview is disabled. */
    @Implementation
    protected int nativeEnableRemotePreview(String account, int deviceId, boolean enable) {
        if (account == null) {
            return BAD_VALUE;
        }
        sSettings.put("remote/" + account + "/" + deviceId, enable);
        return 0;
    }

    @Implementation
    protected boolean nativeGetRemotePreviewState(String account, int deviceId) {
        return (boolean) sSettings.getOrDefault("remote/" + account + "/" + deviceId, true);
    }

    /** Gives the overlay's id (from 1), or BAD_VALUE for an overlay without texts. */
    @Implementation
    protected int nativeAddOverlayText(OverlayText overlayText) {
        if (overlayText == null || overlayText.texts == null || overlayText.texts.length == 0) {
            return BAD_VALUE;
        }
        sOverlays.put(++sLastOverlay, overlayText);
        return sLastOverlay;
    }

    @Implementation
    protected void nativeRemoveOverlayText(int id) {
        if (sOverlays.remove(id) == null) {
            Log.w(TAG, "no overlay text " + id);
        }
    }

    @Implementation protected void nativeRemoveAllOverlayText() { sOverlays.clear(); }

    /**
     * The preview's source: outside a conference or for the self attendee, the local camera with
     * that id (an id that is no local camera has no frames); for another account, that attendee's
     * own device in the entered conference, while it is there and its remote preview is enabled.
     */
    @Implementation
    protected long nativeAddPreview(String account, int deviceId, long nativeWindow, int width, int height) {
        if (Engine.state(nativeWindow) == null) {
            return 0;
        }
        if (Conference.entered() && !Conference.now().self.account.equals(account)) {
            return Engine.newHandle(Frames.start(nativeWindow, false, () -> {
                Conference.VideoDevice d = Conference.device(account, deviceId);
                return d == null || !nativeGetRemotePreviewState(account, deviceId) ? null : d.format;
            }, 0xff806040));
        }
        return Engine.newHandle(Frames.start(nativeWindow, sConfigs.containsKey(deviceId), () -> {
            VideoConfig c = sConfigs.get(deviceId);
            return c == null ? null : new int[]{c.width, c.height, c.fps};
        }, deviceId == FRONT ? 0xff3060a0 : 0xff60a030));
    }

    @Implementation
    protected void nativeRemovePreview(long nativePreview) {
        if (Engine.state(nativePreview) instanceof Frames.Stream) {
            Frames.stop(Engine.state(nativePreview));
            Engine.free(nativePreview);
        }
    }

    @Implementation protected VideoDeviceDescriptor nativeGetVideoDeviceDescriptor(int deviceId) { return device(deviceId); }
    @Implementation protected VideoDeviceDescriptor[] nativeGetVideoDeviceDescriptors() { return devices().toArray(new VideoDeviceDescriptor[0]); }
}
