/*
 * Tests adding and removing IP camera streams on "conf/IPStream.Method". add reports its outcome
 * as the error field of an onIPStreamAdded event, not as the call's value. Only the path "door"
 * with password "door1" is accepted, and the same camera cannot be added again until it is
 * removed.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.App;

@RunWith(RobolectricTestRunner.class)
public class IPStreamMethodCallHandlerTest {
    private App app;

    @Before
    public void launch() {
        app = App.launch(null);
    }

    /** Adds a stream and answers the error of its onIPStreamAdded. */
    private Object add(String uri, String password) {
        Map<String, Object> args = new HashMap<>();
        args.put("uri", uri);
        args.put("username", "admin");
        args.put("password", password);
        args.put("caching", 300);
        args.put("disable", false);
        args.put("mic", true);
        args.put("video", "Door");
        args.put("audio", "Door mic");
        // The call's value is the new stream's id.
        Object id = app.call("conf/IPStream.Method", "add", args).value;
        List<Object> events = app.eventsOn("conf/IPStream.Event");
        // Takes the last event, which must be the onIPStreamAdded for this id, so the event is
        // sent before the call returns.
        Map<?, ?> added = (Map<?, ?>) events.get(events.size() - 1);
        assertEquals("onIPStreamAdded", added.get("event"));
        assertEquals(id, added.get("id"));
        return added.get("error");
    }

    @Test
    public void aCameraIsAddedAndRemoved() {
        assertEquals(0, add("rtsp://127.0.0.1:8554/door", "door1"));
        // The id of the stream just added is taken from the first event, as only one add has
        // happened in this test.
        Object id = ((Map<?, ?>) app.eventsOn("conf/IPStream.Event").get(0)).get("id");
        assertEquals(null, app.call("conf/IPStream.Method", "remove", id).value);
    }

    @Test
    public void onlyAKnownCameraWithItsLoginIsAddedAndOnlyOnce() {
        assertNotEquals(0, add("rtsp://127.0.0.1:8554/garage", "door1"));
        assertNotEquals(0, add("rtsp://127.0.0.1:8554/door", "guess"));
        assertEquals(0, add("rtsp://127.0.0.1:8554/door", "door1"));
        assertNotEquals(0, add("rtsp://127.0.0.1:8554/door", "door1"));
        // Removes the stream so that the add below can succeed again.
        app.call("conf/IPStream.Method", "remove", 3);
        assertEquals(0, add("rtsp://127.0.0.1:8554/door", "door1"));
    }
}
