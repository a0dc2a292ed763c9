// The console (stubs/engine): the Dart side for a person. ./start runs it under Robolectric: it
// launches MainActivity (with -Duri, a deep link), then plays the calls file given as -Dcalls, one
// line a call, printing each reply and every event that arrives on any event channel:
//   <channel> <method> [json arguments]   a call; "conf/Business.Method" stands for
//                                         "org.lh2015.flutter.plugin.meeting.conf/Business.Method"
//   wait <ms>                             lets background work run
//   result OK|CANCELED                    the system's answer to the dialog the app opened
//   revoke                                the user stops a granted screen capture
//   key down|up <keycode>                 a key press on the activity
//   pause | resume                        the activity goes to the background or comes back
//   cancel <channel>                      Dart stops listening on an event channel
//   manufacturer <name>                   Build.MANUFACTURER, before the first other line
//   view <type> <id> [json]               Dart creates platform view <id> of <type> ("conf/WhiteboardView"
//                                         stands for the prefixed type) with creation arguments;
//                                         "view dispose <id>" disposes it
//   headset on|off                        a wired headset is plugged in or pulled out
// JSON numbers become Integer when they fit 32 bits, else Long; decimals Double; arrays List;
// objects Map; {"pb": {...}} becomes the engine stand-in's PB bytes (the object as UTF-8 JSON), and
// {"int32": [...]} an Int32List (int[]); both print the same way in replies and events.
// After each line it prints what the system saw (activities started, services running, the screen
// kept on) and what devices and stand-ins logged at INFO or above.
// Weather queries go to the stand-in weather server (stubs/engine/weather), which it starts.
package console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformViewsController;

@RunWith(RobolectricTestRunner.class)
public class Console {
    private App app;
    private int logsPrinted;
    private boolean screenKeptOn;
    private List<String> runningServices = new ArrayList<>();

