/*
 * Bridges a Flutter app to the conference video API. Dart calls on the Video.Method channel are
 * dispatched by method name to the shared ConfClient confVideo() object, and that object's
 * listener callbacks are pushed back to Dart on the Video.Event channel. Arguments arrive either
 * as one bare value in call.arguments or as named keys read with call.argument. Structured results
 * such as formats, configs, limits and descriptors go back as Gson JSON strings, and Size values
 * become width/height maps. Events start flowing once the constructor registers the listener, but
 * they only reach Dart while a Dart listener is subscribed.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import android.util.Size;

import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.lh2015.flutter.plugin.flutter_meeting.FlutterMeetingPlugin;
import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.meeting.conf.api.ConfVideo;
import org.lh2015.meeting.conf.defines.ConfAttendee;
import org.lh2015.meeting.conf.defines.OverlayText;
import org.lh2015.meeting.conf.defines.VideoConfig;
import org.lh2015.meeting.conf.defines.VideoDeviceDescriptor;
import org.lh2015.meeting.conf.defines.VideoEncodeLimits;
import org.lh2015.meeting.conf.defines.VideoFormat;
import org.lh2015.qrtc.QRtcClient;

/**
 * Serves as both the method-call handler for Dart requests and the confVideo() listener whose
 * callbacks become events.
 */
public class VideoMethodCallHandler implements MethodChannel.MethodCallHandler, ConfVideo.Listener {

    private final MethodChannel mMethodChannel;
    /**
     * Set by onListen and cleared by onCancel, so it is non-null only while Dart is subscribed to
     * the event stream.
     */
    private EventChannel.EventSink mEvents;

    public VideoMethodCallHandler(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        mMethodChannel = new MethodChannel(
                flutterPluginBinding.getBinaryMessenger(),
                "org.lh2015.flutter.plugin.meeting.conf/Video.Method"
        );
        // From here on, every call on the method channel name is routed to onMethodCall below.
        mMethodChannel.setMethodCallHandler(this);

        EventChannel eventChannel = new EventChannel(
                flutterPluginBinding.getBinaryMessenger(),
                "org.lh2015.flutter.plugin.meeting.conf/Video.Event"
        );
        // The stream handler only stores or clears the sink; events are produced by the listener
        // callbacks, not by onListen.
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                mEvents = events;
            }

