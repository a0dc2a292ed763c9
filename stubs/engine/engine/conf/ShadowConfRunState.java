// Part of the engine stand-in (stubs/engine): ConfRunState's natives: a conference's run state as
// a handle, its PB buffer the state's JSON.
package engine.conf;

import org.lh2015.meeting.conf.defines.ConfRunState;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(ConfRunState.class)
public class ShadowConfRunState {
    @Implementation
    protected static byte[] nativeGetPBBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }

    @Implementation
    protected static ConfRunState nativeFromPBBuffer(byte[] pb) {
        return Engine.wrap(ConfRunState.class, Engine.fromPb(pb, Conference.RunState.class));
    }
}
