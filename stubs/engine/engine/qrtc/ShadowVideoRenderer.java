// Part of the engine stand-in (stubs/engine): the natives of the RTC layer's VideoRenderer. A sink
// wrapped for native code gets a handle of its own, through which the engine finds the Java sink
// to draw into (engine.conf.Frames); once it is freed, no frames reach it.
package engine.qrtc;

import org.lh2015.qrtc.VideoRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.VideoSink;

import engine.Engine;

@Implements(VideoRenderer.class)
public class ShadowVideoRenderer {
    @Implementation
    protected static long nativeWrapSink(VideoSink sink) {
        return Engine.newHandle(sink);
    }

    @Implementation
    protected static void nativeFreeSink(long nativeSink) {
        Engine.free(nativeSink);
    }
}
