// Part of the engine stand-in (stubs/engine): the natives of ConfMediaPlayer, a plain clock-driven
// player. It plays any readable file at one millisecond a byte (its duration in ms is its size in
// bytes), starting when opened; the position follows the main looper's clock while playing. A URI
// that is not a file:// URI has no server behind it and fails to open once its timeout has passed.
package engine.conf;

import android.net.Uri;
import android.os.SystemClock;

import java.io.File;

import org.lh2015.meeting.conf.api.ConfMediaPlayer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import engine.Engine;

@Implements(ConfMediaPlayer.class)
public class ShadowConfMediaPlayer {
    static final int kErrFile = 1;
    static final int kErrTimeout = 2;
    static final int kErrNotOpen = 3;
    static final int kErrRange = 4;

    /** The open media; null when none is. */
    private static Media sMedia;
    /** Counts opens and closes, so that a later one drops an open still waiting. */
    private static int sOpens;
    private static int sVolume = 100;

    @RealObject
    private ConfMediaPlayer real;

    private static class Media {
        long duration;
        long interval;
        /** The position when it last started or stopped playing, and when that was. */
        long position;
        long since;
        boolean playing;
        int gen;
    }

    @Implementation
    protected int nativeOpenUri(String uri, String username, String password, long caching, long interval,
                                long timeout) {
        Uri parsed = Uri.parse(uri == null ? "" : uri);
        if (parsed.getScheme() == null || parsed.getScheme().equals("file")) {
            return nativeOpenFile(parsed.getPath(), interval);
        }
        nativeClose();
        int open = sOpens;
        Later.run(timeout, () -> {
            if (open == sOpens) {
                Engine.relay(real, "onMediaPlayerOpened", kErrTimeout);
            }
        });
        return 0;
    }

    /** Opening replaces the media that is open. */
    @Implementation
    protected int nativeOpenFile(String file, long interval) {
        nativeClose();
        if (file == null || !new File(file).isFile() || !new File(file).canRead()) {
            Engine.relay(real, "onMediaPlayerOpened", kErrFile);
            return 0;
        }
        Media m = new Media();
        m.duration = new File(file).length();
        m.interval = interval;
        sMedia = m;
        Engine.relay(real, "onMediaPlayerOpened", 0);
        Engine.relay(real, "onMediaPlayerDurationChanged", m.duration);
        play(m, true);
        return 0;
    }

    @Implementation
    protected int nativePause(boolean pause) {
        if (sMedia == null) {
            return kErrNotOpen;
        }
        play(sMedia, !pause);
        return 0;
    }

    @Implementation
    protected int nativeClose() {
        sOpens++;
        if (sMedia == null) {
            return kErrNotOpen;
        }
        sMedia.gen++;
        sMedia = null;
        return 0;
    }

    @Implementation
    protected long nativeGetDuration() {
        return sMedia == null ? 0 : sMedia.duration;
    }

    @Implementation
    protected long nativeGetCurrentPosition() {
        return sMedia == null ? 0 : position(sMedia);
    }

    /** A position past the end, or before the start, is refused. */
    @Implementation
    protected int nativeSetCurrentPosition(long position) {
        if (sMedia == null) {
            return kErrNotOpen;
        }
        if (position < 0 || position > sMedia.duration) {
            return kErrRange;
        }
        sMedia.position = position;
        sMedia.since = SystemClock.uptimeMillis();
        play(sMedia, sMedia.playing);
        return 0;
    }

    @Implementation
    protected int nativeSetVolume(int volume) {
        sVolume = volume;
        return 0;
    }

    @Implementation
    protected int nativeGetVolume() {
        return sVolume;
    }

    private static long position(Media m) {
        return m.playing ? Math.min(m.duration, m.position + SystemClock.uptimeMillis() - m.since) : m.position;
    }

    /** Starts or stops the clock; while playing, reports the position every interval and the end. */
    private void play(Media m, boolean playing) {
        m.position = position(m);
        m.since = SystemClock.uptimeMillis();
        m.playing = playing;
        int g = ++m.gen;
        if (playing) {
            tick(m, g);
        }
    }

    private void tick(Media m, int g) {
        long left = m.duration - position(m);
        Later.run(m.interval > 0 ? Math.min(m.interval, left) : left, () -> {
            if (m.gen != g) {
                return;
            }
            long at = position(m);
            if (m.interval > 0 || at == m.duration) {
                Engine.relay(real, "onMediaPlayerPositionChanged", at);
            }
            if (at == m.duration) {
                m.position = at;
                m.playing = false;
                Engine.relay(real, "onMediaPlayerCompleted");
            } else {
                tick(m, g);
            }
        });
    }

    @Resetter
    public static void reset() {
        sMedia = null;
        sOpens = 0;
        sVolume = 100;
    }
}
