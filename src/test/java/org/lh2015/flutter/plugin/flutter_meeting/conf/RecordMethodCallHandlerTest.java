/*
 * Tests the record channel: screen, signal-point, module and mixing recordings, and screen and
 * mixing push streams. Each start returns a code, and some also report through events on
 * "conf/Record.Event". getRecordType gives a bit set of the recordings running, and stop or a
 * failure brings it back to 0. Screen and mixing records write their settings into the target file
 * as JSON lines, which the tests read back. args builds maps from key and value pairs, and screen
 * and mixing supply full argument sets with only the file path varying.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.lh2015.meeting.conf.defines.ConfConstants.RecordType;
import org.robolectric.RobolectricTestRunner;

import console.App;

@RunWith(RobolectricTestRunner.class)
public class RecordMethodCallHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private App app;

    @Before
    public void launch() {
        app = App.launch(null);
    }

    /** Lets ms pass on the main looper's clock, 10 ms a step, however slow the machine. */
    private void pass(int ms) throws InterruptedException {
        for (int i = 0; i < ms; i += 10) {
            app.waitFor(10);
        }
    }

    private Object call(String method, Object args) {
        return app.call("conf/Record.Method", method, args).value;
    }

    /**
     * Reads kv as key, value, key, value, and so on. An odd count throws
     * ArrayIndexOutOfBoundsException, and a key that is not a String throws ClassCastException.
     */
    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private Map<String, Object> screen(String file) {
        // 1048576 fits in an int, so it travels as the Integer that the comment in the first test
        // refers to.
        return args("file", file, "format", 0, "zoom", 75, "rate", 15, "quality", 80, "flags", 3,
                "sampleRate", 44100, "channels", 2, "split", 0, "length", 1048576);
    }

    private Map<String, Object> mixing(String file) {
        // Unlike screen, this sets split 1 with length 10 and adds mode, accounts, size, layout
        // and fill.
        return args("file", file, "mode", 2, "accounts", Arrays.asList("alice"), "format", 0, "rate", 15,
                "quality", 80, "width", 640, "height", 360, "sampleRate", 44100, "channels", 2, "onlyVideo", false,
                "split", 1, "length", 10, "layout", 1, "fill", 0);
    }

    private Object event(int index) {
        // Throws IndexOutOfBoundsException if fewer than index + 1 events have arrived.
        return app.eventsOn("conf/Record.Event").get(index);
    }

    @Test
    public void screenRecordWritesItsFileAtThePathAsked() throws Exception {
        File file = new File(tmp.getRoot(), "screen.mp4");
        // A length that fits in 32 bits arrives as an Integer.
        assertEquals(0, call("startScreenRecord", screen(file.getPath())));
        // Map equality ignores order, so the event must hold exactly these two entries.
        assertEquals(args("event", "onStartScreenRecord", "error", 0), event(0));
        // While the screen record runs, the type is exactly kConfScreenRecord. After the stop it
        // is 0.
        assertEquals(RecordType.kConfScreenRecord, call("getRecordType", null));
        pass(250);
        call("stopScreenRecord", null);
        assertEquals(0, call("getRecordType", null));
        List<String> lines = Files.readAllLines(file.toPath());
        // The first line of the file holds the settings. The line is the assertion message, so a
        // failure shows it.
        assertTrue(lines.get(0), lines.get(0).contains("\"zoom\":75,\"rate\":15,") && lines.get(0).contains("\"length\":1048576"));
        // After 250 ms the file has at least three lines, and the stop writes a last line with
        // "stopped":true.
        assertTrue(lines.size() >= 3 && lines.get(lines.size() - 1).contains("\"stopped\":true"));
    }

    @Test
    public void recordTypeHoldsEachRunningRecordAndStopEndsThemAll() {
        String dir = tmp.getRoot().getPath();
        assertEquals(0, call("startSignalPointRecord", args("file", dir + "/p.mp4", "mode", 0, "accounts",
                Arrays.asList(), "format", 0, "sampleRate", 44100, "channels", 1, "split", 0, "length", 4096)));
        assertEquals(0, call("startModuleRecord", args("file", dir + "/m.emv", "mode", 0, "accounts", Arrays.asList(),
                "flags", 3)));
        assertEquals(0, call("startMixingPushStream", args("url", "rtmp://127.0.0.1/live", "key", "k", "mode", 0,
                "accounts", Arrays.asList(), "rate", 15, "quality", 80, "width", 640, "height", 360,
                "sampleRate", 44100, "channels", 2, "onlyVideo", false, "layout", 1, "fill", 0)));
        // The mixing push stream started above adds no bit. Only the two record flags are set.
        assertEquals(RecordType.kConfSignalPointRecord | RecordType.kConfModuleRecord, call("getRecordType", null));
        call("stop", null);
        assertEquals(0, call("getRecordType", null));
        // Starting the mixing push stream again succeeds only because stop ended the first one.
        assertEquals(0, call("startMixingPushStream", args("url", "rtmp://127.0.0.1/live", "key", "k", "mode", 0,
                "accounts", Arrays.asList(), "rate", 15, "quality", 80, "width", 640, "height", 360,
                "sampleRate", 44100, "channels", 2, "onlyVideo", false, "layout", 1, "fill", 0)));
        // Stopping leaves the recorded files in place.
        assertTrue(new File(dir, "p.mp4").isFile() && new File(dir, "m.emv").isFile());
    }

    @Test
    public void aStartThatCannotRunFailsAndSaysSo() {
        String file = new File(tmp.getRoot(), "s.mp4").getPath();
        call("startScreenRecord", screen(file));
        // A second screen record while one is running is refused.
        assertNotEquals(0, call("startScreenRecord", screen(file)));
        // Mixing into a folder that does not exist fails, and so does a screen push stream to an
        // http URL.
        assertNotEquals(0, call("startMixingRecord", mixing(tmp.getRoot() + "/missing/m.mp4")));
        assertNotEquals(0, call("startScreenPushStream", args("url", "http://127.0.0.1/live", "key", "k", "zoom", 100,
                "rate", 15, "quality", 80, "flags", 3, "sampleRate", 44100, "channels", 2)));
        List<Object> events = app.eventsOn("conf/Record.Event");
        assertEquals(4, events.size());
        // The first event is the successful start. The three failed starts each add an event with
        // a nonzero error.
        for (Object e : events.subList(1, 4)) {
            assertNotEquals(0, ((Map<?, ?>) e).get("error"));
        }
    }

    @Test
    public void mixingRecordNotesLayoutChangesAndReportsAFileThatWentAway() throws Exception {
        File file = new File(tmp.getRoot(), "mix.mp4");
        call("startMixingRecord", mixing(file.getPath()));
        // Each layout or fill change is written to the file, as the "layout":3} and "fill":1}
        // fragments show.
        call("setMixingLayoutType", 3);
        call("setMixingFillMode", 1);
        String written = new String(Files.readAllBytes(file.toPath()));
        assertTrue(written, written.contains("\"layout\":3}") && written.contains("\"fill\":1}"));
        assertTrue(file.delete());
        // Once the file has been deleted, 250 ms later the recording has reported
        // onMixingRecordError and its type bit is cleared.
        pass(250);
        assertEquals("onMixingRecordError", ((Map<?, ?>) event(1)).get("event"));
        assertEquals(0, call("getRecordType", null));
    }
}
