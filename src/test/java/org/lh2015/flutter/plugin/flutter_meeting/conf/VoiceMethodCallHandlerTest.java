/*
 * Exercises the voice method channel in a freshly launched app. It checks that switches, modes,
 * devices, volumes and codec settings read back what was set, and that invalid values are refused
 * with negative codes while the old value stays. Device changes and conference voice levels are
 * observed on the voice event channel. The level test must initialise and start the client and
 * enter a conference first, and it advances the main looper a second per tick so that one level
 * event is sent each time.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.App;
import io.flutter.embedding.engine.dart.DartExecutor.Reply;

@RunWith(RobolectricTestRunner.class)
public class VoiceMethodCallHandlerTest {
    private App app;

    @Before
    public void launch() {
        app = App.launch(null);
    }

    /**
     * Asserts a success reply, so a call expected to fail at the channel level must use app.call
     * directly, as the null-delay case does.
     */
    private Object call(String method, Object args) {
        Reply reply = app.call("conf/Voice.Method", method, args);
        assertEquals(reply.errorMessage, Reply.Status.SUCCESS, reply.status);
        return reply.value;
    }

    /**
     * Built with a HashMap because Map.of rejects null values, and one case sends a null delay.
     */
    private static Map<String, Object> codec(Object type, Object delay) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("delay", delay);
        return map;
    }

    private List<Object> events() {
        return app.eventsOn("conf/Voice.Event");
    }

    @Test
    public void audioProcessingSwitchesKeepWhatIsSet() {
        for (String name : new String[]{"Ec", "Ns", "Agc", "VAD", "HighPassFilter", "SendCNG"}) {
            boolean on = (Boolean) call("isEnable" + name, null);
            // Each switch is flipped from its current value, so the check holds whether it starts
            // on or off; enable answers 0.
            assertEquals(0, call("enable" + name, !on));
            assertEquals(name, !on, call("isEnable" + name, null));
        }
    }

    @Test
    public void ioModeAndSoundTouch() {
        assertEquals(0, call("setVoiceIOMode", 2));
        // 3 is refused with -1 and does not replace the 2 set just before.
        assertEquals(-1, call("setVoiceIOMode", 3));
        assertEquals(2, call("getVoiceIOMode", null));
        // A missing pitch is passed on as null.
        assertEquals(0, call("enableSoundTouch", new HashMap<>(Map.of("enable", true))));
    }

    @Test
    public void inputAndLocalOutputSwitchesAndSpeaker() {
        for (String name : new String[]{"Microphone", "MediaPlayerInput", "PlaybackInput", "ExternalDataInput",
                "IPStreamInput", "IPCameraInput", "MediaPlayerInputLocalOutput", "PlaybackInputLocalOutput",
                "ExternalDataInputLocalOutput", "IPStreamInputLocalOutput", "IPCameraInputLocalOutput", "Speaker"}) {
            // Every listed input and output starts not disabled; disable answers null, and the
            // switch then reads back as true.
            assertEquals(name, false, call("isDisable" + name, null));
            assertNull(call("disable" + name, true));
            assertEquals(name, true, call("isDisable" + name, null));
        }
    }

    @Test
    public void recordingDeviceAndVolume() {
        List<?> devices = (List<?>) call("getRecordingDevices", null);
        // By default the first listed recording device is the current one, and the volume
        // round-trips exactly as a double.
        assertEquals(devices.get(0), call("getCurrentRecordingDevice", null));
        assertEquals(0, call("setRecordingDevice", devices.get(0)));
        assertEquals(0, call("setRecordingVolume", 0.25));
        assertEquals(0.25, call("getRecordingVolume", null));
    }

    @Test
    public void playoutDeviceAndVolumeAndTheDeviceChangedEvent() {
        List<?> devices = (List<?>) call("getPlayoutDevices", null);
        assertEquals(devices.get(0), call("getCurrentPlayoutDevice", null));
        // Needs at least two playout devices. Switching to the second emits exactly one
        // onAudioDeviceChanged, carrying no other fields.
        assertEquals(0, call("setPlayoutDevice", devices.get(1)));
        assertEquals(devices.get(1), call("getCurrentPlayoutDevice", null));
        assertEquals(List.of(Map.of("event", "onAudioDeviceChanged")), events());
        assertEquals(0, call("setPlayoutVolume", 0.5));
        assertEquals(0.5, call("getPlayoutVolume", null));
    }

    @Test
    public void volumesOutOfRangeAndUnknownDevicesAreRefused() {
        assertEquals(-1, call("setRecordingVolume", 1.01));
        assertEquals(-1, call("setPlayoutVolume", -0.1));
        // Refused volumes leave the default of 1.0 in place, since both 1.01 and -0.1 fall outside
        // the accepted range.
        assertEquals(1.0, call("getRecordingVolume", null));
        assertEquals(1.0, call("getPlayoutVolume", null));
        String speaker = (String) call("getCurrentPlayoutDevice", null);
        // A device the engine does not list is refused with -2.
        assertEquals(-2, call("setRecordingDevice", "{\"id\":\"usb-mic\",\"name\":\"USB\",\"type\":0}"));
        // A device is known by all its fields.
        assertEquals(-2, call("setPlayoutDevice", speaker.replace("Speaker", "Other")));
        // A null device also gets -2.
        assertEquals(-2, call("setPlayoutDevice", null));
        // Choosing the device in use changes nothing.
        assertEquals(0, call("setPlayoutDevice", speaker));
        assertEquals(speaker, call("getCurrentPlayoutDevice", null));
        // No event was sent: neither the refusals nor re-selecting the current device notify.
        assertEquals(List.of(), events());
    }

    @Test
    public void codecType() {
        assertEquals(0, call("setCodecType", codec(1, 1)));
        // getCodecType answers with a map equal to the one that was set.
        assertEquals(codec(1, 1), call("getCodecType", null));
    }

    @Test
    public void delayModesDependOnTheCodec() {
        // Valid delays depend on the type. Type 0 accepts 3, type 1 rejects 2, type 6 accepts 0
        // but not 1, type 4 rejects even 0, and type 0 refuses -1.
        assertEquals(true, call("isValidDelayMode", codec(0, 3)));
        assertEquals(false, call("isValidDelayMode", codec(1, 2)));
        assertEquals(true, call("isValidDelayMode", codec(6, 0)));
        assertEquals(false, call("isValidDelayMode", codec(6, 1)));
        assertEquals(false, call("isValidDelayMode", codec(4, 0)));
        assertEquals(false, call("isValidDelayMode", codec(0, -1)));
        Object before = call("getCodecType", null);
        // An invalid pair is refused with -1, and the stored codec stays as it was.
        assertEquals(-1, call("setCodecType", codec(1, 3)));
        assertEquals(before, call("getCodecType", null));
        // A null delay gives an error reply rather than a refusal code.
        assertEquals(Reply.Status.ERROR, app.call("conf/Voice.Method", "setCodecType", codec(1, null)).status);
    }

    @Test
    public void voiceLevelsWhileInAConference() {
        // Entering names the local account to the voice engine; leaving ends its levels.
        app.call("method", "ensureInitialize", new HashMap<>());
        app.call(Session.BASE, "init", Map.of("color", 0));
        app.call(Session.CLIENT, "start", null);
        app.call(Session.BUSINESS, "entryConference", Session.options(1001, "", "alice", "Alice"));
        // A recording volume of 0.5 shows as level 50 for the one account in the conference, which
        // is also the loudest.
        call("setRecordingVolume", 0.5);
        tick();
        Map<?, ?> level = (Map<?, ?>) events().get(0);
        assertEquals("alice", level.get("max"));
        assertEquals(List.of("alice"), level.get("accounts"));
        assertEquals("[50]", Arrays.toString((int[]) level.get("levels")));
        // With the microphone disabled the level drops to 0 and max becomes empty.
        call("disableMicrophone", true);
        tick();
        level = (Map<?, ?>) events().get(1);
        // No one speaks, so no one is loudest.
        assertEquals("", level.get("max"));
        assertEquals("[0]", Arrays.toString((int[]) level.get("levels")));
        app.call(Session.BUSINESS, "leaveConference", true);
        tick();
        // After leaving, a further tick adds no event, so the count stays at the two from before.
        assertEquals(2, events().size());
    }

    private void tick() {
        // One second of main-looper time followed by settle yields one level event per tick while
        // in a conference.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.settle();
    }
}
