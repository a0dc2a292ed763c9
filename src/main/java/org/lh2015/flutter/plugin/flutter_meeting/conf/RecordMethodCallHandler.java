/*
 * Bridges a Flutter method channel to the conference SDK's recording component, and relays that
 * component's callbacks back to Dart over an event channel. Dart calls arrive in onMethodCall,
 * which unpacks the arguments, calls the matching start or stop method on ConfClient's
 * confRecord() and replies with its int result or null. The SDK reports outcomes later through the
 * ConfRecord.Listener methods. Each of these wraps the event name and error code in a map and
 * pushes it into the sink held in mEvents. The constructor registers both channels and the
 * listener, and dispose removes the method handler and the listener registration.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.lh2015.flutter.plugin.flutter_meeting.utils.Helpers;
import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.meeting.conf.api.ConfRecord;

public class RecordMethodCallHandler
    implements MethodChannel.MethodCallHandler, ConfRecord.Listener {

  /**
   * Kept so dispose can unregister this handler from the same channel it was registered on.
   */
  private final MethodChannel mMethodChannel;

  /**
   * Sink of the Dart stream that is currently listening. It is null until Dart subscribes and
   * again after it cancels, and every listener callback checks it before sending.
   */
  private EventChannel.EventSink mEvents;

  public RecordMethodCallHandler(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(),
        "org.lh2015.flutter.plugin.meeting.conf/Record.Method");

    mMethodChannel.setMethodCallHandler(this);

    final EventChannel eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(),
        "org.lh2015.flutter.plugin.meeting.conf/Record.Event");
    eventChannel.setStreamHandler(new EventChannel.StreamHandler() {

      @Override
      public void onListen(Object args, EventChannel.EventSink eventSink) {
        // Each new subscription replaces the previous sink, so events go only to the latest
        // listener.
        mEvents = eventSink;
      }

      @Override
      public void onCancel(Object args) {
        // After a cancel, the callbacks drop their events instead of sending them to a closed
        // stream.
        mEvents = null;
      }
    });

    // Recording outcomes from the shared ConfClient instance arrive through this listener and are
    // relayed by the on… methods below.
    ConfClient.getInstance().confRecord().setListener(this);
  }

  public void dispose() {
    // Detaches this object from the recording component and from the method channel; the event
    // channel's stream handler stays as set in the constructor.
    ConfClient.getInstance().confRecord().setListener(null);
    mMethodChannel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Each case replies once with success, carrying either the SDK's int return code or null for
    // the stop and setter calls, and unknown names reach notImplemented. Arguments are unboxed
    // with casts, so a missing key (null) or a value of another type throws before any reply is
    // sent.
    switch (call.method) {
      case "getRecordType":
        // ret is declared here and reused by the later start cases, because all cases share the
        // scope of the switch.
        int ret = ConfClient.getInstance().confRecord().getRecordType();
        result.success(ret);
        break;
      case "startScreenRecord": {
        // Each key is read into the local that feeds the startScreenRecord parameter at the same
        // position. The key names and local names differ, so a change on the Dart side must follow
        // the keys.
        String recordFile = (String) call.argument("file");
        int recordQuality = (int) call.argument("format");
        int scaleResolution = (int) call.argument("zoom");
        int scaleFps = (int) call.argument("rate");
        int encodeBps = (int) call.argument("quality");
        int autoStop = (int) call.argument("flags");
        int maxFileSize = (int) call.argument("sampleRate");
        int autoStop2 = (int) call.argument("channels");
        int segFileSize = (int) call.argument("split");
        // "length" is the only value taken as long. It goes through Helpers.toLong instead of a
        // cast, because the standard codec delivers a Dart int as Long when it exceeds 32 bits and
        // as Integer otherwise, and a cast of the wrong box type throws.
        long segFileMaxSize = Helpers.toLong(call.argument("length"));

        ret = ConfClient.getInstance().confRecord().startScreenRecord(
            recordFile, recordQuality,
            scaleResolution, scaleFps, encodeBps,
            autoStop, maxFileSize, autoStop2, segFileSize, segFileMaxSize);

        result.success(ret);
        break;
      }
      case "stopScreenRecord":
        ConfClient.getInstance().confRecord().stopScreenRecord();
        result.success(null);
        break;
      case "startScreenPushStream": {
        String streamUrl = (String) call.argument("url");
        String streamKey = (String) call.argument("key");
        int zoom = (int) call.argument("zoom");
        int rate = (int) call.argument("rate");
        int quality = (int) call.argument("quality");
        int flags = (int) call.argument("flags");
        int sampleRate = (int) call.argument("sampleRate");
        int channels = (int) call.argument("channels");
        ret = ConfClient.getInstance().confRecord().startScreenPushStream(
            streamUrl, streamKey,
            zoom, rate, quality,
            flags, sampleRate, channels
        );
        result.success(ret);
        break;
      }
      case "stopScreenPushStream":
        ConfClient.getInstance().confRecord().stopScreenPushStream();
        result.success(null);
        break;
      case "startMixingRecord": {
        String recordFile = (String) call.argument("file");
        int recordMode = (int) call.argument("mode");
        // "accounts" must be a list of strings and is copied into a String array for the SDK; a
        // null list throws at toArray.
        List<String> select = (List<String>) call.argument("accounts");
        int recordQuality = (int) call.argument("format");
        int encodeFps = (int) call.argument("rate");
        int encodeBps = (int) call.argument("quality");
        int encodeWidth = (int) call.argument("width");
        int encodeHeight = (int) call.argument("height");
        int encodeChannels = (int) call.argument("sampleRate");
        int encodeChannelLayout = (int) call.argument("channels");
        // The "onlyVideo" boolean is passed as the SDK's graffiti-mixing flag; an absent value
        // throws on unboxing.
        boolean enableMixGraffti = (boolean) call.argument("onlyVideo");
        int segFileSize = (int) call.argument("split");
        long segFileMaxSize = Helpers.toLong(call.argument("length"));
        int layoutType = (int) call.argument("layout");
        int fillMode = (int) call.argument("fill");

        ret = ConfClient.getInstance().confRecord().startMixingRecord(
            recordFile,
            recordMode,
            select.toArray(new String[select.size()]),
            recordQuality,
            encodeFps,
            encodeBps,
            encodeWidth,
            encodeHeight,
            encodeChannels,
            encodeChannelLayout,
            enableMixGraffti,
            segFileSize,
            segFileMaxSize,
            layoutType,
            fillMode
        );
        result.success(ret);
        break;
      }
      case "stopMixingRecord":
        ConfClient.getInstance().confRecord().stopMixingRecord();
        result.success(null);
        break;
      case "startMixingPushStream": {
        String streamUrl = (String) call.argument("url");
        String streamKey = (String) call.argument("key");
        int mode = (int) call.argument("mode");
        // Account selection is handled as in startMixingRecord, but the output goes to streamUrl
        // and streamKey, and no file, format or segment arguments are read.
        List<String> select = (List<String>) call.argument("accounts");
        int fps = (int) call.argument("rate");
        int bps = (int) call.argument("quality");
        int width = (int) call.argument("width");
        int height = (int) call.argument("height");
        int channels = (int) call.argument("sampleRate");
        int channelLayout = (int) call.argument("channels");
        boolean enableMixGraffiti = (boolean) call.argument("onlyVideo");
        int layout = (int) call.argument("layout");
        int fillMode = (int) call.argument("fill");

        ret = ConfClient.getInstance().confRecord().startMixingPushStream(
            streamUrl,
            streamKey,
            mode,
            select.toArray(new String[select.size()]),
            fps,
            bps,
            width,
            height,
            channels,
            channelLayout,
            enableMixGraffiti,
            layout,
            fillMode
        );
        result.success(ret);
        break;
      }
      case "stopMixingPushStream":
        ConfClient.getInstance().confRecord().stopMixingPushStream();
        result.success(null);
        break;
      case "startSignalPointRecord": {
        String recordFile = (String) call.argument("file");
        int recordMode = (int) call.argument("mode");
        List<String> select = (List<String>) call.argument("accounts");
        int recordQuality = (int) call.argument("format");
        int encodeChannels = (int) call.argument("sampleRate");
        int encodeChannelLayout = (int) call.argument("channels");
        int segFileSize = (int) call.argument("split");
        long segFileMaxSize = Helpers.toLong(call.argument("length"));

        // Signal-point recording receives the account selection and the audio and segment
        // settings, but no video size, frame rate or bitrate.
        ret = ConfClient.getInstance().confRecord().startSignalPointRecord(
            recordFile,
            recordMode,
            select.toArray(new String[select.size()]),
            recordQuality,
            encodeChannels,
            encodeChannelLayout,
            segFileSize,
            segFileMaxSize
        );
        result.success(ret);
        break;
      }
      case "stopSignalPointRecord":
        ConfClient.getInstance().confRecord().stopSignalPointRecord();
        result.success(null);
        break;
      case "startModuleRecord": {
        String recordFile = (String) call.argument("file");
        int recordMode = (int) call.argument("mode");
        List<String> select = (List<String>) call.argument("accounts");
        // In this case the "flags" key, not "format", supplies recordQuality.
        int recordQuality = (int) call.argument("flags");

        ret = ConfClient.getInstance().confRecord().startModuleRecord(
            recordFile,
            recordMode,
            select.toArray(new String[select.size()]),
            recordQuality
        );
        result.success(ret);
        break;
      }
      case "stopModuleRecord":
        ConfClient.getInstance().confRecord().stopModuleRecord();
        result.success(null);
        break;
      // Takes no arguments and replies null, like the per-mode stop calls above.
      case "stop":
        ConfClient.getInstance().confRecord().stop();
        result.success(null);
        break;
      case "setMixingLayoutType":
        // These two setters read the raw call argument as a single int rather than as a map, so
        // Dart must invoke them with a bare integer.
        int type = (int)call.arguments;
        ConfClient.getInstance().confRecord().setMixingLayoutType(type);
        result.success(null);
        break;
      case "setMixingFillMode":
        int fillMode = (int)call.arguments;
        ConfClient.getInstance().confRecord().setMixingFillMode(fillMode);
        result.success(null);
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  @Override
  public void onStartScreenRecord(int err) {
    // Each callback returns early while no Dart stream is listening, so events raised at that time
    // are lost rather than queued.
    if (mEvents == null) {
      return;
    }
    // Dart receives a map of the form {"event": "onStartScreenRecord", "error": err}, with err
    // passed through unchanged. The "event" string equals the callback name, which is how all
    // events share one stream.
    Map<String, Object> map = new HashMap<>();
    map.put("event", "onStartScreenRecord");
    map.put("error", err);
    mEvents.success(map);
  }

  @Override
  public void onScreenRecordError(int err) {
    // Error callbacks use the same map shape as start callbacks and differ only in the event name.
    if (mEvents == null) {
      return;
    }
    Map<String, Object> map = new HashMap<>();
    map.put("event", "onScreenRecordError");
    map.put("error", err);
    mEvents.success(map);
  }

  @Override
  public void onStartScreenPushStream(int err) {
    if (mEvents == null) {
      return;
    }
    Map<String, Object> map = new HashMap<>();
    map.put("event", "onStartScreenPushStream");
    map.put("error", err);
    mEvents.success(map);
  }

  @Override
  public void onScreenPushStreamError(int err) {
    if (mEvents == null) {
      return;
    }
    Map<String, Object> map = new HashMap<>();
    map.put("event", "onScreenPushStreamError");
    map.put("error", err);
    mEvents.success(map);
  }

  @Override
  public void onStartMixingRecord(int err) {
    if (mEvents == null) {
      return;
    }
    Map<String, Object> map = new HashMap<>();
    map.put("event", "onStartMixingRecord");
    map.put("error", err);
    mEvents.success(map);
  }

  @Override
  public void onMixingRecordError(int err) {
    if (mEvents == null) {
      return;
    }
    Map<String, Object> map = new HashMap<>();
    map.put("event", "onMixingRecordError");
    map.put("error", err);
    mEvents.success(map);
  }

  @Override
  public void onStartMixingPushStream(int err) {
    // The mixing push-stream start and error callbacks follow the same pattern. This class relays
    // no callbacks for signal-point or module recording.
    if (mEvents == null) {
      return;
    }
    Map<String, Object> map = new HashMap<>();
    map.put("event", "onStartMixingPushStream");
    map.put("error", err);
    mEvents.success(map);
  }

  @Override
  public void onMixingPushStreamError(int err) {
    if (mEvents == null) {
      return;
    }
    Map<String, Object> map = new HashMap<>();
    map.put("event", "onMixingPushStreamError");
    map.put("error", err);
    mEvents.success(map);
  }
}
