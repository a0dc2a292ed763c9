/*
 * Robolectric tests of ScreenShareViewer over a started session. The first enters a conference as
 * bob, starts a desktop share and follows the previewer through its life. Creating it sets a
 * nonzero native viewer, and a second create keeps that handle and one page child. Frames added to
 * the preview arrive at the display's size. Release clears the handle and the page, and a later
 * create works again. The second test pinches and drags the zoomable layout with hand-built touch
 * events and checks the video's scale and its clamped offset.
 */
package org.lh2015.meeting.conf.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lh2015.qrtc.QRtcSurfaceViewRenderer;
import org.lh2015.flutter.plugin.flutter_meeting.conf.Session;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.RendererCommon;

import console.App;

@RunWith(RobolectricTestRunner.class)
public class ScreenShareViewerTest {
    private App app;
    private ScreenShareViewer viewer;
    /**
     * Event time of the last synthetic touch. Each touch adds 20 ms before using it, so successive
     * events are strictly later, starting at 20.
     */
    private long time;

    @Before
    public void start() {
        app = Session.started();
        viewer = new ScreenShareViewer(app.activity, 0xff202020);
    }

    /** What the viewer's page holds now: the zoomable layout, and in it the video. */
    private ViewGroup zoom() {
        return (ViewGroup) ((ViewGroup) viewer.getView()).getChildAt(0);
    }

    @Test
    public void aPreviewerShowsTheSharersDesktopUntilReleased() {
        app.call("conf/Business.Method", "entryConference", "{\"id_conf\": 1001, \"account\": \"bob\", \"name\": \"Bob\"}");
        app.call("conf/Business.Method", "startDesktopShare", null);
        viewer.createPreviewer("bob", false);
        long nativeViewer = viewer.getNativeViewer();
        assertNotEquals(0, nativeViewer);
        viewer.createPreviewer("bob", false);
        // A repeated create for the same account keeps the native handle and adds no second page
        // child.
        assertEquals(nativeViewer, viewer.getNativeViewer());
        assertEquals(1, ((ViewGroup) viewer.getView()).getChildCount());

        List<String> frames = new ArrayList<>();
        ((QRtcSurfaceViewRenderer) zoom().getChildAt(0)).init(null, new RendererCommon.RendererEvents() {
            public void onFirstFrameRendered() { }
            public void onFrameResolutionChanged(int w, int h, int rotation) { frames.add(w + "x" + h); }
        });
        // Binding the native viewer to bob's share starts the frames. A second of main-looper time
        // lets them reach the renderer, whose listener should then hold exactly one resolution,
        // the display's.
        ConfClient.getInstance().confScreenShare().addPreview("bob", nativeViewer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DisplayMetrics screen = app.activity.getResources().getDisplayMetrics();
        assertEquals(List.of(screen.widthPixels + "x" + screen.heightPixels), frames);

        viewer.releasePreviewer();
        assertEquals(0, viewer.getNativeViewer());
        // Release returns the handle to 0 and empties the page, so the create after it must obtain
        // a fresh nonzero handle.
        assertEquals(0, ((ViewGroup) viewer.getView()).getChildCount());
        viewer.createPreviewer("bob", false);
        assertNotEquals(0, viewer.getNativeViewer());
    }

    /** Fingers at these x (y 300) on the zoomable layout. */
    private void touch(int action, float... xs) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = 300;
        }
        // Pointer ids run from 0 to n−1 and every finger sits at y 300, with down time 0,
        // precision 1 and the other fields 0. The event goes straight to the zoom layout, not
        // through the page.
        zoom().dispatchTouchEvent(MotionEvent.obtain(0, time += 20, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aPinchZoomsTheDesktopAndADragMovesItNoFurtherThanItsEdge() {
        viewer.createPreviewer("bob", false);
        View page = viewer.getView();
        // An exact 800 x 600 pass gives the zoom layout a size, and the drag's edge limit at the
        // end is measured against it.
        page.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
        page.layout(0, 0, 800, 600);
        View shown = zoom().getChildAt(0);
        // Two fingers 200 px apart spread to 300, then to 600: twice the size.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, 300);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, 300, 500);
        touch(MotionEvent.ACTION_MOVE, 250, 550);
        touch(MotionEvent.ACTION_MOVE, 100, 700);
        touch(MotionEvent.ACTION_POINTER_UP | second, 100, 700);
        touch(MotionEvent.ACTION_UP, 100);
        // The scale is read on the video view itself, not on the zoom layout.
        assertEquals(2f, shown.getScaleX(), 0.01f);
        // A long drag to the left stops where the desktop's right edge meets the page's: 800 px
        // wide at twice the size, it moves 400 px.
        touch(MotionEvent.ACTION_DOWN, 700);
        // The finger travels 600 px left (700 to 100), more than the 400 px allowed, so the offset
        // must stop at the limit.
        touch(MotionEvent.ACTION_MOVE, 600);
        touch(MotionEvent.ACTION_MOVE, 100);
        touch(MotionEvent.ACTION_UP, 100);
        assertEquals(-400f, shown.getTranslationX(), 0.01f);
    }
}
