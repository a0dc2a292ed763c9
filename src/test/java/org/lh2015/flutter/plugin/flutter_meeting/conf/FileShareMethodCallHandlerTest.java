/*
 * Tests the file-share channel by uploading a 10000-byte file into the store, downloading it back
 * to a second file, and checking progress events and the return codes of task operations in each
 * task state. Calls go to "conf/FileShare.Method", and events on "conf/FileShare.Event" are picked
 * out by event name and task id. Transfers finish in the background, so waitFor polls for the
 * completion event before the assertions read it. onAddUploadTask is read straight after
 * addUploadTask, so it is sent before that call returns.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.App;

@RunWith(RobolectricTestRunner.class)
public class FileShareMethodCallHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private App app;
    /**
     * Filled from Random(7) in launch, so the contents are the same on every run, then written to
     * notes.bin.
     */
    private final byte[] bytes = new byte[10000];
    private File file;

    @Before
    public void launch() throws Exception {
        app = App.launch(null);
        new Random(7).nextBytes(bytes);
        file = tmp.newFile("notes.bin");
        Files.write(file.toPath(), bytes);
    }

    /** Lets ms pass on the main looper's clock, 10 ms a step, however slow the machine. */
    private void pass(int ms) throws InterruptedException {
        for (int i = 0; i < ms; i += 10) {
            app.waitFor(10);
        }
    }

    private Object call(String method, Object args) {
        return app.call("conf/FileShare.Method", method, args).value;
    }

    private List<Map<?, ?>> events(String name, Object id) {
        List<Map<?, ?>> list = new ArrayList<>();
        for (Object e : app.eventsOn("conf/FileShare.Event")) {
            // Both name and id are compared with equals, so the id from the call must have the
            // same boxed type as the event's id.
            if (((Map<?, ?>) e).get("event").equals(name) && ((Map<?, ?>) e).get("id").equals(id)) {
                list.add((Map<?, ?>) e);
            }
        }
        return list;
    }

    private void waitFor(String name, Object id) throws InterruptedException {
        // Stops at the first matching event or after 200 steps of 10 ms. It never fails by itself;
        // if the event has not arrived, the assertion after it fails.
        for (int i = 0; i < 200 && events(name, id).isEmpty(); i++) {
            app.waitFor(10);
        }
    }

    /**
     * store is the "store" value taken from an onAddUploadTask event, passed on as it is.
     */
    private Map<String, Object> download(Object store, String path) {
        Map<String, Object> args = new HashMap<>();
        args.put("storeFile", store);
        args.put("saveFileName", path);
        return args;
    }

    @Test
    public void aFileGoesIntoTheStoreAndBackOut() throws Exception {
        Object id = call("addUploadTask", file.getPath());
        Map<?, ?> added = events("onAddUploadTask", id).get(0);
        assertEquals(0, added.get("error"));
        assertEquals(0, call("startUpload", id));
        waitFor("onUploadComplete", id);
        List<Map<?, ?>> md5 = events("onCalcUploadMD5Progress", id);
        List<Map<?, ?>> sent = events("onUploadProgress", id);
        // The MD5 pass and the upload each report three progress steps. The first upload step
        // covers 4096 bytes and the third the full 10000.
        assertEquals(3, md5.size());
        assertEquals(10000L, md5.get(2).get("current"));
        assertEquals(4096L, sent.get(0).get("current"));
        assertEquals(10000L, sent.get(2).get("current"));

        File copy = new File(tmp.getRoot(), "copy.bin");
        Object down = call("startDownload", download(added.get("store"), copy.getPath()));
        waitFor("onDownloadComplete", down);
        assertEquals(0, events("onDownloadComplete", down).get(0).get("error"));
        // total arrives as an Integer while current arrives as a Long, so the expected literals
        // differ in type.
        assertEquals(10000, events("onCalcDownloadMD5Progress", down).get(2).get("total"));
        assertEquals(10000L, events("onDownloadProgress", down).get(2).get("current"));
        // Byte-for-byte equality proves the round trip kept the data.
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void pauseContinueAndCancelActOnlyOnARunningTask() throws Exception {
        Object id = call("addUploadTask", file.getPath());
        // Pausing a task that was never started fails. After start, pause succeeds.
        assertNotEquals(0, call("pauseUpload", id));
        call("startUpload", id);
        assertEquals(0, call("pauseUpload", id));
        pass(60);
        // While the task is paused, 60 ms pass with no MD5 progress events.
        assertEquals(0, events("onCalcUploadMD5Progress", id).size());
        assertNotEquals(0, call("pauseUpload", id));
        // A paused task refuses start and a second pause, and only continue resumes it. Continue
        // fails once the task is running again.
        assertNotEquals(0, call("startUpload", id));
        assertEquals(0, call("continueUpload", id));
        assertNotEquals(0, call("continueUpload", id));
        assertEquals(0, call("cancelUpload", id));
        assertNotEquals(0, call("cancelUpload", id));
        // A cancelled task can be started again from the beginning.
        assertEquals(0, call("startUpload", id));
        waitFor("onUploadComplete", id);
        // Once the upload has completed, cancel and start both fail, and a download operation
        // given an upload id fails too.
        assertNotEquals(0, call("cancelUpload", id));
        assertNotEquals(0, call("startUpload", id));
        assertNotEquals(0, call("pauseDownload", id));
    }

    @Test
    public void tasksThatCannotRunSayWhy() throws Exception {
        Object missing = call("addUploadTask", tmp.getRoot() + "/missing.bin");
        // A missing file still yields a task with a store value, but the add reports a nonzero
        // error and the task cannot start.
        assertNotEquals(0, events("onAddUploadTask", missing).get(0).get("error"));
        assertNotNull(events("onAddUploadTask", missing).get(0).get("store"));
        assertNotEquals(0, call("startUpload", missing));

        Object id = call("addUploadTask", file.getPath());
        Object down = call("startDownload", download(events("onAddUploadTask", id).get(0).get("store"),
                tmp.getRoot() + "/copy.bin"));
        // Downloading the store of an upload that never ran reports its error at once, without
        // waiting.
        assertNotEquals(0, events("onDownloadComplete", down).get(0).get("error"));
        assertEquals(0, call("removeUploadTask", id));
        assertNotEquals(0, call("startUpload", id));
        // After removal the id is unknown, so start and a second remove both fail.
        assertNotEquals(0, call("removeUploadTask", id));
    }
}
