/*
 * Lets Dart add and remove IP streams on the conference client and receive their added, run-error
 * and completed notifications. Calls arrive on a method channel and go to the ConfIPStream
 * singleton. Listener callbacks become maps on an event channel and are sent only while Dart
 * listens. The constructor registers both directions, and dispose removes the listener and the
 * method handler.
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
import org.lh2015.meeting.conf.api.ConfIPStream;

public class IPStreamMethodCallHandler
        implements MethodChannel.MethodCallHandler, ConfIPStream.Listener {
  
  private EventChannel.EventSink mEvents;
  private final MethodChannel mMethodChannel;
  
  public IPStreamMethodCallHandler(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(),
            "org.lh2015.flutter.plugin.meeting.conf/IPStream.Method");
    mMethodChannel.setMethodCallHandler(this);
    
    EventChannel channel = new EventChannel(flutterPluginBinding.getBinaryMessenger(),
            "org.lh2015.flutter.plugin.meeting.conf/IPStream.Event");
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
    
    ConfClient.getInstance().confIPStream().setListener(this);
  }
  
  public void dispose() {
    ConfClient.getInstance().confIPStream().setListener(null);
    
    mMethodChannel.setMethodCallHandler(null);
  }
  
  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Shared result for both cases: remove leaves it null, so Dart gets null after a removal,
    // while add's return value is passed on as is.
    Object res = null;
    switch (call.method) {
      // The case bodies are unbraced, so their locals share the switch scope and a name cannot be
      // declared again in another case.
      case "add":
        String uri = call.argument("uri");
        String username = call.argument("username");
        String pwd = call.argument("password");
        // Dart ints arrive as Integer or Long depending on their size, so caching goes through
        // Helpers.toLong instead of a cast. The disable and mic keys must be present, or unboxing
        // throws NullPointerException.
        long caching = Helpers.toLong(call.argument("caching"));
        boolean disable = call.argument("disable");
        boolean mic = call.argument("mic");
        String video = call.argument("video");
        String audio = call.argument("audio");
        res = ConfClient.getInstance().confIPStream()
                .add(uri, username, pwd, caching, disable, mic, video, audio);
        break;
      case "remove":
        // remove takes the bare integer ID as its whole argument.
        int ipid = (Integer) call.arguments;
        ConfClient.getInstance().confIPStream().remove(ipid);
        break;
      // Returning here keeps result.success from running after notImplemented, since a Result may
      // be answered only once.
      default: result.notImplemented(); return;
    }
    result.success(res);
  }
  
  @Override
  public void onIPStreamAdded(int id, int error) {
    // Events are dropped while no Dart listener is attached.
    if (mEvents == null) return;
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onIPStreamAdded");
    args.put("id", id);
    args.put("error", error);
    mEvents.success(args);
  }
  
  @Override
  public void onIPStreamRunError(int id, int error) {
    if (mEvents == null) return;
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onIPStreamRunError");
    args.put("id", id);
    args.put("error", error);
    mEvents.success(args);
  }
  
  @Override
  public void onIPStreamCompleted(int id) {
    if (mEvents == null) return;
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onIPStreamCompleted");
    args.put("id", id);
    mEvents.success(args);
  }

}
