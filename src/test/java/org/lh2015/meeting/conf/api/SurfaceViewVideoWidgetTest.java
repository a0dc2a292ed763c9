/*
 * Robolectric tests of SurfaceViewVideoWidget bound to viewers from QRtcClient. started() launches
 * the app, optionally after setting Build.MANUFACTURER, then makes the initialize, base init and
 * client start calls, each settled before the next. previewing() wraps a viewer in a widget whose
 * area reports go into seen and adds it as a camera previewer. resize() changes the camera's
 * encode size and runs a second of looper time, while resized() fakes a surface size change. The
 * tests check the order of reports, that a removed widget gets no frames, and what surface a box
 * gets.
 */
package org.lh2015.meeting.conf.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lh2015.meeting.common.Initializer;
import org.lh2015.qrtc.QRtcClient;
import org.lh2015.qrtc.QRtcSurfacePreviewer;
import org.lh2015.qrtc.QRtcSurfaceViewRenderer;
import org.lh2015.qrtc.QRtcSurfaceViewViewer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.RendererCommon;
import org.webrtc.RendererCommon.ScalingType;

import console.App;

@RunWith(RobolectricTestRunner.class)
public class SurfaceViewVideoWidgetTest {
    private App app;
    /**
     * Shared by the area observer and the renderer listener, so the order of "frame" and "area"
     * entries is checked in one list.
     */
    private final List<String> seen = new ArrayList<>();

    /** The client started, on a box with a UVC camera or on a phone. */
    private QRtcClient started(boolean box) {
        if (box) {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Hisilicon");
        }
        app = App.launch(null);
        app.call("method", "ensureInitialize", Map.of("box", box));
        app.call("conf/Base.Method", "init", Map.of("color", 0));
        app.call("conf/Client.Method", "start", null);
        return Initializer.getInstance().getQRtcClient();
    }

    /** A widget over viewer previewing this device's front camera; its area changes are seen. */
    private SurfaceViewVideoWidget previewing(QRtcSurfaceViewViewer viewer) {
        SurfaceViewVideoWidget widget = new SurfaceViewVideoWidget("me", 0);
        widget.setViewer(viewer);
        widget.addObserver((vw, width, height) -> seen.add("area " + width + "x" + height));
        ConfClient.getInstance().confVideo().addPreviewer(widget);
        // Lets the posted binding work run before any frames are sent.
        app.settle();
        return widget;
    }

    /** The camera's frames now come at width x height, for a second. */
    private void resize(int width, int height) {
        app.call("conf/Video.Method", "setVideoEncodeSize", Map.of("id", 0, "width", width, "height", height));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void resized(SurfaceView view, int width, int height) {
        // Robolectric's fake holder calls the surface callbacks as if the surface had changed to
        // this size, which drives the widget's area observer.
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
    }

    @Test
    public void aWidgetShowsTheCameraItPreviewsAndTellsItsAreaChanges() {
        SurfaceViewVideoWidget widget = previewing(started(false).createVideoViewer(ScalingType.SCALE_ASPECT_FIT, false));
        assertNotEquals(0, widget.getNativePreview());
        ((QRtcSurfaceViewRenderer) widget.getSurfaceView()).init(null, new RendererCommon.RendererEvents() {
            public void onFirstFrameRendered() { }
            public void onFrameResolutionChanged(int w, int h, int rotation) { seen.add("frame " + w + "x" + h); }
        });
        resize(320, 240);
        resized(widget.getSurfaceView(), 400, 300);
        // The frame report comes from resize() and the area report from resized(), in that order.
        assertEquals(List.of("frame 320x240", "area 400x300"), seen);
        // Removed, it gets no more frames.
        ConfClient.getInstance().confVideo().removePreviewer(widget);
        resize(640, 480);
        // Still only the two earlier entries, so the 640 x 480 frames reached no renderer.
        assertEquals(2, seen.size());
    }

    @Test
    public void onABoxTheCameraPreviewsIntoASurfaceThatKeepsTheViewersSettings() {
        QRtcClient client = started(true);
        FrameLayout frame = new FrameLayout(app.activity);
        SurfaceViewVideoWidget widget = previewing(client.createVideoViewer(ScalingType.SCALE_ASPECT_FIT, true, frame));
        SurfaceView preview = widget.getSurfaceView();
        // An exact class match, so a subclass or a plain renderer fails it.
        assertEquals(QRtcSurfacePreviewer.class, preview.getClass());
        assertSame(frame, preview.getParent());
        assertTrue(ReflectionHelpers.<Boolean>getField(preview, "hardwareScaler"));
        resized(preview, 400, 300);
        // Only the area shows, since this test installs no renderer listener.
        assertEquals(List.of("area 400x300"), seen);
    }
}
