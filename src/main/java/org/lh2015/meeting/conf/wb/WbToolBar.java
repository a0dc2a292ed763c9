/*
 * Drives the whiteboard viewer's tools from Java: drawing style and shapes, zoom, rotation, page
 * navigation and the operation mode. Each public method forwards to a private native of matching
 * name. The three methods that take an enum convert it to its ordinal first, so native code sees
 * only ints. Change events come back through @CalledByNative methods that pass both the old and
 * new value to the single Callbacks given at construction. A listener can therefore react to the
 * difference without reading state again, since nothing is cached in Java.
 */
package org.lh2015.meeting.conf.wb;

import org.chromium.base.annotations.CalledByNative;
import org.lh2015.meeting.conf.wb.defines.WBID;
import org.lh2015.meeting.conf.wb.defines.WBItemDrawInfo;
import org.lh2015.meeting.conf.wb.defines.WBScaleValue;

/**
 * The viewer's tools: drawing, zoom, rotation, pages and the operation state. WbViewer makes the
 * one instance; the native viewer reports changes through Callbacks.
 */
public class WbToolBar {
    /**
     * The enums go to native code as their ordinals, so the constant order is the contract.
     * OPState ordinals are also the ints of getOPState and onOPStateChanged.
     */
    public enum ScaleOP {
        /**
         * ZoomIn through ActualSize map to 0 through 4. Inserting a constant before FitPage would
         * make FitPage send 4 instead of 3.
         */
        ZoomIn,
        ZoomOut,
        FitWidth,
        FitPage,
        ActualSize,
    }

    public enum PageOP {
        /**
         * FirstPage is 0, PrevPage 1, NextPage 2 and LastPage 3.
         */
        FirstPage,
        PrevPage,
        NextPage,
        LastPage,
    }

    public enum OPState {
        /**
         * Browse is 0, Draw 1, Erase 2 and Select 3. An int n from getOPState converts back with
         * OPState.values()[n] only while n is in the range 0 to 3.
         */
        Browse,
        Draw,
        Erase,
        Select,
    }

    /**
     * Set to 0 by the constructor. Nothing in this class changes it afterwards.
     */
    long nativeWbToolBar;
    /**
     * This may be null. Each event method checks it and drops the event when it is null.
     */
    private final Callbacks mCallbacks;

    WbToolBar(Callbacks callbacks) {
        nativeWbToolBar = 0;
        mCallbacks = callbacks;
    }

    /**
     * type selects which draw configuration is changed. getDrawConfig with the same type reads
     * that one back.
     */
    private native void nativeChangeDrawConfig(int type, WBItemDrawInfo info);
    private native WBItemDrawInfo nativeGetDrawConfig(int type);
    private native void nativeChangeLineDrawProperty(int penStyle, int arrowType);
    private native void nativeStartDrawShape();
    private native void nativeStopDrawShape();
    private native void nativeChangeDrawShapeType(int type);
    /**
     * The shape type travels as a plain int both ways. Unlike the operation setters, no enum wraps
     * it here.
     */
    private native int nativeGetDrawShapeType();
    private native boolean nativeIsShapeDrawing();
    private native void nativeScale(WBScaleValue value);
    private native WBScaleValue nativeGetScaleValue();
    /**
     * getScaleValue returns the structured setting and getScalingRatio the plain factor. Each has
     * its own change event, onScaleValueChanged and onScalingRatioChanged.
     */
    private native double nativeGetScalingRatio();
    private native void nativeRotate(int angle);
    private native int nativeGetRotation();
    private native void nativeClearActivePageItems();
    private native void nativeInsertImageInActivePage(String path);
    private native int nativeGetOPState();
    private native String nativeGetDocName();
    private native int nativeNumOfDocPages();
    private native int nativeIndexOfActivePage();
    private native void nativeSwitchPage(int index);
    private native boolean nativeIsSlidePlaying();
    private native boolean nativeDocIsReady();
    private native boolean nativeActivePageIsReady();
    private native void nativeChangeScaleOP(int op);
    private native void nativeChangePageOP(int op);
    private native void nativeChangeOPState(int state);

    /**
     * Page indexes are 0-based; angles are in degrees.
     */
    public void changeDrawConfig(int type, WBItemDrawInfo info) {
        nativeChangeDrawConfig(type, info);
    }

    public WBItemDrawInfo getDrawConfig(int type) {
        return nativeGetDrawConfig(type);
    }

    public void changeLineDrawProperty(int penStyle, int arrowType) {
        nativeChangeLineDrawProperty(penStyle, arrowType);
    }

    public void startDrawShape() {
        nativeStartDrawShape();
    }

    public void stopDrawShape() {
        nativeStopDrawShape();
    }

    public void changeDrawShapeType(int type) {
        nativeChangeDrawShapeType(type);
    }

    public int getDrawShapeType() {
        return nativeGetDrawShapeType();
    }

    public boolean isShapeDrawing() {
        return nativeIsShapeDrawing();
    }

    public void scale(WBScaleValue value) {
        nativeScale(value);
    }

