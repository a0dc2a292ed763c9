/*
 * Drives one UVC camera from a dedicated handler thread and multiplexes many logical stream ids
 * onto the device's stream types 0, 1 and 2, choosing the type by requested area. openStream,
 * setBitrate, setFrameRate and closeStream post work that edits openedStreams. While capture runs
 * (uvc non-null), that work also programs the device from each type's current entry, which is the
 * one with the lowest frame rate. Encoded frames arrive through previewCallback on the handler
 * thread, are copied into a direct ByteBuffer and go to every observer once per stream id sharing
 * that type. Preview surface changes from the VideoSink, startCapture and restarts all go through
 * resetCamera, which reopens the device and restores every stream; dispose ends the thread.
 */
package org.lh2015.qrtc;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.Surface;

import com.mingri.uvc.Uvc;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.webrtc.Logging;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoSink;

class UvcWrapper {
    private static final String TAG = "UvcWrapper";
    private static final String THREAD_NAME = "UVC";

    /**
     * One frame produces one call per stream id of its type, and all those calls share the same
     * ByteBuffer instance, so a consumer that moves its position changes what later calls see.
     */
    public interface OnStreamAvailableObserver {
        void onStreamAvailable(int streamId, ByteBuffer byteBuffer, int width, int height);
    }

    /**
     * State per device stream type: the size the device encodes at, every logical id sharing it,
     * and current, whose settings are the ones programmed; needResetBitRate defers re-sending the
     * rates until the next frame of this type arrives.
     */
    static class Stream {
        byte streamType;
        Uvc.Size size;
        boolean needResetBitRate;
        List<StreamInfo> infoList;
        StreamInfo current;

        Stream() {
            infoList = new ArrayList<>();
        }
    }

    /**
     * Settings for one logical stream id; frameRate, bitrate and qp are stored clamped, rcMode and
     * frameInterval as given, and rcMode 2 makes qp both the minimum and maximum QP.
     */
    static class StreamInfo {
        int streamId;
        byte rcMode;
        byte frameRate;
        int bitrate;
        byte qp;
        int frameInterval;
    }

