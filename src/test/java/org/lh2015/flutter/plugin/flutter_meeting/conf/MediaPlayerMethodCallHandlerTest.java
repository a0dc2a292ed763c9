/*
 * Tests the media-player channel: opening a file or URI, the duration and the periodic position
 * events, completion, pausing, seek bounds, close, and errors reported through
 * onMediaPlayerOpened. Calls go to "conf/MediaPlayer.Method". The events helper reduces each
 * matching event to one field so whole lists can be compared. Positions and durations come back as
 * Long values.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.App;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerMethodCallHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private App app;
    private File file;

    @Before
    public void launch() throws Exception {
        app = App.launch(null);
        // The stand-in plays a file at one millisecond a byte.
        file = tmp.newFile("clip.wav");
        // 300 bytes give a duration of 300 at the rate the comment above states.
        Files.write(file.toPath(), new byte[300]);
    }

    /** Lets ms pass on the main looper's clock, 10 ms a step, however slow the machine. */
    private void pass(int ms) throws InterruptedException {
        for (int i = 0; i < ms; i += 10) {
            app.waitFor(10);
        }
    }

    private Object call(String method, Object args) {
        return app.call("conf/MediaPlayer.Method", method, args).value;
    }

    /**
     * Returns the value under key for each event named name. waitFor passes "event" so that any
     * matching event counts.
     */
    private List<Object> events(String name, String key) {
        List<Object> list = new ArrayList<>();
        for (Object e : app.eventsOn("conf/MediaPlayer.Event")) {
            if (((Map<?, ?>) e).get("event").equals(name)) {
                list.add(((Map<?, ?>) e).get(key));
            }
        }
        return list;
    }

    /**
     * With interval 100 on a 300 ms file, position events are expected near 100, 200 and 300.
     */
    private Object open(String file, long interval) {
        Map<String, Object> args = new HashMap<>();
        args.put("file", file);
        args.put("interval", interval);
        return call("openFile", args);
    }

    private void waitFor(String name) throws InterruptedException {
        for (int i = 0; i < 200 && events(name, "event").isEmpty(); i++) {
            app.waitFor(10);
        }
    }

    @Test
    public void aFilePlaysToItsEnd() throws Exception {
        assertEquals(0, open(file.getPath(), 100));
        // The open result and the duration are read without passing time, so both are sent during
        // openFile.
        assertEquals(List.of(0), events("onMediaPlayerOpened", "error"));
        assertEquals(List.of(300L), events("onMediaPlayerDurationChanged", "duration"));
        assertEquals(300L, call("getDuration", null));
        waitFor("onMediaPlayerCompleted");
        List<Object> positions = events("onMediaPlayerPositionChanged", "pos");
        // Passes the list as the assertion message so that a failure shows the positions reported.
        assertTrue(positions.toString(), positions.size() >= 3 && (long) positions.get(0) >= 100);
        // The last position reported equals the duration of 300.
        assertEquals(300L, positions.get(positions.size() - 1));
        assertEquals(300L, call("getCurrentPosition", null));
    }

    @Test
    public void pausingHoldsThePositionAndSeekingStaysWithinTheMedia() throws Exception {
        open(file.getPath(), 50);
        // Pausing at once holds the position, and 100 ms later it is unchanged with no position
        // events.
        call("pause", true);
        long held = (long) call("getCurrentPosition", null);
        pass(100);
        assertEquals(held, call("getCurrentPosition", null));
        assertTrue(events("onMediaPlayerPositionChanged", "pos").isEmpty());
        // Seeks outside 0 to 300 are refused: 301 lies past the end and -1 before the start. The
        // held position stays as it was.
        assertNotEquals(0, call("setCurrentPosition", 301));
        assertNotEquals(0, call("setCurrentPosition", -1));
        assertEquals(held, call("getCurrentPosition", null));
        assertEquals(0, call("setCurrentPosition", 300));
        call("pause", false);
        // Seeking to the end and resuming gives one position event of 300 and one completion,
        // without any time passing.
        assertEquals(List.of(300L), events("onMediaPlayerPositionChanged", "pos"));
        assertEquals(1, events("onMediaPlayerCompleted", "event").size());
        assertEquals(0, call("close", null));
        // A second close and a pause after close both fail, as no media is open.
        assertNotEquals(0, call("close", null));
        assertNotEquals(0, call("pause", true));
    }

    @Test
    public void whatCannotBeOpenedReportsAnError() throws Exception {
        open(tmp.getRoot() + "/missing.wav", 50);
        Map<String, Object> args = new HashMap<>();
        args.put("uri", "rtsp://127.0.0.1/movie");
        args.put("username", "");
        args.put("password", "");
        args.put("caching", 300);
        args.put("interval", 50);
        args.put("timeout", 100);
        call("openUri", args);
        // The missing file fails at once. The unreachable RTSP URI has not yet answered, so only
        // one open event is present.
        assertEquals(1, events("onMediaPlayerOpened", "error").size());
        pass(200);
        List<Object> errors = events("onMediaPlayerOpened", "error");
        // After 200 ms, more than the timeout of 100, the URI's failure has arrived too, and both
        // errors are nonzero.
        assertEquals(2, errors.size());
        assertTrue(!errors.get(0).equals(0) && !errors.get(1).equals(0));
        args.put("uri", file.toURI().toString());
        // A file: URI of the test file opens through openUri and reports the same 300 duration.
        call("openUri", args);
        assertEquals(List.of(300L), events("onMediaPlayerDurationChanged", "duration"));
    }
}
