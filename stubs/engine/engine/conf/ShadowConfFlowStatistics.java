// Part of the engine stand-in (stubs/engine): ConfFlowStatistics's natives: the network flow as
// a handle, its PB buffer the state's JSON.
package engine.conf;

import org.lh2015.meeting.conf.defines.ConfFlowStatistics;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(ConfFlowStatistics.class)
public class ShadowConfFlowStatistics {
    @Implementation
    protected static byte[] nativeGetPBBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }
}
