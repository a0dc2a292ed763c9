// Part of the engine stand-in (stubs/engine): ConfRoom's natives; its state is the room
// (Platform.Entity), read when Java asks.
package engine.cp;

import org.lh2015.meeting.cp.defines.ConfRoom;
import org.lh2015.meeting.cp.defines.ConfRoomInfo;
import org.lh2015.meeting.cp.defines.ConfRoomVerificationCode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(ConfRoom.class)
public class ShadowConfRoom {
    @Implementation
    protected static ConfRoomInfo nativeGetInfo(long handle) {
        return Platform.wrap(ConfRoomInfo.class, Engine.<Platform.Entity>state(handle).info);
    }

    @Implementation
    protected static ConfRoomVerificationCode[] nativeGetCodes(long handle) {
        return Platform.wrap(ConfRoomVerificationCode.class, Engine.<Platform.Entity>state(handle).codes);
    }
}
