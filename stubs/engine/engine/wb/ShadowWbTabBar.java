// Part of the engine stand-in (stubs/engine): the natives of WbTabBar, on its viewer's Board.
package engine.wb;

import org.lh2015.meeting.conf.wb.WbDocEntry;
import org.lh2015.meeting.conf.wb.WbTabBar;
import org.lh2015.meeting.conf.wb.WbTabBarItem;
import org.lh2015.meeting.conf.wb.defines.WBID;
import org.lh2015.meeting.conf.wb.defines.WbDocSetting;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(WbTabBar.class)
public class ShadowWbTabBar {
    @RealObject
    private WbTabBar real;

    private Board b() {
        return Board.of(real, "nativeWbTabBar");
    }

    @Implementation
    protected WbDocEntry[] nativeGetDocs() {
        return b().docs.stream().map(b()::entry).toArray(WbDocEntry[]::new);
    }

    @Implementation
    protected WbDocEntry nativeGetActiveDoc() {
        return b().active == null ? null : b().entry(b().active);
    }

    @Implementation
    protected WbDocEntry nativeGetDoc(WBID docId) {
        Board.Doc d = b().find(b().docs, docId);
        return d == null ? null : b().entry(d);
    }

    @Implementation
    protected int nativeNewDoc(String name) {
        b().add(b().doc(name));
        return Board.OK;
    }

    /** The stand-in's documents have no password. */
    @Implementation
    protected int nativeOpenDoc(String path, String password) {
        return path == null ? Board.NO_FILE : b().openDoc(path);
    }

    /** For the documents made from now on; a page size must be positive. */
    @Implementation
    protected void nativeSetSetting(WbDocSetting setting) {
        if (setting != null && setting.page_width > 0 && setting.page_height > 0) {
            b().setting = Board.copy(setting, WbDocSetting.class);
        }
    }

    @Implementation
    protected void nativeChangeDocName(WbTabBarItem item, String name) {
        b().changeDocName(item, name);
    }

    @Implementation
    protected void nativeCloseDoc(WbTabBarItem item) {
        b().closeDoc(item);
    }

    @Implementation
    protected void nativeSwitchDoc(WbTabBarItem item) {
        Board.Doc d = b().find(item);
        if (d != null) {
            b().show(d);
        }
    }

    @Implementation
    protected int nativeSaveDoc(WbTabBarItem item, String path) {
        return b().save(b().find(item), path);
    }

    @Implementation
    protected int nativeSaveActiveDoc(String path) {
        return b().save(b().active, path);
    }

    @Implementation
    protected void nativeCancelSaveDoc(WbTabBarItem item) {
        Board.Doc d = b().find(item);
        if (d != null) {
            b().handler.removeCallbacksAndMessages(d);
        }
    }

    @Implementation
    protected void nativeCloseAnalysingDoc(WBID docId) {
        b().closeAnalysingDoc(docId);
    }
}
