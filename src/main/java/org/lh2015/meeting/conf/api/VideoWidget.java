/*
 * Base for video display targets. It holds a fixed account and device id, a native preview handle
 * that is set and cleared from outside, and a list of size observers that subclasses notify.
 * Subclasses supply the native window, the size and the preview state.
 */
package org.lh2015.meeting.conf.api;

import java.util.LinkedList;
import java.util.Objects;

public abstract class VideoWidget {
    public interface Observer {
        void onVideoWidgetSizeChanged(VideoWidget vw, int width, int height);
    }

    private final String mAccount;
    private final int mDeviceId;
    /**
     * 0 means not attached to a native preview; ConfVideo checks this to decide whether to add or
     * remove a preview.
     */
    private long mNativePreview;

    /**
     * Package-visible so subclasses can notify observers directly. The list allows duplicates, and
     * remove drops only the first match.
     */
    final LinkedList<VideoWidget.Observer> mObservers;

    public VideoWidget(String account, int deviceId) {
        mObservers = new LinkedList<>();
        mAccount = account;
        mDeviceId = deviceId;
        mNativePreview = 0;
    }

    public String getAccount() {
        return mAccount;
    }

    public int getDeviceId() {
        return mDeviceId;
    }
    
    public abstract long getNativeWindow();

    public void setNativePreview(long nativePreview) {
        mNativePreview = nativePreview;
    }

    public  long getNativePreview() {
        return mNativePreview;
    }

    public abstract int getWidth();

    public abstract int getHeight();
    
    public abstract boolean isPreview();

    public void addObserver(VideoWidget.Observer obs) {
        mObservers.add(obs);
    }

    public void removeObserver(VideoWidget.Observer obs) {
        mObservers.remove(obs);
    }

    /**
     * Equality and hash include the preview handle, so a widget's identity changes when it is
     * attached or detached. A widget placed in a hash set before addPreviewer is no longer found
     * there afterwards.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoWidget that = (VideoWidget) o;
        return mDeviceId == that.mDeviceId &&
                mNativePreview == that.mNativePreview &&
                mAccount.equals(that.mAccount);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mAccount, mDeviceId, mNativePreview);
    }
}
