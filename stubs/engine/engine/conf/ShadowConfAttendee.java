// Part of the engine stand-in (stubs/engine): ConfAttendee's natives: an attendee as
// a handle, its PB buffer the state's JSON.
package engine.conf;

import org.lh2015.meeting.conf.defines.ConfAttendee;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(ConfAttendee.class)
public class ShadowConfAttendee {
    @Implementation
    protected static byte[] nativeGetPBBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }

    @Implementation
    protected static ConfAttendee nativeFromPBBuffer(byte[] pb) {
        return Engine.wrap(ConfAttendee.class, Engine.fromPb(pb, Conference.Attendee.class));
    }
}
