/*
 * Serves the "Base.Method" Flutter channel by dispatching each call name to the ConfClient
 * singleton's confBase(). Engine objects are returned as their getPBuffer() value or, for
 * PerMonitor, as a Gson JSON string. "init" and "terminate" also drive the plugin's whiteboard
 * handler and video renderer factory. The whiteboard handler and renderer factory are set up only
 * after the engine initializes, and they are torn down before the engine terminates. Each call is
 * answered exactly once, and any unknown name gets notImplemented.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lh2015.flutter.plugin.flutter_meeting.FlutterMeetingPlugin;
import org.lh2015.flutter.plugin.flutter_meeting.utils.Helpers;
import org.lh2015.meeting.conf.api.ConfBase;
import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.meeting.conf.defines.ConfAttendee;
import org.lh2015.meeting.conf.defines.ConfFlowStatistics;
import org.lh2015.meeting.conf.defines.ConfRemoteMonitor;
import org.lh2015.meeting.conf.defines.InitOptions;
import org.lh2015.meeting.conf.defines.OverlayText;
import org.lh2015.meeting.conf.defines.PerMonitor;

public class BaseMethodCallHandler implements MethodChannel.MethodCallHandler {
    private final MethodChannel mMethodChannel;

    public BaseMethodCallHandler(FlutterPlugin.FlutterPluginBinding pluginBinding) {
        // The channel name must match the Dart side exactly. Registering here means calls are
        // routed as soon as the object is built, until dispose clears the handler.
        mMethodChannel = new MethodChannel(pluginBinding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.conf/Base.Method");
        mMethodChannel.setMethodCallHandler(this);
    }

    public void dispose() {
        mMethodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getPackageVersion":
                result.success(ConfBase.getPackageVersion());
                break;
            case "getOSVersion":
                result.success(ConfBase.getOSVersion());
                break;
            case "getTTLToAccessServer":
                result.success(ConfClient.getInstance().confBase().getTTLToAccessServer());
                break;
            case "enableProbeTTL": {
                // The argument must be a bare boolean; a null would fail when unboxed.
                boolean enable = (boolean) call.arguments;
                ConfClient.getInstance().confBase().enableProbeTTL(enable);
                result.success(null);
                break;
            }
            case "getNetworkFlow": {
                ConfFlowStatistics flowStatistics = ConfClient.getInstance().confBase().getNetworkFlow();
                result.success(flowStatistics.getPBuffer());
                break;
            }
            case "isUseTcp": {
                boolean useTcp = ConfClient.getInstance().confBase().isUseTcp();
                result.success(useTcp);
                break;
            }
            case "isNetOnline":
                result.success(ConfClient.getInstance().confBase().isNetOnline());
                break;
            case "init": {
                // "options" is a JSON string that Gson maps onto InitOptions. The color is
                // converted with Helpers.toLong and narrowed to int, keeping the low 32 bits; e.g.
                // 4278190080 becomes -16777216.
                String options = (String) call.argument("options");
                int color = (int) Helpers.toLong(call.argument("color"));
                boolean ok;
                Gson json = new Gson();
                InitOptions initOptions = json.fromJson(options, InitOptions.class);
                ok = ConfClient.getInstance().confBase().initWithOptions(initOptions);
                // The whiteboard and renderers are set up only when the engine accepted the
                // options. The Dart side receives ok either way.
                if (ok) {
                    FlutterMeetingPlugin.instance().getWhiteboardMethodCallHandler().init(color);
                    FlutterMeetingPlugin.instance().getVideoRendererFactory().init();
                }
                result.success(ok);
                break;
            }
            // Teardown runs in the reverse order of init: renderer factory, then whiteboard, then
            // the engine itself.
            case "terminate":
                FlutterMeetingPlugin.instance()
                        .getVideoRendererFactory().terminate();
                FlutterMeetingPlugin.instance()
                        .getWhiteboardMethodCallHandler().terminate();
                ConfClient.getInstance().confBase().terminate();
                result.success(null);
                break;
            case "getAttendee": {
                String guid = (String) call.arguments;
                ConfAttendee attendee = ConfClient.getInstance().confBase().getAttendee(guid);
                // An unknown guid answers null. The early return keeps the success call below from
                // answering a second time.
                if (attendee != null) {
                    result.success(attendee.getPBuffer());
                    return;
                }
                result.success(null);
                break;
            }
            case "getSelfAttendee":
                ConfAttendee selfAttendee = ConfClient.getInstance().confBase().getSelfAttendee();
                result.success(selfAttendee.getPBuffer());
                break;
            case "getMonitorData": {
                ConfRemoteMonitor remoteMonitor = ConfClient.getInstance().confBase().getMonitorData();
                result.success(remoteMonitor.getPBuffer());
                break;
            }
            case "getPerfMon": {
                PerMonitor perMonitor = ConfClient.getInstance().confBase().getPerfMon();
                Gson json = new Gson();
                // PerMonitor is sent as a Gson JSON string rather than a PBuffer.
                String value = json.toJson(perMonitor);
                result.success(value);
                break;
            }
            case "getConfAttribute": {
                result.success(ConfClient.getInstance().confBase().getConfAttribute().getPBuffer());
                break;
            }
            case "getConfStartupOptions": {
                result.success(ConfClient.getInstance().confBase().getConfStartupOptions().getPBuffer());
                break;
            }
            case "getConfEntryState": {
                result.success(ConfClient.getInstance().confBase().getConfEntryState());
                break;
            }
            case "getConfRunState": {
                result.success(ConfClient.getInstance().confBase().getConfRunState().getPBuffer());
                break;
            }
            case "getConfSyncState": {
                result.success(ConfClient.getInstance().confBase().getConfSyncState().getPBuffer());
                break;
            }
            // Fetches both readings in one channel round trip, under the keys "data" and "flow".
            case "getMonitorDataAndNetworkFlow": {
                ConfRemoteMonitor remoteMonitor = ConfClient.getInstance().confBase().getMonitorData();
                ConfFlowStatistics flowStatistics = ConfClient.getInstance().confBase().getNetworkFlow();
                Map<String, Object> map = new HashMap<>();
                map.put("data", remoteMonitor.getPBuffer());
                map.put("flow", flowStatistics.getPBuffer());
                result.success(map);
                break;
            }
            case "setScreenCopyFps": {
                int fps = (int) call.arguments;
                ConfClient.getInstance().confBase().setScreenCopyFps(fps);
                result.success(null);
                break;
            }
            case "getScreenCopyFps": {
                int fps = ConfClient.getInstance().confBase().getScreenCopyFps();
                result.success(fps);
                break;
            }
            case "overlayTextInPicture": {
                String srcPicPath = (String) call.argument("src_file_name");
                String destPicPath = (String) call.argument("dst_file_name");
                List texts = (List) call.argument("texts");
                // Each list element is a JSON string parsed into an OverlayText at the same index.
                // An empty list yields a zero-length array.
                OverlayText overlayTexts[] = new OverlayText[texts.size()];
                for (int i = 0; i < texts.size(); ++i) {
                    String json = (String) texts.get(i);
                    Gson converter = new Gson();
                    OverlayText overlayText = converter.fromJson(json, OverlayText.class);
                    overlayTexts[i] = overlayText;
                }
                boolean ok = ConfClient.getInstance().confBase().overlayTextInPicture(srcPicPath, overlayTexts, destPicPath);
                result.success(ok);
                break;
            }
            case "setBoxName": {
                String name = (String) call.arguments;
                ConfClient.getInstance().confBase().setBoxName(name);
                result.success(null);
                break;
            }
            case "setStationCaptionSetting": {
                // Each argument must be present as an int. ratio is sent to the engine inverted;
                // e.g. ratio 4 becomes a scale of 0.25f.
                int flags = (int) call.argument("flags");
                int pos = (int) call.argument("pos");
                int offsetx = (int) call.argument("offsetx");
                int offsety = (int) call.argument("offsety");
                int ratio = (int) call.argument("ratio");
                ConfClient.getInstance().confBase().setStationCaptionSetting(flags, pos, offsetx, offsety,  1.0f / ratio);
                result.success(null);
                break;
            }
            case "setStationCaptionPictureFile": {
                String pictureFile = (String) call.arguments;
                int ret = ConfClient.getInstance().confBase().setStationCaptionImage(pictureFile);
                // A return code of 0 is reported as true and any other code as false.
                result.success(ret == 0);
                break;
            }
            case "initRemovedVideoDevice": {
                String guid = (String) call.arguments;
                // Like the other init*BeforeInit cases below, this forwards the value unchanged;
                // the handler itself does not check whether "init" has already run.
                ConfClient.getInstance().confBase().initRemoveVideoDeviceBeforeInit(guid);
                result.success(null);
                break;
            }
            case "initDisableVideoDevice": {
                String guid = (String) call.arguments;
                ConfClient.getInstance().confBase().initDisableVideoDeviceBeforeInit(guid);
                result.success(null);
                break;
            }
            case "initMainVideoDevice": {
                String guid = (String) call.arguments;
                ConfClient.getInstance().confBase().initMainVideoDeviceBeforeInit(guid);
                result.success(null);
                break;
            }
            case "initVideoDeviceName": {
                String guid = (String) call.argument("guid");
                String name = (String) call.argument("name");
                ConfClient.getInstance().confBase().initVideoDeviceNameBeforeInit(guid, name);
                result.success(null);
                break;
            }
            case "initVideoShowName": {
                String guid = (String) call.argument("guid");
                String name = (String) call.argument("name");
                ConfClient.getInstance().confBase().initVideoShowNameBeforeInit(guid, name);
                result.success(null);
                break;
            }
            case "addFileVirtualCamera": {
                String file = (String) call.argument("file");
                // The Dart key is "desc" even though the value is passed as the camera argument.
                String camera = (String) call.argument("desc");
                boolean ok = ConfClient.getInstance().confBase().addFileVirtualCamera(file, camera);
                result.success(ok);
                break;
            }
            case "removeFileVirtualCamera": {
                String camera = (String) call.arguments;
                ConfClient.getInstance().confBase().removeFileVirtualCamera(camera);
                result.success(null);
                break;
            }
            default:
                // Flutter surfaces this on the Dart side as a MissingPluginException.
                result.notImplemented();
                break;
        }
    }
}
