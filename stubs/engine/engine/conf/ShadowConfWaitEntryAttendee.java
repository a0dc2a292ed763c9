// Part of the engine stand-in (stubs/engine): ConfWaitEntryAttendee's natives: an attendee waiting
// to enter as a handle, its PB buffer the state's JSON.
package engine.conf;

import org.lh2015.meeting.conf.defines.ConfWaitEntryAttendee;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(ConfWaitEntryAttendee.class)
public class ShadowConfWaitEntryAttendee {
    @Implementation
    protected static byte[] nativeGetPBBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }
}
