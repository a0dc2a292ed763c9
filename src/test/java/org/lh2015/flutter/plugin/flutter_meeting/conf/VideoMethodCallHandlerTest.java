/*
 * Tests the video channel after the app has entered conference 1001 as "ann". call fails the test
 * on any reply status other than SUCCESS, so the codes such as 0, -1 and -2 checked below are
 * return values, not channel errors. The tests cover camera switching and formats, photos with
 * their sound and event, engine toggles read back by getters, encode settings and their limits,
 * configs by device id and guid, device descriptors and show names, remote preview, overlay texts,
 * and the codec flag. Events are read from "conf/Video.Event" by index, starting from the first
 * video event of each test.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lh2015.flutter.plugin.flutter_meeting.FlutterMeetingPlugin;
import org.lh2015.meeting_phone_store.R;
import org.lh2015.qrtc.QRtcClient;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import console.App;
import io.flutter.embedding.engine.dart.DartExecutor.Reply;

@RunWith(RobolectricTestRunner.class)
public class VideoMethodCallHandlerTest {
    private App app;

    /** The handler sends video events only with a self attendee, so the app enters a conference. */
    @Before
    public void launch() {
        // started initializes the plugin, inits the engine with a color and starts the client
        // before the conference is entered.
        app = Session.started();
        app.call(Session.BUSINESS, "entryConference", Session.options(1001, "", "ann", "Ann"));
    }

    private Object call(String method, Object args) {
        Reply reply = app.call("conf/Video.Method", method, args);
        // The reply's errorMessage is the assertion message, so a refused call shows why it
        // failed.
        assertEquals(reply.errorMessage, Reply.Status.SUCCESS, reply.status);
        return reply.value;
    }

    /**
     * Reads the arguments as key and value pairs. An odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private List<Object> events() {
        return app.eventsOn("conf/Video.Event");
    }

    @Test
    public void switchCameraGivesOnSwitchCamera() {
        // The front camera starts active. switchCamera returns true and moves to the back camera.
        assertEquals(true, call("frontFacingCameraIsActive", null));
        assertEquals(true, call("switchCamera", null));
        assertEquals(false, call("frontFacingCameraIsActive", null));
        Map<?, ?> event = (Map<?, ?>) events().get(0);
        // The event names device 0 as old and device 1 as new, with front now false.
        assertEquals(List.of("onSwitchCamera", 0, 1, false),
                List.of(event.get("event"), event.get("old"), event.get("new"), event.get("front")));
    }

    @Test
    public void preferenceCameraSwitchesOnlyToTheOtherCamera() {
        // Preferring the camera that is already active sends no event. Preferring the back camera
        // twice switches only once.
        call("preferenceCamera", true);
        assertEquals(List.of(), events());
        call("preferenceCamera", false);
        call("preferenceCamera", false);
        assertEquals(1, events().size());
        assertEquals(false, call("frontFacingCameraIsActive", null));
    }

    @Test
    public void cameraFormatsAndInitParams() {
        List<?> front = (List<?>) call("getFrontCameraFormats", null);
        List<?> back = (List<?>) call("getBackCameraFormats", null);
        Map<?, ?> init = (Map<?, ?>) call("getInitParams", null);
        // getInitParams bundles the same front, back and limits values that the separate getters
        // return.
        assertEquals(front, init.get("front"));
        assertEquals(back, init.get("back"));
        assertEquals(call("getVideoEncodeLimits", null), init.get("limits"));
        // The largest format of either camera (the back's last, 1920x1080) gives the sizes.
        assertTrue(back.get(back.size() - 1).toString().startsWith("{\"width\":1920,\"height\":1080"));
        // The first entry of "sizes" equals the largest format's size, compared as Integer values.
        assertEquals(map("width", 1920, "height", 1080), ((List<?>) init.get("sizes")).get(0));
    }

    @Test
    public void takeCapturedPhotoWritesThePhotoPlaysTheSoundAndReports() throws Exception {
        // The photo goes into the activity's cache directory as photo.jpg.
        File photo = new File(app.activity.getCacheDir(), "photo.jpg");
        assertNull(call("takeCapturedPhoto", map("id", 0, "filename", photo.getPath())));
        BufferedImage image = ImageIO.read(photo);
        // Device 0's photo is a 640x480 image.
        assertEquals(List.of(640, 480), List.of(image.getWidth(), image.getHeight()));
        // The SoundPool is reached through the plugin's mSoundPlayer field, then checked for the
        // photograph sound.
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(FlutterMeetingPlugin.instance(), "mSoundPlayer"), "mSoundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.photograph));
        // The event's filename is the path that was passed in, and result 0 means the photo
        // succeeded.
        assertEquals(map("event", "onTakeCapturedPhoto", "id", 0, "result", 0, "filename", photo.getPath()), events().get(0));
    }

    @Test
    public void aPhotoOfAnUnknownDeviceOrToAMissingFolderFails() {
        File photo = new File(app.activity.getCacheDir(), "none/photo.png");
        call("takeCapturedPhoto", map("id", 7, "filename", photo.getPath()));
        // Device 7 is unknown and gives result -2. Device 1 exists but the "none" folder does not,
        // which gives -1. The calls themselves still return SUCCESS.
        call("takeCapturedPhoto", map("id", 1, "filename", photo.getPath()));
        assertEquals(-2, ((Map<?, ?>) events().get(0)).get("result"));
        assertEquals(-1, ((Map<?, ?>) events().get(1)).get("result"));
        assertFalse(photo.exists());
    }

    @Test
    public void engineSwitchesKeepWhatIsSet() {
        // Each row is a setter, its getter and a value. The setter must return null and the getter
        // must return an equal value, so 0.5 must come back as a Double and 2 as an Integer.
        Object[][] pairs = {{"enableDebounceRender", "isDebounceRender", true},
                {"enablePreviewActivityDetection", "isPreviewActivityDetection", true},
                {"setQualityScale", "getQualityScale", 0.5}, {"setDegradationPreference", "getDegradationPreference", 2},
                {"setEncodeRCMode", "getEncodeRCMode", 1}, {"enableSVCEncode", "isSVCEncode", true},
                {"setSVCBitStreamReceiveType", "getSVCBitStreamReceiveType", 3}};
        for (Object[] pair : pairs) {
            assertNull(call((String) pair[0], pair[2]));
            // The setter's name is the assertion message, so a failure shows which pair differs.
            assertEquals((String) pair[0], pair[2], call((String) pair[1], null));
        }
    }

    @Test
    public void encodeSettingsOfADevice() {
        // Each of device 1's setters returns 0 when it accepts the value.
        assertEquals(0, call("setVideoEncodeSize", map("id", 1, "width", 1280, "height", 720)));
        assertEquals(0, call("setVideoEncodeFrameRate", map("id", 1, "fps", 25)));
        assertEquals(0, call("setVideoEncodeScale", map("id", 1, "scale", 0.5)));
        assertEquals(0, call("setVideoEncodeQuality", map("id", 1, "quality", 80)));
        // The config string carries the size and frame rate set above, in this key order.
        assertEquals("{\"width\":1280,\"height\":720,\"fps\":25,\"bitrate\":512}", call("getVideoConfig", 1));
    }

    @Test
    public void encodeSettingsBeyondTheLimitsOrForUnknownDevicesAreRefused() {
        // For device 0, 3840x2160, 60 fps, scale 0.0 and bitrate 9000 are each refused with -1.
        // Device 5 and guid "usb" are unknown and give -2.
        assertEquals(-1, call("setVideoEncodeSize", map("id", 0, "width", 3840, "height", 2160)));
        assertEquals(-1, call("setVideoEncodeFrameRate", map("id", 0, "fps", 60)));
        assertEquals(-1, call("setVideoEncodeScale", map("id", 0, "scale", 0.0)));
        assertEquals(-2, call("setVideoEncodeQuality", map("id", 5, "quality", 80)));
        assertEquals(-1, call("setVideoConfig", map("id", 0, "config", "{\"width\":640,\"height\":480,\"fps\":15,\"bitrate\":9000}")));
        assertEquals(-2, call("setVideoConfigWithGuid", map("guid", "usb", "config", "{\"width\":640,\"height\":480,\"fps\":15,\"bitrate\":500}")));
        // The refusals leave device 0's config at 640x480, 15 fps and bitrate 512.
        assertEquals("{\"width\":640,\"height\":480,\"fps\":15,\"bitrate\":512}", call("getVideoConfig", 0));
        // An unknown guid gives the string "null" as its config and -1 as its device id.
        assertEquals("null", call("getVideoConfigWithGuid", "usb"));
        assertEquals(-1, call("getDeviceIdWithGuid", "usb"));
    }

    @Test
    public void videoConfigsWithAndWithoutGuid() {
        String config = "{\"width\":320,\"height\":240,\"fps\":10,\"bitrate\":300}";
        // A config set on device 0 by id reads back under the guid "camera-front".
        assertEquals(0, call("setVideoConfig", map("id", 0, "config", config)));
        assertEquals(config, call("getVideoConfigWithGuid", "camera-front"));
        // A config set by the guid "camera-back" reads back by the id that getDeviceIdWithGuid
        // returns for that guid.
        assertEquals(0, call("setVideoConfigWithGuid", map("guid", "camera-back", "config", config)));
        assertEquals(config, call("getVideoConfig", call("getDeviceIdWithGuid", "camera-back")));
    }

    @Test
    public void encodeSizesFollowTheFormatWithinTheLimits() {
        // The sizes are the format's size, then half of it, then a quarter: 1280x720 gives 640x360
        // and 320x180.
        assertEquals(List.of(map("width", 1280, "height", 720), map("width", 640, "height", 360), map("width", 320, "height", 180)),
                call("getVideoEncodeSizes", map("type", 0, "format", "{\"width\":1280,\"height\":720,\"fps\":30,\"type\":13}")));
        // A 4K format is first brought down to 1920x1080, then halved twice to 960x540 and
        // 480x270.
        assertEquals(List.of(map("width", 1920, "height", 1080), map("width", 960, "height", 540), map("width", 480, "height", 270)),
                call("getVideoEncodeSizes", map("type", 0, "format", "{\"width\":3840,\"height\":2160}")));
    }

    @Test
    public void devicesAndShowNames() {
        List<?> devices = (List<?>) call("getVideoDeviceDescriptors", null);
        // Two devices are listed. The descriptor for index 1 matches the list entry, and index 2
        // gives the string "null".
        assertEquals(2, devices.size());
        assertEquals(devices.get(1), call("getVideoDeviceDescriptor", 1));
        assertEquals("null", call("getVideoDeviceDescriptor", 2));
        // The show name is set through the Business channel for device 0 of the local attendee.
        app.call(Session.BUSINESS, "updateVideoShowName", map("deviceId", 0, "name", "Ann at desk"));
        assertEquals("Ann at desk", call("getVideoShowName", map("account", "ann", "id", 0)));
        // The name is found by account and id. An account not in the conference gives null.
        assertNull(call("getVideoShowName", map("account", "nobody", "id", 0)));
    }

    @Test
    public void aCameraRemovedBeforeInitIsNeitherListedNorSwitchedTo() {
        // Terminates the engine, marks "camera-back" as removed, and inits again.
        app.call(Session.BASE, "terminate", null);
        app.call(Session.BASE, "initRemovedVideoDevice", "camera-back");
        app.call(Session.BASE, "init", map("color", 0));
        // Only one device is listed, so switchCamera has nothing to switch to and returns false.
        assertEquals(1, ((List<?>) call("getVideoDeviceDescriptors", null)).size());
        assertEquals(false, call("switchCamera", null));
    }

    @Test
    public void remotePreview() {
        // Disabling preview of bob's device 0 leaves his device 1 enabled.
        assertEquals(0, call("enableRemotePreview", map("account", "bob", "id", 0, "enable", false)));
        assertEquals(false, call("getRemotePreviewState", map("account", "bob", "id", 0)));
        assertEquals(true, call("getRemotePreviewState", map("account", "bob", "id", 1)));
    }

    @Test
    public void faceDetectUsesTheCopiedModel() throws InterruptedException {
        // The looper is advanced 300 ms before the call, and setFaceDetect is then expected to
        // return true.
        app.waitFor(300);
        assertEquals(true, call("setFaceDetect", map("enable", true, "frames", 5, "faces", 3)));
    }

    @Test
    public void overlayTexts() {
        String text = "{\"texts\":[\"Room 1001\"],\"position\":{\"alignment\":8}}";
        // Identities count up from 1. A text list with no entries is refused with -1.
        assertEquals(1, call("addOverlayText", map("text", text)));
        assertEquals(2, call("addOverlayText", map("text", text)));
        assertEquals(-1, call("addOverlayText", map("text", "{\"texts\":[]}")));
        assertNull(call("removeOverlayText", map("identity", 1)));
        // Removing one that is not there, or no longer there, is no fault.
        assertNull(call("removeOverlayText", map("identity", 1)));
        assertNull(call("removeAllOverlayText", null));
        // After removeAllOverlayText the next identity is 3, so identities are not reused.
        assertEquals(3, call("addOverlayText", map("text", text)));
    }

    @Test
    public void codecForceSwAcceleration() {
        // Runs plugin, engine and client initialization again in this test before enabling the
        // flag.
        app.call("method", "ensureInitialize", map("box", false));
        app.call("conf/Base.Method", "init", map("color", 0));
        app.call("conf/Client.Method", "start", null);
        assertNull(call("enableCodecForceSwAcceleration", true));
        Object encoders = ReflectionHelpers.getStaticField(QRtcClient.class, "videoEncoderFactory");
        // The flag is read by reflection from QRtcClient's static videoEncoderFactory.
        assertEquals(true, ReflectionHelpers.getField(encoders, "forceSoftware"));
    }
}
