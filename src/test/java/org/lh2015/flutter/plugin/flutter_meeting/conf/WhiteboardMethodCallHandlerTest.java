/*
 * Drives the whiteboard method channel against a viewer started by the base init call. It checks
 * documents, conversion of opened files, page moves, drawing settings, view placement, drawing,
 * scaling, rotation and saving, through the method replies and the names of events on the
 * whiteboard event channel. Touches go straight to the viewer's view, which a platform view hosts,
 * and what it draws is read back from Robolectric's recording canvas as colours and rounded
 * points. Conversion and saving finish only after tests advance the main looper. The events helper
 * keeps a cursor in seen, so each call returns only what arrived since the last one.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPath;

import console.App;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformViewsController;

@RunWith(RobolectricTestRunner.class)
public class WhiteboardMethodCallHandlerTest {
    /**
     * The background colour sent by init. As an int, 0xFF336699 is negative, so init sends it
     * masked to a long: 4281558681.
     */
    private static final int BG = 0xFF336699;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private App app;
    /**
     * Number of events already returned by events(). It only grows within a test and starts at 0
     * for each test, since JUnit makes a new instance per test.
     */
    private int seen;

    @Before
    public void setUp() {
        app = App.launch(null);
        // Each test calls init itself when it needs the viewer running; until then isServerReady
        // answers false.
        app.call("method", "ensureInitialize", Collections.singletonMap("box", false));
    }

    private Object wb(String method, Object args) {
        // Ignores the reply status; tests that check the status call app.call directly.
        return app.call("conf/WB.Method", method, args).value;
    }

    private void init() {
        app.call("conf/Base.Method", "init", Collections.singletonMap("color", BG & 0xFFFFFFFFL));
    }

    /** The names of the events since the last call of this. */
    private List<String> events() {
        List<Object> all = app.eventsOn("conf/WB.Event");
        List<String> names = new ArrayList<>();
        // Slices from the cursor so that events already returned are skipped. Tests also call this
        // once just to drop setup events.
        for (Object e : all.subList(seen, all.size())) {
            names.add((String) ((Map<?, ?>) e).get("event"));
        }
        seen = all.size();
        return names;
    }

    private Map<?, ?> last(String name) {
        List<Object> all = app.eventsOn("conf/WB.Event");
        // Scans from the newest event backwards with no lower bound, so it must only be asked for
        // an event that was sent; otherwise the index reaches -1 and the list throws.
        for (int i = all.size() - 1; ; i--) {
            if (name.equals(((Map<?, ?>) all.get(i)).get("event"))) {
                return (Map<?, ?>) all.get(i);
            }
        }
    }

    private static JsonObject json(Object s) {
        // Replies that carry JSON arrive as strings. Parsing them lets tests compare fields, or
        // whole objects regardless of key order.
        return new Gson().fromJson((String) s, JsonObject.class);
    }

    /** The tab item of the active document, as Dart sends it back. */
    private String active() {
        // Answers the string null when no document is active, as after the last one is closed.
        return (String) wb("getActiveDoc", null);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        app.settle();
    }

    private File textFile(int lines) throws Exception {
        // The file is always named notes.txt, and TemporaryFolder.newFile throws if it already
        // exists, so a test calls this once and later reopens the path by name.
        File f = tmp.newFile("notes.txt");
        List<String> text = new ArrayList<>();
        for (int i = 0; i < lines; i++) {
            text.add("line " + i);
        }
        Files.write(f.toPath(), text);
        return f;
    }

    /** A PNG image of one colour, written with ImageIO. */
    private File png(String name, int size, int color) throws Exception {
        File f = tmp.newFile(name);
        // The ARGB type keeps the colour's alpha, and every pixel gets the same value, so any
        // point read back shows that colour.
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, color);
        image.setRGB(0, 0, size, size, pixels, 0, size);
        ImageIO.write(image, "png", f);
        return f;
    }

    /**
     * Arguments alternate key then value, and each key must be a String.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new java.util.HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void sessionStateFollowsTheViewer() {
        // Before init there is no viewer, so the server is not ready.
        assertEquals(false, wb("isServerReady", null));
        init();
        // init starts work and grants the data-operation permission, and each is announced once.
        assertEquals(List.of("onStartWork", "onOPPermissionChanged"), events());
        assertEquals(true, wb("isServerReady", null));
        assertEquals(true, wb("hasDataOPPermission", null));
        assertEquals(false, wb("isLocked", null));
        assertEquals(DartExecutor.Reply.Status.SUCCESS, app.call("conf/WB.Method", "refuseSync", true).status);
        assertEquals(DartExecutor.Reply.Status.SUCCESS, app.call("conf/WB.Method", "refuseSyncScale", true).status);
        // terminate takes the viewer away, and both flags fall back to false.
        app.call("conf/Base.Method", "terminate", null);
        assertEquals(false, wb("isServerReady", null));
        assertEquals(false, wb("hasDataOPPermission", null));
    }

    @Test
    public void documentsOpenSwitchRenameAndClose() {
        init();
        events();
        // newDoc answers 0 and makes the new document active, announcing it with six events in
        // this order.
        assertEquals(0, wb("newDoc", "Plan"));
        String plan = active();
        assertEquals(List.of("onAddDoc", "onSwitchDoc", "viewsActiveDocChangedNotify", "onShowDocChanged", "onWBSceneChanged",
                "onShowPageChanged"), events());
        assertEquals(plan, last("onAddDoc").get("activeDoc"));
        wb("newDoc", "Sketch");
        String sketch = active();
        wb("changeDocName", map("item", plan, "name", "Plan B"));
        // A tab item is JSON whose doc field is the document itself. getDoc takes that field as a
        // string and answers with the document as JSON, which now carries the new name.
        assertEquals("Plan B", json(wb("getDoc", json(plan).get("doc").toString())).get("name").getAsString());
        events();
        wb("switchDoc", plan);
        assertEquals("Plan B", wb("getDocName", null));
        assertEquals(2, ((List<?>) wb("getDocs", null)).size());
        events();
        // A document that does not exist: nothing changes.
        wb("switchDoc", "{\"doc\":{\"id\":5}}");
        wb("closeDoc", "{\"doc\":{\"id\":5}}");
        assertEquals(List.of(), events());
        assertEquals("Plan B", wb("getDocName", null));
        // Closing the shown document shows its neighbour; closing the last one goes home.
        wb("closeDoc", active());
        // The removal event names the document shown next, here the other one still open.
        assertEquals(sketch, last("onRemoveDoc").get("activeDoc"));
        wb("closeDoc", sketch);
        // With no document left, the active item is the string null and the home page is shown.
        assertEquals("null", active());
        assertTrue(events().contains("onSwitchHomePage"));
        assertEquals(false, wb("docIsReady", null));
    }

    @Test
    public void openConvertsTextPageByPageAndImagesAtOnce() throws Exception {
        init();
        // The missing file is answered with 201 and the file holding those two bytes with 202;
        // neither opens anything.
        assertEquals(201, wb("openDoc", map("filename", tmp.getRoot() + "/none.txt")));
        File binary = tmp.newFile("data.bin");
        Files.write(binary.toPath(), new byte[]{(byte) 0xC3, 0x28});
        assertEquals(202, wb("openDoc", map("filename", binary.getPath())));
        // An image opens at once without a conversion step and is named after its file.
        assertEquals(0, wb("openDoc", map("filename", png("red.png", 10, Color.RED).getPath())));
        assertEquals("red.png", wb("getDocName", null));
        events();

        // Text is converted in the background. The call answers 0 while the image stays the shown
        // document, and the conversion is listed as the current one.
        assertEquals(0, wb("openDoc", map("filename", textFile(45).getPath(), "password", "")));
        assertEquals(List.of("onAddAnalysisDoc", "onSwitchAnalysisDoc", "onAnalysisDocBegin"), events());
        assertEquals(true, wb("haveDocAnalysing", null));
        String converting = (String) wb("getCurAnalysisDoc", null);
        assertEquals(List.of(converting), wb("getAnalysisDocs", null));
        assertEquals("red.png", wb("getDocName", null));
        // One second of looper time completes the conversion of 45 lines into 3 pages, with one
        // progress event per page. After that, the converted document is added and shown like a
        // new one.
        idle(1000);
        assertEquals(List.of("onAnalysisDocProgress", "onAnalysisDocProgress", "onAnalysisDocProgress", "onAnalysisDocEnd",
                "onRemoveAnalysisDoc", "onAddDoc", "onSwitchDoc", "viewsActiveDocChangedNotify", "onShowDocChanged",
                "onWBSceneChanged", "onShowPageChanged"), events());
        assertEquals(3, last("onAnalysisDocProgress").get("total"));
        assertEquals(3, wb("numOfDocPages", null));
        assertEquals(false, wb("haveDocAnalysing", null));

        // Closing a document being converted stops it, and it gets no tab.
        wb("openDoc", map("filename", tmp.getRoot() + "/notes.txt"));
        wb("closeAnalysingDoc", wb("getCurAnalysisDoc", null));
        idle(1000);
        // The stopped conversion is removed without onAnalysisDocEnd or onAddDoc, so only the
        // image and the first text remain.
        assertEquals(List.of("onAddAnalysisDoc", "onSwitchAnalysisDoc", "onAnalysisDocBegin", "onRemoveAnalysisDoc"), events());
        assertEquals(2, ((List<?>) wb("getDocs", null)).size());
    }

    @Test
    public void pagesMoveWithinTheDocument() throws Exception {
        init();
        // 50 lines give three pages, indexes 0 to 2. nextPage on index 2 moving nowhere below
        // confirms that 2 is the last.
        wb("openDoc", map("filename", textFile(50).getPath()));
        idle(1000);
        events();
        // prevPage on the first page stays at index 0 and sends nothing: the next events() call
        // shows only nextPage's two events.
        wb("prevPage", null);
        assertEquals(0, wb("indexOfActivePage", null));
        wb("nextPage", null);
        assertEquals(List.of("viewsDocPageChangedNotify", "onShowPageChanged"), events());
        assertEquals(0, last("viewsDocPageChangedNotify").get("old_active_page_index"));
        assertEquals(1, last("viewsDocPageChangedNotify").get("new_active_page_index"));
        // changePageOP 3 lands on index 2, and 0 lands on index 0.
        wb("changePageOP", 3);
        assertEquals(2, wb("indexOfActivePage", null));
        events();
        // On the last page, nextPage, switchPage 3 and switchPage -1 all leave the index at 2 and
        // send no event.
        wb("nextPage", null);
        wb("switchPage", 3);
        wb("switchPage", -1);
        assertEquals(List.of(), events());
        assertEquals(2, wb("indexOfActivePage", null));
        wb("changePageOP", 0);
        assertEquals(0, wb("indexOfActivePage", null));
        assertEquals(true, wb("activePageIsReady", null));
        assertEquals(false, wb("isSlidePlaying", null));
    }

    @Test
    public void drawingToolsKeepTheirSettings() {
        init();
        events();
        String red = "{\"color\":-65536,\"width\":6,\"fill_color\":0,\"font_size\":12}";
        wb("changeDrawConfig", map("type", 0, "config", red));
        // Compared as JSON, so key order in the reply does not matter; an unknown type such as 9
        // answers the string null.
        assertEquals(json(red), json(wb("getDrawConfig", 0)));
        assertEquals("null", wb("getDrawConfig", 9));
        wb("changeDrawShapeType", 3);
        // Shape type 7 is refused, and 3 stays.
        wb("changeDrawShapeType", 7);
        assertEquals(3, wb("getDrawShapeType", null));
        wb("startDrawShape", null);
        // Starting twice sends onStartDrawShape only once, and the refused shape type is not
        // announced.
        wb("startDrawShape", null);
        assertEquals(true, wb("isShapeDrawing", null));
        wb("stopDrawShape", null);
        wb("changeOPState", 2);
        assertEquals(2, wb("getOPState", null));
        assertEquals(List.of("onDrawShapeTypeChanged", "onStartDrawShape", "onStopDrawShape", "onOPStateChanged"), events());
        assertEquals(false, wb("isShapeDrawing", null));
    }

    /** The viewer's view, shown by a platform view that Dart creates. */
    private View view() {
        // Creates the platform view with id 1 and no creation arguments; the frame it returns
        // holds the viewer's view as its first child.
        ViewGroup frame = (ViewGroup) app.activity.getFlutterEngine().getPlatformViewsController()
                .createView("org.lh2015.flutter.plugin.meeting.conf/WhiteboardView", 1, null);
        return frame.getChildAt(0);
    }

    @Test
    public void theViewerStaysInTheNewestViewWhenAnOlderViewIsDisposed() {
        init();
        PlatformViewsController views = app.activity.getFlutterEngine().getPlatformViewsController();
        String type = "org.lh2015.flutter.plugin.meeting.conf/WhiteboardView";
        // The view is moved between frames rather than recreated: after frame 2 is disposed, the
        // same view object sits in frame 3, the newest.
        View viewer = ((ViewGroup) views.createView(type, 1, null)).getChildAt(0);
        views.createView(type, 2, null);
        View newest = views.createView(type, 3, null);
        views.disposeView(2);
        assertEquals(newest, viewer.getParent());
    }

    /** The view drawn on a bitmap in Robolectric's legacy graphics: the canvas records what was drawn. */
    private Canvas shot(View view) {
        View frame = (View) view.getParent();
        // A fixed 300x200 layout keeps drawn coordinates predictable; settle lets pending app work
        // finish before the frame is drawn.
        frame.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 300, 200);
        app.settle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        // Drawing the frame also draws the viewer. Under legacy graphics the canvas records each
        // call instead of pixels, which is what paths and getDescription read.
        frame.draw(canvas);
        return canvas;
    }

    /** The paths that the view drew, each as its colour and its points in view pixels. */
    private List<String> paths(View view) {
        ShadowCanvas canvas = shadowOf(shot(view));
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < canvas.getPathPaintHistoryCount(); i++) {
            // The colour is the lowercase hex of the ARGB int, so opaque red gives ffff0000.
            StringBuilder s = new StringBuilder(Integer.toHexString(canvas.getDrawnPathPaint(i).getColor()));
            for (ShadowPath.Point p : shadowOf(canvas.getDrawnPath(i)).getPoints()) {
                // Points are rounded to whole pixels; a rectangle lists its four corners, starting
                // at the top left in the cases checked here.
                s.append(' ').append(Math.round(p.getX())).append(',').append(Math.round(p.getY()));
            }
            paths.add(s.toString());
        }
        return paths;
    }

    private void drag(View view, float x0, float y0, float x1, float y1) {
        // Down, one move at the midpoint, then up. The recorded stroke repeats its first point, so
        // a drag from (20,50) to (180,50) gives 20,50 20,50 100,50 180,50.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, x1, y1, 0));
        app.settle();
    }

    /** Page 200x150 at (0,0): a red stroke along y=50 and a green rectangle (120,10)-(190,40). */
    private View drawn() throws Exception {
        init();
        View view = view();
        // A 200x150 page with a white background, -1 being opaque white as an ARGB int.
        wb("setSetting", "{\"page_width\":200,\"page_height\":150,\"bg_color\":-1}");
        wb("newDoc", "Drawing");
        // The type 0 config sets the red stroke 6 wide and the type 2 config sets a blue outline 2
        // wide with a green fill, matching the two items drawn below.
        wb("changeDrawConfig", map("type", 0, "config", "{\"color\":-65536,\"width\":6}"));
        wb("changeDrawConfig", map("type", 2, "config", "{\"color\":-16776961,\"width\":2,\"fill_color\":-16711936}"));
        // OP state 1 makes a drag draw the stroke; the rectangle also needs shape type 2 and
        // startDrawShape before its drag.
        wb("changeOPState", 1);
        drag(view, 20, 50, 180, 50);
        wb("changeDrawShapeType", 2);
        wb("startDrawShape", null);
        drag(view, 120, 10, 190, 40);
        wb("stopDrawShape", null);
        return view;
    }

    @Test
    public void drawnItemsShowOnTheViewUntilErased() throws Exception {
        View view = drawn();
        String page = "ffffffff 0,0 200,0 200,150 0,150", red = "ffff0000 20,50 20,50 100,50 180,50";
        String green = "ff00ff00 120,10 190,10 190,40 120,40", blue = "ff0000ff 120,10 190,10 190,40 120,40";
        // The page is drawn first, then the stroke, then the rectangle as a green fill and a blue
        // outline on the same corners.
        assertEquals(List.of(page, red, green, blue), paths(view));
        wb("insertImageInActivePage", png("blue.png", 20, Color.BLUE).getPath());
        // The inserted 20x20 image is drawn as a bitmap at the page origin, which only the canvas
        // description records.
        assertTrue(shadowOf(shot(view)).getDescription().contains(" at (0,0) with height=20 and width=20"));

        // Erasing at a point takes only the item there.
        wb("changeOPState", 2);
        // A point drag at (100,52) lies 2 pixels from the 6-wide stroke along y=50 and away from
        // the rectangle, so only the stroke is erased.
        drag(view, 100, 52, 100, 52);
        assertEquals(List.of(page, green, blue), paths(view));
        wb("clearActivePageItems", null);
        // Clearing removes the rectangle and the image too, leaving only the page.
        assertEquals(List.of(page), paths(view));
        assertFalse(shadowOf(shot(view)).getDescription().contains(" at (0,0) with height=20"));
    }

    @Test
    public void scaleScrollAndRotationMoveWhatTheViewShows() throws Exception {
        View view = drawn();
        // Ratio 2 doubles view coordinates: the rectangle's corner at (120,10) shows at (240,20).
        wb("scale", "{\"type\":0,\"ratio\":2.0}");
        String green = "ff00ff00 240,20 380,20 380,80 240,80";
        assertTrue(paths(view).contains(green));
        wb("enableScroll", false);
        // With scrolling disabled, scroll leaves the view as it was; once enabled, scroll(false)
        // moves the content up by 25 pixels, from y 20 to -5.
        wb("scroll", false);
        assertTrue(paths(view).contains(green));
        wb("enableScroll", true);
        wb("scroll", false);
        assertTrue(paths(view).contains("ff00ff00 240,-5 380,-5 380,55 240,55"));

        wb("changeScaleOP", 2);
        // changeScaleOP 2 gives ratio 1.5 and scale type 1.
        assertEquals(1.5, wb("getScalingRatio", null));
        assertEquals(1, json(wb("getScaleValue", null)).get("type").getAsInt());
        wb("changeScaleOP", 4);
        events();
        // A ratio of 0 and a 45-degree rotation are both ignored without events; 90 is accepted
        // and announced by two events.
        wb("scale", "{\"type\":0,\"ratio\":0}");
        wb("rotate", 45);
        assertEquals(List.of(), events());
        wb("rotate", 90);
        assertEquals(90, wb("getRotation", null));
        assertEquals(List.of("onRotationChanged", "viewsDocRotationChangedNotify"), events());
        // Turned clockwise, the stroke along y=50 runs down x=100.
        assertTrue(paths(view).contains("ffff0000 100,20 100,20 100,100 100,180"));
    }

    @Test
    public void savingWritesThePagesAsAnImage() throws Exception {
        drawn();
        File file = new File(tmp.getRoot(), "drawing.png");
        // A file in a missing directory is answered with 204, and an unknown document with 203.
        assertEquals(204, wb("saveActiveDoc", tmp.getRoot() + "/no/drawing.png"));
        assertEquals(203, wb("saveDoc", map("item", "{\"doc\":{\"id\":5}}", "filename", file.getPath())));
        String item = active();
        assertEquals(0, wb("saveDoc", map("item", item, "filename", file.getPath())));
        // Cancelling before the looper runs means the save never writes the file.
        wb("cancelSaveDoc", item);
        idle(1000);
        assertFalse(file.exists());
        events();
        assertEquals(0, wb("saveActiveDoc", file.getPath()));
        idle(1000);
        // One progress event with total 1, for the one-page document.
        assertEquals(List.of("onSaveDocProgress"), events());
        assertEquals(1, last("onSaveDocProgress").get("total"));
        BufferedImage saved = ImageIO.read(file);
        // The image is the page at its own size, 150 high, with (100,50) on the red stroke,
        // (155,25) inside the green fill and (100,100) on the white background.
        assertEquals(150, saved.getHeight());
        assertEquals(Color.RED, saved.getRGB(100, 50));
        assertEquals(Color.GREEN, saved.getRGB(155, 25));
        assertEquals(Color.WHITE, saved.getRGB(100, 100));
    }
}
