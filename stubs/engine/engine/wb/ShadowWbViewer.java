// Part of the engine stand-in (stubs/engine): the natives of WbViewer, the native whiteboard viewer
// (a Board) that draws the viewer's View and takes its touches.
package engine.wb;

import android.graphics.Canvas;

import org.lh2015.meeting.conf.wb.WbAnalysisWindow;
import org.lh2015.meeting.conf.wb.WbTabBar;
import org.lh2015.meeting.conf.wb.WbToolBar;
import org.lh2015.meeting.conf.wb.WbViewer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import engine.Engine;

@Implements(WbViewer.class)
public class ShadowWbViewer {
    @RealObject
    private WbViewer real;

    @Implementation
    protected long nativeCreate(long wbSink, WbToolBar toolBar, WbTabBar tabBar, WbAnalysisWindow analysisWindow) {
        return new Board(real, Engine.state(wbSink), toolBar, tabBar, analysisWindow).handle;
    }

    @Implementation
    protected static void nativeFree(long viewer) {
        Board.of(viewer).free();
    }

    @Implementation
    protected static void nativeDraw(long viewer, Canvas canvas) {
        Board.of(viewer).draw(canvas);
    }

    @Implementation
    protected static void nativeResize(long viewer, int width, int height) {
        Board board = Board.of(viewer);
        board.width = width;
        board.height = height;
        board.scroll(0, 0);
    }

    @Implementation
    protected static boolean nativeTouch(long viewer, int action, float x, float y) {
        return Board.of(viewer).touch(action, x, y);
    }

    @Implementation
    protected static void nativeSetEnableScroll(long viewer, boolean enable) {
        Board.of(viewer).scrollEnabled = enable;
    }

    @Implementation
    protected static void nativeScroll(long viewer, int dx, int dy) {
        Board.of(viewer).scroll(dx, dy);
    }

    @Resetter
    public static void reset() {
        Board.sWorking = null;
    }
}