    public WBScaleValue getScaleValue() {
        return nativeGetScaleValue();
    }

    public double getScalingRatio() {
        return nativeGetScalingRatio();
    }

    /**
     * angle is not normalised here. A call with 450 reaches native code as 450.
     */
    public void rotate(int angle) {
        nativeRotate(angle);
    }

    public int getRotation() {
        return nativeGetRotation();
    }

    public void clearActivePageItems() {
        nativeClearActivePageItems();
    }

    public void insertImageInActivePage(String path) {
        nativeInsertImageInActivePage(path);
    }

    public int getOPState() {
        return nativeGetOPState();
    }

    public String getDocName() {
        return nativeGetDocName();
    }

    public int numOfDocPages() {
        return nativeNumOfDocPages();
    }

    public int indexOfActivePage() {
        return nativeIndexOfActivePage();
    }

    /**
     * index is not checked here. The valid range is 0 to numOfDocPages() - 1, so 0 to 9 for a
     * ten-page document.
     */
    public void switchPage(int index) {
        nativeSwitchPage(index);
    }

    public boolean isSlidePlaying() {
        return nativeIsSlidePlaying();
    }

    public boolean docIsReady() {
        return nativeDocIsReady();
    }

    public boolean activePageIsReady() {
        return nativeActivePageIsReady();
    }

    /**
     * op.ordinal() is the int native code receives, so ZoomOut sends 1. A null op throws
     * NullPointerException here, before any native call.
     */
    public void changeScaleOP(ScaleOP op) {
        nativeChangeScaleOP(op.ordinal());
    }

    public void changePageOP(PageOP op) {
        nativeChangePageOP(op.ordinal());
    }

    /**
     * Native code receives the same ints that getOPState and onOPStateChanged report, so Erase
     * goes out as 2 and comes back as 2.
     */
    public void changeOPState(OPState state) {
        nativeChangeOPState(state.ordinal());
    }

    /*native call*/
    @CalledByNative
    void onDrawShapeTypeChanged(int oldType, int newType) {
        if (mCallbacks != null) {
            mCallbacks.onDrawShapeTypeChanged(oldType, newType);
        }
    }

    /**
     * For example, switching from Browse to Erase arrives as (0, 2).
     */
    @CalledByNative
    void onOPStateChanged(int oldState, int newState) {
        if (mCallbacks != null) {
            mCallbacks.onOPStateChanged(oldState, newState);
        }
    }

    @CalledByNative
    void onRotationChanged(int oldAngle, int newAngle) {
        if (mCallbacks != null) {
            mCallbacks.onRotationChanged(oldAngle, newAngle);
        }
    }

    /**
     * Both values are objects built by native code. Comparing them tells the listener which part
     * of the scale setting changed.
     */
    @CalledByNative
    void onScaleValueChanged(WBScaleValue oldValue, WBScaleValue newValue) {
        if (mCallbacks != null) {
            mCallbacks.onScaleValueChanged(oldValue, newValue);
        }
    }

    @CalledByNative
    void onScalingRatioChanged(double oldRatio, double newRatio) {
        if (mCallbacks != null) {
            mCallbacks.onScalingRatioChanged(oldRatio, newRatio);
        }
    }

    @CalledByNative
    void onShowDocChanged(WBID oldDocId, WBID newDocId) {
        if (mCallbacks != null) {
            mCallbacks.onShowDocChanged(oldDocId, newDocId);
        }
    }

    /**
     * Indexes are 0-based, so moving from the first page to the second arrives as (0, 1).
     */
    @CalledByNative
    void onShowPageChanged(int oldPageIndex, int newPageIndex) {
        if (mCallbacks != null) {
            mCallbacks.onShowPageChanged(oldPageIndex, newPageIndex);
        }
    }

    @CalledByNative
    void onSlidePlayStateChanged(boolean playing) {
        if (mCallbacks != null) {
            mCallbacks.onSlidePlayStateChanged(playing);
        }
    }

    @CalledByNative
    void onStartDrawShape() {
        if (mCallbacks != null) {
            mCallbacks.onStartDrawShape();
        }
    }

    @CalledByNative
    void onStopDrawShape() {
        if (mCallbacks != null) {
            mCallbacks.onStopDrawShape();
        }
    }

    /**
     * These methods are invoked directly from the native callbacks above, so listeners run on the
     * native thread and must post any UI work themselves.
     */
    public interface Callbacks {
        void onDrawShapeTypeChanged(int oldType, int newType);

        void onOPStateChanged(int oldState, int newState);

        void onRotationChanged(int oldAngle, int newAngle);

        void onScaleValueChanged(WBScaleValue oldValue, WBScaleValue newValue);

        void onScalingRatioChanged(double oldRatio, double newRatio);

        void onShowDocChanged(WBID oldDocId, WBID newDocId);

        void onShowPageChanged(int oldPageIndex, int newPageIndex);

        void onSlidePlayStateChanged(boolean playing);

        void onStartDrawShape();

        void onStopDrawShape();
    }
}
