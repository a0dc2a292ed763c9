// Part of the engine stand-in (stubs/engine): the natives of ConfFileShare, and the conference's file
// store. An upload reads the file's bytes, works out their MD5, then moves them into the store a
// chunk at a time; a download checks the stored copy's MD5, then writes it out to the path asked.
// Each chunk takes a tick of the main looper's clock, so a task can be paused, continued or cancelled
// while it runs.
package engine.conf;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.lh2015.meeting.conf.api.ConfFileShare;
import org.lh2015.meeting.conf.defines.ConfConstants.StoreFileUploadState;
import org.lh2015.meeting.conf.defines.FileStore;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import engine.Engine;

@Implements(ConfFileShare.class)
public class ShadowConfFileShare {
    static final int kErrNoTask = 1;
    static final int kErrState = 2;
    static final int kErrFile = 3;
    static final int kErrMd5 = 4;
    static final int kErrNotStored = 5;
    static final int CHUNK = 4096;
    static final long TICK = 10;

    /** A store file: what FileStore's PB carries; data and md5 are set once it is in the store. */
    static class Stored {
        long id;
        String name;
        long size;
        /** StoreFileUploadState, as the conference's store list shows it. */
        int state;
        transient String md5;
        transient byte[] data;
    }

    private static final Map<Long, Stored> sStore = new HashMap<>();
    private static final Map<Integer, Task> sTasks = new HashMap<>();
    private static int sNextTask = 1;

    @RealObject
    private ConfFileShare real;

    /** States are StoreFileUploadState's, for downloads too. */
    private class Task {
        int id;
        boolean upload;
        String path;
        Stored store;
        int state = StoreFileUploadState.kStoreFileInitUploadState;
        byte[] data;
        MessageDigest md5;
        String sum;
        int hashed;
        int moved;
        int gen;

        void schedule() {
            int g = ++gen;
            Later.run(TICK, () -> {
                if (g == gen && state == StoreFileUploadState.kStoreFileStartingUploadState) {
                    step();
                }
            });
        }

        /** First the MD5, a chunk a tick, then the bytes, a chunk a tick. */
        void step() {
            String kind = upload ? "Upload" : "Download";
            if (sum == null) {
                int n = Math.min(CHUNK, data.length - hashed);
                md5.update(data, hashed, n);
                hashed += n;
                Engine.relay(real, "onCalc" + kind + "MD5Progress", id, progress(hashed), progress(data.length));
                if (hashed == data.length) {
                    sum = String.format("%032x", new BigInteger(1, md5.digest()));
                    if (!upload && !sum.equals(store.md5)) {
                        finish(kErrMd5);
                        return;
                    }
                }
                schedule();
                return;
            }
            int n = Math.min(CHUNK, data.length - moved);
            if (!upload) {
                try {
                    Files.write(Paths.get(path), Arrays.copyOfRange(data, moved, moved + n),
                            StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                            moved == 0 ? StandardOpenOption.TRUNCATE_EXISTING : StandardOpenOption.APPEND);
                } catch (IOException | RuntimeException e) {
                    finish(kErrFile);
                    return;
                }
            }
            moved += n;
            Engine.relay(real, "on" + kind + "Progress", id, (long) moved, (long) data.length);
            if (moved < data.length) {
                schedule();
            } else {
                if (upload) {
                    store.md5 = sum;
                    store.data = data;
                    sStore.put(store.id, store);
                }
                finish(0);
            }
        }

        /** The download MD5 callback counts in int, the others in long. */
        Object progress(long n) {
            return upload ? (Object) n : (Object) (int) n;
        }

        void finish(int error) {
            state = StoreFileUploadState.kStoreFileCompleteUploadState;
            if (upload) {
                Engine.relay(real, "onUploadComplete", id);
            } else {
                Engine.relay(real, "onDownloadComplete", id, error);
            }
        }
    }

