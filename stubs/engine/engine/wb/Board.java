// Part of the engine stand-in (stubs/engine): the native whiteboard viewer behind WbViewer, its tool
// bar, tab bar and analysis window. It keeps the documents, their pages and items, draws the active
// page through the qbase helpers, finds items with WbRegion, and sends the callbacks. Image files are
// read and written with java.awt and ImageIO, which give real pixels in any Robolectric graphics mode.
package engine.wb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.lh2015.meeting.conf.wb.WbAnalysisWindow;
import org.lh2015.meeting.conf.wb.WbDocEntry;
import org.lh2015.meeting.conf.wb.WbSink;
import org.lh2015.meeting.conf.wb.WbTabBar;
import org.lh2015.meeting.conf.wb.WbTabBarItem;
import org.lh2015.meeting.conf.wb.WbToolBar;
import org.lh2015.meeting.conf.wb.WbViewer;
import org.lh2015.meeting.conf.wb.defines.WBID;
import org.lh2015.meeting.conf.wb.defines.WBItemDrawInfo;
import org.lh2015.meeting.conf.wb.defines.WBScaleValue;
import org.lh2015.meeting.conf.wb.defines.WBScene;
import org.lh2015.meeting.conf.wb.defines.WbDocSetting;
import org.lh2015.meeting.conf.wb.utils.WbRegion;
import org.lh2015.qbase.CanvasHelper;
import org.lh2015.qbase.PaintHelper;
import org.lh2015.qbase.PathHelper;
import org.robolectric.util.ReflectionHelpers;

import engine.Engine;

class Board {
    /** Error codes of newDoc, openDoc, saveDoc and saveActiveDoc. */
    static final int OK = 0, NO_FILE = 201, BAD_FORMAT = 202, NO_DOC = 203, NO_DIR = 204;
    /** Item types, also the draw config types (the shape types are LINE to ELLIPSE); OPState ordinals. */
    static final int PEN = 0, LINE = 1, RECT = 2, ELLIPSE = 3, IMAGE = 4, TEXT = 5, DRAW = 1, ERASE = 2;
    /** Converting or saving a page takes STEP_MS; a converted text file has LINES lines a page. */
    static final int STEP_MS = 100, LINES = 20;
    /** The qbase helpers that native code draws with. */
    static final Class<?> C = CanvasHelper.class, P = PaintHelper.class, H = PathHelper.class;

    /** The viewer that works now; the whiteboard server is ready while there is one. */
    static Board sWorking;

    static class Item {
        int type, penStyle, arrow;
        WBItemDrawInfo info;
        float[] pts;
        String text;
        /** An image item's pixels, and the same as a Bitmap for the view. */
        BufferedImage image;
        Bitmap bitmap;
    }

    static class Page {
        final WBID id = id(Engine.newId());
        final List<Item> items = new ArrayList<>();
    }

    static class Doc {
        final WBID id = id(Engine.newId());
        String name;
        int width, height, bg, active, rotation;
        WBScaleValue scale = new WBScaleValue();
        final List<Page> pages = new ArrayList<>();
        List<String> text;
    }

    final long handle;
    final WbViewer viewer;
    final WbSink sink;
    final WbToolBar toolBar;
    final WbTabBar tabBar;
    final WbAnalysisWindow analysis;
    final Handler handler = new Handler(Looper.getMainLooper());
    final List<Doc> docs = new ArrayList<>();
    final List<Doc> analysing = new ArrayList<>();
    Doc active;
    WbDocSetting setting;
    final WBItemDrawInfo[] configs = new WBItemDrawInfo[4];
    int penStyle, arrow, shapeType = LINE, opState, scrollX, scrollY, width, height;
    boolean shapeDrawing, scrollEnabled = true, alive = true;
    Item stroke;

