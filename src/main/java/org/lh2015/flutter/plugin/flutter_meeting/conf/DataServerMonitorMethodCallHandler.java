/*
 * Bridges the conference client's data-server monitor to Dart over two channels. A method channel
 * forwards calls to the monitor's ping, switch and query methods, and an event channel carries the
 * monitor's listener callbacks back as maps. The constructor registers this object as the
 * channel's call handler and as the listener on the shared ConfClient monitor, and dispose removes
 * those two registrations. Events reach Dart only while a Dart subscription is open, because
 * mEvents is set on listen and cleared on cancel. Each event map names its callback under "event",
 * so one Dart stream can dispatch all of them, and server records cross as Gson JSON strings.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.meeting.conf.api.ConfDataServerMonitor;
import org.lh2015.meeting.conf.defines.DataServerInfo;
import org.lh2015.meeting.conf.defines.PingResult;

public class DataServerMonitorMethodCallHandler implements MethodChannel.MethodCallHandler, ConfDataServerMonitor.Listener {
  /**
   * Null until Dart subscribes and again after it cancels; every listener callback checks it first
   * and drops the event rather than queueing it.
   */
  private EventChannel.EventSink mEvents;
  private final MethodChannel mMethodChannel;
  
  public DataServerMonitorMethodCallHandler(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.conf/DataServerMonitor.Method");
    mMethodChannel.setMethodCallHandler(this);
    
    EventChannel channel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "org.lh2015.flutter.plugin.meeting.conf/DataServerMonitor.Event");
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
    
    // From here on, monitor callbacks arrive in this object; until Dart listens on the event
    // channel they are discarded.
    ConfClient.getInstance().confDataServerMonitor().setListener(this);
  }
  
  /**
   * Detaches from the monitor and the method channel only; the event channel's stream handler
   * stays registered and mEvents is not cleared here.
   */
  public void dispose() {
    ConfClient.getInstance().confDataServerMonitor().setListener(null);
    
    mMethodChannel.setMethodCallHandler(null);
    
  }
  
  @Override
  public void onDataServerAttendeeChanged(int module, int endpoint, int number) {
    if (mEvents == null) return;
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onDataServerAttendeeChanged");
    // Dart reads module as "id".
    args.put("id", module);
    args.put("endpoint", endpoint);
    args.put("number", number);
    mEvents.success(args);
  }
  
  @Override
  public void onDataServerChanged() {
    if (mEvents == null) return;
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onDataServerChanged");
    mEvents.success(args);
  }
  
  @Override
  public void onDataServerConnected(int module, int endpoint, String address, int port) {
    if (mEvents == null) return;
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onDataServerConnected");
    args.put("id", module);
    args.put("endpoint", endpoint);
    args.put("address", address);
    args.put("port", port);
    mEvents.success(args);
  }
  
  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "pingDataServer": {
        // All five keys must be present, because a missing int or boolean key yields null and
        // unboxing it throws NullPointerException. The monitor takes udp before context, unlike
        // the order they are read here.
        String address = call.argument("address");
        int port = call.argument("port");
        int delay = call.argument("delay");
        int context = call.argument("context");
        boolean udp = call.argument("udp");
        Object res = ConfClient.getInstance().confDataServerMonitor().pingDataServer(address, port, delay, udp, context);
        result.success(res);
        break;
      }
      case "stopPingDataServer": {
        // The whole argument must be a bare Integer, not a map; any other type fails the cast with
        // ClassCastException.
        int param = (Integer) call.arguments;
        Object res = ConfClient.getInstance().confDataServerMonitor().stopPingDataServer(param);
        result.success(res);
        break;
      }
      case "switchDataServer": {
        int module = call.argument("module");
        String server = call.argument("server");
        // The server arrives as a JSON string and Gson rebuilds it into DataServerInfo, matching
        // the JSON the getters below produce.
        DataServerInfo param = new Gson().fromJson(server, DataServerInfo.class);
        Object res = ConfClient.getInstance().confDataServerMonitor().switchDataServer(module, param);
        result.success(res);
        break;
      }
      case "getCurConnectDataServer": {
        int param = (Integer) call.arguments;
        Object res = ConfClient.getInstance().confDataServerMonitor().getCurrentConnectDataServer(param);
        // A null result passes through as null so Dart can tell there is no current connection;
        // otherwise the record goes out as a JSON string.
        if (res != null) res = new Gson().toJson(res);
        result.success(res);
        break;
      }
      case "getDataServers": {
        DataServerInfo[] param = ConfClient.getInstance().confDataServerMonitor().getDataServers();
        ArrayList<Object> res = new ArrayList<>();
        // Dart receives a list of JSON strings, one per server, in the order the monitor returns
        // them.
        for (DataServerInfo one : param) res.add(new Gson().toJson(one));
        result.success(res);
        break;
      }
      case "getDataServerAndCurConnections": {
        Gson json = new Gson();
        DataServerInfo[] servers = ConfClient.getInstance().confDataServerMonitor().getDataServers();
        ArrayList<Object> s = new ArrayList<>();
        for (DataServerInfo server : servers) s.add(json.toJson(server));
        // Modules 0 to 3 are queried in turn. Null entries are skipped, so the connections list
        // can hold fewer than four entries and its positions do not identify the module. For
        // example, if only modules 0 and 2 are connected, the list holds two entries, with module
        // 2's at index 1.
        DataServerInfo connsN = ConfClient.getInstance().confDataServerMonitor().getCurrentConnectDataServer(0);
        DataServerInfo connsS = ConfClient.getInstance().confDataServerMonitor().getCurrentConnectDataServer(1);
        DataServerInfo connsC = ConfClient.getInstance().confDataServerMonitor().getCurrentConnectDataServer(2);
        DataServerInfo connsM = ConfClient.getInstance().confDataServerMonitor().getCurrentConnectDataServer(3);
        ArrayList<Object> c = new ArrayList<>();
        if (connsN != null) c.add(json.toJson(connsN));
        if (connsS != null) c.add(json.toJson(connsS));
        if (connsC != null) c.add(json.toJson(connsC));
        if (connsM != null) c.add(json.toJson(connsM));
        HashMap<String, Object> res = new HashMap<>();
        res.put("servers", s);
        res.put("connections", c);
        result.success(res);
        break;
      }
      // Unknown method names are answered with notImplemented, which Dart sees as a
      // MissingPluginException.
      default:result.notImplemented();
    }
  }
  
  @Override
  public void onPingResult(int id, PingResult result, long context, int error) {
    if (mEvents == null) return;
    Map<String, Object> args = new HashMap<>();
    args.put("event", "onPingResult");
    args.put("id", id);
    // The long context goes out narrowed to int. Values outside the
    // int range wrap, e.g. 2^32 + 5 arrives as 5.
    args.put("error", error);
    args.put("context", (int)context);
    // The PingResult goes out as a Gson JSON string, the same form the method calls use for server
    // records.
    args.put("result", new Gson().toJson(result));
    mEvents.success(args);
  }
  
}
