package org.lh2015.flutter.plugin.flutter_meeting.conf;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import console.App;

/** What the conf tests share: the app as Dart starts it, and the engine's PB buffers read back. */
public final class Session {
    static final String BASE = "conf/Base.Method";
    static final String CLIENT = "conf/Client.Method";
    static final String BUSINESS = "conf/Business.Method";

    private Session() {
    }

    /** Launches the app and initializes the plugin, as Dart does first. */
    static App launched() {
        App app = App.launch(null);
        app.call("method", "ensureInitialize", new HashMap<>());
        return app;
    }

    /** The engine initialized with its defaults and the client started. */
    public static App started() {
        App app = launched();
        app.call(BASE, "init", Map.of("color", 0xFF2196F3L));
        app.call(CLIENT, "start", null);
        return app;
    }

    /** ConfEntryOptions' JSON for conference id with password, entered as account and name. */
    static String options(int id, String password, String account, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("server_address", "127.0.0.1:1089");
        o.addProperty("id_conf", id);
        o.addProperty("conf_psw", password);
        o.addProperty("account", account);
        o.addProperty("name", name);
        return o.toString();
    }

    static JsonObject pb(Object bytes) {
        return JsonParser.parseString(new String((byte[]) bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The last event on channel once it has count events: background work runs for up to 5 s. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> event(App app, String channel, int count) throws InterruptedException {
        for (int i = 0; i < 500 && app.eventsOn(channel).size() < count; i++) {
            app.waitFor(10);
        }
        List<Object> events = app.eventsOn(channel);
        return (Map<String, Object>) events.get(events.size() - 1);
    }
}