    /**
     * Non-null only while capture runs; after construction it is read and replaced inside handler
     * tasks, and null tells every task to skip device calls.
     */
    private Uvc uvc;
    private final Handler handler;
    /**
     * Guards observers_, because add and remove may run on any thread while frame delivery
     * iterates on the handler thread.
     */
    private final Object observersLock = new Object();
    /**
     * Guards captureVideoSinkSurface between the sink's surface callbacks and resetCamera on the
     * handler thread.
     */
    private final Object sinkLocker = new Object();
    /**
     * Read once in the constructor; every size choice comes from this list, and an empty list
     * makes getSupportVideoSize return null.
     */
    private final List<Uvc.Size> sizes;
    /**
     * Ids start at 0, increase by one per openStream and are never reused.
     */
    private int streamIdBase = 0;
    private final List<OnStreamAvailableObserver> observers_ = new ArrayList<>();
    /**
     * Reacts only to the current captureVideoSink; creating or destroying its surface restarts a
     * running device so preview attaches to the new surface or to none.
     */
    private final VideoSink.SurfaceCallback surfaceCallback = new VideoSink.SurfaceCallback() {
        @Override
        public void onSurfaceCreated(VideoSink videoSink, Surface surface) {
            if (captureVideoSink == videoSink) {
                synchronized (sinkLocker) {
                captureVideoSinkSurface = surface;
                }
                // The restart is posted only if capture is running at that moment; otherwise the
                // stored surface is picked up by the next startCapture.
                handler.post(() -> {
                    if (uvc != null)
                        resetCamera();
                });
            }
        }

        // Size and format changes need no restart, so only creation and destruction act.
        @Override
        public void onSurfaceChanged(VideoSink videoSink, Surface surface, int format, int width, int height) {

        }

        @Override
        public void onSurfaceDestroyed(VideoSink videoSink, Surface surface) {
            if (captureVideoSink == videoSink) {
                synchronized (sinkLocker) {
                captureVideoSinkSurface = null;
                }
                handler.post(() -> {
                    if (uvc != null)
                        resetCamera();
                });
            }
        }
    };
    /**
     * Receives every encoded frame on the handler thread and fans it out to the observers of the
     * matching stream type.
     */
    private final Uvc.PreviewCallback previewCallback = new Uvc.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] bytes, Uvc uvc) {
            // invoke in thread: handler
            if (UvcWrapper.this.uvc == null)
                return;
            // The first byte carries per-frame metadata whose low two bits give the stream type,
            // e.g. 0x05 & 0x3 = 1. It is then overwritten before delivery: 0 when the second byte
            // is 0, else 0xFF.
            byte idr = bytes[0];
            bytes[0] = bytes[1] == 0 ? (byte) 0 : (byte) 0xFF;
            byte streamType = (byte) (idr & 0x3);
            // Frames of a type that was never opened, or whose entries were all closed, are
            // dropped here.
            Stream stream = openedStreams.get((int) streamType);
            if (stream == null || stream.infoList.isEmpty())
                return;
            // Set after a restart or a new current entry, so the first frame re-sends bitrate and
            // frame rate from current; rcMode 2 sends qp as both minimum and maximum, other modes
            // send 5 and 51.
            if (stream.needResetBitRate && stream.current != null) {
                stream.needResetBitRate = false;
                byte rcMode = stream.current.rcMode;
                byte maxQp = rcMode == 2 ? stream.current.qp : (byte) 51;
                UvcWrapper.this.uvc.setStreamBitRate(streamType, (byte) 5, stream.current.rcMode,
                        rcMode == 2 ? stream.current.qp : 5, maxQp, stream.current.bitrate);
                UvcWrapper.this.uvc.setStreamFrameRate(stream.streamType, stream.current.frameRate);
            }
            // Each frame is copied into a fresh direct buffer and rewound so position 0 is the
            // frame's first byte.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bytes.length);
            byteBuffer.put(bytes);
            byteBuffer.rewind();
            // Holding observersLock for the whole fan-out makes add and remove from other threads
            // wait until every observer and stream id has been served.
            synchronized (observersLock) {
                for (OnStreamAvailableObserver observer: observers_)
                    for (StreamInfo streamInfo: stream.infoList)
                        observer.onStreamAvailable(
                                streamInfo.streamId,
                                byteBuffer,
                                stream.size.width,
                                stream.size.height);
            }
        }
    };

    /**
     * Keyed by stream type and touched only on the handler thread; a type may stay here with an
     * empty infoList after closeStream until resetCamera drops it.
     */
    private final HashMap<Integer, Stream> openedStreams = new HashMap<>();
    /**
     * Sink whose surface shows the preview, chosen by setPreviewDisplay.
     */
    private VideoSink captureVideoSink;
    /**
     * Latest surface of that sink, or null; resetCamera binds the device to it.
     */
    private Surface captureVideoSinkSurface;

    /**
     * Opens the device only long enough to read its supported sizes, then releases it and leaves
     * uvc null, so capture stays off until startCapture. The handler thread started here runs
     * until dispose.
     */
    UvcWrapper() {
        HandlerThread thread = new HandlerThread(THREAD_NAME);
        thread.start();
        handler = new Handler(thread.getLooper());
        uvc = Uvc.open(1);
        sizes = uvc.getSupportedFrameSizes();
        uvc.release();
        uvc = null;
    }

    /**
     * Clamps to 0..51 by testing the int before narrowing, so 300 gives 51 rather than the
     * truncated byte 44.
     */
    private static byte adjustQP(int qp) {
        byte qp_ = (byte)qp;
        if (qp < 0)
            qp_ = 0;
        else if (qp > 51)
            qp_ = 51;
        return qp_;
    }

    /**
     * Clamps to 32..10240, e.g. 20000 becomes 10240 and 0 becomes 32.
     */
    private static int adjustBitrate(int bitrate) {
        return bitrate < 32 ? 32 : bitrate > 10240 ? 10240 : bitrate;
    }

    /**
     * Clamps to 1..30 before narrowing to a byte, e.g. 200 becomes 30 and 0 becomes 1.
     */
    private static byte adjustFrameRate(int frameRate) {
        byte frameRate_ = (byte)frameRate;
        if (frameRate < 1)
            frameRate_ = 1;
        else if (frameRate > 30)
            frameRate_ = 30;
        return frameRate_;
    }

    /**
     * Chooses by area: larger than type 1's size goes to 0, larger than type 2's to 1, else 2.
     * With 1280x720 and 640x360 supported, 1920x1080 gives 0, 1280x720 gives 1 (equal area is not
     * larger) and 320x240 gives 2.
     */
    private byte getBestStreamWithVideoSize(int width, int height) {
        Uvc.Size size = getSupportVideoSize((byte) 1);
        if (width * height > size.width * size.height)
            return 0;
        size = getSupportVideoSize((byte) 2);
        if (width * height > size.width * size.height)
            return 1;
        return 2;
    }

    /**
     * Synchronized so callers on different threads always receive distinct ids.
     */
    private synchronized int getNextStreamId() {
        return streamIdBase++;
    }

    /**
     * Finds the stream type carrying this id and calls setStreamIDR with 0 for it, which affects
     * every id sharing that type; unknown ids or stopped capture do nothing.
     */
    public void requestKeyFrame(int streamId) {
        handler.post(() -> {
            if (uvc == null)
                return;
            for (Stream stream: openedStreams.values())
                for (StreamInfo info: stream.infoList) {
                    if (info.streamId == streamId) {
                        uvc.setStreamIDR(stream.streamType, 0);
                        return;
                    }
                }
        });
    }

    /**
     * Stores the clamped values for this id. The device is updated only when this id is the
     * current entry and capture runs; other entries take effect once they become current, and
     * a stopped capture's current entry at the next startCapture.
     */
    public void setBitrate(int streamId, int bitrate, int qp) {
        handler.post(() -> {
            for (Stream stream: openedStreams.values()) {
                for (StreamInfo info: stream.infoList) {
                    if (info.streamId == streamId) {
                        info.bitrate = adjustBitrate(bitrate);
                        info.qp = adjustQP(qp);
                        if (info == stream.current && uvc != null) {
                            // rcMode 2 pins both QP bounds to qp; other modes send 5 and 51 with
                            // the new bitrate.
                            if (info.rcMode == 2)
                                uvc.setStreamBitRate(stream.streamType,
                                        (byte)5, info.rcMode, info.qp, info.qp, info.bitrate);
                            else
                                uvc.setStreamBitRate(stream.streamType,
                                        (byte)5, info.rcMode, (byte)5, (byte)51, info.bitrate);
                        }
                        return;
                    }
                }
            }
        });
    }

    /**
     * An unchanged clamped rate returns early. Otherwise the entry with the lowest frame rate
     * becomes current, and on a tie the first in list order wins. A new current entry reprograms
     * the device with all its settings; a change of the current entry's own rate sends only the
     * rate. While capture is stopped the device is left to the next startCapture.
     */
    public void setFrameRate(int streamId, int frameRate) {
        handler.post(() -> {
            for (Stream stream: openedStreams.values())
                for (StreamInfo info: stream.infoList) {
                    if (info.streamId == streamId) {
                        if (info.frameRate == adjustFrameRate(frameRate))
                            return;
                        info.frameRate = adjustFrameRate(frameRate);
                        StreamInfo min = null;
                        byte minFrameRate = 127;
                        // Starting at 127, above the clamped maximum of 30, guarantees a winner
                        // because the list holds at least info.
                        for (StreamInfo candidate: stream.infoList) {
                            if (candidate.frameRate < minFrameRate) {
                                min = candidate;
                                minFrameRate = candidate.frameRate;
                            }
                        }
                        // E.g. A at 15 (current) and B at 30: lowering B to 10 makes B current and
                        // reprograms everything; raising A to 30 ties, A stays first, so only its
                        // rate is sent. A change to a non-current entry that leaves current
                        // unchanged sends nothing.
                        StreamInfo previous = stream.current;
                        stream.current = min;
                        if (min != previous)
                            initStream(stream);
                        else if (info == min && uvc != null)
                            uvc.setStreamFrameRate(stream.streamType, info.frameRate);
                        return;
                    }
                }
        });
    }

    /**
     * Duplicates are ignored, so an observer gets each frame once per stream id, not more.
     */
    public void addStreamAvailableObserver(OnStreamAvailableObserver observer) {
        synchronized (observersLock) {
            if (!observers_.contains(observer))
                observers_.add(observer);
        }
    }

    /**
     * A delivery already in progress finishes first because it holds the same lock.
     */
    public void removeStreamAvailableObserver(OnStreamAvailableObserver observer) {
        synchronized (observersLock) {
            observers_.remove(observer);
        }
    }

    /**
     * Runs on the caller's thread: moves the surface callback from the old sink to the new one,
     * reports a size to it, and posts a restart when a surface is available or the sink is
     * cleared.
     */
    public void setPreviewDisplay(VideoSink target) {
        if (captureVideoSink == target)
            return;
        if (captureVideoSink != null)
            captureVideoSink.removeSurfaceCallback(surfaceCallback);
        captureVideoSink = target;
        if (captureVideoSink != null) {
            captureVideoSink.addSurfaceCallback(surfaceCallback);
            // Type 0 never matches the preferred sizes, so this is always the largest supported
            // size.
            Uvc.Size size = getSupportVideoSize((byte) 0);
            captureVideoSink.onVideoSizeChanged(size.width, size.height);
        }
        // Clearing the sink restarts a running device with no preview surface.
        if (captureVideoSink == null) {
            captureVideoSinkSurface = null;
            handler.post(() -> {
                if (uvc != null)
                    resetCamera();
            });
            return;
        }
        // A sink with no surface yet skips the restart; its onSurfaceCreated later restarts the
        // device.
        if (captureVideoSink.getSurface() == null) {
            captureVideoSinkSurface = null;
            return;
        }
        captureVideoSinkSurface = captureVideoSink.getSurface();
        handler.post(() -> {
            if (uvc != null)
                resetCamera();
        });
    }

    /**
     * Scans sizes in order, and on equal area the earlier entry wins. For [640x360, 1920x1080,
     * 1280x720], type 2 returns 640x360 on the first pass, type 1 returns 1280x720, and type 0
     * returns 1920x1080.
     */
    public Uvc.Size getSupportVideoSize(byte streamType) {
        Uvc.Size candidate, size = null;
        for (int i = 0; i < sizes.size(); ++i) {
            candidate = sizes.get(i);
            if (size == null)
                size = candidate;
            // stream 1 takes 1280x720 and stream 2 takes 640x360 when available, otherwise the largest size is used
            if ((streamType == 1 && candidate.width * candidate.height == 1280 * 720)
                    || (streamType == 2 && candidate.width * candidate.height == 640 * 360)) {
                size = candidate;
                break;
            }
            if (candidate.width * candidate.height > size.width * size.height)
                size = candidate;
        }
        return size;
    }

    /**
     * Runs on the handler thread and also implements startCapture: it releases any open device and
     * reopens it, then binds the stored surface. Next it reopens and reprograms each type that
     * still has entries, and finally starts preview.
     */
    private void resetCamera() {
        if (uvc != null) {
            uvc.stopPreview();
            uvc.release();
        }
        uvc = Uvc.open(1);
        synchronized (sinkLocker) {
            if (captureVideoSinkSurface != null)
                try {
                    uvc.setPreviewDisplay(captureVideoSinkSurface);
                } catch (IOException e) {
                    // A failed bind is only printed; streams are still opened and preview still
                    // starts.
                    e.printStackTrace();
                }
        }
        // Copied aside because openedStreams is cleared and refilled below; types with no entries
        // are not carried over.
        ArrayList<Stream> streams = new ArrayList<>();
        for (Stream stream: openedStreams.values())
            if (!stream.infoList.isEmpty())
                streams.add(stream);
        openedStreams.clear();
        for (Stream stream: streams) {
            uvc.openStream(stream.streamType);
            // With this set, previewCallback sends the rates once more on this type's first frame
            // after the restart.
            stream.needResetBitRate = true; // resetting the bitrate
            initStream(stream);
            openedStreams.put((int)stream.streamType, stream);
        }
        // Without any open type no callback is registered; openUvcStream registers it when the
        // first type appears while running.
        if (!openedStreams.isEmpty())
            uvc.setPreviewCallback(previewCallback, handler);
        uvc.setVideoFlip((byte) 0);
        uvc.startPreview();
    }

    /**
     * Does nothing when no caller remains, or while capture is stopped (resetCamera programs the
     * stream at the next start). frameInterval is sent as the IDR interval.
     */
    private void initStream(Stream stream) {
        if (stream.current == null || uvc == null)
            return;
        byte rcMode = stream.current.rcMode;
        byte streamType = stream.streamType;
        byte frameRate = stream.current.frameRate;
        int bitRate = stream.current.bitrate;
        // Default QP range is 5..51; rcMode 2 narrows it to one value, e.g. qp 30 sends minimum 30
        // and maximum 30.
        byte maxQp = 51;
        int idrInterval = stream.current.frameInterval;
        byte minQp = 5;
        if (rcMode == 2) {
            maxQp = stream.current.qp;
            minQp = maxQp;
        }
        initUvcStream(streamType, frameRate, rcMode, bitRate, minQp, maxQp, idrInterval);
    }

    /**
     * Programs one stream type in a fixed order: encode type, size, frame rate, bitrate, IDR,
     * profile. The first non-zero result stops it, leaving the later settings unsent.
     */
    private void initUvcStream(byte streamType, byte frameRate,
                                     byte rcMode, int bitRate, byte minQp, byte maxQp, int idrInterval) {
        int result = uvc.setStreamEncodeType(streamType, (byte)5);
        if (result != 0)
            return;
        // The size comes from the stream type, not from any entry's requested width and height.
        Uvc.Size size = getSupportVideoSize(streamType);
        result = uvc.setStreamVideoSize(streamType, size);
        if (result != 0)
            return;
        result = uvc.setStreamFrameRate(streamType, frameRate);
        if (result != 0)
            return;
        result = uvc.setStreamBitRate(streamType,
                (byte)5, rcMode, minQp, maxQp, bitRate);
        if (result != 0)
            return;
        result = uvc.setStreamIDR(streamType, idrInterval);
        if (result != 0)
            return;
        uvc.setStreamProfile(streamType, (byte)2, (byte)0);
    }

    /**
     * Does nothing while already running; otherwise resetCamera opens the device and restores
     * every stream registered meanwhile.
     */
    public void startCapture() {
        handler.post(() -> {
            if (uvc != null)
                return;
            resetCamera();
        });
    }

    /**
     * Only the device is released; streams and their settings stay in openedStreams so the next
     * startCapture restores them.
     */
    public void stopCapture() {
        handler.post(() -> {
            if (uvc == null)
                return;
            Uvc uvc = this.uvc;
            this.uvc = null;
            uvc.stopPreview();
            uvc.release();
        });
    }

    /**
     * Runs the shutdown at the front of the handler queue and waits for it; quitting the looper
     * then discards any tasks still queued behind it.
     */
    public void dispose() {
        Logging.d(TAG, "dispose()");
        ThreadUtils.invokeAtFrontUninterruptibly(handler, () -> {
            if (uvc != null) {
                Uvc uvc = this.uvc;
                this.uvc = null;
                uvc.stopPreview();
                uvc.release();
            }
            handler.getLooper().quit();
        });
    }

    /**
     * Returns the id at once while the stream is attached later on the handler thread; setBitrate
     * or closeStream posted afterwards from the same thread still run after it, since both use the
     * same queue.
     */
    public int openStream(int width, int height,
                          int rcMode, int frameRate,
                          int bitrate, int qp,
                          int frameInterval) {
        int streamId = getNextStreamId();
        openUvcStream(streamId, width, height, rcMode, frameRate, bitrate, qp, frameInterval);
        return streamId;
    }

    private void openUvcStream(int streamId, int width, int height,
                               int rcMode, int frameRate, int bitrate, int qp, int frameInterval) {
        handler.post(() -> {
            byte streamType = getBestStreamWithVideoSize(width, height);
            Stream stream = openedStreams.get((int)streamType);
            // The device stream is opened only while capture runs; otherwise resetCamera opens it
            // at start.
            if (stream == null && uvc != null)
                uvc.openStream(streamType);
            if (stream == null) {
                stream = new Stream();
                stream.streamType = streamType;
                // The size is fixed per type from the supported list, so it may differ from the
                // requested width and height.
                stream.size = getSupportVideoSize(streamType);
                openedStreams.put((int)streamType, stream);
            }
            StreamInfo info = new StreamInfo();
            info.streamId = streamId;
            info.rcMode = (byte)rcMode;
            info.frameRate = adjustFrameRate(frameRate);
            info.bitrate = adjustBitrate(bitrate);
            info.qp = adjustQP(qp);
            info.frameInterval = frameInterval;
            stream.infoList.add(info);
            // Only a strictly lower rate takes over: current at 30 and a new entry at 15 makes the
            // new one current, while a second entry at 30 leaves the first current.
            if (stream.current == null || stream.current.frameRate > info.frameRate)
                stream.current = info;
            if (uvc != null) {
                // A new current entry reprograms the whole stream and arms a rate re-send;
                // otherwise the same setStreamIDR(0) call as requestKeyFrame is sent for the
                // newcomer.
                if (stream.current == info) {
                    stream.needResetBitRate = true;
                    initStream(stream);
                }
                else
                    uvc.setStreamIDR(stream.streamType, 0);
                // A size of 1 means this is the only type, so the callback is registered now;
                // types restored at start are registered by resetCamera.
                if (openedStreams.size() == 1)
                    uvc.setPreviewCallback(previewCallback, handler);
            }
        });
    }

    /**
     * Removes the id; if it was current, the remaining entry with the lowest rate (first on ties)
     * takes over and the device is reprogrammed. With no entries left, current becomes null and
     * initStream does nothing. The empty type stays open, its frames are dropped, and resetCamera
     * removes it.
     */
    public void closeStream(int streamId) {
        handler.post(() -> {
            for (Stream stream: openedStreams.values()) {
                for (StreamInfo info: stream.infoList) {
                    if (info.streamId == streamId) {
                        // Removing inside the loop is safe only because the method returns right
                        // after, so the iterator is never advanced again.
                        stream.infoList.remove(info);
                        if (info == stream.current) {
                            byte minFrameRate = 127;
                            StreamInfo min = null;
                            for (StreamInfo candidate: stream.infoList) {
                                if (candidate.frameRate < minFrameRate) {
                                    min = candidate;
                                    minFrameRate = candidate.frameRate;
                                }
                            }
                            stream.current = min;
                            initStream(stream);
                        }
                        return;
                    }
                }
            }
        });
    }

    /**
     * While capture runs, D-pad keys and F11/F12 each start one PTZ command; other keys are
     * ignored.
     */
    void onKeyDown(int keyCode) {
        handler.post(() -> {
            if (uvc == null)
                return;
            switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_UP:
                    uvc.startPtz((byte) 1);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    uvc.startPtz((byte) 2);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    uvc.startPtz((byte) 3);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    uvc.startPtz((byte) 4);
                    break;
                case KeyEvent.KEYCODE_F12:
                    uvc.startPtz((byte) 13);
                    break;
                case KeyEvent.KEYCODE_F11:
                    uvc.startPtz((byte) 14);
                    break;
            }
        });
    }

    /**
     * Releasing any D-pad key sends stopPtz(2), and F11 or F12 sends stopPtz(13), whichever start
     * command was used.
     */
    void onKeyUp(int keyCode) {
        handler.post(() -> {
            if (uvc == null)
                return;
            switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    uvc.stopPtz((byte) 2);
                    break;
                case KeyEvent.KEYCODE_F11:
                case KeyEvent.KEYCODE_F12:
                    uvc.stopPtz((byte) 13);
                    break;
            }
        });
    }
}
