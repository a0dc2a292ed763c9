// Examples (stubs/engine): the library views that callers build for themselves, VideoContainer,
// ScreenShareViewer and SurfaceViewVideoWidget, each with inputs of its own inside the running app
// (engine initialized, client started), printing what it shows. Run one with
//   mvn -q test -Dtest='examples.Views#videoContainer' -Dsurefire.failIfNoSpecifiedTests=false
// (or #screenShareViewer, #surfaceViewVideoWidget; examples.Views runs all three).
package examples;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lh2015.meeting.common.Initializer;
import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.meeting.conf.api.ScreenShareViewer;
import org.lh2015.meeting.conf.api.SurfaceViewVideoWidget;
import org.lh2015.meeting.conf.app.VideoContainer;
import org.lh2015.meeting_phone_store.R;
import org.lh2015.qrtc.QRtcClient;
import org.lh2015.qrtc.QRtcSurfaceViewRenderer;
import org.lh2015.qrtc.QRtcSurfaceViewViewer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSurfaceView;
import org.webrtc.RendererCommon;
import org.webrtc.RendererCommon.ScalingType;

import console.App;

@RunWith(RobolectricTestRunner.class)
public class Views {
    private App app;
    private QRtcClient client;

    @Before
    public void start() {
        app = App.launch(null);
        app.call("method", "ensureInitialize", Map.of("box", false));
        app.call("conf/Base.Method", "init", Map.of("color", 0));
        app.call("conf/Client.Method", "start", null);
        client = Initializer.getInstance().getQRtcClient();
    }

    @Test
    public void videoContainer() {
        System.out.println("VideoContainer, layout L, 900x600: Ann and Cy on the cameras, Bob a film image");
        VideoContainer c = new VideoContainer(app.activity, client, R.mipmap.ic_launcher, VideoContainer.ShowTextFontSizeType.kMiddle);
        c.setLayoutType(VideoContainer.LayoutType.L);
        c.enableShowText(true);
        c.enableShowSignal(true);
        QRtcSurfaceViewViewer ann = c.applyViewer(false, 0, true);
        QRtcSurfaceViewViewer bob = c.applyViewer(true, R.mipmap.ic_launcher, true);
        QRtcSurfaceViewViewer cy = c.applyViewer(false, 0, true);
        c.setShowText(ann, "Ann");
        c.setShowText(bob, "Bob");
        c.setShowText(cy, "Cy");
        c.setSignal(ann, 6);
        c.setSignal(cy, 9);
        show(ann, 0, "Ann's cell shows the front camera");
        show(cy, 1, "Cy's cell shows the back camera");
        // The entries place their labels from their size, so they settle on the second pass.
        layout(c, 900, 600);
        layout(c, 900, 600);
        cells(c);
        c.setOnVideoContainerListener(new VideoContainer.OnVideoContainerListener() {
            public void onMoveFocusArrivedMargin(VideoContainer v, int key) { System.out.println("  listener: the focus met the margin"); }
            public void onFocusAgainShow(VideoContainer v) { System.out.println("  listener: the focus shows again"); }
            public void onChildViewerRemoved(VideoContainer v, QRtcSurfaceViewViewer viewer, boolean deliberate) {
                System.out.println("  listener: a viewer was removed" + (deliberate ? ", returned" : ""));
            }
        });
        c.requestFakeFocus();
        System.out.println("  fake focus on cell " + c.getIndexOf(c.getViewByFocusNode()));
        // Down from Ann leads to a placeholder, which takes no focus; up is the margin.
        String[] names = {"left", "down", "right", "down", "up"};
        int[] keys = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_UP};
        for (int i = 0; i < keys.length; i++) {
            System.out.println("  D-pad " + names[i]);
            c.processKeyEvent(keys[i]);
            System.out.println("  fake focus on cell " + c.getIndexOf(c.getViewByFocusNode()));
        }
        c.returnViewer(bob);
        System.out.println("  Bob returned: Ann in cell " + c.getIndexOf(ann) + ", Cy in cell " + c.getIndexOf(cy) + ", "
                + c.getChildCount() + " cells");

