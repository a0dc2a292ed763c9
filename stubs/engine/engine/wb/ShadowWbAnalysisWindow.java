// Part of the engine stand-in (stubs/engine): the natives of WbAnalysisWindow, on its viewer's
// Board: the documents being converted, the first of them now.
package engine.wb;

import org.lh2015.meeting.conf.wb.WbAnalysisWindow;
import org.lh2015.meeting.conf.wb.defines.WBID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(WbAnalysisWindow.class)
public class ShadowWbAnalysisWindow {
    @RealObject
    private WbAnalysisWindow real;

    private Board b() {
        return Board.of(real, "nativeWbAnalysisWindow");
    }

    @Implementation
    protected WBID[] nativeGetAnalysisDocs() {
        return b().analysing.stream().map(d -> d.id).toArray(WBID[]::new);
    }

    @Implementation
    protected boolean nativeHaveDocAnalysing() {
        return !b().analysing.isEmpty();
    }

    @Implementation
    protected WBID nativeGetCurAnalysisDoc() {
        return b().analysing.isEmpty() ? null : b().analysing.get(0).id;
    }
}
