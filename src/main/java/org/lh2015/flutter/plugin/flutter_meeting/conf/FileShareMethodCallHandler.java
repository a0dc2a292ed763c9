/*
 * Exposes the conference client's file-share service to Dart. Method calls add, start, pause,
 * continue and cancel upload and download tasks, and the service's listener callbacks are
 * forwarded as event maps. The constructor wires the method channel, the event channel and the
 * listener on the ConfClient singleton; dispose removes the listener and the method handler. Tasks
 * are addressed by integer IDs, and each event map names its callback under "event" with the task
 * ID under "id". A FileStore crosses the channel as a byte buffer: events send getPBuffer(), and
 * startDownload rebuilds one with FileStore.fromPBBuffer.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.meeting.conf.api.ConfFileShare;
import org.lh2015.meeting.conf.defines.FileStore;

public class FileShareMethodCallHandler implements MethodChannel.MethodCallHandler, ConfFileShare.Listener {
  
  /**
   * Set while Dart listens on the event channel. Each callback returns early when it is null, so
   * progress and completion events raised before Dart listens are lost.
   */
  private EventChannel.EventSink mEvents;
  private final MethodChannel mMethodChannel;

  public FileShareMethodCallHandler(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(),
            "org.lh2015.flutter.plugin.meeting.conf/FileShare.Method");
    mMethodChannel.setMethodCallHandler(this);

    EventChannel channel = new EventChannel(flutterPluginBinding.getBinaryMessenger(),
            "org.lh2015.flutter.plugin.meeting.conf/FileShare.Event");
    channel.setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onCancel(Object arguments) {
        mEvents = null;
      }

      @Override
      public void onListen(Object arguments, EventChannel.EventSink events) {
        mEvents = events;
      }
    });

    ConfClient.getInstance().confFileShare().setListener(this);
  }

  /**
   * Removes the listener before the method handler; the event stream handler stays registered.
   */
  public void dispose() {
    ConfClient.getInstance().confFileShare().setListener(null);
    mMethodChannel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "addUploadTask":{
        // addUploadTask takes a bare String as its whole argument. Every other task call except
        // startDownload takes a bare Integer task ID, and any other type fails with
        // ClassCastException.
        String param = (String) call.arguments;
        Object res = ConfClient.getInstance().confFileShare().addUploadTask(param);
        result.success(res);
        break; }
      case "removeUploadTask":{
        int param = (Integer) call.arguments;
        Object res = ConfClient.getInstance().confFileShare().removeUploadTask(param);
        result.success(res);
        break; }
      case "startUpload":{
        int param = (Integer) call.arguments;
        Object res = ConfClient.getInstance().confFileShare().startUpload(param);
        result.success(res);
        break; }
      case "pauseUpload":{
        int param = (Integer) call.arguments;
        Object res = ConfClient.getInstance().confFileShare().pauseUpload(param);
        result.success(res);
        break; }
      case "continueUpload":{
        int param = (Integer) call.arguments;
        Object res = ConfClient.getInstance().confFileShare().continueUpload(param);
        result.success(res);
        break; }
      case "cancelUpload":{
        int param = (Integer) call.arguments;
        Object res = ConfClient.getInstance().confFileShare().cancelUpload(param);
        result.success(res);
        break; }
      case "startDownload":{
        // Download needs a map holding storeFile as raw bytes plus saveFileName; the bytes are
        // decoded into a FileStore before the service is called.
        byte[] storeFile = call.argument("storeFile");
        String saveFileName = call.argument("saveFileName");
        Object res = ConfClient.getInstance().confFileShare().startDownload(FileStore.fromPBBuffer(storeFile), saveFileName);
        result.success(res);
        break; }
      case "pauseDownload":{
        int param = (Integer) call.arguments;
        Object res = ConfClient.getInstance().confFileShare().pauseDownload(param);
        result.success(res);
        break; }
      case "continueDownload":{
        int param = (Integer) call.arguments;
        Object res = ConfClient.getInstance().confFileShare().continueDownload(param);
        result.success(res);
        break; }
      case "cancelDownload":{
        int param = (Integer) call.arguments;
        Object res = ConfClient.getInstance().confFileShare().cancelDownload(param);
        result.success(res);
        break; }
      // Unmatched names get notImplemented, which Dart sees as a MissingPluginException.
      default:result.notImplemented();
    }
  }

  @Override
  public void onDownloadComplete(int downloadTaskID, int error) {
    if (mEvents == null) return;
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onDownloadComplete");
    args.put("id", downloadTaskID);
    args.put("error", error);
    mEvents.success(args);
  }

  @Override
  public void onUploadComplete(int uploadTaskID) {
    if (mEvents == null) return;
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onUploadComplete");
    args.put("id", uploadTaskID);
    mEvents.success(args);
  }

  @Override
  public void onCalcUploadMD5Progress(int uploadTaskID, long current, long total) {
    if (mEvents == null) return;
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onCalcUploadMD5Progress");
    args.put("id", uploadTaskID);
    // Counts stay long, so byte counts past 2^31 are not truncated on the way to Dart.
    args.put("current", current);
    args.put("total", total);
    mEvents.success(args);
  }

  @Override
  public void onAddUploadTask(int uploadTaskID, FileStore storeFile, int error) {
    if (mEvents == null) return;
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onAddUploadTask");
    args.put("id", uploadTaskID);
    // The store goes out as its buffer bytes, the same form startDownload accepts.
    args.put("store", storeFile.getPBuffer());
    args.put("error", error);
    mEvents.success(args);
  }

  @Override
  public void onCalcDownloadMD5Progress(int downloadTaskID, int current, int total) {
    if (mEvents == null) return;
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onCalcDownloadMD5Progress");
    args.put("id", downloadTaskID);
    // Unlike the upload variant, this callback receives int counts, so the map carries Integer
    // values here.
    args.put("current", current);
    args.put("total", total);
    mEvents.success(args);
  }

  @Override
  public void onUploadProgress(int  uploadTaskID, long current, long total) {
    if (mEvents == null) return;
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onUploadProgress");
    args.put("id", uploadTaskID);
    args.put("current", current);
    args.put("total", total);
    mEvents.success(args);
  }

  @Override
  public void onDownloadProgress(int downloadTaskID, long current, long total) {
    if (mEvents == null) return;
    // Download progress uses the same id, current and total keys as upload progress; only the
    // event name differs.
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onDownloadProgress");
    args.put("id", downloadTaskID);
    args.put("current", current);
    args.put("total", total);
    mEvents.success(args);
  }

}
