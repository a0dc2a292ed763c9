/*
 * Bridges whiteboard events from native code to Java listeners. The constructor creates a native
 * peer and hands it this object, after which native code calls the methods marked CalledByNative.
 * Each of those forwards its arguments unchanged to every observer in one of three lists, chosen
 * by event family: whiteboard state, document run state, or window display. Only code in this
 * package can create a sink, register observers or free it, and the native peer is released only
 * by dispose, not by finalization.
 */
package org.lh2015.meeting.conf.wb;

import org.chromium.base.ObserverList;
import org.chromium.base.annotations.CalledByNative;
import org.lh2015.meeting.conf.wb.defines.WBID;
import org.lh2015.meeting.conf.wb.defines.WBScaleValue;
import org.lh2015.meeting.conf.wb.defines.WBScene;
import org.lh2015.meeting.conf.wb.defines.WBSlideAnimInfo;
import org.lh2015.meeting.conf.wb.defines.WBSlidePlayInfo;
import org.lh2015.meeting.conf.wb.defines.WBUserSyncInfo;

public class WbSink {
    /**
     * Native code sends window types as ints, which are turned into these constants by ordinal: 0
     * is HomePage, 1 is Workspace and 2 is DocAnalysis. Reordering or inserting constants changes
     * what every incoming value means.
     */
    public enum WindowType {
        HomePage,
        Workspace,
        DocAnalysis,
    };
    
    /**
     * Listener set for whiteboard-level state; each method is called once per event from the
     * WbSink method of the same name.
     */
    public interface WBStateChangeObserver{
        
        /**
         * 增量演示模式状态变化时通知。
         * @param syncMode the new mode's int value.
         */
        void onInitiativeSyncModeChanged(int syncMode);

        /**
         * 白板锁状态变化通知。
         * @param locked true means now is locked. otherwise unlocked.
         */
        void onLockStateChanged(boolean locked);

        /**
         * 白板编辑权限变化时通知。
         * @param allowed true means now has oper permission, otherwise not.
         */
        void onOperPermissionChanged(boolean allowed);

        /**
         * 增量同步模式激活/去除时通知。
         * @param syncerInfo the associated syncer's info.
         */
        void onPassiveSyncModeChanged(WBUserSyncInfo syncerInfo);

        /**
         * 开启白板时通知。
         */
        void onStartWork();

        /**
         * 结束白板时通知。
         *
         * @param stopWorkReason the reason why has stopped.
         */
        void onStopWork(int stopWorkReason);

        /**
         * 白板主场景变化时通知。
         */
        void onWBSceneChanged(WBScene oldScene, WBScene newScene);
    };
    
    /**
     * Listener set for document view changes; each event carries the document id plus the old and
     * new values.
     */
    public interface DocRunStateChangeObserver{
        /**
         * 激活文档变化时通知。
         */
        void viewsActiveDocChangedNotify(final WBID oldDocId, final WBID newDocId);

        /**
         * 文档名称变化时通知。
         */
        void viewsDocNameChangedNotify(final WBID docId, final String name);

        /**
         * 文档页变化时通知。
         */
        void viewsDocPageChangedNotify(final WBID docId, final int oldPageIndex, final WBID oldPageId, final int newPageIndex, final WBID newPageId);

        /**
         * 文档旋转角度变化时通知。
         */
        void viewsDocRotationChangedNotify(final WBID docId, final int oldAngle, final int newAngle);

        /**
         * 文档缩放类型变化时通知。
         */
        void viewsDocScaleTypeChangedNotify(final WBID docId, final WBScaleValue oldScale, final WBScaleValue newScale);

        /**
         * 文档缩放比例变化时通知。
         */
        void viewsDocScalingRatioChangedNotify(final WBID docId, final double oldRatio, final double newRatio);

        /**
         * 文档页内步进变化时通知。
         */
        void viewsDocSlideChangedNotify(final WBID docId, final int oldSlideIndex, final WBID oldPageId, final WBSlideAnimInfo oldAnimInfo, final int newSlideIndex,
                final WBID newPageId, final WBSlideAnimInfo newAnimInfo);

