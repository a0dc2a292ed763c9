/*
 * Checks where screen-share settings end up: setCaptureFormat sets the reduce factors of
 * QRtcClient's static videoCapturerFactory, and setEncodeQuality stores a bare int in
 * ShadowConfScreenShare's static sEncodeQuality. Both are read back by reflection. Arguments of
 * the wrong shape give an ERROR reply status instead of a value.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lh2015.qrtc.QRtcClient;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import console.App;
import engine.conf.ShadowConfScreenShare;
import io.flutter.embedding.engine.dart.DartExecutor.Reply;

@RunWith(RobolectricTestRunner.class)
public class ScreenShareMethodCallHandlerTest {
    private static final String SCREEN_SHARE = "conf/ScreenShare.Method";
    private App app;

    @Before
    public void launch() {
        app = App.launch(null);
    }

    @Test
    public void setCaptureFormatReachesTheScreenCapturer() {
        // Initializes the plugin, the engine and the client first, then reads the factory through
        // QRtcClient after the call.
        app.call("method", "ensureInitialize", Map.of("box", false));
        app.call("conf/Base.Method", "init", Map.of("color", 0));
        app.call("conf/Client.Method", "start", null);
        assertNull(app.call(SCREEN_SHARE, "setCaptureFormat", Map.of("width", 2, "height", 3)).value);
        Object capturers = ReflectionHelpers.getStaticField(QRtcClient.class, "videoCapturerFactory");
        // Width 2 and height 3 arrive unchanged as the two reduce factors.
        assertEquals(2, (int) ReflectionHelpers.getField(capturers, "reduceWidthFactor"));
        assertEquals(3, (int) ReflectionHelpers.getField(capturers, "reduceHeightFactor"));
    }

    @Test
    public void setEncodeQualityKeepsTheBareQuality() {
        // The quality is passed as a bare Integer, not a map.
        Reply reply = app.call(SCREEN_SHARE, "setEncodeQuality", 70);
        assertEquals(Reply.Status.SUCCESS, reply.status);
        assertEquals(70, (int) ReflectionHelpers.getStaticField(ShadowConfScreenShare.class, "sEncodeQuality"));
    }

    @Test
    public void aMissingSizeOrAMapForTheQualityFails() {
        // Only width is given, so the missing height makes the call fail. A map in place of a bare
        // quality fails as well.
        assertEquals(Reply.Status.ERROR, app.call(SCREEN_SHARE, "setCaptureFormat", Map.of("width", 2)).status);
        assertEquals(Reply.Status.ERROR, app.call(SCREEN_SHARE, "setEncodeQuality", Map.of("quality", 70)).status);
    }
}
