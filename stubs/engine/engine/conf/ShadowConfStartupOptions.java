// Part of the engine stand-in (stubs/engine): ConfStartupOptions's natives: the options a
// conference was entered with as a handle, its PB buffer the state's JSON.
package engine.conf;

import org.lh2015.meeting.conf.defines.ConfStartupOptions;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(ConfStartupOptions.class)
public class ShadowConfStartupOptions {
    @Implementation
    protected static byte[] nativeGetPBBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }
}
