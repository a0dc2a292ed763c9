package org.lh2015.meeting.conf.api;

import org.chromium.base.annotations.CalledByNative;

/**
 * Brings IP streams (for example RTSP cameras) into the conference as sources.
 */
public class ConfIPStream {
    /**
     * Set to 0 by the constructor. Nothing in this class changes it afterwards.
     */
    long nativeConfIPStream;
    private Listener mListener;

    public ConfIPStream() {
        nativeConfIPStream = 0;
    }

    private native int nativeAdd(String uri, String username, String password, long caching, boolean disable, boolean mic, String video, String audio);
    private native void nativeRemove(int id);

    /**
     * add returns the new stream's id at once; onIPStreamAdded reports whether it opened. disable
     * adds it switched off, mic takes its sound as a microphone, and video and audio name the
     * devices it shows as.
     */
    public int add(String uri, String username, String password, long caching, boolean disable, boolean mic, String video, String audio) {
        return nativeAdd(uri, username, password, caching, disable, mic, video, audio);
    }

    public void remove(int id) {
        nativeRemove(id);
    }

    /**
     * Only one listener is kept, and a new one replaces the old. With null, every event below is
     * dropped.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /*native call*/
    @CalledByNative
    void onIPStreamAdded(int id, int error) {
        if (mListener != null) {
            mListener.onIPStreamAdded(id, error);
        }
    }

    @CalledByNative
    void onIPStreamRunError(int id, int error) {
        if (mListener != null) {
            mListener.onIPStreamRunError(id, error);
        }
    }

    @CalledByNative
    void onIPStreamCompleted(int id) {
        if (mListener != null) {
            mListener.onIPStreamCompleted(id);
        }
    }

    public interface Listener {
        void onIPStreamAdded(int id, int error);

        void onIPStreamRunError(int id, int error);

        void onIPStreamCompleted(int id);
    }
}
