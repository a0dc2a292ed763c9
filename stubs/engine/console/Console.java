// The console (stubs/engine): the Dart side for a person. ./start runs it under Robolectric: it
// launches MainActivity (with -Duri, a deep link), then plays the calls file given as -Dcalls, one
// line a call, printing each reply and every event that arrives on any event channel:
//   <channel> <method> [json arguments]   a call; "conf/Business.Method" stands for
//                                         "org.lh2015.flutter.plugin.meeting.conf/Business.Method"
//   wait <ms>                             lets background work run
//   result OK|CANCELED                    the system's answer to the dialog the app opened
//   key down|up <keycode>                 a key press on the activity
//   pause | resume                        the activity goes to the background or comes back
//   cancel <channel>                      Dart stops listening on an event channel
//   manufacturer <name>                   Build.MANUFACTURER, before the first other line
//   headset on|off                        a wired headset is plugged in or pulled out
// JSON numbers become Integer when they fit 32 bits, else Long; decimals Double; arrays List;
// objects Map; {"pb": {...}} becomes the engine stand-in's PB bytes (the object as UTF-8 JSON), and
// PB bytes in replies and events print the same way.
// Weather queries go to the stand-in weather server (stubs/engine/weather), which it starts.
package console;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;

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
import org.robolectric.util.ReflectionHelpers;

import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class Console {
    private App app;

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
                boolean answered = app.answerActivityResult(
                        words[1].equalsIgnoreCase("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                System.out.println(answered ? "< answered" : "< no dialog is open");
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

    private static String shortName(String channel) {
        return channel.startsWith(App.CHANNEL_PREFIX) ? channel.substring(App.CHANNEL_PREFIX.length()) : channel;
    }

    /** A value as text, PB bytes written as a calls file writes them. */
    private static String show(Object value) {
        if (value instanceof byte[]) {
            return "{\"pb\": " + new String((byte[]) value, StandardCharsets.UTF_8) + "}";
        }
        if (value instanceof Map) {
            List<String> entries = new ArrayList<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                entries.add(e.getKey() + "=" + show(e.getValue()));
            }
            return "{" + String.join(", ", entries) + "}";
        }
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(show(item));
            }
            return items.toString();
        }
        return String.valueOf(value);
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
