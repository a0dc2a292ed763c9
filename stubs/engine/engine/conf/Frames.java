// Part of the engine stand-in (stubs/engine): the video the engine draws into the sinks bound for
// previews and screen shares (the sinks VideoRenderer wraps). A stream pushes frames of its
// source's size at its rate on the main looper's clock while the sink lives and the app is not
// paused (the capturer factory's lifecycle state). The sinks pick their mode first (a SurfaceView
// viewer builds its renderer then): a local camera through the UVC factory previews into the
// sink's Surface itself, so the engine hands the factory that sink and starts its capture, and
// stops it when the last such preview goes; every other sink gets a renderer.
package engine.conf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.lh2015.qrtc.QRtcClient;
import org.lh2015.qrtc.UvcVideoCapturerFactory;
import org.lh2015.qrtc.VideoCapturerFactory;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import engine.Engine;

final class Frames {
    /** Local camera previews that the UVC camera draws into; the last one shows it. */
    private static final List<Stream> sUvc = new ArrayList<>();

    private Frames() {
    }

    static final class Stream implements Runnable {
        final long sink;
        /** {width, height, fps} of the source now, or null while it has none. */
        final Supplier<int[]> format;
        final int color;
        boolean stopped;
        private int[] pixels;

        Stream(long sink, Supplier<int[]> format, int color) {
            this.sink = sink;
            this.format = format;
            this.color = color;
        }

        /** Pushes one frame now, unless stopped or paused. */
        void push() {
            VideoSink target = Engine.state(sink);
            int[] f = format.get();
            VideoCapturerFactory factory = factory();
            if (stopped || target == null || f == null || factory == null || ReflectionHelpers.<Boolean>getField(factory, "paused")) {
                return;
            }
            if (pixels == null || pixels.length != f[0] * f[1]) {
                pixels = new int[f[0] * f[1]];
                Arrays.fill(pixels, color);
            }
            target.onFrame(new VideoFrame(f[0], f[1], 0, pixels));
        }

        @Override
        public void run() {
            if (!stopped && Engine.state(sink) != null) {
                push();
                int[] f = format.get();
                Later.run(1000 / (f == null ? 1 : f[2]), this);
            }
        }
    }

    static VideoCapturerFactory factory() {
        return ReflectionHelpers.getStaticField(QRtcClient.class, "videoCapturerFactory");
    }

    /** Starts the frames of a source into sink; camera: the source is a local camera. */
    static Stream start(long sink, boolean camera, Supplier<int[]> format, int color) {
        Stream s = new Stream(sink, format, color);
        VideoCapturerFactory f = factory();
        if (f != null) {
            boolean uvc = camera && f instanceof UvcVideoCapturerFactory;
            Engine.post(() -> {
                VideoSink target = Engine.state(sink);
                if (target != null) {
                    target.setPreviewDisplay(uvc);
                }
            });
            if (uvc) {
                sUvc.add(s);
                showUvc(f);
                return s;
            }
        }
        Later.run(0, s);
        return s;
    }

    static void stop(Stream s) {
        if (s != null) {
            s.stopped = true;
            VideoCapturerFactory f = factory();
            if (sUvc.remove(s) && f instanceof UvcVideoCapturerFactory) {
                showUvc(f);
            }
        }
    }

    /** The UVC camera shows in the last local preview's sink, and captures while there is one. */
    private static void showUvc(VideoCapturerFactory f) {
        VideoSink sink = sUvc.isEmpty() ? null : Engine.state(sUvc.get(sUvc.size() - 1).sink);
        Engine.post(() -> {
            if (sink == null) {
                ReflectionHelpers.callInstanceMethod(f, "stopCapture");
            }
            ReflectionHelpers.callInstanceMethod(f, "setPreviewDisplay", ClassParameter.from(VideoSink.class, sink));
            if (sink != null) {
                ReflectionHelpers.callInstanceMethod(f, "startCapture");
            }
        });
    }

    static void reset() {
        sUvc.clear();
    }
}