        /**
         * 文档动画参数变化时通知。
         */
        void viewsDocSlidePlayInfoChangedNotify(final WBID docId, final int oldSlideIndex, final WBID oldPageId, final WBSlidePlayInfo oldPlayInfo, final int newSlideIndex,
                final WBID newPageId, final WBSlidePlayInfo newPlayInfo);
    }
    
    /**
     * Receives the window type already converted from the native int.
     */
    public interface WindowShowStateChangeObserver {
        void viewsWindowChangedNotify(WindowType curWinType);
    };
    
    /**
     * Field initializers run before this body, so the observer lists already exist when the native
     * peer receives this object and may call back.
     */
    WbSink(){ 
        this.nativeWbSink = nativeCreateWbSink(this);
    }
    
    /**
     * The returned long is the peer's address, and it is what nativeFreeWbSink takes back in
     * dispose.
     */
    private static native long  nativeCreateWbSink(WbSink sink);
    private static native void  nativeFreeWbSink(long pWbSink);
    
    /**
     * Each list holds one event family, so registering on one list has no effect on the others.
     */
    void addWBStateChangeObserver(WBStateChangeObserver observer){ this.mWBStateChangeObservers.addObserver(observer); }
    void addDocRunStateChangeObserver(DocRunStateChangeObserver observer){ this.mDocRunStateChangeObservers.addObserver(observer); }
    void addWindowShowStateChangeObserver(WindowShowStateChangeObserver observer){ this.mWindowShowStateChangeObservers.addObserver(observer); }
    
    void removeWBStateChangeObserver(WBStateChangeObserver observer){  this.mWBStateChangeObservers.removeObserver(observer); }
    void removeDocRunStateChangeObserver(DocRunStateChangeObserver observer){ this.mDocRunStateChangeObservers.removeObserver(observer); }
    void removeWindowShowStateChangeObserver(WindowShowStateChangeObserver observer){ this.mWindowShowStateChangeObservers.removeObserver(observer);  }
    
    /**
     * Releases the native peer, but the address stays stored in the final field, so nothing should
     * pass getNativeWbSink to native code after this.
     */
    void dispose(){
        WbSink.nativeFreeWbSink(this.nativeWbSink);
    }
    
