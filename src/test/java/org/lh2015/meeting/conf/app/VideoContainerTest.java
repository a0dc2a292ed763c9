/*
 * Robolectric tests of VideoContainer, the grid of viewer entries over the started session's
 * client. container() builds a container whose listener writes each margin, focus and removal
 * report into heard. cells() forces a layout pass at a given size and reads the bounds of every
 * child, placeholders included. The first test covers cell placement, labels, voice bars, a camera
 * bound to a cell and returning a viewer. eachLayout() runs every layout, split and expand level
 * at two odd sizes for the bounds and D-pad checks, and the last two tests follow fake focus and a
 * shrink to PIP.
 */
package org.lh2015.meeting.conf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lh2015.meeting.common.Initializer;
import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.meeting.conf.api.SurfaceViewVideoWidget;
import org.lh2015.meeting.conf.app.VideoContainer.LayoutType;
import org.lh2015.meeting_phone_store.R;
import org.lh2015.qrtc.QRtcSurfaceViewRenderer;
import org.lh2015.qrtc.QRtcSurfaceViewViewer;
import org.lh2015.flutter.plugin.flutter_meeting.conf.Session;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.webrtc.RendererCommon;

import console.App;

@RunWith(RobolectricTestRunner.class)
public class VideoContainerTest {
    private static final int IMAGE = R.mipmap.ic_launcher;
    private App app;
    private VideoContainer c;
    /**
     * Not cleared when eachLayout() replaces the container, so it collects reports from every
     * container a test builds.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void start() {
        app = Session.started();
        c = container();
    }

    private VideoContainer container() {
        VideoContainer c = new VideoContainer(app.activity, Initializer.getInstance().getQRtcClient(), IMAGE,
                VideoContainer.ShowTextFontSizeType.kMiddle);
        c.setOnVideoContainerListener(new VideoContainer.OnVideoContainerListener() {
            public void onMoveFocusArrivedMargin(VideoContainer v, int key) { heard.add("margin " + key); }
            public void onFocusAgainShow(VideoContainer v) { heard.add("focus"); }
            public void onChildViewerRemoved(VideoContainer v, QRtcSurfaceViewViewer viewer, boolean deliberate) { heard.add("removed " + deliberate); }
        });
        return c;
    }

    /** n viewers showing a film image. */
    private List<QRtcSurfaceViewViewer> films(int n) {
        List<QRtcSurfaceViewViewer> viewers = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            viewers.add(c.applyViewer(true, IMAGE, true));
        }
        return viewers;
    }

    /** The cells after a layout pass at width x height. */
    private Rect[] cells(int width, int height) {
        // Marks the layout stale so a repeat call at the same size still measures and places the
        // children again; the label check in the first test relies on that second pass.
        c.requestLayout();
        c.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        c.layout(0, 0, width, height);
        // One rect per child in child order, placeholders included, so the indexes match
        // getChildAt.
        Rect[] cells = new Rect[c.getChildCount()];
        for (int i = 0; i < cells.length; i++) {
            View v = c.getChildAt(i);
            cells[i] = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        }
        return cells;
    }

    private VideoContainer.ViewerEntry entry(QRtcSurfaceViewViewer viewer) {
        return (VideoContainer.ViewerEntry) c.getChildAt(c.getIndexOf(viewer));
    }

    @Test
    public void viewersShowInTheirCellsWithLabelSignalAndVideo() {
        c.enableShowText(true);
        c.enableShowSignal(true);
        QRtcSurfaceViewViewer ann = c.applyViewer(false, 0, true);
        QRtcSurfaceViewViewer bob = c.applyViewer(true, IMAGE, true);
        c.setShowText(ann, "Ann");
        c.setShowText(bob, "Bob");
        c.setSignal(ann, 6);
        // Free's 2x2 grid: ann, bob and two placeholders.
        Rect[] cells = cells(900, 600);
        assertEquals(4, cells.length);
        // Each cell is a pixel short of half the container: 900 / 2 − 1 = 449 and 600 / 2 − 1 =
        // 299.
        assertEquals(new Rect(0, 0, 449, 299), cells[0]);
        assertEquals(List.of(ann, bob), c.getValidViewers());
        // Valid viewers skip the placeholders, and the placeholder in slot 2 gives no viewer.
        assertNull(c.getViewerAt(2));

        // Drawn: each label (its outline, then its text) and the voice bars, ann's 6/9 of her cell.
        Canvas canvas = new Canvas(Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888));
        c.draw(canvas);
        // Robolectric's legacy canvas shadow keeps the history of drawn text and rects, which is
        // read below in draw order.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            shown.add(drawn.getDrawnTextEvent(i).text);
        }
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent r = drawn.getDrawnRect(i);
            // Only green rects count as voice bars, so labels and other fills are left out.
            if (r.paint.getColor() == Color.GREEN) {
                shown.add("bar " + (int) r.right + "x" + (int) r.bottom);
            }
        }
        // Bar widths: ann's signal of 6 out of 9 over her 449 px cell gives 449 × 6 / 9 ≈ 299,
        // while bob's signal was never set and his bar is 0 wide. Both bars are 4 px tall.
        assertEquals(List.of("Ann", "Ann", "Bob", "Bob", "bar 299x4", "bar 0x4"), shown);
        // ann's label sits top left over video; bob, with none, has his two thirds down (on the
        // next pass, as the entry places it from its size).
        cells(900, 600);
        assertEquals(12, entry(ann).textView.getTop());
        // In integer division 299 / 3 is 99, so bob's label top is 198.
        assertEquals(299 / 3 * 2, entry(bob).textView.getTop());

        // The front camera bound to ann's viewer shows in her cell.
        SurfaceViewVideoWidget widget = new SurfaceViewVideoWidget("ann", 0);
        widget.setViewer(ann);
        ConfClient.getInstance().confVideo().addPreviewer(widget);
        app.settle();
        List<String> frames = new ArrayList<>();
        ((QRtcSurfaceViewRenderer) ann.getSurfaceView()).init(null, new RendererCommon.RendererEvents() {
            public void onFirstFrameRendered() { }
            public void onFrameResolutionChanged(int w, int h, int rotation) { frames.add(w + "x" + h); }
        });
        // The previewed camera's frames change to 320 x 240, and after a second of looper time
        // ann's renderer has seen that one resolution only.
        app.call("conf/Video.Method", "setVideoEncodeSize", Map.of("id", 0, "width", 320, "height", 240));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("320x240"), frames);

        c.returnViewer(bob);
        assertEquals(List.of(ann), c.getValidViewers());
        // Returning bob leaves a single child, so the placeholders go too, and the listener hears
        // one deliberate removal.
        assertEquals(1, c.getChildCount());
        assertEquals(List.of("removed true"), heard);
    }

    /** Builds each layout type, split type and expand level with viewers and hands its cells at uneven sizes to check. */
    private void eachLayout(BiConsumer<String, Rect[]> check) {
        // Each case is {what to set, films to add, expected child count}. The count includes
        // placeholders, so Free with 5 films has 9 cells and Split16 with 2 has 16.
        Object[][] cases = {{LayoutType.Free, 5, 9}, {VideoContainer.FreeSplitType.Split16, 2, 16},
                {LayoutType.L, 7, 8}, {VideoContainer.LExpandLevel.ExpandLevel1, 9, 6}, {LayoutType.ReverseL, 5, 6},
                {LayoutType.Ring, 12, 13}, {LayoutType.Ring, 13, 13}, {VideoContainer.RingExpandLevel.ExpandLevel2, 16, 17},
                {VideoContainer.RingExpandLevel.ExpandLevel2, 17, 17}, {VideoContainer.RingExpandLevel.ExpandLevel3, 20, 21},
                {VideoContainer.RingExpandLevel.ExpandLevel3, 21, 21}, {LayoutType.PIP, 3, 3},
                {LayoutType.Standard, 3, 3}, {LayoutType.Two, 2, 2}, {LayoutType.AToN, 3, 6}, {LayoutType.FiveLeft, 2, 5},
                {LayoutType.AdaptiveNumbers, 3, 3}, {LayoutType.AdaptiveNumbers, 4, 4}, {LayoutType.AdaptiveNumbers, 6, 6}};
        for (Object[] k : cases) {
            c = container();
            c.setMaxUsefulChildCountWithPIP(3);
            if (k[0] instanceof LayoutType) {
                c.setLayoutType((LayoutType) k[0]);
            } else if (k[0] instanceof VideoContainer.FreeSplitType) {
                c.setFreeSplitType((VideoContainer.FreeSplitType) k[0]);
            } else if (k[0] instanceof VideoContainer.LExpandLevel) {
                // Each expand level belongs to its own layout, so the layout is switched first.
                c.setLayoutType(LayoutType.L);
                c.setLExpandLevel((VideoContainer.LExpandLevel) k[0]);
            } else {
                c.setLayoutType(LayoutType.Ring);
                c.setRingExpandLevel((VideoContainer.RingExpandLevel) k[0]);
            }
            films((int) k[1]);
            assertEquals(k[0] + " cells", k[2], c.getChildCount());
            // Odd sizes, one wide and one tall, catch rounding when space is divided into cells
            // and the layout's handling of orientation.
            check.accept(k[0] + " " + k[1] + " at 901x601", cells(901, 601));
            check.accept(k[0] + " " + k[1] + " at 601x901", cells(601, 901));
        }
    }

    @Test
    public void everyLayoutKeepsItsCellsInsideTheContainer() {
        eachLayout((name, cells) -> {
            // Bounds come from the container's own laid-out size, so each cell must lie inside it
            // and have some area.
            Rect box = new Rect(0, 0, c.getWidth(), c.getHeight());
            for (int i = 0; i < cells.length; i++) {
                assertTrue(name + " cell " + i + " " + cells[i], box.contains(cells[i]) && !cells[i].isEmpty());
            }
        });
    }

    /** Each D-pad link leads to a cell that touches this one on that side, or that holds it or lies in it (PIP). */
    @Test
    public void dpadLinksLeadToTheCellTouchingOnThatSide() {
        eachLayout((name, cells) -> {
            for (int i = 0; i < cells.length; i++) {
                VideoContainer.ViewerEntry e = (VideoContainer.ViewerEntry) c.getChildAt(i);
                // Links in left, top, right, bottom order, matching d from 0 to 3 and the letters
                // in the failure message.
                VideoContainer.ViewerEntry[] links = {e.getLeftViewer(), e.getTopViewer(), e.getRightViewer(), e.getBottomViewer()};
                for (int d = 0; d < 4; d++) {
                    if (links[d] == null) {
                        continue;
                    }
                    int j = c.indexOfChild(links[d]);
                    Rect a = cells[i], b = cells[j];
                    // PIP windows lie inside the big one, so a link between nested cells passes
                    // without adjacency.
                    if (a.contains(b) || b.contains(a)) {
                        continue;
                    }
                    // Distance from this cell's edge to the linked cell's facing edge on side d. A
                    // gap of 0 or 1 px passes, which allows the one-pixel gap between cells seen
                    // in the first test.
                    int gap = d == 0 ? a.left - b.right : d == 1 ? a.top - b.bottom : d == 2 ? b.left - a.right : b.top - a.bottom;
                    // Sideways links need overlapping rows and vertical links need overlapping
                    // columns; the strict comparisons reject cells that only meet at a corner.
                    boolean across = d % 2 == 0 ? a.top < b.bottom && b.top < a.bottom : a.left < b.right && b.left < a.right;
                    assertTrue(name + ": " + i + " " + "LTRB".charAt(d) + " -> " + j, gap >= 0 && gap <= 1 && across);
                }
            }
        });
    }

    @Test
    public void fakeFocusFollowsTheDpadUntilAMarginOrAPlaceholder() {
        c.setMaxUsefulChildCountWithPIP(3);
        c.setLayoutType(LayoutType.PIP);
        List<QRtcSurfaceViewViewer> v = films(3);
        cells(1280, 720);
        c.requestFakeFocus();
        assertEquals(v.get(0), c.getViewByFocusNode());
        // Down to the small windows along the bottom: 1 on the left, 2 on the right.
        c.processKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(v.get(1), c.getViewByFocusNode());
        c.processKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(v.get(2), c.getViewByFocusNode());
        c.processKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
        // A second right from the rightmost window reports the margin with its key code.
        assertEquals(List.of("margin " + KeyEvent.KEYCODE_DPAD_RIGHT), heard);

        // Free with a b / c and a placeholder: down from b is blocked without a word.
        c.setLayoutType(LayoutType.Free);
        cells(800, 600);
        c.processKeyEvent(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(v.get(0), c.getViewByFocusNode());
        c.processKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
        c.processKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(v.get(1), c.getViewByFocusNode());
        // heard still holds only the earlier margin report, so the placeholder blocked the move
        // without a report.
        assertEquals(1, heard.size());
        // Returned, b hands the focus to c, which moves into its slot.
        c.returnViewer(v.get(1));
        assertEquals(v.get(2), c.getViewByFocusNode());
        assertTrue(entry(v.get(2)).isHasFocus());
        // The focus report comes before the removal report.
        assertEquals(List.of("focus", "removed true"), heard.subList(1, 3));
    }

    @Test
    public void fixedEntriesGoLastWhenTheLayoutShrinks() {
        c.setLayoutType(LayoutType.Standard);
        c.applyViewerAt(0, false, true, IMAGE, false);
        QRtcSurfaceViewViewer fixed = c.applyViewerAt(1, true, true, IMAGE, false);
        c.applyViewerAt(2, true, true, IMAGE, false);
        // Shrinking to PIP with one useful child keeps only the viewer applied at slot 1. The
        // other two are removed with deliberate false, and each removal is reported once.
        c.setMaxUsefulChildCountWithPIP(1);
        c.setLayoutType(LayoutType.PIP);
        assertEquals(List.of(fixed), c.getValidViewers());
        assertEquals(List.of("removed false", "removed false"), heard);
    }
}