    Board(WbViewer viewer, WbSink sink, WbToolBar toolBar, WbTabBar tabBar, WbAnalysisWindow analysis) {
        this.viewer = viewer;
        this.sink = sink;
        this.toolBar = toolBar;
        this.tabBar = tabBar;
        this.analysis = analysis;
        handle = Engine.newHandle(this);
        // As native code does, the parts learn their viewer through their native fields.
        ReflectionHelpers.setField(toolBar, "nativeWbToolBar", handle);
        ReflectionHelpers.setField(tabBar, "nativeWbTabBar", handle);
        ReflectionHelpers.setField(analysis, "nativeWbAnalysisWindow", handle);
        setting = Engine.GSON.fromJson("{\"page_width\":800,\"page_height\":600,\"bg_color\":-1}", WbDocSetting.class);
        for (int i = 0; i < configs.length; i++) {
            configs[i] = Engine.GSON.fromJson("{\"color\":-16777216,\"width\":3,\"font_size\":16}", WBItemDrawInfo.class);
        }
        sWorking = this;
        post(sink, "onStartWork");
        post(sink, "onOperPermissionChanged", true);
    }

    static Board of(long handle) {
        return Engine.state(handle);
    }

    static Board of(Object part, String field) {
        return of((long) ReflectionHelpers.getField(part, field));
    }

    void free() {
        alive = false;
        handler.removeCallbacksAndMessages(null);
        Engine.free(handle);
        if (sWorking == this) {
            sWorking = null;
        }
    }

    // Documents.

    static WBID id(long id) {
        WBID wbid = new WBID();
        wbid.id = id;
        return wbid;
    }

    static WBID idOf(Doc d) {
        return d == null ? new WBID() : d.id;
    }

    WbDocEntry entry(Doc d) {
        WbDocEntry e = new WbDocEntry();
        e.doc = d.id;
        e.name = d.name;
        e.pages = d.pages.size();
        e.active_page = d.active;
        e.ready = !analysing.contains(d);
        return e;
    }

    Doc find(List<Doc> in, WBID id) {
        for (Doc d : in) {
            if (id != null && d.id.id == id.id) {
                return d;
            }
        }
        return null;
    }

    Doc find(WbTabBarItem item) {
        return item == null ? null : find(docs, item.doc);
    }

    /** A document of a page, with the settings' page size and colour. */
    Doc doc(String name) {
        Doc d = new Doc();
        d.name = name;
        d.width = setting.page_width;
        d.height = setting.page_height;
        d.bg = setting.bg_color;
        d.pages.add(new Page());
        return d;
    }