    @Implementation
    protected int nativeAddUploadTask(String filePath) {
        Task t = new Task();
        t.id = sNextTask++;
        t.upload = true;
        t.path = filePath;
        t.store = new Stored();
        t.store.id = Engine.newId();
        boolean readable = filePath != null && Files.isRegularFile(Paths.get(filePath))
                && Files.isReadable(Paths.get(filePath));
        if (readable) {
            t.store.name = Paths.get(filePath).getFileName().toString();
            t.store.size = Paths.get(filePath).toFile().length();
            sTasks.put(t.id, t);
        }
        Engine.relay(real, "onAddUploadTask", t.id, Engine.wrap(FileStore.class, t.store), readable ? 0 : kErrFile);
        return t.id;
    }

    @Implementation
    protected int nativeRemoveUploadTask(int id) {
        Task t = task(id, true);
        if (t == null) {
            return kErrNoTask;
        }
        t.state = StoreFileUploadState.kStoreFileStopedUploadState;
        sTasks.remove(id);
        return 0;
    }

    /** A task starts when new or cancelled, from its first byte. */
    @Implementation
    protected int nativeStartUpload(int id) {
        Task t = task(id, true);
        if (t == null) {
            return kErrNoTask;
        }
        if (t.state != StoreFileUploadState.kStoreFileInitUploadState
                && t.state != StoreFileUploadState.kStoreFileStopedUploadState) {
            return kErrState;
        }
        try {
            t.data = Files.readAllBytes(Paths.get(t.path));
        } catch (IOException e) {
            return kErrFile;
        }
        return begin(t);
    }

    @Implementation
    protected int nativePauseUpload(int id) {
        return move(task(id, true), StoreFileUploadState.kStoreFileStartingUploadState,
                StoreFileUploadState.kStoreFilePausedUploadState);
    }

    @Implementation
    protected int nativeContinueUpload(int id) {
        return move(task(id, true), StoreFileUploadState.kStoreFilePausedUploadState,
                StoreFileUploadState.kStoreFileStartingUploadState);
    }

    @Implementation
    protected int nativeCancelUpload(int id) {
        return cancel(task(id, true));
    }

    /** An unknown store file, or one whose upload has not completed, completes with an error. */
    @Implementation
    protected int nativeStartDownload(long file, String savePath) {
        Stored asked = Engine.state(file);
        Task t = new Task();
        t.id = sNextTask++;
        t.path = savePath;
        t.store = asked == null ? null : sStore.get(asked.id);
        sTasks.put(t.id, t);
        if (t.store == null) {
            t.finish(kErrNotStored);
        } else {
            t.data = t.store.data;
            begin(t);
        }
        return t.id;
    }

    @Implementation
    protected int nativePauseDownload(int id) {
        return move(task(id, false), StoreFileUploadState.kStoreFileStartingUploadState,
                StoreFileUploadState.kStoreFilePausedUploadState);
    }

    @Implementation
    protected int nativeContinueDownload(int id) {
        return move(task(id, false), StoreFileUploadState.kStoreFilePausedUploadState,
                StoreFileUploadState.kStoreFileStartingUploadState);
    }

    @Implementation
    protected int nativeCancelDownload(int id) {
        return cancel(task(id, false));
    }

    private static Task task(int id, boolean upload) {
        Task t = sTasks.get(id);
        return t != null && t.upload == upload ? t : null;
    }

    private static int begin(Task t) {
        t.md5 = md5();
        t.sum = null;
        t.hashed = 0;
        t.moved = 0;
        t.state = StoreFileUploadState.kStoreFileStartingUploadState;
        t.schedule();
        return 0;
    }

    private static int move(Task t, int from, int to) {
        if (t == null) {
            return kErrNoTask;
        }
        if (t.state != from) {
            return kErrState;
        }
        t.state = to;
        if (to == StoreFileUploadState.kStoreFileStartingUploadState) {
            t.schedule();
        }
        return 0;
    }

    /** Only a running or paused task can be cancelled; it can then be started again. */
    private static int cancel(Task t) {
        if (t == null) {
            return kErrNoTask;
        }
        if (t.state != StoreFileUploadState.kStoreFileStartingUploadState
                && t.state != StoreFileUploadState.kStoreFilePausedUploadState) {
            return kErrState;
        }
        t.state = StoreFileUploadState.kStoreFileStopedUploadState;
        return 0;
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Resetter
    public static void reset() {
        sStore.clear();
        sTasks.clear();
        sNextTask = 1;
    }
}
