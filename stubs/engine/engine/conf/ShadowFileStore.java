// Part of the engine stand-in (stubs/engine): the natives of FileStore, a handle on a file in the
// conference's store (ShadowConfFileShare.Stored); its PB is the stand-in's JSON of that file.
package engine.conf;

import org.lh2015.meeting.conf.defines.FileStore;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(FileStore.class)
public class ShadowFileStore {
    @Implementation
    protected static FileStore nativeFromPBBuffer(byte[] pbbuffer) {
        return pbbuffer == null ? null
                : Engine.wrap(FileStore.class, Engine.fromPb(pbbuffer, ShadowConfFileShare.Stored.class));
    }

    @Implementation
    protected static byte[] nativeGetPBBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }
}
