/*
 * Drives the video renderer channel through the App harness and checks what each texture's event
 * channel reports: frame size, rotation and first-frame events once a renderer is bound to a local
 * camera or a screen share, and no events while unbound, paused or bound to a source that sends
 * nothing. Each test starts from a running session, creates textures with createVideoRenderer and
 * binds them. It then advances the main looper by a second so frames flow. Camera size changes go
 * through the video method channel, and some checks read the factory's private renderer table by
 * reflection.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.LongSparseArray;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lh2015.flutter.plugin.flutter_meeting.FlutterMeetingPlugin;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import console.App;
import io.flutter.embedding.engine.dart.DartExecutor.Reply;

@RunWith(RobolectricTestRunner.class)
public class VideoRendererFactoryTest {
    private static final String VRF = "conf/VideoRendererFactory";
    private static final Map<String, Object> FIRST = Map.of("event", "onFirstFrameRendered");
    private App app;

    @Before
    public void start() {
        app = Session.started();
    }

    /**
     * Fails the test with the reply's error message unless the channel answered with success, so
     * every step sent through here also asserts that the call was accepted.
     */
    private Object call(String method, Object args) {
        Reply reply = app.call(VRF, method, args);
        assertEquals(reply.errorMessage, Reply.Status.SUCCESS, reply.status);
        return reply.value;
    }

    /**
     * Creates a texture and binds it with mirroring on. The returned id keys both the later bind
     * calls and the texture's own event channel.
     */
    private int bound(String account, int device) {
        int id = (int) call("createVideoRenderer", null);
        call("bindVideoDevice", Map.of("textureId", id, "account", account, "deviceId", device, "mirror", true));
        return id;
    }

    /** The camera's frames now come at this size. */
    private void resize(int width, int height) {
        app.call("conf/Video.Method", "setVideoEncodeSize", Map.of("id", 0, "width", width, "height", height));
    }

    /** The texture's events after a second of frames. */
    private List<Object> events(int id) {
        // eventsOn gives the whole history of the channel, not only new events, so callers compare
        // sizes or index into it. The one-second idle lets the frame source run, and settle
        // delivers what it produced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.settle();
        return app.eventsOn("conf/Texture" + id);
    }

    /**
     * Reads the factory's private mRenders table, which is keyed by texture id;
     * LongSparseArray.get gives null for an id with no renderer.
     */
    private static VideoRendererFactory.VideoRenderer renderer(int id) {
        LongSparseArray<VideoRendererFactory.VideoRenderer> renders =
                ReflectionHelpers.getField(FlutterMeetingPlugin.instance().getVideoRendererFactory(), "mRenders");
        return renders.get(id);
    }

    private static Map<String, Object> size(int width, int height) {
        return Map.of("event", "onFrameResolutionChanged", "width", width, "height", height);
    }

    @Test
    public void createVideoRendererGivesATextureWithItsOwnEventChannel() {
        int id = (int) call("createVideoRenderer", null);
        assertNotNull(app.activity.getFlutterEngine().getRenderer().getTexture(id));
        assertTrue(app.dart.getEventChannels().contains(App.channel("conf/Texture" + id)));
        // Texture ids are handed out consecutively, so the next renderer gets id + 1.
        assertEquals(id + 1, (int) call("createVideoRenderer", null));
    }

    @Test
    public void bindVideoDeviceShowsTheCameraAtItsConfiguredSize() {
        int id = bound("me", 0);
        // A fresh binding reports its size, then rotation 0, then the first frame, in that order;
        // 640x480 is the camera size before any resize.
        assertEquals(List.of(size(640, 480), Map.of("event", "onFrameRotationChanged", "rotation", 0), FIRST), events(id));
        resize(320, 240);
        // After the resize, the fourth event in the history (index 3) is the new size.
        assertEquals(size(320, 240), events(id).get(3));
        // No local camera has id 7: no frames.
        assertTrue(events(bound("me", 7)).isEmpty());
    }

    @Test
    public void aRemoteAttendeesPreviewShowsItsOwnCameraAndOneOutsideTheConferenceNothing() {
        app.call(Session.BUSINESS, "entryConference", Session.options(1002, "review42", "me", "Me"));
        // erin's camera in the stand-in's table is 960x540.
        assertEquals(size(960, 540), events(bound("erin", 0)).get(0));
        // An account that is not in the conference gets no frames at all.
        assertTrue(events(bound("nobody", 0)).isEmpty());
    }

    @Test
    public void bindScreenShareShowsTheSharersDesktopAndNothingOfOneNotSharing() {
        app.call(Session.BUSINESS, "entryConference", Session.options(1001, "", "me", "Me"));
        app.call(Session.BUSINESS, "startDesktopShare", null);
        int id = (int) call("createVideoRenderer", null);
        call("bindScreenShare", Map.of("textureId", id, "sharer", "me"));
        android.util.DisplayMetrics screen = app.activity.getResources().getDisplayMetrics();
        // Read without idling: the size event is already on the channel when the bind returns, and
        // it matches the display's pixel size.
        assertEquals(size(screen.widthPixels, screen.heightPixels), app.eventsOn("conf/Texture" + id).get(0));
        assertTrue(app.eventsOn("conf/Texture" + id).contains(FIRST));
        int other = (int) call("createVideoRenderer", null);
        call("bindScreenShare", Map.of("textureId", other, "sharer", "carol"));
        // A sharer who is not sharing yields no events, even after a second.
        assertTrue(events(other).isEmpty());
    }

    @Test
    public void mirrorTurnsTheRendererAndUnbindTurnsItBack() {
        int id = bound("me", 0);
        // The mirror flag lives on the viewer's surfaceTextureRenderer. The same object is read
        // after each call, which shows the flag is changed in place.
        Object renderer = ReflectionHelpers.getField(renderer(id).viewer, "surfaceTextureRenderer");
        assertTrue(ReflectionHelpers.<Boolean>getField(renderer, "mirror"));
        call("mirror", Map.of("textureId", id, "mirror", false));
        assertFalse(ReflectionHelpers.<Boolean>getField(renderer, "mirror"));
        call("mirror", Map.of("textureId", id, "mirror", true));
        // Unbinding clears mirroring even though it was last set to true.
        call("unbind", id);
        assertFalse(ReflectionHelpers.<Boolean>getField(renderer, "mirror"));
    }

    @Test
    public void unbindStopsTheFramesAndTheNextBindingReportsItsSizeAgain() {
        int id = bound("me", 0);
        call("unbind", id);
        // before counts the events up to the unbind, so an equal count after the resize shows that
        // no frame reached the unbound texture.
        int before = events(id).size();
        resize(320, 240);
        assertEquals(before, events(id).size());
        call("bindVideoDevice", Map.of("textureId", id, "account", "me", "deviceId", 0, "mirror", false));
        // Rebinding reports the current 320x240 size as its first new event, not the size from the
        // earlier binding.
        assertEquals(size(320, 240), events(id).get(before));
    }

    @Test
    public void pauseAnswersAndHoldsTheFramesUntilResumed() {
        int id = bound("me", 0);
        int before = events(id).size();
        // pause answers with null. While paused, a size change produces no event, and resuming
        // sends the new size as the next event.
        assertNull(call("pause", true));
        resize(320, 240);
        assertEquals(before, events(id).size());
        assertNull(call("pause", false));
        assertEquals(size(320, 240), events(id).get(before));
    }

    @Test
    public void disposeVideoRendererReleasesTheTexture() {
        int id = (int) call("createVideoRenderer", null);
        call("bindScreenShare", Map.of("textureId", id, "sharer", "bob"));
        call("disposeVideoRenderer", id);
        assertNull(app.activity.getFlutterEngine().getRenderer().getTexture(id));
        // A second dispose of the same id still answers with success.
        call("disposeVideoRenderer", id);
    }

    @Test
    public void bindingWhilePausedShowsNothingUntilResumed() {
        app.call(Session.BUSINESS, "entryConference", Session.options(1001, "", "me", "Me"));
        app.call(Session.BUSINESS, "startDesktopShare", null);
        // Pausing before any binding keeps the later camera and share bindings silent until
        // resume.
        assertNull(call("pause", true));
        int camera = bound("me", 0);
        int share = (int) call("createVideoRenderer", null);
        call("bindScreenShare", Map.of("textureId", share, "sharer", "me"));
        assertTrue(events(camera).isEmpty());
        assertTrue(events(share).isEmpty());
        call("pause", false);
        assertTrue(events(camera).contains(FIRST));
        assertTrue(events(share).contains(FIRST));
    }

    @Test
    public void unbindingARendererNeverBoundChangesNothing() {
        int id = (int) call("createVideoRenderer", null);
        call("unbind", id);
        // id + 1 has no renderer yet, and unbinding it still succeeds.
        call("unbind", id + 1);
        assertTrue(events(id).isEmpty());
        call("bindVideoDevice", Map.of("textureId", id, "account", "me", "deviceId", 0, "mirror", false));
        assertTrue(events(id).contains(FIRST));
    }

    @Test
    public void theActivityPausingTakesThePreviewsAwayUntilItResumes() {
        int id = bound("me", 0);
        int before = events(id).size();
        app.controller.pause();
        // While the activity is paused the widget's native preview handle is 0; after resume it is
        // nonzero and the held size change arrives.
        assertEquals(0, renderer(id).widget.getNativePreview());
        resize(320, 240);
        assertEquals(before, events(id).size());
        app.controller.resume();
        assertNotEquals(0, renderer(id).widget.getNativePreview());
        assertEquals(size(320, 240), events(id).get(before));
    }
}