            @Override
            public void onCancel(Object arguments) {
                mEvents = null;
            }
        });

        // Registers this object as the confVideo() listener so the callbacks at the end of the
        // class are invoked; dispose() clears it by passing null.
        ConfClient.getInstance().confVideo().setListener(this);
    }
    /**
     * Undoes the confVideo() listener and the method handler registered in the constructor; the
     * event channel's stream handler is not touched here.
     */
    public void dispose() {
        ConfClient.getInstance().confVideo().setListener(null);
        mMethodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Declared once because every case shares the switch scope; each case that needs it
        // assigns a fresh Gson instance.
        Gson converter;
        switch (call.method) {
            // The bare Boolean argument is the wanted facing, with true meaning front. For
            // example, true while the back camera is active gives true != false, so switchCamera()
            // runs; if the wanted camera is already active, nothing changes.
            case "preferenceCamera":
                // A null argument makes booleanValue() throw NullPointerException.
                if (((Boolean) call.arguments).booleanValue() != ConfClient.getInstance().confVideo().frontFacingCameraIsActive()) {
                    ConfClient.getInstance().confVideo().switchCamera();
                }
                result.success(null);
                break;
            case "isDebounceRender":
                result.success(ConfClient.getInstance().confVideo().isDebounceRender());
                break;
            case "enableDebounceRender":
                ConfClient.getInstance().confVideo().enableDebounceRender((Boolean) call.arguments);
                result.success(null);
                break;
            case "isPreviewActivityDetection":
                result.success(ConfClient.getInstance().confVideo().isPreviewActivityDetection());
                break;
            case "enablePreviewActivityDetection":
                ConfClient.getInstance().confVideo().EnablePreviewActivityDetection((Boolean) call.arguments);
                result.success(null);
                break;
            case "switchCamera":
                // Unlike preferenceCamera, this always toggles and returns switchCamera()'s own
                // result to Dart.
                result.success(ConfClient.getInstance().confVideo().switchCamera());
                break;
            case "getFrontCameraFormats":
                {
                    // Each format is serialized to its own JSON string, so Dart receives a list of
                    // strings rather than a list of maps.
                    converter = new Gson();
                    VideoFormat[] formats = ConfClient.getInstance().confVideo().getFrontFacingCameraFormats();
                    ArrayList<Object> list = new ArrayList<>();
                    for (VideoFormat format : formats) {
                        list.add(converter.toJson(format));
                    }
                    result.success(list);
                }
                break;
            case "takeCapturedPhoto":
                {
                    // Unboxing a missing "id" key throws NullPointerException.
                    int id = (int) call.argument("id");
                    String filename = (String) call.argument("filename");
                    // The sound plays before capture is requested. The capture outcome is not in
                    // this reply; it arrives later through onTakeCapturedPhotoCallback as an
                    // "onTakeCapturedPhoto" event.
                    FlutterMeetingPlugin.instance().playSound();
                    ConfClient.getInstance().confVideo().takeCapturedPhoto(id, filename);
                    result.success(null);
                }
                break;
            case "frontFacingCameraIsActive":
                result.success(ConfClient.getInstance().confVideo().frontFacingCameraIsActive());
                break;
            case "getBackCameraFormats":
                {
                    converter = new Gson();
                    VideoFormat[] formats = ConfClient.getInstance().confVideo().getBackFacingCameraFormats();
                    ArrayList<Object> list = new ArrayList<>();
                    for (VideoFormat format : formats) {
                        list.add(converter.toJson(format));
                    }
                    result.success(list);
                }
                break;
            case "setQualityScale":
                // Dart doubles arrive as Double and are narrowed to float for the API.
                ConfClient.getInstance().confVideo().setQualityScale(((Double)call.arguments).floatValue());
                result.success(null);
                break;
            case "getQualityScale":
                // The float result is widened to double before it is sent back to Dart.
                result.success(((Float)ConfClient.getInstance().confVideo().getQualityScale()).doubleValue());
                break;
            case "setDegradationPreference":
                ConfClient.getInstance().confVideo().setDegradationPreference((int) call.arguments);
                result.success(null);
                break;
            case "getDegradationPreference":
                result.success(ConfClient.getInstance().confVideo().getDegradationPreference());
                break;
            case "setVideoEncodeQuality":
                result.success(ConfClient.getInstance().confVideo().setVideoEncodeQuality(
                        (int) call.argument("id"),
                        (int) call.argument("quality")
                ));
                break;
            case "enableSVCEncode":
                ConfClient.getInstance().confVideo().enableSVCEncode((boolean) call.arguments);
                result.success(null);
                break;
            case "isSVCEncode":
                result.success(ConfClient.getInstance().confVideo().isEnableSVCEncode());
                break;
            case "setSVCBitStreamReceiveType":
                ConfClient.getInstance().confVideo().setSVCBitStreamReceiveType((int) call.arguments);
                result.success(null);
                break;
            case "getSVCBitStreamReceiveType":
                result.success(ConfClient.getInstance().confVideo().getSVCBitStreamReceiveType());
                break;
            case "setFaceDetect":
                {
                    // Unboxing throws NullPointerException if any of "enable", "frames" or "faces"
                    // is missing.
                    boolean enable = (boolean) call.argument("enable");
                    int frames = (int) call.argument("frames");
                    int faces = (int) call.argument("faces");
                    // The prototxt and model file paths come from the plugin singleton rather than
                    // from Dart.
                    String prototxt = FlutterMeetingPlugin.instance().getFaceDetectPrototxtFile();
                    String model = FlutterMeetingPlugin.instance().getFaceDetectCaffemodelFile();
                    // If either file is unavailable, the call answers false and face detection is
                    // left as it was. True only means the settings were passed on, not that
                    // detection works.
                    if (prototxt == null || model == null) {
                        result.success(false);
                    } else {
                        ConfClient.getInstance().confVideo().setFaceDetect(enable, prototxt, model, frames, faces);
                        result.success(true);
                    }
                }
                break;
            case "setEncodeRCMode":
                ConfClient.getInstance().confVideo().setEncodeRCMode((int) call.arguments);
                result.success(null);
                break;
            case "getEncodeRCMode":
                result.success(ConfClient.getInstance().confVideo().getEncodeRCMode());
                break;
            case "getVideoEncodeLimits":
                converter = new Gson();
                // Limits are returned as a single JSON string, the same form getInitParams uses
                // under "limits".
                result.success(converter.toJson(ConfClient.getInstance().confVideo().getVideoEncodeLimits()));
                break;
            case "enableRemotePreview":
                result.success(ConfClient.getInstance().confVideo().enableRemotePreview(
                        (String) call.argument("account"),
                        (int) call.argument("id"),
                        (boolean) call.argument("enable")
                ));
                break;
            case "getRemotePreviewState":
                result.success(ConfClient.getInstance().confVideo().getRemotePreviewState(
                        (String) call.argument("account"),
                        (int) call.argument("id")
                ));
                break;
            case "setVideoEncodeSize":
                result.success(ConfClient.getInstance().confVideo().setVideoEncodeSize(
                        (int) call.argument("id"),
                        (int) call.argument("width"),
                        (int) call.argument("height")
                ));
                break;
            case "setVideoEncodeScale":
                result.success(ConfClient.getInstance().confVideo().setVideoEncodeScale(
                        (int) call.argument("id"),
                        (double) call.argument("scale")
                ));
                break;
            case "setVideoEncodeFrameRate":
                result.success(ConfClient.getInstance().confVideo().setVideoEncodeFrameRate(
                        (int) call.argument("id"),
                        (int) call.argument("fps")
                ));
                break;
            case "getVideoConfig":
                converter = new Gson();
                // The bare argument is the int id; the config it returns is sent as JSON.
                result.success(converter.toJson(ConfClient.getInstance().confVideo().getVideoConfig((int) call.arguments)));
                break;
            case "getVideoConfigWithGuid":
                converter = new Gson();
                result.success(converter.toJson(ConfClient.getInstance().confVideo().getVideoConfigWithGuid((String) call.arguments)));
                break;
            case "setVideoConfig":
                result.success(ConfClient.getInstance().confVideo().setVideoConfig(
                        (int) call.argument("id"),
                        new Gson().fromJson((String) call.argument("config"), VideoConfig.class)
                ));
                break;
            case "setVideoConfigWithGuid":
                result.success(ConfClient.getInstance().confVideo().setVideoConfigWithGuid(
                        (String) call.argument("guid"),
                        new Gson().fromJson((String) call.argument("config"), VideoConfig.class)
                ));
                break;
            case "getVideoEncodeSizes":
                {
                    // The wanted format is sent as JSON in the same shape that
                    // getFrontCameraFormats and getBackCameraFormats produce.
                    Size[] encodeSizes = ConfClient.getInstance().confVideo().getVideoEncodeSizes(
                            (int) call.argument("type"),
                            new Gson().fromJson((String) call.argument("format"), VideoFormat.class)
                    );
                    // Size is not a type the message codec knows, so each one becomes a map with
                    // "width" and "height" keys.
                    ArrayList<Map<String, Object>> sizes = new ArrayList<>();
                    for (Size size : encodeSizes) {
                        Map<String, Object> d = new HashMap<>();
                        d.put("width", size.getWidth());
                        d.put("height", size.getHeight());
                        sizes.add(d);
                    }
                    result.success(sizes);
                }
               break;
            case "getVideoShowName":
                result.success(ConfClient.getInstance().confVideo().getVideoShowName(
                        (String) call.argument("account"),
                        (int) call.argument("id")
                ));
                break;
            case "getInitParams":
                {
                    VideoFormat[] front = ConfClient.getInstance().confVideo().getFrontFacingCameraFormats();
                    VideoFormat[] back = ConfClient.getInstance().confVideo().getBackFacingCameraFormats();
                    VideoEncodeLimits limits = ConfClient.getInstance().confVideo().getVideoEncodeLimits();

                    // Pick the largest format from either end of the front and back lists
                    VideoFormat bestFormat = null;
                    if (front != null && front.length > 0) {
                        VideoFormat _fmt_a = front[0];
                        VideoFormat _fmt_z = front[front.length-1];
                        // Compares pixel areas with a strict greater-than, so a tie picks the last
                        // entry. For example, front [640x480, 1280x720] gives 307200 versus
                        // 921600, so 1280x720 is chosen.
                        if ((_fmt_a.getWidth() * _fmt_a.getHeight()) > (_fmt_z.getWidth() * _fmt_z.getHeight())) {
                            bestFormat = _fmt_a;
                        } else {
                            bestFormat = _fmt_z;
                        }
                    }
                    if (back != null && back.length > 0) {
                        VideoFormat _fmt_a = back[0];
                        VideoFormat _fmt_z = back[back.length-1];
                        // With less-or-equal, equal areas also pick the last entry. For example,
                        // back [1920x1080, 320x240] gives 2073600 > 76800, so the first entry is
                        // kept.
                        if ((_fmt_a.getWidth() * _fmt_a.getHeight()) <= (_fmt_z.getWidth() * _fmt_z.getHeight())) {
                            _fmt_a = _fmt_z;
                        }
                        if (bestFormat == null) {
                            bestFormat = _fmt_a;
                        } else if ((_fmt_a.getWidth() * _fmt_a.getHeight()) > (bestFormat.getWidth() * bestFormat.getHeight())) {
                            bestFormat = _fmt_a;
                        }
                    }
                    Size[] encodeSizes = null;
                    if (bestFormat != null) {
                        // Encode sizes are queried with type 0 for the chosen format. If both
                        // lists are null or empty, no query is made and "sizes" is left out.
                        encodeSizes = ConfClient.getInstance().confVideo().getVideoEncodeSizes(
                                0,
                                bestFormat
                        );
                    }

                    // Each key is added only when its source is non-null, so Dart must treat
                    // "front", "back", "sizes" and "limits" as optional. An empty array still
                    // yields an empty list.
                    Map<String, Object> arguments = new HashMap<>();
                    if (front != null) {
                        ArrayList<Object> formats = new ArrayList<>();
                        for (VideoFormat format : front) {
                            formats.add(new Gson().toJson(format));
                        }
                        arguments.put("front", formats);
                    }
                    if (back != null) {
                        ArrayList<Object> formats = new ArrayList<>();
                        for (VideoFormat format : back) {
                            formats.add(new Gson().toJson(format));
                        }
                        arguments.put("back", formats);
                    }
                    if (encodeSizes != null) {
                        ArrayList<Map<String, Object>> sizes = new ArrayList<>();
                        for (Size size : encodeSizes) {
                            Map<String, Object> d = new HashMap<>();
                            d.put("width", size.getWidth());
                            d.put("height", size.getHeight());
                            sizes.add(d);
                        }
                        arguments.put("sizes", sizes);
                    }
                    if (limits != null) {
                        arguments.put("limits", new Gson().toJson(limits));
                    }

                    result.success(arguments);
                }
                break;
            case "getVideoDeviceDescriptors":
                {
                    // Each descriptor becomes its own JSON string, just as the format lists do.
                    VideoDeviceDescriptor[] descriptors = ConfClient.getInstance().confVideo().getVideoDeviceDescriptors();
                    ArrayList<Object> list = new ArrayList<>();
                    for (VideoDeviceDescriptor descriptor : descriptors) {
                        list.add(new Gson().toJson(descriptor));
                    }
                    result.success(list);
                }
                break;
            case "getVideoDeviceDescriptor":
                converter = new Gson();
                // The bare int argument selects the device; a null result serializes to the JSON
                // text null.
                result.success(converter.toJson(ConfClient.getInstance().confVideo().getVideoDeviceDescriptor((int) call.arguments)));
                break;
            case "getDeviceIdWithGuid":
                result.success(ConfClient.getInstance().confVideo().getDeviceIdWithGuid((String) call.arguments));
                break;
            case "addOverlayText":
                // The overlay arrives as JSON and is rebuilt into an OverlayText, and
                // addOverlayText's return value is sent back unchanged.
                result.success(ConfClient.getInstance().confVideo().addOverlayText(new Gson().fromJson((String) call.argument("text"), OverlayText.class)));
                break;
            case "removeOverlayText":
                // Unlike most removals, the key to pass is named "identity".
                ConfClient.getInstance().confVideo().removeOverlayText((int) call.argument("identity"));
                result.success(null);
                break;
            case "removeAllOverlayText":
                ConfClient.getInstance().confVideo().removeAllOverlayText();
                result.success(null);
                break;
            case "enableCodecForceSwAcceleration":
                // Goes to the static QRtcClient setting rather than to confVideo().
                QRtcClient.forceVideoCodecSwAcceleration((Boolean) call.arguments);
                result.success(null);
                break;
            default:
                // Any method name not matched above is reported to Dart as not implemented.
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onTakeCapturedPhotoCallback(int id, int result, String filename) {
        // The sink is read once into a local, so an onCancel arriving mid-callback cannot null it
        // between the check and sink.success.
        EventChannel.EventSink sink = mEvents;
        if (sink == null) {
            return;
        }

        // The event is dropped silently when there is no self attendee, even though this payload
        // does not include self.
        ConfAttendee self = ConfClient.getInstance().confBase().getSelfAttendee();
        if (self == null) {
            return;
        }

        Map<String, Object> arguments = new HashMap<>();
        // Every event map carries an "event" key naming the callback, which the single event
        // stream uses to tell event kinds apart.
        arguments.put("event", "onTakeCapturedPhoto");
        arguments.put("id", id);
        arguments.put("result", result);
        arguments.put("filename", filename);

        sink.success(arguments);
    }

    @Override
    public void onSwitchCamera(int old, int now, boolean front) {
        EventChannel.EventSink sink = mEvents;
        if (sink == null) {
            return;
        }

        ConfAttendee self = ConfClient.getInstance().confBase().getSelfAttendee();
        if (self == null) {
            return;
        }

        Map<String, Object> arguments = new HashMap<>();
        arguments.put("event", "onSwitchCamera");
        arguments.put("old", old);
        // The camera index passed as now is sent under the key "new".
        arguments.put("new", now);
        arguments.put("front", front);
        // Attaches the self attendee's getPBuffer() value so Dart can relate the event to its own
        // attendee.
        arguments.put("self", self.getPBuffer());

        sink.success(arguments);
    }

    @Override
    public void onVideoDeviceChanged(int deviceId, boolean detected, int count, int old, int now) {
        EventChannel.EventSink sink = mEvents;
        if (sink == null) {
            return;
        }

        ConfAttendee self = ConfClient.getInstance().confBase().getSelfAttendee();
        if (self == null) {
            return;
        }

        Map<String, Object> arguments = new HashMap<>();
        arguments.put("event", "onVideoDeviceChanged");
        arguments.put("id", deviceId);
        // Renames the callback parameters: detected is sent as "added", count as "numbers" and now
        // as "new".
        arguments.put("added", detected);
        arguments.put("numbers", count);
        arguments.put("old", old);
        arguments.put("new", now);
        arguments.put("self", self.getPBuffer());

        sink.success(arguments);
    }
}