    /**
     * Lets package code hand the peer address to other native calls; the address is valid only
     * between construction and dispose.
     */
    long getNativeWbSink(){ return this.nativeWbSink; }
    /**
     * Observers are called synchronously in list order on whichever thread native code uses. An
     * exception thrown by one observer stops delivery to the rest and propagates back to the
     * native caller.
     */
    @CalledByNative
    void onInitiativeSyncModeChanged(int syncMode){
        for(WBStateChangeObserver ob : mWBStateChangeObservers){
            ob.onInitiativeSyncModeChanged(syncMode);
        }
    }
    @CalledByNative
    void onLockStateChanged(boolean isLocked){
        for(WBStateChangeObserver ob : mWBStateChangeObservers){
            ob.onLockStateChanged(isLocked);
        }
    }
    @CalledByNative
    void onOperPermissionChanged(boolean hasPermission){
        for(WBStateChangeObserver ob : mWBStateChangeObservers){
            ob.onOperPermissionChanged(hasPermission);
        }
    }
    /**
     * The same syncer info reference is passed to all observers rather than a copy per observer.
     */
    @CalledByNative
    void onPassiveSyncModeChanged(WBUserSyncInfo syncerInfo){
        for(WBStateChangeObserver ob : mWBStateChangeObservers){
            ob.onPassiveSyncModeChanged(syncerInfo);
        }
    }
    @CalledByNative
    void onStartWork(){
        for(WBStateChangeObserver ob : mWBStateChangeObservers){
            ob.onStartWork();
        }
    }
    @CalledByNative
    void onStopWork(int stopReason){
        for(WBStateChangeObserver ob : mWBStateChangeObservers){
            ob.onStopWork(stopReason);
        }
    }
    @CalledByNative
    void onWBSceneChanged(WBScene oldScene, WBScene newScene){
        for(WBStateChangeObserver ob : mWBStateChangeObservers){
            ob.onWBSceneChanged(oldScene, newScene);
        }
    }
    /**
     * Document callbacks pass the old and new values straight through; this class neither compares
     * them nor filters out events where they are equal.
     */
    @CalledByNative
    void viewsActiveDocChangedNotify(final WBID oldDocId, final WBID newDocId){
        for(DocRunStateChangeObserver ob : mDocRunStateChangeObservers){
            ob.viewsActiveDocChangedNotify(oldDocId, newDocId);
        }
    }
    @CalledByNative
    void viewsDocNameChangedNotify(final WBID docId, final String name) {
        for(DocRunStateChangeObserver ob : mDocRunStateChangeObservers){
            ob.viewsDocNameChangedNotify(docId, name);
        }
    }
    @CalledByNative
    void viewsDocPageChangedNotify(final WBID docId, final int oldPageIndex, final WBID oldPageId, final int newPageIndex, final WBID newPageId){
        for(DocRunStateChangeObserver ob : mDocRunStateChangeObservers){
            ob.viewsDocPageChangedNotify(docId, oldPageIndex, oldPageId, newPageIndex, newPageId);
        }
    }
    @CalledByNative
    void viewsDocRotationChangedNotify(final WBID docId, final int oldAngle, final int newAngle){
        for(DocRunStateChangeObserver ob : mDocRunStateChangeObservers){
            ob.viewsDocRotationChangedNotify(docId, oldAngle, newAngle);
        }
    }
    @CalledByNative
    void viewsDocScaleTypeChangedNotify(final WBID docId, final WBScaleValue oldScale, final WBScaleValue newScale){
        for(DocRunStateChangeObserver ob : mDocRunStateChangeObservers){
            ob.viewsDocScaleTypeChangedNotify(docId, oldScale, newScale);
        }
    }
    @CalledByNative
    void viewsDocScalingRatioChangedNotify(final WBID docId, final double oldRatio, final double newRatio){
        for(DocRunStateChangeObserver ob : mDocRunStateChangeObservers){
            ob.viewsDocScalingRatioChangedNotify(docId, oldRatio, newRatio);
        }
    }
    /**
     * Slide events carry the index, page id and animation info for both the old and the new slide,
     * passed in that order.
     */
    @CalledByNative
    void viewsDocSlideChangedNotify(final WBID docId, final int oldSlideIndex, final WBID oldPageId, final WBSlideAnimInfo oldAnimInfo, final int newSlideIndex,
            final WBID newPageId, final WBSlideAnimInfo newAnimInfo){
        for(DocRunStateChangeObserver ob : mDocRunStateChangeObservers){
            ob.viewsDocSlideChangedNotify(docId, oldSlideIndex, oldPageId, oldAnimInfo, newSlideIndex, newPageId, newAnimInfo);
        }
    }
    @CalledByNative
    void viewsDocSlidePlayInfoChangedNotify(final WBID docId, final int oldSlideIndex, final WBID oldPageId, final WBSlidePlayInfo oldPlayInfo, final int newSlideIndex,
            final WBID newPageId, final WBSlidePlayInfo newPlayInfo){
        for(DocRunStateChangeObserver ob : mDocRunStateChangeObservers){
            ob.viewsDocSlidePlayInfoChangedNotify(docId, oldSlideIndex, oldPageId, oldPlayInfo, newSlideIndex, newPageId, newPlayInfo);
        }
    }
    /**
     * Converts by ordinal inside the loop, so each observer gets the same constant. A value below
     * 0 or above 2 throws ArrayIndexOutOfBoundsException at the first observer, and with no
     * observers no conversion happens at all.
     */
    @CalledByNative
    void viewsWindowChangedNotify(final int winType){
        for(WindowShowStateChangeObserver ob : mWindowShowStateChangeObservers){
           ob.viewsWindowChangedNotify(WindowType.values()[winType]);
        }
    }
    
    /// Java field.
    private final ObserverList<WBStateChangeObserver> mWBStateChangeObservers = new ObserverList<WbSink.WBStateChangeObserver>();
    /**
     * The three lists are created with the object and never replaced, so observers stay registered
     * until removed or until the sink is discarded.
     */
    private final ObserverList<DocRunStateChangeObserver> mDocRunStateChangeObservers = new ObserverList<WbSink.DocRunStateChangeObserver>();
    private final ObserverList<WindowShowStateChangeObserver> mWindowShowStateChangeObservers = new ObserverList<WbSink.WindowShowStateChangeObserver>();
    
    /// Native field.
    private final long nativeWbSink;
}