    @Test
    public void play() throws Exception {
        String calls = System.getProperty("calls");
        List<String> lines = calls == null || calls.isEmpty() ? new ArrayList<>() : Files.readAllLines(Paths.get(calls));
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+", 3);
            if (words[0].equals("manufacturer") && app == null) {
                ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", words[1]);
                continue;
            }
            if (app == null) {
                launch();
            }
            System.out.println("> " + line);
            run(words);
            printSystem();
            printLogs();
        }
        if (app == null) {
            launch();
        }
    }

    private void launch() throws java.io.IOException {
        if (System.getProperty("weather.url") == null) {
            weather.WeatherServer.start();
        }
        String uri = System.getProperty("uri");
        app = App.launch(uri == null || uri.isEmpty() ? null : uri);
        app.setEventListener((channel, event) -> System.out.println("  event " + shortName(channel) + ": " + show(event)));
        System.out.println("MainActivity started" + (uri == null || uri.isEmpty() ? "" : " with " + uri)
                + "; event channels: " + app.dart.getEventChannels().size());
    }

    private void run(String[] words) throws Exception {
        switch (words[0]) {
            case "wait":
                app.waitFor(Long.parseLong(words[1]));
                return;
            case "result":
                boolean ok = words[1].equalsIgnoreCase("OK");
                boolean answered = app.answerActivityResult(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        ok ? app.screenCaptureGrant() : null);
                System.out.println(answered ? "< answered" : "< no dialog is open");
                return;
            case "revoke":
                app.revokeScreenCapture();
                return;
            case "key":
                int code = Integer.parseInt(words[2]);
                if (words[1].equals("down")) {
                    app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                } else {
                    app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                }
                app.settle();
                return;
            case "pause":
                app.controller.pause();
                app.settle();
                return;
            case "resume":
                app.controller.resume();
                app.settle();
                return;
            case "view":
                PlatformViewsController views = app.activity.getFlutterEngine().getPlatformViewsController();
                String[] view = words[2].split("\\s+", 2);
                if (words[1].equals("dispose")) {
                    System.out.println(views.disposeView(Integer.parseInt(view[0])) ? "< disposed" : "< no such view");
                    return;
                }
                View created = views.createView(App.channel(words[1]), Integer.parseInt(view[0]),
                        view.length > 1 ? toDart(JsonParser.parseString(view[1])) : null);
                app.settle();
                System.out.println(created == null ? "< no view" : "< created " + created.getClass().getSimpleName()
                        + (created instanceof ViewGroup ? " holding " + ((ViewGroup) created).getChildCount() + " view(s)" : ""));
                return;
            case "headset":
                AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
                audio.setWiredHeadsetOn(words[1].equals("on"));
                app.activity.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG));
                app.settle();
                return;
            case "cancel":
                System.out.println(app.cancel(words[1]) ? "< cancelled" : "< no handler on this channel");
                return;
            default:
                if (words.length < 2) {
                    System.out.println("< unknown line");
                    return;
                }
                Object args = words.length > 2 ? toDart(JsonParser.parseString(words[2])) : null;
                DartExecutor.Reply reply = app.call(words[0], words[1], args);
                System.out.println("< " + (reply.status == DartExecutor.Reply.Status.SUCCESS ? "success " + show(reply.value) : reply));
        }
    }

    /** Prints what the system saw the app do: activities it started, its services, the screen kept on. */
    private void printSystem() {
        Intent started;
        while ((started = shadowOf(app.activity.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("  system: starts " + (started.getAction() != null ? started.getAction() : started.getComponent()));
        }
        List<String> services = new ArrayList<>();
        for (ActivityManager.RunningServiceInfo info : ((ActivityManager) app.activity.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(Integer.MAX_VALUE)) {
            services.add(info.service.getShortClassName());
        }
        if (!services.equals(runningServices)) {
            runningServices = services;
            System.out.println("  system: services running: " + services);
        }
        boolean keepOn = (app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
        if (keepOn != screenKeptOn) {
            screenKeptOn = keepOn;
            System.out.println(keepOn ? "  system: the screen is kept on" : "  system: the screen may turn off");
        }
    }

    /** Prints what devices and stand-ins logged at INFO or above since the last line. */
    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsPrinted < logs.size(); logsPrinted++) {
            ShadowLog.LogItem item = logs.get(logsPrinted);
            if (item.type >= Log.INFO) {
                System.out.println("  log " + item.tag + ": " + item.msg);
            }
        }
    }

    /** A value as the console prints it: PB bytes as {"pb": json}, as they are written in calls. */
    private static String show(Object value) {
        if (value instanceof byte[]) {
            return "{\"pb\": " + new String((byte[]) value, StandardCharsets.UTF_8) + "}";
        }
        if (value instanceof int[]) {
            return "{\"int32\": " + java.util.Arrays.toString((int[]) value) + "}";
        }
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(show(item));
            }
            return items.toString();
        }
        if (value instanceof Map) {
            Map<Object, String> items = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                items.put(e.getKey(), show(e.getValue()));
            }
            return items.toString();
        }
        return String.valueOf(value);
    }

    private static String shortName(String channel) {
        return channel.startsWith(App.CHANNEL_PREFIX) ? channel.substring(App.CHANNEL_PREFIX.length()) : channel;
    }

    /** A JSON value as Flutter's standard codec hands it to Java. */
    public static Object toDart(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) {
                list.add(toDart(e));
            }
            return list;
        }
        if (json.isJsonObject()) {
            if (json.getAsJsonObject().size() == 1 && json.getAsJsonObject().has("pb")) {
                return json.getAsJsonObject().get("pb").toString().getBytes(StandardCharsets.UTF_8);
            }
            if (json.getAsJsonObject().size() == 1 && json.getAsJsonObject().has("int32")) {
                return ((List<?>) toDart(json.getAsJsonObject().get("int32"))).stream().mapToInt(i -> (Integer) i).toArray();
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                map.put(e.getKey(), toDart(e.getValue()));
            }
            return map;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isString()) {
            return p.getAsString();
        }
        BigDecimal n = p.getAsBigDecimal();
        if (p.getAsString().matches(".*[.eE].*")) {
            return n.doubleValue();
        }
        long v = n.longValueExact();
        return v == (int) v ? (Object) (int) v : (Object) v;
    }
}
