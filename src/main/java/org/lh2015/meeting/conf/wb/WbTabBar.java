/*
 * Connects the whiteboard viewer's document tabs to native code. Outgoing calls forward to private
 * natives of matching name and pick a document by WbTabBarItem or WBID. Incoming @CalledByNative
 * methods hand a WbDocEntry to the single Callbacks supplied at construction. Documents still
 * being converted get their own add, remove and switch events and their own close call,
 * closeAnalysingDoc. Nothing is cached in Java, so getDocs and getActiveDoc reflect native state
 * at the moment of the call.
 */
package org.lh2015.meeting.conf.wb;

import org.chromium.base.annotations.CalledByNative;
import org.lh2015.meeting.conf.wb.defines.WBID;
import org.lh2015.meeting.conf.wb.defines.WbDocSetting;

/**
 * The viewer's open documents, one tab each. WbViewer makes the one instance; the native viewer
 * reports changes through Callbacks.
 */
public class WbTabBar {
    /**
     * Set to 0 by the constructor. Nothing in this class changes it afterwards.
     */
    long nativeWbTabBar;
    /**
     * This may be null. Every event method checks it and drops the event when it is null, so a tab
     * bar built without callbacks still works for outgoing calls.
     */
    private final Callbacks mCallbacks;

    WbTabBar(Callbacks callbacks) {
        nativeWbTabBar = 0;
        mCallbacks = callbacks;
    }

    /**
     * These declarations must match their native counterparts in name and signature.
     */
    private native WbDocEntry[] nativeGetDocs();
    private native WbDocEntry nativeGetActiveDoc();
    private native WbDocEntry nativeGetDoc(WBID docId);
    private native int nativeNewDoc(String name);
    private native int nativeOpenDoc(String path, String password);
    private native void nativeSetSetting(WbDocSetting setting);
    /**
     * These take a WbTabBarItem, so a WbDocEntry returned by getDocs can be passed straight back,
     * since it extends that class.
     */
    private native void nativeChangeDocName(WbTabBarItem item, String name);
    private native void nativeCloseDoc(WbTabBarItem item);
    private native void nativeSwitchDoc(WbTabBarItem item);
    private native int nativeSaveDoc(WbTabBarItem item, String path);
    private native int nativeSaveActiveDoc(String path);
    private native void nativeCancelSaveDoc(WbTabBarItem item);
    /**
     * This takes only a WBID, matching documents in conversion that do not have a tab yet.
     */
    private native void nativeCloseAnalysingDoc(WBID docId);

    /**
     * newDoc, openDoc, saveDoc and saveActiveDoc return an error code, 0 on success. A document
     * that must be converted first goes to the analysis window before it gets a tab.
     */
    public WbDocEntry[] getDocs() {
        return nativeGetDocs();
    }

    public WbDocEntry getActiveDoc() {
        return nativeGetActiveDoc();
    }

    public WbDocEntry getDoc(WBID docId) {
        return nativeGetDoc(docId);
    }

    public int newDoc(String name) {
        return nativeNewDoc(name);
    }

    public int openDoc(String path, String password) {
        return nativeOpenDoc(path, password);
    }

    /**
     * setSetting returns nothing, so its effect shows only through later reads or events.
     */
    public void setSetting(WbDocSetting setting) {
        nativeSetSetting(setting);
    }

    public void changeDocName(WbTabBarItem item, String name) {
        nativeChangeDocName(item, name);
    }

    public void closeDoc(WbTabBarItem item) {
        nativeCloseDoc(item);
    }

    public void switchDoc(WbTabBarItem item) {
        nativeSwitchDoc(item);
    }

    public int saveDoc(WbTabBarItem item, String path) {
        return nativeSaveDoc(item, path);
    }

    public int saveActiveDoc(String path) {
        return nativeSaveActiveDoc(path);
    }

    public void cancelSaveDoc(WbTabBarItem item) {
        nativeCancelSaveDoc(item);
    }

    public void closeAnalysingDoc(WBID docId) {
        nativeCloseAnalysingDoc(docId);
    }

    /*native call*/
    @CalledByNative
    void onAddAnalysisDoc(WbDocEntry doc) {
        if (mCallbacks != null) {
            mCallbacks.onAddAnalysisDoc(doc);
        }
    }

    @CalledByNative
    void onAddDoc(WbDocEntry doc) {
        if (mCallbacks != null) {
            mCallbacks.onAddDoc(doc);
        }
    }

    @CalledByNative
    void onDocNameChanged(WbDocEntry doc) {
        if (mCallbacks != null) {
            mCallbacks.onDocNameChanged(doc);
        }
    }

    @CalledByNative
    void onRemoveAnalysisDoc(WbDocEntry doc) {
        if (mCallbacks != null) {
            mCallbacks.onRemoveAnalysisDoc(doc);
        }
    }

    @CalledByNative
    void onRemoveDoc(WbDocEntry doc) {
        if (mCallbacks != null) {
            mCallbacks.onRemoveDoc(doc);
        }
    }

    /**
     * cur and total come straight from native code. For example, cur 3 of total 12 is 25 percent.
     * Check total for zero before dividing.
     */
    @CalledByNative
    void onSaveDocProgress(WbDocEntry doc, int cur, int total) {
        if (mCallbacks != null) {
            mCallbacks.onSaveDocProgress(doc, cur, total);
        }
    }

    @CalledByNative
    void onSwitchAnalysisDoc(WbDocEntry doc) {
        if (mCallbacks != null) {
            mCallbacks.onSwitchAnalysisDoc(doc);
        }
    }

    @CalledByNative
    void onSwitchDoc(WbDocEntry doc) {
        if (mCallbacks != null) {
            mCallbacks.onSwitchDoc(doc);
        }
    }

    /**
     * This is the only event without a document. Listeners that need the current state ask
     * getActiveDoc.
     */
    @CalledByNative
    void onSwitchHomePage() {
        if (mCallbacks != null) {
            mCallbacks.onSwitchHomePage();
        }
    }

    /**
     * These methods are invoked directly from the native callbacks above, with no reposting to
     * another thread.
     */
    public interface Callbacks {
        void onAddAnalysisDoc(WbDocEntry doc);

        void onAddDoc(WbDocEntry doc);

        void onDocNameChanged(WbDocEntry doc);

        void onRemoveAnalysisDoc(WbDocEntry doc);

        void onRemoveDoc(WbDocEntry doc);

        void onSaveDocProgress(WbDocEntry doc, int cur, int total);

        void onSwitchAnalysisDoc(WbDocEntry doc);

        void onSwitchDoc(WbDocEntry doc);

        void onSwitchHomePage();
    }
}
