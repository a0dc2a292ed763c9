/*
 * Handles screen-share settings sent from Flutter over one method channel. Capture size goes to
 * the static QRtcClient and encode quality to ConfClient's screen-share component, and both known
 * calls fall out of the switch to one shared success(null) reply.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.qrtc.QRtcClient;

public class ScreenShareMethodCallHandler
    implements MethodChannel.MethodCallHandler {
  private final MethodChannel mMethodChannel;

  public ScreenShareMethodCallHandler(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(),
        "org.lh2015.flutter.plugin.meeting.conf/ScreenShare.Method");
    mMethodChannel.setMethodCallHandler(this);
  }

  public void dispose() {
    mMethodChannel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "setCaptureFormat": {
        // "width" and "height" come from an argument map, unlike setEncodeQuality, which expects a
        // bare int.
        int width = (int) call.argument("width");
        int height = (int) call.argument("height");
        QRtcClient.setScreenCaptureFormat(width, height);
        break;
      }
      case "setEncodeQuality": {
        int quality = (int) call.arguments;
        ConfClient.getInstance().confScreenShare().setEncodeQuality(quality);
      }
      // The break sits outside the block but still ends the case, so control reaches the shared
      // reply below.
      break;
      default:
        // Unknown methods are left without any reply.
        return;
    }
    // Reached only by the two known methods; a failed cast above throws before this reply is sent.
    result.success(null);
  }
}
