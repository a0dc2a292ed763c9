// Part of the engine stand-in (stubs/engine): the natives of WbSink; the handle stands for the sink
// that the native viewer calls back.
package engine.wb;

import org.lh2015.meeting.conf.wb.WbSink;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(WbSink.class)
public class ShadowWbSink {
    @Implementation
    protected static long nativeCreateWbSink(WbSink sink) {
        return Engine.newHandle(sink);
    }

    @Implementation
    protected static void nativeFreeWbSink(long pWbSink) {
        Engine.free(pWbSink);
    }
}
