// Part of the engine stand-in (stubs/engine): the natives of ConfScreenShare, the desktop share's
// settings and its viewers. The encode quality is kept for the shares that the engine sends. A
// viewer (ConfBase.createSSViewer, which hands on to here) draws a sharer's desktop into a wrapped
// sink while that account is the entered conference's screen sharer: this device's screen size,
// SHARE_FPS frames a second while it previews, and a full frame at once when render data is asked
// for (engine.conf.Frames).
package engine.conf;

import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.lh2015.meeting.conf.api.ConfScreenShare;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import engine.Engine;

@Implements(ConfScreenShare.class)
public class ShadowConfScreenShare {
    static final int SHARE_FPS = 5;
    static int sEncodeQuality;
    private static final List<Viewer> sViewers = new ArrayList<>();

    /** A viewer of sharer's desktop drawing into sink; stream is set while it previews. */
    static final class Viewer {
        final String sharer;
        final long sink;
        Frames.Stream stream;

        Viewer(String sharer, long sink) {
            this.sharer = sharer;
            this.sink = sink;
        }
    }

    /** deviceName is the sharer's account, as VideoRendererFactory passes it. */
    static long createViewer(String deviceName, long sink) {
        if (Engine.state(sink) == null) {
            return 0;
        }
        Viewer v = new Viewer(deviceName, sink);
        sViewers.add(v);
        return Engine.newHandle(v);
    }

    static void freeViewer(long viewer) {
        Viewer v = viewer(viewer);
        if (v != null) {
            Frames.stop(v.stream);
            sViewers.remove(v);
            Engine.free(viewer);
        }
    }

    private static Viewer viewer(long handle) {
        Object v = Engine.state(handle);
        return v instanceof Viewer ? (Viewer) v : null;
    }

    /** The sharer's desktop: this device's screen. */
    private static int[] desktop() {
        DisplayMetrics m = new DisplayMetrics();
        ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRealMetrics(m);
        return new int[]{m.widthPixels, m.heightPixels, SHARE_FPS};
    }

    @Implementation
    protected void nativeSetEncodeQuality(int quality) {
        sEncodeQuality = quality;
    }

    @Implementation
    protected void nativeAddPreview(String account, long ssViewer) {
        Viewer v = viewer(ssViewer);
        if (v != null && v.stream == null) {
            v.stream = Frames.start(v.sink, false, () -> Conference.entered()
                    && Conference.now().runState.screen_sharer.equals(v.sharer) ? desktop() : null, 0xffe0e0e0);
        }
    }

    /** A viewer that never previewed is let be. */
    @Implementation
    protected void nativeRemovePreview(String account, long ssViewer) {
        Viewer v = viewer(ssViewer);
        if (v != null) {
            Frames.stop(v.stream);
            v.stream = null;
        }
    }

    @Implementation
    protected void nativeRequestRenderData(String account, int timeout) {
        for (Viewer v : sViewers) {
            if (v.sharer.equals(account) && v.stream != null) {
                Engine.post(v.stream::push);
            }
        }
    }

    @Resetter
    public static void reset() {
        sEncodeQuality = 0;
        sViewers.clear();
    }
}
