/*
 * Robolectric tests of the base conference method channel, driven through console.App with
 * Session's channel names and its pb helper, which turns a reply into a JsonObject. They check
 * when init starts the whiteboard, the order in which terminate tears things down, reports about
 * versions and the network, video device settings made before init, and text drawn into a picture
 * file. Private plugin state is read and replaced with ReflectionHelpers, and the conference
 * engine's shadow tells whether options are set.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.lh2015.flutter.plugin.flutter_meeting.conf.Session.BASE;
import static org.lh2015.flutter.plugin.flutter_meeting.conf.Session.BUSINESS;
import static org.lh2015.flutter.plugin.flutter_meeting.conf.Session.pb;

import android.graphics.Bitmap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lh2015.flutter.plugin.flutter_meeting.FlutterMeetingPlugin;
import org.lh2015.meeting.conf.wb.WbViewer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import console.App;
import engine.conf.ShadowConfClient;

@RunWith(RobolectricTestRunner.class)
public class BaseMethodCallHandlerTest {
    /**
     * The whiteboard viewer held in the private mWbViewer of the plugin's whiteboard handler, null
     * until one is made.
     */
    private static Object whiteboard() {
        return ReflectionHelpers.getField(FlutterMeetingPlugin.instance().getWhiteboardMethodCallHandler(), "mWbViewer");
    }

    @Test
    public void initStartsTheWhiteboardOnlyWhenTheEngineStarts() throws Exception {
        App app = Session.launched();
        File notAFolder = File.createTempFile("engine", ".txt");
        // The data directory is placed under a regular file, so it cannot be created, and init
        // replies false without making a whiteboard.
        String options = "{\"data_dir\": \"" + notAFolder + "/meeting\"}";
        assertEquals(false, app.call(BASE, "init", Map.of("options", options, "color", 0)).value);
        assertNull(whiteboard());

        // Without options init succeeds and creates the viewer; a further init replies false and
        // leaves the same viewer in place. The color goes as a Long here and as an Integer
        // elsewhere.
        assertEquals(true, app.call(BASE, "init", Map.of("color", 0xFF2196F3L)).value);
        Object viewer = whiteboard();
        assertNotNull(viewer);
        assertEquals(false, app.call(BASE, "init", Map.of("color", 0)).value);
        assertSame(viewer, whiteboard());
    }

    @Test
    public void terminateTearsDownRenderersAndWhiteboardBeforeTheEngine() {
        App app = Session.started();
        app.call("conf/VideoRendererFactory", "createVideoRenderer", null);
        List<String> seen = new ArrayList<>();
        // A whiteboard viewer that tells what is still up when it is disposed.
        WbViewer viewer = new WbViewer(null, null, null, 255, 0, 0, 0) {
            // The override records, at dispose time, how many renderers remain and whether the
            // engine still has options, then disposes as usual.
            @Override
            public void dispose() {
                Object renders = ReflectionHelpers.getField(FlutterMeetingPlugin.instance().getVideoRendererFactory(), "mRenders");
                seen.add("renderers " + ReflectionHelpers.callInstanceMethod(renders, "size")
                        + ", engine " + (ShadowConfClient.options() != null));
                super.dispose();
            }
        };
        ReflectionHelpers.setField(FlutterMeetingPlugin.instance().getWhiteboardMethodCallHandler(), "mWbViewer", viewer);

        app.call(BASE, "terminate", null);
        // Renderers are already gone but the engine still runs when the whiteboard is disposed,
        // and the engine is gone once terminate returns.
        assertEquals(List.of("renderers 0, engine true"), seen);
        assertNull(ShadowConfClient.options());
    }

    @Test
    public void versionsAndNetworkAnswerFromTheAppTheDeviceAndTheConference() {
        App app = Session.started();
        assertEquals("8.1.10.32", app.call(BASE, "getPackageVersion", null).value);
        assertTrue(((String) app.call(BASE, "getOSVersion", null).value).startsWith("Android 15"));
        assertEquals(true, app.call(BASE, "isNetOnline", null).value);
        app.call(BASE, "setBoxName", "Room 4");
        app.call(BASE, "enableProbeTTL", true);
        // Before any conference the TTL reply is 0; after joining over TCP it is 1.
        assertEquals(0, app.call(BASE, "getTTLToAccessServer", null).value);

        JsonObject options = pb(Session.options(1001, "", "ann", "Ann").getBytes());
        // The options are decoded from Session's string, edited to ask for TCP, and sent back as
        // JSON text.
        options.addProperty("use_tcp_conn_to_access", true);
        app.call(BUSINESS, "entryConference", options.toString());
        assertEquals(true, app.call(BASE, "isUseTcp", null).value);
        assertEquals(1, app.call(BASE, "getTTLToAccessServer", null).value);
        // One call returns both monitor data and network flow; the data carries the joined account
        // and the box name set above.
        Map<?, ?> both = (Map<?, ?>) app.call(BASE, "getMonitorDataAndNetworkFlow", null).value;
        JsonObject data = pb(both.get("data"));
        assertEquals("ann", data.get("account").getAsString());
        assertEquals("Room 4", data.get("box_name").getAsString());
        assertEquals(1, pb(both.get("flow")).get("sent_messages").getAsInt());
        assertTrue(pb(both.get("flow")).get("received_bytes").getAsInt() > 0);
        assertTrue(((String) app.call(BASE, "getPerfMon", null).value).contains("\"memory_usage\""));
    }

    @Test
    public void videoDeviceSettingsMadeBeforeInitShowInTheSelfAttendee() throws Exception {
        App app = Session.launched();
        File file = File.createTempFile("camera", ".mp4");
        // Registering three file cameras a, b and c on one temporary file succeeds.
        for (String camera : List.of("a", "b", "c")) {
            assertEquals(true, app.call(BASE, "addFileVirtualCamera", Map.of("file", file.getPath(), "desc", camera)).value);
        }
        // A repeated description and a missing file are both refused.
        assertEquals(false, app.call(BASE, "addFileVirtualCamera", Map.of("file", file.getPath(), "desc", "a")).value);
        assertEquals(false, app.call(BASE, "addFileVirtualCamera", Map.of("file", file + ".gone", "desc", "d")).value);
        app.call(BASE, "removeFileVirtualCamera", "c");
        // These settings are made before init, yet show in the self attendee after the join.
        app.call(BASE, "initRemovedVideoDevice", "a");
        app.call(BASE, "initDisableVideoDevice", "b");
        app.call(BASE, "initMainVideoDevice", "b");
        app.call(BASE, "initVideoDeviceName", Map.of("guid", "b", "name", "Desk"));
        app.call(BASE, "initVideoShowName", Map.of("guid", "b", "name", "Ann's desk"));
        app.call(BASE, "init", Map.of("color", 0));
        app.call(Session.CLIENT, "start", null);
        app.call(BUSINESS, "entryConference", Session.options(1001, "", "ann", "Ann"));

        JsonObject self = pb(app.call(BASE, "getSelfAttendee", null).value);
        JsonArray devices = self.getAsJsonArray("video_devices");
        // The cameras first, then the file cameras left.
        assertEquals(3, devices.size());
        // b is last of the three, with a removed at init and c removed outright, and its names,
        // disabled flag and master role all hold.
        JsonObject b = devices.get(2).getAsJsonObject();
        assertEquals("b", b.get("guid").getAsString());
        assertEquals("Desk", b.get("name").getAsString());
        assertEquals("Ann's desk", b.get("show_name").getAsString());
        assertTrue(b.get("disabled").getAsBoolean());
        assertEquals(b.get("id"), self.get("master_video_device"));
    }

    @Test
    public void overlayTextInPictureWritesThePictureWithTheTexts() throws Exception {
        App app = Session.launched();
        File in = File.createTempFile("picture", ".png");
        File out = new File(in.getParent(), "out-" + in.getName());
        // A new 80x40 bitmap written as PNG is the source picture.
        Bitmap picture = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream stream = new FileOutputStream(in)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // One text block: size 12, opaque red, alignment 8, two lines, centred horizontally.
        String text = "{\"options\": {\"size\": 12, \"textColor\": {\"alpha\": 255, \"red\": 255}},"
                + " \"position\": {\"alignment\": 8}, \"texts\": [\"Ann\", \"Room 4\"], \"centerHorizontally\": true}";
        Map<String, Object> args = Map.of("src_file_name", in.getPath(), "dst_file_name", out.getPath(), "texts", List.of(text));
        assertEquals(true, app.call(BASE, "overlayTextInPicture", args).value);
        BufferedImage before = ImageIO.read(in);
        BufferedImage after = ImageIO.read(out);
        assertEquals(80, after.getWidth());
        // The letters change pixels in the middle; the corners stay as they were.
        int changed = 0;
        // The box from x 20 to 59 and y 5 to 34 covers the middle of the 80x40 picture.
        for (int x = 20; x < 60; x++) {
            for (int y = 5; y < 35; y++) {
                changed += after.getRGB(x, y) != before.getRGB(x, y) ? 1 : 0;
            }
        }
        assertTrue(changed > 0);
        assertEquals(before.getRGB(0, 0), after.getRGB(0, 0));
        assertEquals(before.getRGB(79, 39), after.getRGB(79, 39));

        // Deleting the output first lets the last check show that a missing source writes no file.
        assertTrue(out.delete());
        Map<String, Object> noPicture = Map.of("src_file_name", in + ".gone", "dst_file_name", out.getPath(), "texts", List.of());
        assertEquals(false, app.call(BASE, "overlayTextInPicture", noPicture).value);
        assertFalse(out.exists());
    }
}
