/*
 * Tests the CLIENT channel. They check three things: the RTC client exists only after BASE init
 * and is freed on stop; audio routing reports device changes on the "event" channel and keeps
 * running after Dart cancels that stream; and the CPU monitor answers only between its start and
 * stop.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.lh2015.flutter.plugin.flutter_meeting.conf.Session.BASE;
import static org.lh2015.flutter.plugin.flutter_meeting.conf.Session.CLIENT;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lh2015.meeting.common.Initializer;
import org.lh2015.qrtc.QRtcClient;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import console.App;

@RunWith(RobolectricTestRunner.class)
public class ConfClientMethodCallHandlerTest {
    @Test
    public void startMakesTheRtcClientOnlyOnceTheEngineRunsAndStopFreesIt() {
        App app = Session.launched();
        // Before BASE init, start answers false and no RTC client is made.
        assertEquals(false, app.call(CLIENT, "start", null).value);
        assertNull(Initializer.getInstance().getQRtcClient());

        app.call(BASE, "init", Map.of("color", 0));
        assertEquals(true, app.call(CLIENT, "start", null).value);
        assertNotNull(Initializer.getInstance().getQRtcClient());
        // The static factory field is read by reflection, since it is created with the client and
        // cleared again on stop.
        assertNotNull(ReflectionHelpers.getStaticField(QRtcClient.class, "factory"));

        app.call(CLIENT, "stop", null);
        assertNull(Initializer.getInstance().getQRtcClient());
        assertNull(ReflectionHelpers.getStaticField(QRtcClient.class, "factory"));
    }

    // Ordinals: 0 speaker phone, 1 wired headset, 2 earpiece.
    @Test
    public void audioGoesToTheEarpieceModeOrTheSelectedDevice() throws Exception {
        App app = Session.launched();
        shadowOf(app.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        app.call(BASE, "init", Map.of("color", 0));
        app.call(CLIENT, "start", null);
        AudioManager audio = app.activity.getSystemService(AudioManager.class);
        // The first device report selects 0, the speaker phone.
        assertEquals(0, Session.event(app, "event", 1).get("current"));

        // Earpiece mode selects 2, offers only [0, 2], and turns the speaker phone off.
        app.call(CLIENT, "setAudioEarpieceMode", true);
        assertEquals(Map.of("event", "onAudioManagerDevicesChanged", "current", 2, "devices", List.of(0, 2)),
                Session.event(app, "event", 2));
        assertFalse(audio.isSpeakerphoneOn());

        // A plugged headset wins over the earpiece mode, but not over the user's choice.
        audio.setWiredHeadsetOn(true);
        app.activity.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG));
        // After the plug broadcast, the headset (1) is selected despite earpiece mode.
        assertEquals(1, Session.event(app, "event", 3).get("current"));
        // The user's choice of 0 overrides the headset, which now appears in the device list, and
        // turns the speaker phone on.
        app.call(CLIENT, "selectAudioDevice", 0);
        assertEquals(Map.of("event", "onAudioManagerDevicesChanged", "current", 0, "devices", List.of(0, 1, 2)),
                Session.event(app, "event", 4));
        assertTrue(audio.isSpeakerphoneOn());

        // Once Dart stops listening, a change is dropped and the app goes on.
        int seen = app.eventsOn("event").size();
        app.cancel("event");
        audio.setWiredHeadsetOn(false);
        app.activity.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG));
        // Gives the unplug broadcast time to be handled before counting.
        app.waitFor(100);
        assertEquals(seen, app.eventsOn("event").size());
    }

    @Test
    public void cpuMonitorAnswersOnlyWhileItRuns() {
        App app = Session.launched();
        // Before startCpuMonitor the getters answer null.
        assertNull(app.call(CLIENT, "getCpuUsageCurrent", null).value);
        app.call(CLIENT, "startCpuMonitor", null);
        for (String getter : List.of("getCpuUsageCurrent", "getCpuUsageAverage", "getFrequencyScaleAverage")) {
            // Each getter returns a percentage, checked to lie between 0 and 100.
            int percent = (int) app.call(CLIENT, getter, null).value;
            assertTrue(getter, percent >= 0 && percent <= 100);
        }
        app.call(CLIENT, "stopCpuMonitor", null);
        // After stopCpuMonitor the getters answer null again.
        assertNull(app.call(CLIENT, "getCpuUsageAverage", null).value);
    }
}
