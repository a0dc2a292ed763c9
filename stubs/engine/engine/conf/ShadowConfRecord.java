// Part of the engine stand-in (stubs/engine): the natives of ConfRecord. A local recording writes its
// file at the path asked: a first line with its settings, then a line for each tenth of a second
// recorded (and for each mixing layout change); a write that fails (the file went away) ends it with
// its error event.
// A push stream needs an rtmp:// or rtmps:// URL; no server stands behind it.
package engine.conf;

import android.os.SystemClock;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;

import org.lh2015.meeting.conf.api.ConfRecord;
import org.lh2015.meeting.conf.defines.ConfConstants.RecordType;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import engine.Engine;

@Implements(ConfRecord.class)
public class ShadowConfRecord {
    static final int kErrRunning = 1;
    static final int kErrFile = 2;
    static final int kErrUrl = 3;
    static final long TICK = 100;

    /** The running sessions by kind ("ScreenRecord", "MixingPushStream"...). */
    private static final Map<String, Session> sSessions = new LinkedHashMap<>();

    @RealObject
    private ConfRecord real;

    private static class Session {
        String kind;
        int type;
        String file;
        long startedAt = SystemClock.uptimeMillis();
    }

    // The parameters are named by the Dart keys whose values the handler passes in each position.
    @Implementation
    protected int nativeGetRecordType() {
        int type = 0;
        for (Session s : sSessions.values()) {
            type |= s.type;
        }
        return type;
    }

    @Implementation
    protected int nativeStartScreenRecord(String file, int format, int zoom, int rate, int quality, int flags,
                                          int sampleRate, int channels, int split, long length) {
        return start("ScreenRecord", RecordType.kConfScreenRecord, file, settings("format", format, "zoom", zoom,
                "rate", rate, "quality", quality, "flags", flags, "sampleRate", sampleRate, "channels", channels,
                "split", split, "length", length));
    }

    @Implementation
    protected int nativeStartScreenPushStream(String url, String key, int zoom, int rate, int quality, int flags,
                                              int sampleRate, int channels) {
        return start("ScreenPushStream", 0, url, null);
    }

    @Implementation
    protected int nativeStartMixingRecord(String file, int mode, String[] accounts, int format, int rate, int quality,
                                          int width, int height, int sampleRate, int channels, boolean onlyVideo,
                                          int split, long length, int layout, int fill) {
        return start("MixingRecord", RecordType.kConfMixingRecord, file, settings("mode", mode, "accounts", accounts,
                "format", format, "rate", rate, "quality", quality, "width", width, "height", height,
                "sampleRate", sampleRate, "channels", channels, "onlyVideo", onlyVideo, "split", split,
                "length", length, "layout", layout, "fill", fill));
    }

    @Implementation
    protected int nativeStartMixingPushStream(String url, String key, int mode, String[] accounts, int rate,
                                              int quality, int width, int height, int sampleRate, int channels,
                                              boolean onlyVideo, int layout, int fill) {
        return start("MixingPushStream", 0, url, null);
    }

    @Implementation
    protected int nativeStartSignalPointRecord(String file, int mode, String[] accounts, int format, int sampleRate,
                                               int channels, int split, long length) {
        return start("SignalPointRecord", RecordType.kConfSignalPointRecord, file, settings("mode", mode,
                "accounts", accounts, "format", format, "sampleRate", sampleRate, "channels", channels,
                "split", split, "length", length));
    }

    @Implementation
    protected int nativeStartModuleRecord(String file, int mode, String[] accounts, int flags) {
        return start("ModuleRecord", RecordType.kConfModuleRecord, file, settings("mode", mode, "accounts", accounts,
                "flags", flags));
    }

    @Implementation
    protected void nativeStopScreenRecord() {
        stop("ScreenRecord");
    }

    @Implementation
    protected void nativeStopScreenPushStream() {
        stop("ScreenPushStream");
    }

    @Implementation
    protected void nativeStopMixingRecord() {
        stop("MixingRecord");
    }

    @Implementation
    protected void nativeStopMixingPushStream() {
        stop("MixingPushStream");
    }

    @Implementation
    protected void nativeStopSignalPointRecord() {
        stop("SignalPointRecord");
    }

    @Implementation
    protected void nativeStopModuleRecord() {
        stop("ModuleRecord");
    }

    /** Ends every record and push stream. */
    @Implementation
    protected void nativeStop() {
        for (String kind : sSessions.keySet().toArray(new String[0])) {
            stop(kind);
        }
    }

    /** A running mixing record notes the change in its file. */
    @Implementation
    protected void nativeSetMixingLayoutType(int layout) {
        note("layout", layout);
    }

    @Implementation
    protected void nativeSetMixingFillMode(int fill) {
        note("fill", fill);
    }

    /** Module and signal-point records report only through the return value. */
    private int start(String kind, int type, String target, Map<String, Object> settings) {
        int ret = 0;
        if (sSessions.containsKey(kind)) {
            ret = kErrRunning;
        } else if (settings == null) {
            ret = target != null && target.matches("rtmps?://.+") ? 0 : kErrUrl;
        } else {
            Map<String, Object> first = settings("kind", kind);
            first.putAll(settings);
            ret = write(target, first, true) ? 0 : kErrFile;
        }
        if (ret == 0) {
            Session s = new Session();
            s.kind = kind;
            s.type = type;
            s.file = settings == null ? null : target;
            sSessions.put(kind, s);
            tick(s);
        }
        if (reports(kind)) {
            Engine.relay(real, "onStart" + kind, ret);
        }
        return ret;
    }

    private void tick(Session s) {
        if (s.file != null) {
            Later.run(TICK, () -> {
                if (sSessions.get(s.kind) == s) {
                    if (write(s.file, settings("at", SystemClock.uptimeMillis() - s.startedAt), false)) {
                        tick(s);
                    } else {
                        sSessions.remove(s.kind);
                        if (reports(s.kind)) {
                            Engine.relay(real, "on" + s.kind + "Error", kErrFile);
                        }
                    }
                }
            });
        }
    }

    private static boolean reports(String kind) {
        return kind.startsWith("Screen") || kind.startsWith("Mixing");
    }

    private static void stop(String kind) {
        Session s = sSessions.remove(kind);
        if (s != null && s.file != null) {
            write(s.file, settings("at", SystemClock.uptimeMillis() - s.startedAt, "stopped", true), false);
        }
    }

    private static void note(String key, int value) {
        Session s = sSessions.get("MixingRecord");
        if (s != null) {
            write(s.file, settings("at", SystemClock.uptimeMillis() - s.startedAt, key, value), false);
        }
    }

    private static Map<String, Object> settings(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Writes a line to file, a new file when first, else at the end of the file that is there. */
    private static boolean write(String file, Map<String, Object> line, boolean first) {
        try {
            Files.write(Paths.get(file), (Engine.GSON.toJson(line) + "\n").getBytes(StandardCharsets.UTF_8),
                    first ? new StandardOpenOption[]{StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING,
                            StandardOpenOption.WRITE} : new StandardOpenOption[]{StandardOpenOption.APPEND});
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    @Resetter
    public static void reset() {
        sSessions.clear();
    }
}
