/*
 * Wraps native upload and download of shared conference files. Uploads are handled by int task ID:
 * addUploadTask creates a task, and start, pause, continue, cancel and remove take the ID.
 * Downloads start from a FileStore and are then handled by their own task IDs. Native code reports
 * progress and completion through the @CalledByNative methods. Each of these forwards to the
 * single registered Listener and drops the event when none is set.
 */
package org.lh2015.meeting.conf.api;

import org.chromium.base.annotations.CalledByNative;
import org.lh2015.meeting.conf.defines.FileStore;

public class ConfFileShare {
    /**
     * Set to 0 here; this Java code never writes it again.
     */
    private long nativeConfFileShare;
    /**
     * Holds one listener at a time. setListener replaces the previous one, and null turns all
     * callbacks into no-ops.
     */
    private Listener mListener;

    public ConfFileShare() {
        nativeConfFileShare = 0;
    }

    private native int nativeAddUploadTask(String filePath);

    private native int nativeRemoveUploadTask(int uploadTaskID);

    private native int nativeGetUploadIdWithStoreFile(long file);

    private native FileStore nativeGetUploadStoreFileWithId(int uploadTaskID);

    private native int nativeStartUpload(int uploadTaskID);

    private native int nativePauseUpload(int uploadTaskID);

    private native int nativeContinueUpload(int uploadTaskID);

    private native int nativeCancelUpload(int uploadTaskID);

    private native int nativeStartDownload(long file, String savePath);

    private native int nativePauseDownload(int downloadTaskID);

    private native int nativeContinueDownload(int downloadTaskID);

    private native int nativeCancelDownload(int downloadTaskID);

    private native int nativeGetDownloadIdWithStoreFile(long file);

    private native FileStore nativeGetDownloadStoreFileWithId(int downloadTaskID);

    /**
     * Returns the native int result. The outcome also arrives later through onAddUploadTask, which
     * carries a task ID, the FileStore and its own ret value.
     */
    public int addUploadTask(String filePath) {
        return nativeAddUploadTask(filePath);
    }

    public int removeUploadTask(int uploadTaskID) {
        return nativeRemoveUploadTask(uploadTaskID);
    }

    /**
     * Only the FileStore's native object value crosses to native code, and a null file throws
     * NullPointerException before any native call.
     */
    public int getUploadIdWithStoreFile(FileStore file) {
        return nativeGetUploadIdWithStoreFile(file.getNativeObject());
    }

    public FileStore getUploadStoreFileWithId(int uploadTaskID) {
        return nativeGetUploadStoreFileWithId(uploadTaskID);
    }

    public int startUpload(int uploadTaskID) {
        return nativeStartUpload(uploadTaskID);
    }

    public int pauseUpload(int uploadTaskID) {
        return nativePauseUpload(uploadTaskID);
    }

    public int continueUpload(int uploadTaskID) {
        return nativeContinueUpload(uploadTaskID);
    }

    public int cancelUpload(int uploadTaskID) {
        return nativeCancelUpload(uploadTaskID);
    }

    /**
     * store must not be null. Its native object value identifies the file to fetch, and savePath
     * gives the target location.
     */
    public int startDownload(FileStore store, String savePath) {
        return nativeStartDownload(store.getNativeObject(), savePath);
    }

    public int pauseDownload(int downloadTaskID) {
        return nativePauseDownload(downloadTaskID);
    }

    public int continueDownload(int downloadTaskID) {
        return nativeContinueDownload(downloadTaskID);
    }

    public int cancelDownload(int downloadTaskID) {
        return nativeCancelDownload(downloadTaskID);
    }

    public int getDownloadIdWithStoreFile(FileStore file) {
        return nativeGetDownloadIdWithStoreFile(file.getNativeObject());
    }

    public FileStore getDownloadStoreFileWithId(int downloadTaskID) {
        return nativeGetDownloadStoreFileWithId(downloadTaskID);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /*native call*/
    @CalledByNative
    void onAddUploadTask(int uploadTaskID, FileStore file, int ret) {
        // Called from native code. The null check is needed because a listener may never have been
        // set, or may have been cleared with null.
        if (mListener != null) {
            mListener.onAddUploadTask(uploadTaskID, file, ret);
        }
    }

    @CalledByNative
    void onCalcUploadMD5Progress(int uploadTaskID, long finishedSize, long totalSize) {
        if (mListener != null) {
            mListener.onCalcUploadMD5Progress(uploadTaskID, finishedSize, totalSize);
        }
    }

    @CalledByNative
    void onUploadProgress(int uploadTaskID, long finishedSize, long totalSize) {
        if (mListener != null) {
            mListener.onUploadProgress(uploadTaskID, finishedSize, totalSize);
        }
    }

    @CalledByNative
    void onUploadComplete(int uploadTaskID) {
        if (mListener != null) {
            mListener.onUploadComplete(uploadTaskID);
        }
    }

    @CalledByNative
    void onCalcDownloadMD5Progress(int downloadTaskID, int finishedSize, int totalSize) {
        // Unlike the other progress callbacks, this one takes int sizes, matching the Listener
        // method it forwards to.
        if (mListener != null) {
            mListener.onCalcDownloadMD5Progress(downloadTaskID, finishedSize, totalSize);
        }
    }

    @CalledByNative
    void onDownloadProgress(int downloadTaskID, long finishedSize, long totalSize) {
        if (mListener != null) {
            mListener.onDownloadProgress(downloadTaskID, finishedSize, totalSize);
        }
    }

    @CalledByNative
    void onDownloadComplete(int downloadTaskID, int ret) {
        // ret carries the download result code; there is no separate download-error callback.
        if (mListener != null) {
            mListener.onDownloadComplete(downloadTaskID, ret);
        }
    }

    /**
     * Receives the forwarded native events, with upload and download events keyed by their task
     * IDs.
     */
    public interface Listener {
        void onAddUploadTask(int uploadTaskID, FileStore file, int ret);

        void onCalcUploadMD5Progress(int uploadTaskID, long finishedSize, long totalSize);

        void onUploadProgress(int uploadTaskID, long finishedSize, long totalSize);

        void onUploadComplete(int uploadTaskID);

        void onCalcDownloadMD5Progress(int downloadTaskID, int finishedSize, int totalSize);

        void onDownloadProgress(int downloadTaskID, long finishedSize, long totalSize);

        void onDownloadComplete(int downloadTaskID, int ret);
    }
}
