// Part of the engine stand-in (stubs/engine): ConfSyncData's natives: sync data as a handle, read
// from its PB buffer (the state's JSON).
package engine.conf;

import org.lh2015.meeting.conf.defines.ConfSyncData;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(ConfSyncData.class)
public class ShadowConfSyncData {
    @Implementation
    protected static ConfSyncData nativeFromPBBuffer(byte[] pbbuffer) {
        return Engine.wrap(ConfSyncData.class, Engine.fromPb(pbbuffer, Conference.SyncData.class));
    }
}
