// Part of the engine stand-in (stubs/engine): the natives of WbToolBar, on its viewer's Board. The
// stand-in's documents have no slides, so nativeIsSlidePlaying has no shadow (none plays).
package engine.wb;

import org.lh2015.meeting.conf.wb.WbToolBar;
import org.lh2015.meeting.conf.wb.defines.WBItemDrawInfo;
import org.lh2015.meeting.conf.wb.defines.WBScaleValue;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(WbToolBar.class)
public class ShadowWbToolBar {
    @RealObject
    private WbToolBar real;

    private Board b() {
        return Board.of(real, "nativeWbToolBar");
    }

    /** Draw configs exist for the item types PEN to ELLIPSE. */
    @Implementation
    protected void nativeChangeDrawConfig(int type, WBItemDrawInfo info) {
        if (type >= 0 && type < b().configs.length && info != null) {
            b().configs[type] = Board.copy(info, WBItemDrawInfo.class);
        }
    }

    @Implementation
    protected WBItemDrawInfo nativeGetDrawConfig(int type) {
        return type >= 0 && type < b().configs.length ? Board.copy(b().configs[type], WBItemDrawInfo.class) : null;
    }

    /** For the lines drawn from now on. */
    @Implementation
    protected void nativeChangeLineDrawProperty(int penStyle, int arrowType) {
        b().penStyle = penStyle;
        b().arrow = arrowType;
    }

    @Implementation
    protected void nativeStartDrawShape() {
        b().drawShape(true);
    }

    @Implementation
    protected void nativeStopDrawShape() {
        b().drawShape(false);
    }

    @Implementation
    protected void nativeChangeDrawShapeType(int type) {
        b().changeShapeType(type);
    }

    @Implementation
    protected int nativeGetDrawShapeType() {
        return b().shapeType;
    }

    @Implementation
    protected boolean nativeIsShapeDrawing() {
        return b().shapeDrawing;
    }

    @Implementation
    protected void nativeScale(WBScaleValue value) {
        b().scale(value);
    }

    /** The active document's; with none, the scale a new document gets. */
    @Implementation
    protected WBScaleValue nativeGetScaleValue() {
        return b().active == null ? new WBScaleValue() : Board.copy(b().active.scale, WBScaleValue.class);
    }

    @Implementation
    protected double nativeGetScalingRatio() {
        return b().active == null ? 1.0 : b().ratio(b().active);
    }

    @Implementation
    protected void nativeRotate(int angle) {
        b().rotate(angle);
    }

    @Implementation
    protected int nativeGetRotation() {
        return b().active == null ? 0 : b().active.rotation;
    }

    @Implementation
    protected void nativeClearActivePageItems() {
        if (b().active != null) {
            b().page().items.clear();
            b().render();
        }
    }

    @Implementation
    protected void nativeInsertImageInActivePage(String path) {
        b().insertImage(b().active, path);
    }

    @Implementation
    protected int nativeGetOPState() {
        return b().opState;
    }

    @Implementation
    protected String nativeGetDocName() {
        return b().active == null ? "" : b().active.name;
    }

    @Implementation
    protected int nativeNumOfDocPages() {
        return b().active == null ? 0 : b().active.pages.size();
    }

    /** 0-based; -1 with no document. */
    @Implementation
    protected int nativeIndexOfActivePage() {
        return b().active == null ? -1 : b().active.active;
    }

    @Implementation
    protected void nativeSwitchPage(int index) {
        b().switchPage(index);
    }

    /** A document is ready once it has been converted, and it has a tab only then. */
    @Implementation
    protected boolean nativeDocIsReady() {
        return b().active != null;
    }

    @Implementation
    protected boolean nativeActivePageIsReady() {
        return b().page() != null;
    }

    @Implementation
    protected void nativeChangeScaleOP(int op) {
        b().changeScaleOP(op);
    }

    @Implementation
    protected void nativeChangePageOP(int op) {
        b().changePageOP(op);
    }

    @Implementation
    protected void nativeChangeOPState(int state) {
        b().changeOPState(state);
    }
}
