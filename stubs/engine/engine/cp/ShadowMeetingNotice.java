// Part of the engine stand-in (stubs/engine): MeetingNotice's natives; its state is a JSON object.
package engine.cp;

import org.lh2015.meeting.cp.defines.MeetingNotice;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(MeetingNotice.class)
public class ShadowMeetingNotice {
    @Implementation
    protected static byte[] nativeGetPBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }
}
