package org.lh2015.flutter.plugin.flutter_meeting.cp;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;

import console.App;

/** The Dart side of the platform tests, with the ids of the stand-in's directory (cp-directory.json). */
final class Cp {
    static final long ACME = 3000000001L, GLOBEX = 3000000002L, INITECH = 3000000003L;
    static final long SALES = 3000000101L, SALES_EAST = 3000000102L, SUPPORT = 3000000103L;
    static final long ALICE = 3000000201L, BOB = 3000000202L, CAROL = 3000000203L;
    static final long SALES_ROOM = 3000000301L, HELP_DESK = 3000000302L, LAB_ROOM = 3000000311L;
    static final long WEEKLY = 3000000401L;
    static final int DEPARTMENT = 1, ACCOUNT = 2, ROOM = 3;
    /** The app, and the reply to the last call. */
    static App app;
    static Object reply;

    private Cp() {
    }

    /** The app, with the stand-in's directory as the data file has it. */
    static App launch() {
        return app = App.launch(null);
    }

    /** The app with the platform client started. */
    static App started() {
        launch();
        call("Client", "setPlatformCenterServerAddress", "127.0.0.1:6400");
        call("Client", "start", map("platform", 3, "guid", "device-1"));
        assertEquals(true, reply);
        return app;
    }

    /** The app with alice of acme logged in. */
    static App alice() {
        App app = started();
        login("acme", "alice", "alice-pw");
        return app;
    }

    static List<Map<String, Object>> login(String org, String account, String password) {
        return call("Account", "login", map("ownerName", "{\"name\":\"" + org + "\"}",
                "accountName", "{\"name\":\"" + account + "\"}", "password", password));
    }

    /** Calls method on area's method channel; returns the events that followed on area's event channel. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> call(String area, String method, Object args) {
        app.events.clear();
        DartExecutor.Reply r = app.call("cp/" + area + ".Method", method, args);
        assertEquals(r.errorMessage, DartExecutor.Reply.Status.SUCCESS, r.status);
        reply = r.value;
        List<Map<String, Object>> events = new ArrayList<>();
        for (Object e : app.eventsOn("cp/" + area + ".Event")) {
            events.add((Map<String, Object>) e);
        }
        return events;
    }

    /** An Organization request on a node of acme, with more keys and values. */
    static List<Map<String, Object>> org(String method, String node, Object... more) {
        Map<String, Object> args = map(more);
        args.put("id", ACME);
        args.put("node", node);
        return call("Organization", method, args);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String node(long id, long parentId, int type) {
        return "{\"id\":" + id + ",\"parentId\":" + parentId + ",\"type\":" + type + "}";
    }

    static byte[] pb(String json) {
        return json.getBytes(StandardCharsets.UTF_8);
    }

    static JsonObject json(Object pb) {
        return JsonParser.parseString(new String((byte[]) pb, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Asserts the events' names and results, as "onX=0" (or "onX" without a result); returns the events. */
    static List<Map<String, Object>> expect(List<Map<String, Object>> events, String... names) {
        List<String> seen = new ArrayList<>();
        for (Map<String, Object> e : events) {
            seen.add(e.get("event") + (e.containsKey("result") ? "=" + e.get("result") : ""));
        }
        assertEquals(Arrays.asList(names), seen);
        return events;
    }

    /** The PB buffer in list under key at index, as JSON. */
    static JsonObject json(Map<String, Object> event, String key, int index) {
        return json(((List<?>) event.get(key)).get(index));
    }
}
