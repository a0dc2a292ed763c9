// Part of the engine stand-in (stubs/engine): ConfVote's natives: a vote as a handle, its PB buffer
// the state's JSON.
package engine.conf;

import org.lh2015.meeting.conf.defines.ConfVote;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(ConfVote.class)
public class ShadowConfVote {
    @Implementation
    protected static byte[] nativeGetPBBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }

    @Implementation
    protected static ConfVote nativeFromPBBuffer(byte[] pbbuffer) {
        return Engine.wrap(ConfVote.class, Engine.fromPb(pbbuffer, Conference.Vote.class));
    }
}
