// Part of the engine stand-in (stubs/engine): VideoDeviceState's natives: an attendee's video
// device as a handle, its PB buffer the state's JSON.
package engine.conf;

import org.lh2015.meeting.conf.defines.VideoDeviceState;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(VideoDeviceState.class)
public class ShadowVideoDeviceState {
    @Implementation
    protected static byte[] nativeGetPBBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }
}
