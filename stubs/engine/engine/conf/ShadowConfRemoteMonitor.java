// Part of the engine stand-in (stubs/engine): ConfRemoteMonitor's natives: a terminal's
// monitor data as a handle, its PB buffer the state's JSON.
package engine.conf;

import org.lh2015.meeting.conf.defines.ConfRemoteMonitor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(ConfRemoteMonitor.class)
public class ShadowConfRemoteMonitor {
    @Implementation
    protected static byte[] nativeGetPBBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }
}
