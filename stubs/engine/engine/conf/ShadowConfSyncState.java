// Part of the engine stand-in (stubs/engine): ConfSyncState's natives: a conference's sync state as
// a handle, its PB buffer the state's JSON.
package engine.conf;

import org.lh2015.meeting.conf.defines.ConfSyncState;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(ConfSyncState.class)
public class ShadowConfSyncState {
    @Implementation
    protected static byte[] nativeGetPBBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }

    @Implementation
    protected static ConfSyncState nativeFromPBBuffer(byte[] pb) {
        return Engine.wrap(ConfSyncState.class, Engine.fromPb(pb, Conference.SyncState.class));
    }
}
