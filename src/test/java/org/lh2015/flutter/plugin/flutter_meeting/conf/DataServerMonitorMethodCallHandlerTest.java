/*
 * Tests the data-server monitor channel by sending method calls on "conf/DataServerMonitor.Method"
 * and reading what arrived on "conf/DataServerMonitor.Event", picked out by the event's "event"
 * key. Ping answers arrive later, so ping tests advance the main looper with pass before reading
 * onPingResult. switchDataServer's onDataServerConnected event is read straight after the call, so
 * it must already have been sent when the call returns. Each test reads events from index 0, so it
 * relies on the App that launch creates before every test.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lh2015.meeting.conf.defines.PingResult;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.Gson;

import console.App;

@RunWith(RobolectricTestRunner.class)
public class DataServerMonitorMethodCallHandlerTest {
    /**
     * Replaced by launch before every test, so no events or pings carry over between tests.
     */
    private App app;

    @Before
    public void launch() {
        app = App.launch(null);
    }

    /** Lets ms pass on the main looper's clock, 10 ms a step, however slow the machine. */
    private void pass(int ms) throws InterruptedException {
        // Rounds up to whole 10 ms steps: pass(200) makes 20 calls, and pass(15) makes two.
        for (int i = 0; i < ms; i += 10) {
            app.waitFor(10);
        }
    }

    private Object call(String method, Object args) {
        // Only the reply's value is returned, so the reply status is not checked here.
        return app.call("conf/DataServerMonitor.Method", method, args).value;
    }

    private List<Map<?, ?>> events(String name) {
        List<Map<?, ?>> list = new ArrayList<>();
        for (Object e : app.eventsOn("conf/DataServerMonitor.Event")) {
            // Casts every event to a Map and calls equals on its "event" value, so an event
            // without that key would throw a NullPointerException.
            if (((Map<?, ?>) e).get("event").equals(name)) {
                list.add((Map<?, ?>) e);
            }
        }
        return list;
    }

    /**
     * Context 7 is echoed back in each onPingResult. The tests use delay 0 for a ping answered
     * once and 50 for one that repeats until stopped. The returned value is the ping's id.
     */
    private Object ping(String address, int port, int delay) {
        Map<String, Object> args = new HashMap<>();
        args.put("address", address);
        args.put("port", port);
        args.put("delay", delay);
        args.put("context", 7);
        args.put("udp", true);
        return call("pingDataServer", args);
    }

    /**
     * json is one of the server strings from getDataServers, or a hand-written one for the refusal
     * cases.
     */
    private Map<String, Object> server(String json, int module) {
        Map<String, Object> args = new HashMap<>();
        args.put("module", module);
        args.put("server", json);
        return args;
    }

    @Test
    public void aPingIsAnsweredWithTheCallersContext() throws Exception {
        Object id = ping("127.0.0.1", 6002, 0);
        pass(200);
        Map<?, ?> answer = events("onPingResult").get(0);
        assertEquals(id, answer.get("id"));
        assertEquals(0, answer.get("error"));
        assertEquals(7, answer.get("context"));
        PingResult result = new Gson().fromJson((String) answer.get("result"), PingResult.class);
        // The result field is a JSON string, so it is decoded with Gson before its fields are
        // checked.
        assertTrue(result.udp && result.port == 6002 && result.delay >= 45);
        // A single ping that has already answered is no longer running, so stopping it fails.
        assertNotEquals(0, call("stopPingDataServer", id));
    }

    @Test
    public void aRepeatedPingRunsUntilStoppedAndAnUnknownServerTimesOut() throws Exception {
        Object id = ping("127.0.0.1", 6001, 50);
        pass(200);
        // Stopping succeeds only while the ping still runs, and 200 ms at delay 50 must give at
        // least two answers.
        assertEquals(0, call("stopPingDataServer", id));
        int answers = events("onPingResult").size();
        assertTrue(answers >= 2);
        // Another 100 ms after the stop must add no answers, showing the repeat has ended.
        pass(100);
        assertEquals(answers, events("onPingResult").size());
        assertNotEquals(0, call("stopPingDataServer", id));

        ping("127.9.9.9", 6001, 0);
        pass(1100);
        // Earlier answers stay in the list, so the timeout's answer is the one at index answers.
        Map<?, ?> lost = events("onPingResult").get(answers);
        assertNotEquals(0, lost.get("error"));
        assertEquals(-1, new Gson().fromJson((String) lost.get("result"), PingResult.class).delay);
    }

    @Test
    public void switchingConnectsAModuleToAListedServer() {
        List<?> servers = (List<?>) call("getDataServers", null);
        assertEquals(3, servers.size());
        // Module 2 has no connection before the switch, so null is returned.
        assertNull(call("getCurConnectDataServer", 2));
        assertEquals(0, call("switchDataServer", server((String) servers.get(1), 2)));
        Map<?, ?> connected = events("onDataServerConnected").get(0);
        // The event carries the module as id, and 1, the position of the chosen server in the
        // list, as endpoint.
        assertEquals(List.of(2, 1, 6002), List.of(connected.get("id"), connected.get("endpoint"), connected.get("port")));
        assertEquals(servers.get(1), call("getCurConnectDataServer", 2));
        Map<?, ?> both = (Map<?, ?>) call("getDataServerAndCurConnections", null);
        assertEquals(servers, both.get("servers"));
        assertEquals(List.of(servers.get(1)), both.get("connections"));
        // A server not in the list and a module number of 6 are both refused, and neither adds a
        // connected event.
        assertNotEquals(0, call("switchDataServer", server("{\"address\":\"127.9.9.9\",\"port\":6001}", 2)));
        assertNotEquals(0, call("switchDataServer", server((String) servers.get(0), 6)));
        assertEquals(1, events("onDataServerConnected").size());
    }
}
