/*
 * Forwards media player control from Dart to the conference client's ConfMediaPlayer singleton. It
 * streams the player's duration, position, open, error and completion callbacks back as event
 * maps. onMethodCall collects each call's return value in res and answers once after the switch,
 * while the default case answers notImplemented and returns early. The constructor registers the
 * method handler, the event stream handler and the player listener, and dispose removes the
 * listener and the method handler. Events are sent only while Dart has an active subscription.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.lh2015.flutter.plugin.flutter_meeting.utils.Helpers;
import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.meeting.conf.api.ConfMediaPlayer;

public class MediaPlayerMethodCallHandler implements MethodChannel.MethodCallHandler, ConfMediaPlayer.Listener {
  /**
   * Holds the sink between onListen and onCancel. It is null otherwise, and every callback then
   * skips sending.
   */
  private EventChannel.EventSink mEvents;
  private final MethodChannel mMethodChannel;

  public MediaPlayerMethodCallHandler(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.conf/MediaPlayer.Method");
    mMethodChannel.setMethodCallHandler(this);

    EventChannel channel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.conf/MediaPlayer.Event");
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

    ConfClient.getInstance().confMediaPlayer().setListener(this);
  }

  public void dispose() {
    ConfClient.getInstance().confMediaPlayer().setListener(null);
    
    mMethodChannel.setMethodCallHandler(null);
    
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Every handled case stores its return value here, and the single success call after the
    // switch sends it to Dart.
    Object res = null;
    switch (call.method) {
      case "openUri": {
        String uri = call.argument("uri");
        String username = call.argument("username");
        String pwd = call.argument("password");
        // caching, interval and timeout are Dart ints that can arrive as Integer or Long, so they
        // go through Helpers.toLong instead of a cast.
        long caching = Helpers.toLong(call.argument("caching"));
        long interval = Helpers.toLong(call.argument("interval"));
        long timeout = Helpers.toLong(call.argument("timeout"));
        res = ConfClient.getInstance().confMediaPlayer().openUri(uri, username, pwd, caching, interval, timeout);
        break;
      }
      case "openFile": {
        String file = call.argument("file");
        long interval = Helpers.toLong(call.argument("interval"));
        res = ConfClient.getInstance().confMediaPlayer().openFile(file, interval);
        break;
      }
      case "pause": {
        // pause takes a bare Boolean as its whole argument; a null argument throws
        // NullPointerException on unboxing.
        boolean pause = (Boolean) call.arguments;
        res = ConfClient.getInstance().confMediaPlayer().pause(pause);
        break;
      }
      // close and the three getters below take no arguments.
      case "close":
        res = ConfClient.getInstance().confMediaPlayer().close();
        break;
      case "getDuration":
        res = ConfClient.getInstance().confMediaPlayer().getDuration();
        break;
      case "getCurrentPosition":
        res = ConfClient.getInstance().confMediaPlayer().getCurrentPosition();
        break;
      case "setCurrentPosition": {
        // The position is the whole argument and is converted the same way as openUri's long
        // parameters.
        long position = Helpers.toLong(call.arguments);
        res = ConfClient.getInstance().confMediaPlayer().setCurrentPosition(position);
        break;
      }
      case "setVolume": {
        // Volume is a bare Integer, and no range check is made here.
        int volume = (Integer) call.arguments;
        res = ConfClient.getInstance().confMediaPlayer().setVolume(volume);
        break;
      }
      case "getVolume":
        res = ConfClient.getInstance().confMediaPlayer().getVolume();
        break;
      // Returns early so the call is not answered twice.
      default:result.notImplemented(); return;
    }
    result.success(res);
  }
  
  @Override
  public void onMediaPlayerDurationChanged(long duration) {
    if (mEvents == null) return;
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onMediaPlayerDurationChanged");
    // Duration and position events carry long values.
    args.put("duration", duration);
    mEvents.success(args);
  }
  
  @Override
  public void onMediaPlayerError(int error) {
    if (mEvents == null) return;
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onMediaPlayerError");
    args.put("error", error);
    mEvents.success(args);
  }
  
  @Override
  public void onMediaPlayerOpened(int error) {
    if (mEvents == null) return;
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onMediaPlayerOpened");
    args.put("error", error);
    mEvents.success(args);
  }
  
  @Override
  public void onMediaPlayerCompleted() {
    if (mEvents == null) return;
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onMediaPlayerCompleted");
    mEvents.success(args);
  }
  
  @Override
  public void onMediaPlayerPositionChanged(long position) {
    if (mEvents == null) return;
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onMediaPlayerPositionChanged");
    // The position travels under the key "pos", not "position", so Dart must read that key.
    args.put("pos", position);
    mEvents.success(args);
  }

}
