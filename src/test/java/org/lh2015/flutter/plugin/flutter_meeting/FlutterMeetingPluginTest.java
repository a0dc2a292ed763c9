/*
 * Robolectric tests that launch the app through console.App, optionally from a deep link, send
 * method calls on named channels, and read back replies and the events sent to Dart on the "event"
 * stream. Outcomes are checked through Android shadows (started activities, notifications, sound
 * pools, window flags), through log lines that shadow classes write for network and camera
 * actions, and through private plugin fields read with ReflectionHelpers. Work that finishes on
 * other threads is awaited by polling with waitUntil or by fixed waits before asserting.
 */
package org.lh2015.flutter.plugin.flutter_meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.SoundPool;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lh2015.flutter.plugin.flutter_meeting.conf.Session;
import org.lh2015.meeting_phone_store.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import console.App;
import weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class FlutterMeetingPluginTest {
    /**
     * Name of the main method channel, passed as the first argument of app.call.
     */
    private static final String M = "method";

    /**
     * Arguments alternate key then value, e.g. args("box", true) gives {box=true}; an odd count
     * throws on the missing value, and a non-String key throws a ClassCastException.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Returns the reply map of ensureInitialize, whose only argument is the box flag.
     */
    private static Map<?, ?> ensureInitialize(App app, boolean box) {
        return (Map<?, ?>) app.call(M, "ensureInitialize", args("box", box)).value;
    }

    /** The main channel's events named name. */
    private static long count(App app, String name) {
        // Every event on that stream is cast to a Map, and only those whose "event" entry equals
        // name are counted.
        return app.eventsOn("event").stream().filter(e -> name.equals(((Map<?, ?>) e).get("event"))).count();
    }

    /**
     * Polls at most 200 times with 25 ms waits, about five seconds, and returns quietly on
     * timeout, leaving the caller's assertion to fail.
     */
    private static void waitUntil(App app, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            app.waitFor(25);
        }
    }

    @Test
    public void deepLinkValuesComeBackInTheEnsureInitializeReply() {
        App app = App.launch("LH2015://Meeting.Phone?address=127.0.0.1&type=1&code=C9&name=Ann&org=7&account=ann&password=pw&room=1001");
        // Each query parameter of the link comes back as a string entry of the reply, the numeric
        // ones included.
        Map<?, ?> reply = ensureInitialize(app, false);
        assertEquals("127.0.0.1", reply.get("address"));
        assertEquals("1", reply.get("type"));
        assertEquals("C9", reply.get("code"));
        assertEquals("Ann", reply.get("name"));
        assertEquals("7", reply.get("org"));
        assertEquals("ann", reply.get("account"));
        assertEquals("pw", reply.get("password"));
        assertEquals("1001", reply.get("room"));
    }

    @Test
    public void aLinkWithAnotherSchemeOrHostIsIgnored() {
        // The first link differs in scheme, the second in host; either difference alone keeps the
        // link's values out of the reply.
        assertFalse(ensureInitialize(App.launch("https://meeting.phone?address=a"), false).containsKey("address"));
        assertFalse(ensureInitialize(App.launch("lh2015://other.host?address=a"), false).containsKey("address"));
    }

    @Test
    public void ensureInitializeKeepsTheGuidAndTheNextStartReusesIt() {
        Map<?, ?> reply = ensureInitialize(App.launch(null), false);
        assertEquals(Build.BRAND, reply.get("brand"));
        assertTrue(((String) reply.get("dcim")).endsWith("DCIM"));
        assertTrue(((String) reply.get("downloads")).endsWith("Download"));
        // The GUID is read straight from the app's shared preferences, where the first start saved
        // it.
        String guid = RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getString("flutter.GenerateGUID", "");
        assertFalse(guid.isEmpty());

        // A second launch with box set reports maker and model as the brand, and keeps the GUID
        // saved by the first launch.
        Map<?, ?> boxReply = ensureInitialize(App.launch(null), true);
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, boxReply.get("brand"));
        assertEquals(guid, FlutterMeetingPlugin.instance().getGenerateGUID());
    }

    @Test
    public void systemCallsOfTheMainChannel() {
        App app = App.launch(null);
        assertEquals("Android " + Build.VERSION.RELEASE, app.call(M, "getPlatformVersion", null).value);

        app.call(M, "systemSetting", null);
        // systemSetting is seen as the next activity started, the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertEquals("success null", app.call(M, "exitApp", null).toString());

        app.call(M, "wakelock", true);
        assertTrue((app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        app.call(M, "wakelock", false);
        assertEquals(0, app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics metrics = new DisplayMetrics();
        app.activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // The reply packs height into the high 16 bits and width into the low ones: height 1920
        // and width 1080 give (1920 << 16) | 1080 = 125830200.
        assertEquals((metrics.heightPixels << 16) | metrics.widthPixels, app.call(M, "realMetricsPixels", null).value);
        // A method the handler does not know replies not implemented.
        assertEquals("not implemented", app.call(M, "noSuchMethod", null).toString());
    }

    @Test
    public void setProxyTakesTheEngineConnectionsThroughTheProxy() {
        App app = Session.started();
        // Each connection takes the proxy set when it starts: the conference joins after the SOCKS
        // setting with a user, the platform client starts after the switch to HTTP, so the log
        // holds one of each in that order.
        app.call(M, "setProxy", "{\"type\":\"socks\",\"host\":\"127.0.0.1\",\"port\":9,\"user\":\"zoe\",\"password\":\"pw9\"}");
        app.call("conf/Business.Method", "entryConference", "{\"server_address\":\"127.0.0.1:1089\",\"id_conf\":1001,\"account\":\"ann\"}");
        app.call(M, "setProxy", "{\"type\":\"http\",\"host\":\"127.0.0.1\",\"port\":8080}");
        app.call("cp/Client.Method", "setPlatformCenterServerAddress", "127.0.0.1:6400");
        app.call("cp/Client.Method", "start", args("platform", 3, "guid", "device-0001"));
        assertEquals(List.of("conference 1001 connects to 127.0.0.1:1089 through socks proxy 127.0.0.1:9 as zoe",
                "platform client connects to 127.0.0.1:6400 through http proxy 127.0.0.1:8080"),
                ShadowLog.getLogsForTag("ShadowNetManager").stream().map(item -> item.msg).collect(Collectors.toList()));
    }

    @Test
    public void allowedScreenCaptureRunsTheServiceUntilReleased() {
        App app = App.launch(null);
        Context context = app.activity.getApplicationContext();
        // true means the request was launched; granting it starts the capture service and sends
        // allow true as the first event.
        assertEquals(true, app.call(M, "requestScreenCapturePermission", null).value);
        assertTrue(app.answerActivityResult(Activity.RESULT_OK, app.screenCaptureGrant()));

        assertTrue(ScreenCaptureService.isServiceRunning(context));
        assertEquals(true, ((Map<?, ?>) app.eventsOn("event").get(0)).get("allow"));
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The service's notification carries ResFactory's screen text and the launcher icon.
        assertEquals(ResFactory.mScreenContent, shadowOf(shown.get(0)).getContentText());
        assertEquals(R.mipmap.ic_launcher, shown.get(0).getSmallIcon().getResId());

        // While the service runs a new request is refused with false, and releasing the permission
        // stops the service.
        assertEquals("a second request while the service runs", false, app.call(M, "requestScreenCapturePermission", null).value);
        app.call(M, "releaseScreenCapturePermission", null);
        assertFalse(ScreenCaptureService.isServiceRunning(context));
    }

    @Test
    public void refusedScreenCaptureGivesAllowFalseAndNoService() {
        App app = App.launch(null);
        app.call(M, "requestScreenCapturePermission", null);
        app.answerActivityResult(Activity.RESULT_CANCELED, null);
        assertEquals(false, ((Map<?, ?>) app.eventsOn("event").get(0)).get("allow"));
        assertFalse(ScreenCaptureService.isServiceRunning(app.activity));
    }

    @Test
    public void revokedScreenCaptureStopsTheServiceAndTellsDart() throws Exception {
        App app = App.launch(null);
        app.call(M, "ensureInitialize", args("box", false));
        app.call("conf/Base.Method", "init", args("color", 0));
        app.call("conf/Client.Method", "start", null);
        app.call(M, "requestScreenCapturePermission", null);
        app.answerActivityResult(Activity.RESULT_OK, app.screenCaptureGrant());

        // Revocation is reported asynchronously, so the test polls for the event, then checks it
        // came exactly once and the service stopped.
        app.revokeScreenCapture();
        waitUntil(app, () -> count(app, "onUserRevokedPermissionToCaptureScreen") > 0);
        assertEquals(1, count(app, "onUserRevokedPermissionToCaptureScreen"));
        assertFalse(ScreenCaptureService.isServiceRunning(app.activity));
        app.call("conf/Client.Method", "stop", null);
    }

    /** The UVC camera's pan/tilt/zoom moves, as it logs them. */
    private static List<String> ptzMoves(App app) throws InterruptedException {
        // Waits 100 ms for key handling to log, then returns every Uvc log line of the test so
        // far, so later calls repeat earlier moves.
        app.waitFor(100);
        return ShadowLog.getLogsForTag("Uvc").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * A full press is a down and an up event, and settle lets the app handle both before the
     * caller reads the log.
     */
    private static void press(App app, int keyCode) {
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        app.settle();
    }

    @Test
    public void keysReachTheUvcCameraOnlyAsTheFilterLets() throws Exception {
        // The maker is overwritten before launch, so the plugin reads this value when it starts.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Hisilicon");
        App app = App.launch(null);
        app.call(M, "ensureInitialize", args("box", true));
        app.call("conf/Base.Method", "init", args("color", 0));
        app.call("conf/Client.Method", "start", null);
        // createVideoRenderer replies with a texture id, which is then bound to device 0,
        // unmirrored.
        int texture = (int) app.call("conf/VideoRendererFactory", "createVideoRenderer", null).value;
        app.call("conf/VideoRendererFactory", "bindVideoDevice", args("textureId", texture, "account", "me", "deviceId", 0, "mirror", false));

        press(app, KeyEvent.KEYCODE_DPAD_UP);
        press(app, KeyEvent.KEYCODE_F11);
        // Two presses outside any startPTZ/stopPTZ pair already give one start and one stop move.
        assertEquals(List.of("startPtz 14", "stopPtz 13"), ptzMoves(app));

        app.call(M, "startPTZ", null);
        press(app, KeyEvent.KEYCODE_DPAD_LEFT);
        app.call(M, "stopPTZ", null);
        press(app, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The list is cumulative: the presses inside and after the startPTZ/stopPTZ pair add one
        // more start and one more stop move.
        assertEquals(List.of("startPtz 14", "stopPtz 13", "startPtz 3", "stopPtz 2"), ptzMoves(app));
        app.call("conf/Client.Method", "stop", null);
    }

    @Test
    public void keysNeverReachACameraOffABox() throws Exception {
        // Without box set, no key reaches the camera, even after startPTZ.
        App app = App.launch(null);
        app.call(M, "ensureInitialize", args("box", false));
        app.call(M, "startPTZ", null);
        press(app, KeyEvent.KEYCODE_F12);
        assertEquals(List.of(), ptzMoves(app));
    }

    @Test
    public void weatherQueryGivesTheServersWeatherAndAnUnknownPlaceNoEvent() throws Exception {
        // A local weather server answers the queries and is stopped in finally whatever the
        // assertions do.
        WeatherServer server = WeatherServer.start();
        try {
            App app = App.launch(null);
            app.call(M, "weatherQuery", args("latitude", "39.90", "longitude", "116.40"));
            waitUntil(app, () -> count(app, "weatherQuery") > 0);
            // The first event on the stream is the weather reply, with text and temperature as
            // strings.
            Map<?, ?> weather = (Map<?, ?>) app.eventsOn("event").get(0);
            assertEquals("Sunny", weather.get("text"));
            assertEquals("3", weather.get("temperature"));

            app.call(M, "weatherQuery", args("latitude", "0.00", "longitude", "0.00"));
            // An unknown place sends no event, so the test waits a fixed 500 ms and checks the
            // count is still 1.
            app.waitFor(500);
            assertEquals(1, count(app, "weatherQuery"));

            // A reply that comes once Dart stops listening is dropped.
            app.cancel("event");
            app.call(M, "weatherQuery", args("latitude", "39.90", "longitude", "116.40"));
            app.waitFor(500);
            assertEquals(1, count(app, "weatherQuery"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void faceDetectModelIsCopiedToTheExternalCache() throws Exception {
        App app = App.launch(null);
        FlutterMeetingPlugin plugin = FlutterMeetingPlugin.instance();
        // The model files are prepared off the calling thread, so both paths are polled until set.
        waitUntil(app, () -> plugin.getFaceDetectCaffemodelFile() != null && plugin.getFaceDetectPrototxtFile() != null);
        File root = app.activity.getExternalCacheDir();
        // The prototxt lands in the external cache directory under its own name, and the
        // caffemodel must be non-empty.
        assertEquals(new File(root, "MobileNetSSD_deploy.prototxt").getAbsolutePath(), plugin.getFaceDetectPrototxtFile());
        assertTrue(new File(plugin.getFaceDetectCaffemodelFile()).length() > 0);
    }

    @Test
    public void playSoundPlaysThePhotographSoundUntilDisposed() {
        App app = App.launch(null);
        // The SoundPool sits in the private mSoundPool of the private mSoundPlayer and is read by
        // reflection.
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(FlutterMeetingPlugin.instance(), "mSoundPlayer"), "mSoundPool");
        FlutterMeetingPlugin.instance().playSound();
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.photograph));

        // Clearing the record makes the later check see only plays after the activity is
        // destroyed.
        shadowOf(pool).clearPlayed();
        app.controller.pause().stop().destroy();
        FlutterMeetingPlugin.instance().playSound();
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.photograph));
        // Destroying the activity nulls the pool, and playSound then plays nothing and does not
        // throw.
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(FlutterMeetingPlugin.instance(), "mSoundPlayer"), "mSoundPool"));
    }

    @Test
    public void aConfigurationChangeDetachesThePluginFromTheOldActivity() {
        App app = App.launch(null);
        FlutterMeetingPlugin old = FlutterMeetingPlugin.instance();
        // Recreating the activity detaches the old plugin instance: its binding is cleared and its
        // sound pool set to null.
        app.controller.recreate();
        assertNull(ReflectionHelpers.getField(old, "mActivityPluginBinding"));
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(old, "mSoundPlayer"), "mSoundPool"));
    }
}