        System.out.println("VideoContainer, layout Ring, 800x600: film images added while it can take more");
        VideoContainer ring = new VideoContainer(app.activity, client, R.mipmap.ic_launcher, VideoContainer.ShowTextFontSizeType.kMiddle);
        ring.setLayoutType(VideoContainer.LayoutType.Ring);
        while (ring.canAddMoreChildViewer()) {
            ring.setShowText(ring.applyViewer(true, R.mipmap.ic_launcher, true), "Guest " + ring.getValidViewers().size());
        }
        System.out.println("  " + ring.getValidViewers().size() + " viewers fill its first level ("
                + VideoContainer.RingExpandLevel.ExpandLevel1.value() + " cells)");
        layout(ring, 800, 600);
        cells(ring);
    }

    /** Each cell of c: where it is and what it draws. */
    private static void cells(VideoContainer c) {
        for (int i = 0; i < c.getChildCount(); i++) {
            View cell = c.getChildAt(i);
            System.out.println("  cell " + i + " (" + cell.getLeft() + "," + cell.getTop() + ")-(" + cell.getRight() + ","
                    + cell.getBottom() + "): " + drawn(cell, c.getViewerAt(i)));
        }
    }

    @Test
    public void screenShareViewer() {
        System.out.println("ScreenShareViewer 800x600 on bob's shared desktop (bob in 1001 shares)");
        app.call("conf/Business.Method", "entryConference", "{\"id_conf\": 1001, \"account\": \"bob\", \"name\": \"Bob\"}");
        app.call("conf/Business.Method", "startDesktopShare", null);
        ScreenShareViewer viewer = new ScreenShareViewer(app.activity, 0xff202020);
        viewer.createPreviewer("bob", false);
        ViewGroup zoom = (ViewGroup) ((ViewGroup) viewer.getView()).getChildAt(0);
        listen((QRtcSurfaceViewRenderer) zoom.getChildAt(0), "it shows bob's desktop");
        ConfClient.getInstance().confScreenShare().addPreview("bob", viewer.getNativeViewer());
        aSecond();
        layout(viewer.getView(), 800, 600);
        System.out.println("  page: " + zoom.getClass().getSimpleName() + " holding "
                + zoom.getChildAt(0).getClass().getSimpleName() + " " + zoom.getChildAt(0).getWidth() + "x" + zoom.getChildAt(0).getHeight());
        viewer.releasePreviewer();
        System.out.println("  released: native viewer " + viewer.getNativeViewer() + ", page holds " + ((ViewGroup) viewer.getView()).getChildCount() + " views");
    }

    @Test
    public void surfaceViewVideoWidget() {
        System.out.println("SurfaceViewVideoWidget on the back camera (me/1), its surface made 480x360");
        SurfaceViewVideoWidget widget = new SurfaceViewVideoWidget("me", 1);
        widget.setViewer(client.createVideoViewer(ScalingType.SCALE_ASPECT_FILL, false));
        widget.addObserver((vw, width, height) -> System.out.println("  its area is now " + width + "x" + height));
        listen((QRtcSurfaceViewRenderer) widget.getSurfaceView(), "it shows the back camera");
        ConfClient.getInstance().confVideo().addPreviewer(widget);
        System.out.println("  native preview " + widget.getNativePreview());
        aSecond();
        ((ShadowSurfaceView) Shadow.extract(widget.getSurfaceView())).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 360);
        ConfClient.getInstance().confVideo().removePreviewer(widget);
        widget.dispose();
    }

    /** The camera with id device shows in viewer, its frames at 1280x720 from now on. */
    private void show(QRtcSurfaceViewViewer viewer, int device, String what) {
        SurfaceViewVideoWidget widget = new SurfaceViewVideoWidget("me", device);
        widget.setViewer(viewer);
        ConfClient.getInstance().confVideo().addPreviewer(widget);
        app.settle();
        listen((QRtcSurfaceViewRenderer) viewer.getSurfaceView(), what);
        app.call("conf/Video.Method", "setVideoEncodeSize", Map.of("id", device, "width", 1280, "height", 720));
        aSecond();
    }

    private static void listen(QRtcSurfaceViewRenderer renderer, String source) {
        renderer.init(null, new RendererCommon.RendererEvents() {
            public void onFirstFrameRendered() {
            }

            public void onFrameResolutionChanged(int w, int h, int rotation) {
                System.out.println("  " + source + " at " + w + "x" + h);
            }
        });
    }

    /** A second of the engine's frames. */
    private static void aSecond() {
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void layout(View view, int width, int height) {
        view.requestLayout();
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** What a cell is and draws: its label, its voice bar, and the view its video shows in. */
    private static String drawn(View cell, QRtcSurfaceViewViewer viewer) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888));
        cell.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        Set<String> out = new LinkedHashSet<>();
        out.add(viewer == null ? "placeholder" : viewer.isEmpty() ? "film image" : "video entry");
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            out.add("label \"" + drawn.getDrawnTextEvent(i).text + "\"");
        }
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent r = drawn.getDrawnRect(i);
            if (r.paint.getColor() == Color.GREEN) {
                out.add("voice bar " + (int) r.right + " of " + cell.getWidth() + " px");
            }
        }
        if (viewer != null && viewer.getSurfaceView() != null) {
            out.add("showing in " + viewer.getSurfaceView().getClass().getSimpleName());
        }
        return String.join(", ", out);
    }
}