    /** An image opens as a page of its own; any other file is converted as text, LINES lines a page. */
    int openDoc(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return NO_FILE;
        }
        Doc d = doc(file.getName());
        if (path.toLowerCase().matches(".*\\.(png|jpe?g|bmp|gif|webp)")) {
            if (!insertImage(d, path)) {
                return BAD_FORMAT;
            }
            add(d);
            return OK;
        }
        try {
            d.text = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return BAD_FORMAT;
        }
        d.pages.clear();
        analysing.add(d);
        post(tabBar, "onAddAnalysisDoc", entry(d));
        post(tabBar, "onSwitchAnalysisDoc", entry(d));
        if (analysing.size() == 1) {
            beginAnalysis();
        }
        return OK;
    }

    /** The first document in the analysis window is converted, a page a step. */
    void beginAnalysis() {
        Doc d = analysing.get(0);
        post(analysis, "onAnalysisDocBegin", d.id, OK);
        handler.postDelayed(() -> convertPage(d), d, STEP_MS);
    }

    void convertPage(Doc d) {
        int total = Math.max(1, (d.text.size() + LINES - 1) / LINES), first = d.pages.size() * LINES;
        Page page = new Page();
        float line = d.height / (LINES + 1f);
        for (int i = first; i < Math.min(first + LINES, d.text.size()); i++) {
            Item it = item(TEXT, configs[PEN]);
            it.info.color = Color.BLACK;
            it.info.font_size = (int) (line * 0.7f);
            it.pts = new float[]{line, line * (i - first + 1)};
            it.text = d.text.get(i);
            page.items.add(it);
        }
        d.pages.add(page);
        post(analysis, "onAnalysisDocProgress", d.id, d.pages.size(), total);
        if (d.pages.size() < total) {
            handler.postDelayed(() -> convertPage(d), d, STEP_MS);
            return;
        }
        analysing.remove(d);
        post(analysis, "onAnalysisDocEnd", d.id, OK);
        post(tabBar, "onRemoveAnalysisDoc", entry(d));
        add(d);
        if (!analysing.isEmpty()) {
            beginAnalysis();
        }
    }

    void closeAnalysingDoc(WBID id) {
        Doc d = find(analysing, id);
        if (d == null) {
            return;
        }
        boolean first = analysing.get(0) == d;
        handler.removeCallbacksAndMessages(d);
        post(tabBar, "onRemoveAnalysisDoc", entry(d));
        analysing.remove(d);
        if (first && !analysing.isEmpty()) {
            beginAnalysis();
        }
    }

    void add(Doc d) {
        docs.add(d);
        post(tabBar, "onAddDoc", entry(d));
        show(d);
    }

    /** Makes d (null: none, the home page) the shown document. */
    void show(Doc d) {
        Doc old = active;
        if (old == d) {
            return;
        }
        active = d;
        scrollX = scrollY = 0;
        if (d != null) {
            post(tabBar, "onSwitchDoc", entry(d));
        } else {
            post(tabBar, "onSwitchHomePage");
        }
        post(sink, "viewsActiveDocChangedNotify", idOf(old), idOf(d));
        post(toolBar, "onShowDocChanged", idOf(old), idOf(d));
        post(sink, "onWBSceneChanged", scene(old), scene(d));
        if ((old == null) != (d == null)) {
            post(sink, "viewsWindowChangedNotify", d == null ? 0 : 1);
        }
        post(toolBar, "onShowPageChanged", old == null ? -1 : old.active, d == null ? -1 : d.active);
        render();
    }

    static WBScene scene(Doc d) {
        WBScene scene = new WBScene();
        scene.type = d == null ? 0 : 1;
        scene.doc = idOf(d);
        return scene;
    }

    void closeDoc(WbTabBarItem item) {
        Doc d = find(item);
        if (d == null) {
            return;
        }
        int index = docs.indexOf(d);
        docs.remove(d);
        handler.removeCallbacksAndMessages(d);
        post(tabBar, "onRemoveDoc", entry(d));
        if (active == d) {
            show(docs.isEmpty() ? null : docs.get(Math.min(index, docs.size() - 1)));
        }
    }

    void changeDocName(WbTabBarItem item, String name) {
        Doc d = find(item);
        if (d == null || name == null) {
            return;
        }
        d.name = name;
        post(tabBar, "onDocNameChanged", entry(d));
        post(sink, "viewsDocNameChangedNotify", d.id, name);
    }

    /** Saves the pages, one under the other, as a PNG image, a page a step. */
    int save(Doc d, String path) {
        if (d == null) {
            return NO_DOC;
        }
        File file = new File(path).getAbsoluteFile();
        if (!file.getParentFile().isDirectory()) {
            return NO_DIR;
        }
        handler.removeCallbacksAndMessages(d);
        BufferedImage image = new BufferedImage(d.width, d.height * d.pages.size(), BufferedImage.TYPE_INT_ARGB);
        savePage(d, image, 0, file);
        return OK;
    }

    void savePage(Doc d, BufferedImage image, int index, File file) {
        handler.postDelayed(() -> {
            Graphics2D g = image.createGraphics();
            drawPage(pen(g), d, d.pages.get(index), 0, 1, 0, index * d.height, null);
            g.dispose();
            post(tabBar, "onSaveDocProgress", entry(d), index + 1, d.pages.size());
            if (index + 1 < d.pages.size()) {
                savePage(d, image, index + 1, file);
                return;
            }
            try {
                ImageIO.write(image, "png", file);
            } catch (IOException e) {
                file.delete();
            }
        }, d, STEP_MS);
    }

    // Pages.

    Page page() {
        return active == null ? null : active.pages.get(active.active);
    }

    void switchPage(int index) {
        Doc d = active;
        if (d == null || index < 0 || index >= d.pages.size() || index == d.active) {
            return;
        }
        int old = d.active;
        d.active = index;
        post(sink, "viewsDocPageChangedNotify", d.id, old, d.pages.get(old).id, index, d.pages.get(index).id);
        post(toolBar, "onShowPageChanged", old, index);
        render();
    }

    /** PageOP: first, previous, next, last. */
    void changePageOP(int op) {
        if (active != null) {
            int[] to = {0, active.active - 1, active.active + 1, active.pages.size() - 1};
            switchPage(to[op]);
        }
    }

    /** Adds the image at the page's top left, made smaller where it is larger than the page. */
    boolean insertImage(Doc d, String path) {
        BufferedImage image;
        try {
            image = ImageIO.read(new File(path));
        } catch (IOException e) {
            return false;
        }
        if (d == null || image == null) {
            return false;
        }
        int w = image.getWidth(), h = image.getHeight();
        float k = Math.min(1f, Math.min(d.width / (float) w, d.height / (float) h));
        Item it = item(IMAGE, configs[PEN]);
        it.pts = new float[]{0, 0, w * k, h * k};
        it.image = image;
        it.bitmap = Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
        d.pages.get(d.active).items.add(it);
        render();
        return true;
    }

    // Drawing.

    Item item(int type, WBItemDrawInfo info) {
        Item it = new Item();
        it.type = type;
        it.info = copy(info, WBItemDrawInfo.class);
        it.penStyle = penStyle;
        it.arrow = arrow;
        return it;
    }

    void changeOPState(int state) {
        if (state != opState) {
            post(toolBar, "onOPStateChanged", opState, state);
            opState = state;
        }
    }

    void drawShape(boolean start) {
        if (start != shapeDrawing) {
            shapeDrawing = start;
            post(toolBar, start ? "onStartDrawShape" : "onStopDrawShape");
        }
    }

    void changeShapeType(int type) {
        if (type >= LINE && type <= ELLIPSE && type != shapeType) {
            post(toolBar, "onDrawShapeTypeChanged", shapeType, type);
            shapeType = type;
        }
    }

    /**
     * A touch draws while a shape is being drawn (from its first point to its last) or in the Draw
     * state (a pen stroke through all its points), and erases the items under it in the Erase state.
     */
    boolean touch(int action, float x, float y) {
        Doc d = active;
        if (d == null || !shapeDrawing && opState != DRAW && opState != ERASE) {
            return false;
        }
        float k = (float) ratio(d);
        int[] size = size(d);
        float[] p = rot(360 - d.rotation, size[0], size[1], (x + scrollX) / k, (y + scrollY) / k);
        if (!shapeDrawing && opState == ERASE) {
            if (page().items.removeIf(it -> hit(it, (int) p[0], (int) p[1]))) {
                render();
            }
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            int type = shapeDrawing ? shapeType : PEN;
            stroke = item(type, configs[type]);
            stroke.pts = new float[]{p[0], p[1], p[0], p[1]};
            page().items.add(stroke);
        } else if (stroke != null && shapeDrawing) {
            stroke.pts[2] = p[0];
            stroke.pts[3] = p[1];
        } else if (stroke != null) {
            stroke.pts = Arrays.copyOf(stroke.pts, stroke.pts.length + 2);
            stroke.pts[stroke.pts.length - 2] = p[0];
            stroke.pts[stroke.pts.length - 1] = p[1];
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stroke = null;
        }
        render();
        return true;
    }

    /** Whether a point of the page lies on the item: along each segment of a line or stroke, else in its bounds. */
    boolean hit(Item it, int x, int y) {
        float r = it.info.width / 2f + 4;
        if (it.type != PEN && it.type != LINE) {
            return (boolean) Engine.call(region(bounds(it.pts, r)), "contains", x, y);
        }
        for (int i = 0; i + 3 < it.pts.length; i += 2) {
            float x0 = it.pts[i], y0 = it.pts[i + 1], x1 = it.pts[i + 2], y1 = it.pts[i + 3];
            float len = Math.max(1e-3f, (float) Math.hypot(x1 - x0, y1 - y0));
            float ex = (x1 - x0) / len * r, ey = (y1 - y0) / len * r;
            Point[] band = {new Point((int) (x0 - ex - ey), (int) (y0 - ey + ex)), new Point((int) (x1 + ex - ey), (int) (y1 + ey + ex)),
                    new Point((int) (x1 + ex + ey), (int) (y1 + ey - ex)), new Point((int) (x0 - ex + ey), (int) (y0 - ey - ex))};
            if ((boolean) Engine.call(Engine.call(WbRegion.class, null, band, 0), "contains", x, y)) {
                return true;
            }
        }
        return false;
    }

    static Rect bounds(float[] pts, float r) {
        Rect b = new Rect((int) pts[0], (int) pts[1], (int) pts[0], (int) pts[1]);
        for (int i = 0; i + 1 < pts.length; i += 2) {
            b.union((int) pts[i], (int) pts[i + 1]);
        }
        b.inset((int) -r - 1, (int) -r - 1);
        return b;
    }

    static Object region(Rect r) {
        return Engine.call(WbRegion.class, null, r.left, r.top, r.right, r.bottom);
    }

    // The view.

    /** The document's size as shown, rotated. */
    static int[] size(Doc d) {
        return d.rotation % 180 == 0 ? new int[]{d.width, d.height} : new int[]{d.height, d.width};
    }

    /** Scale type 0 uses its ratio, 1 fits the page's width in the view and 2 the whole page. */
    double ratio(Doc d) {
        if (d.scale.type == 0 || width == 0 || height == 0) {
            return d.scale.ratio;
        }
        int[] size = size(d);
        double fit = width / (double) size[0];
        return d.scale.type == 1 ? fit : Math.min(fit, height / (double) size[1]);
    }

    /** A point of a w by h page, turned clockwise by r degrees (a multiple of 90). */
    static float[] rot(int r, int w, int h, float x, float y) {
        r %= 360;
        return r == 90 ? new float[]{h - y, x} : r == 180 ? new float[]{w - x, h - y} : r == 270 ? new float[]{y, w - x} : new float[]{x, y};
    }

    void scale(WBScaleValue value) {
        Doc d = active;
        if (d == null || value == null || value.type < 0 || value.type > 2 || value.type == 0 && value.ratio <= 0
                || value.type == d.scale.type && value.ratio == d.scale.ratio) {
            return;
        }
        WBScaleValue old = d.scale;
        double oldRatio = ratio(d);
        d.scale = copy(value, WBScaleValue.class);
        post(toolBar, "onScaleValueChanged", old, d.scale);
        post(sink, "viewsDocScaleTypeChangedNotify", d.id, old, d.scale);
        if (ratio(d) != oldRatio) {
            post(toolBar, "onScalingRatioChanged", oldRatio, ratio(d));
            post(sink, "viewsDocScalingRatioChangedNotify", d.id, oldRatio, ratio(d));
        }
        scroll(0, 0);
        render();
    }

    /** ScaleOP: zoom in, zoom out, fit width, fit page, actual size. */
    void changeScaleOP(int op) {
        if (active != null) {
            WBScaleValue value = new WBScaleValue();
            value.type = op == 2 ? 1 : op == 3 ? 2 : 0;
            value.ratio = op == 0 ? ratio(active) * 1.25 : op == 1 ? ratio(active) / 1.25 : 1.0;
            scale(value);
        }
    }

    /** Turns the document clockwise by angle, a multiple of 90 degrees. */
    void rotate(int angle) {
        Doc d = active;
        if (d == null || angle % 90 != 0 || angle % 360 == 0) {
            return;
        }
        int old = d.rotation;
        d.rotation = ((old + angle) % 360 + 360) % 360;
        post(toolBar, "onRotationChanged", old, d.rotation);
        post(sink, "viewsDocRotationChangedNotify", d.id, old, d.rotation);
        scroll(0, 0);
        render();
    }

    /** Moves the shown area within the page while scrolling is enabled; a negative dy moves toward the top. */
    void scroll(int dx, int dy) {
        if (active == null || !scrollEnabled && (dx != 0 || dy != 0)) {
            return;
        }
        int[] size = size(active);
        double k = ratio(active);
        scrollX = Math.max(0, Math.min(scrollX + dx, (int) (size[0] * k) - width));
        scrollY = Math.max(0, Math.min(scrollY + dy, (int) (size[1] * k) - height));
        render();
    }

    void render() {
        post(viewer, "requestRender");
    }

    /** Draws the active page at the view's scroll, scale and rotation, in the view's coordinates. */
    void draw(Canvas canvas) {
        if (active != null) {
            drawPage(pen(canvas), active, page(), active.rotation, (float) ratio(active), -scrollX, -scrollY,
                    width == 0 ? null : new Rect(0, 0, width, height));
        }
    }

    /**
     * Draws the page's items that lie in the shown part (null: all), found with WbRegion. A point of
     * the page is turned by rotation, then scaled by k and moved by (dx, dy).
     */
    void drawPage(Pen pen, Doc d, Page page, int rotation, float k, float dx, float dy, Rect shown) {
        float w = (rotation % 180 == 0 ? d.width : d.height) * k + dx, h = (rotation % 180 == 0 ? d.height : d.width) * k + dy;
        pen.fill(new float[]{dx, dy, w, dy, w, h, dx, h}, d.bg);
        for (Item it : page.items) {
            float[] v = new float[it.pts.length];
            for (int i = 0; i + 1 < v.length; i += 2) {
                float[] p = rot(rotation, d.width, d.height, it.pts[i], it.pts[i + 1]);
                v[i] = p[0] * k + dx;
                v[i + 1] = p[1] * k + dy;
            }
            Rect b = bounds(v, it.info.width * k);
            if (shown == null || it.type == TEXT || (boolean) Engine.call(region(b), "intersects", shown.left, shown.top, shown.right, shown.bottom)) {
                drawItem(pen, it, v, k, rotation);
            }
        }
    }

    void drawItem(Pen pen, Item it, float[] v, float k, int rotation) {
        switch (it.type) {
            case PEN:
                pen.path(v, false, it.info.color, it.info.width * k);
                break;
            case LINE:
                drawLine(pen, it, v[0], v[1], v[2], v[3], k);
                break;
            case RECT:
            case ELLIPSE:
                Rect r = bounds(v, -1);
                float[] outline = it.type == RECT ? new float[]{r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom} : ellipse(r);
                if (Color.alpha(it.info.fill_color) != 0) {
                    pen.fill(outline, it.info.fill_color);
                }
                pen.path(outline, true, it.info.color, it.info.width * k);
                break;
            case IMAGE:
                pen.image(it, rotation, bounds(v, -1));
                break;
            default:
                pen.text(it.text, v[0], v[1], it.info.color, it.info.font_size * k);
        }
    }

    /** The ellipse in r, as a polygon of 72 points. */
    static float[] ellipse(Rect r) {
        float[] pts = new float[144];
        for (int i = 0; i < 72; i++) {
            pts[2 * i] = (float) (r.exactCenterX() + Math.cos(Math.toRadians(i * 5)) * r.width() / 2);
            pts[2 * i + 1] = (float) (r.exactCenterY() + Math.sin(Math.toRadians(i * 5)) * r.height() / 2);
        }
        return pts;
    }

    /** Pen style 0 is solid, 1 dashed, 2 dotted; an arrow type other than 0 puts an arrow head at the end. */
    void drawLine(Pen pen, Item it, float x0, float y0, float x1, float y1, float k) {
        float len = Math.max(1e-3f, (float) Math.hypot(x1 - x0, y1 - y0)), dx = (x1 - x0) / len, dy = (y1 - y0) / len, w = it.info.width * k;
        float dash = it.penStyle == 0 ? len : Math.max(1, w * (it.penStyle == 1 ? 4 : 1)), a = (3f * it.info.width + 6) * k;
        for (float s = 0; s < len; s += 2 * dash) {
            float e = Math.min(len, s + dash);
            pen.path(new float[]{x0 + dx * s, y0 + dy * s, x0 + dx * e, y0 + dy * e}, false, it.info.color, w);
        }
        if (it.arrow != 0) {
            pen.fill(new float[]{x1 + dx * a / 2, y1 + dy * a / 2, x1 - dx * a - dy * a / 2, y1 - dy * a + dx * a / 2,
                    x1 - dx * a + dy * a / 2, y1 - dy * a - dx * a / 2}, it.info.color);
        }
    }

    /** What a page is drawn with: the view's Canvas, or a saved image's Graphics2D. Points are x, y pairs. */
    interface Pen {
        /** A line width wide through the points, back to the first where closed. */
        void path(float[] pts, boolean closed, int color, float width);

        void fill(float[] pts, int color);

        void text(String text, float x, float y, int color, float size);

        void image(Item it, int rotation, Rect dst);
    }

    /** Draws on the view's Canvas through the qbase helpers, as native code does. */
    static Pen pen(Canvas canvas) {
        return new Pen() {
            public void path(float[] pts, boolean closed, int color, float width) {
                Engine.call(C, "drawPath", canvas, newPath(pts, closed), paint(color, width, Paint.Style.STROKE));
            }

            public void fill(float[] pts, int color) {
                Engine.call(C, "drawPath", canvas, newPath(pts, true), paint(color, 0, Paint.Style.FILL));
            }

            public void text(String text, float x, float y, int color, float size) {
                Paint paint = paint(color, 0, Paint.Style.FILL);
                Engine.call(P, "setTextSize", paint, size);
                Engine.call(C, "drawText", canvas, text, x, y, paint);
            }

            public void image(Item it, int rotation, Rect dst) {
                Matrix turn = new Matrix();
                turn.setRotate(rotation);
                Bitmap bitmap = Bitmap.createBitmap(it.bitmap, 0, 0, it.bitmap.getWidth(), it.bitmap.getHeight(), turn, true);
                Engine.call(C, "drawBitmap", canvas, bitmap, null, dst, null);
            }
        };
    }

    static Path newPath(float[] pts, boolean closed) {
        Path path = (Path) Engine.call(H, "createPath");
        Engine.call(H, "moveTo", path, pts[0], pts[1]);
        for (int i = 2; i + 1 < pts.length; i += 2) {
            Engine.call(H, "lienTo", path, pts[i], pts[i + 1]);
        }
        if (closed) {
            Engine.call(H, "close", path);
        }
        return path;
    }

    /** Draws on an image with java.awt; saved pages are not turned, so rotation is always 0 here. */
    static Pen pen(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return new Pen() {
            public void path(float[] pts, boolean closed, int color, float width) {
                g.setColor(new java.awt.Color(color, true));
                g.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.draw(shape(pts, closed));
            }

            public void fill(float[] pts, int color) {
                g.setColor(new java.awt.Color(color, true));
                g.fill(shape(pts, true));
            }

            public void text(String text, float x, float y, int color, float size) {
                g.setColor(new java.awt.Color(color, true));
                g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(size)));
                g.drawString(text, x, y);
            }

            public void image(Item it, int rotation, Rect dst) {
                g.drawImage(it.image, dst.left, dst.top, dst.width(), dst.height(), null);
            }
        };
    }

    static Shape shape(float[] pts, boolean closed) {
        Path2D.Float shape = new Path2D.Float();
        shape.moveTo(pts[0], pts[1]);
        for (int i = 2; i + 1 < pts.length; i += 2) {
            shape.lineTo(pts[i], pts[i + 1]);
        }
        if (closed) {
            shape.closePath();
        }
        return shape;
    }

    static Paint paint(int color, float width, Paint.Style style) {
        Paint p = (Paint) Engine.call(P, "createPaint");
        Engine.call(P, "setRenderHint", p);
        Engine.call(P, "setARGB", p, Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
        Engine.call(P, "setStyle", p, style.ordinal());
        Engine.call(P, "setStrokeWidth", p, width);
        Engine.call(P, "setStrokeCap", p, Paint.Cap.ROUND.ordinal());
        Engine.call(P, "setStrokeJoin", p, Paint.Join.ROUND.ordinal());
        return p;
    }

    // Calls into Java, as native code makes them.

    static <T> T copy(T value, Class<T> type) {
        return Engine.GSON.fromJson(Engine.GSON.toJson(value), type);
    }

    /** Calls target's @CalledByNative method on the main looper, after the request returned, while the viewer works. */
    void post(Object target, String method, Object... args) {
        Engine.post(() -> {
            if (alive) {
                Engine.call(target, method, args);
            }
        });
    }
}
