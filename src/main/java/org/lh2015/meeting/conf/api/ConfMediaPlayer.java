/*
 * Forwards each player call straight to a native method of the same name and passes native events
 * on to a single Listener. The Java object keeps no playback state of its own: duration, position
 * and volume are read back from native code on each call. The native side calls the on* methods,
 * and each one drops its event when no listener is set, so events that arrive before setListener
 * are lost, not queued.
 */
package org.lh2015.meeting.conf.api;

import org.chromium.base.annotations.CalledByNative;

/**
 * Plays a media file or stream into the conference. open* return at once; whether the media
 * opened is reported through the listener. Times are in milliseconds.
 */
public class ConfMediaPlayer {
    long nativeConfMediaPlayer;
    /**
     * Only one listener is held; setListener replaces any earlier one, and passing null silences
     * every callback.
     */
    private Listener mListener;

    public ConfMediaPlayer() {
        nativeConfMediaPlayer = 0;
    }

    private native int nativeOpenUri(String uri, String username, String password, long caching, long interval, long timeout);
    private native int nativeOpenFile(String file, long interval);
    private native int nativePause(boolean pause);
    private native int nativeClose();
    private native long nativeGetDuration();
    private native long nativeGetCurrentPosition();
    private native int nativeSetCurrentPosition(long position);
    private native int nativeSetVolume(int volume);
    private native int nativeGetVolume();

    /**
     * interval is how often the position is reported; caching and timeout bound the network
     * buffering and the opening of a stream.
     */
    public int openUri(String uri, String username, String password, long caching, long interval, long timeout) {
        return nativeOpenUri(uri, username, password, caching, interval, timeout);
    }

    /**
     * Opens a local file; unlike openUri it takes no credentials, caching or timeout, only the
     * interval between position reports.
     */
    public int openFile(String file, long interval) {
        return nativeOpenFile(file, interval);
    }

    public int pause(boolean pause) {
        return nativePause(pause);
    }

    public int close() {
        return nativeClose();
    }

    public long getDuration() {
        return nativeGetDuration();
    }

    public long getCurrentPosition() {
        return nativeGetCurrentPosition();
    }

    /**
     * position uses the same milliseconds that getDuration and getCurrentPosition return.
     */
    public int setCurrentPosition(long position) {
        return nativeSetCurrentPosition(position);
    }

    public int setVolume(int volume) {
        return nativeSetVolume(volume);
    }

    public int getVolume() {
        return nativeGetVolume();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /*native call*/
    @CalledByNative
    void onMediaPlayerOpened(int error) {
        if (mListener != null) {
            mListener.onMediaPlayerOpened(error);
        }
    }

    @CalledByNative
    void onMediaPlayerDurationChanged(long duration) {
        if (mListener != null) {
            mListener.onMediaPlayerDurationChanged(duration);
        }
    }

    @CalledByNative
    void onMediaPlayerPositionChanged(long position) {
        if (mListener != null) {
            mListener.onMediaPlayerPositionChanged(position);
        }
    }

    @CalledByNative
    void onMediaPlayerCompleted() {
        if (mListener != null) {
            mListener.onMediaPlayerCompleted();
        }
    }

    @CalledByNative
    void onMediaPlayerError(int error) {
        if (mListener != null) {
            mListener.onMediaPlayerError(error);
        }
    }

    /**
     * Each method mirrors one on* callback above with the same arguments, so a new event needs
     * both a native-called method and a matching method here.
     */
    public interface Listener {
        void onMediaPlayerOpened(int error);

        void onMediaPlayerDurationChanged(long duration);

        void onMediaPlayerPositionChanged(long position);

        void onMediaPlayerCompleted();

        void onMediaPlayerError(int error);
    }
}
