/*
 * Asks native code which documents are still being converted and relays their begin, progress and
 * end events to the Callbacks given at construction. The three queries go straight to native
 * methods. The callbacks are fixed for the object's life, and a null Callbacks turns every event
 * into a no-op.
 */
package org.lh2015.meeting.conf.wb;

import org.chromium.base.annotations.CalledByNative;
import org.lh2015.meeting.conf.wb.defines.WBID;

/**
 * Documents being converted before they can be shown. WbViewer makes the one instance; the
 * native viewer reports progress through Callbacks.
 */
public class WbAnalysisWindow {
    long nativeWbAnalysisWindow;
    private final Callbacks mCallbacks;

    /**
     * Package-private, so only code in this package, such as WbViewer, can create it; the
     * callbacks cannot be changed later.
     */
    WbAnalysisWindow(Callbacks callbacks) {
        nativeWbAnalysisWindow = 0;
        mCallbacks = callbacks;
    }

    private native WBID[] nativeGetAnalysisDocs();
    private native boolean nativeHaveDocAnalysing();
    private native WBID nativeGetCurAnalysisDoc();

    public WBID[] getAnalysisDocs() {
        return nativeGetAnalysisDocs();
    }

    public boolean haveDocAnalysing() {
        return nativeHaveDocAnalysing();
    }

    public WBID getCurAnalysisDoc() {
        return nativeGetCurAnalysisDoc();
    }

    /*native call*/
    @CalledByNative
    void onAnalysisDocBegin(WBID docId, int error) {
        if (mCallbacks != null) {
            mCallbacks.onAnalysisDocBegin(docId, error);
        }
    }

    @CalledByNative
    void onAnalysisDocEnd(WBID docId, int error) {
        if (mCallbacks != null) {
            mCallbacks.onAnalysisDocEnd(docId, error);
        }
    }

    @CalledByNative
    void onAnalysisDocProgress(WBID docId, int cur, int total) {
        // cur and total are passed on unchanged; this class does not turn them into a percentage.
        if (mCallbacks != null) {
            mCallbacks.onAnalysisDocProgress(docId, cur, total);
        }
    }

    public interface Callbacks {
        void onAnalysisDocBegin(WBID docId, int error);

        void onAnalysisDocEnd(WBID docId, int error);

        void onAnalysisDocProgress(WBID docId, int cur, int total);
    }
}
