// Part of the engine stand-in (stubs/engine): ConfGroup's natives: the breakout groups as a handle,
// its PB buffer the state's JSON.
package engine.conf;

import org.lh2015.meeting.conf.defines.ConfGroup;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(ConfGroup.class)
public class ShadowConfGroup {
    @Implementation
    protected static byte[] nativeGetPBBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }

    @Implementation
    protected static ConfGroup nativeFromPBBuffer(byte[] pbbuffer) {
        return Engine.wrap(ConfGroup.class, Engine.fromPb(pbbuffer, Conference.Group.class));
    }
}
