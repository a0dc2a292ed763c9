// Part of the engine stand-in (stubs/engine): ConfRoomInfo's natives; its state is a JSON object.
package engine.cp;

import org.lh2015.meeting.cp.defines.ConfRoomInfo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(ConfRoomInfo.class)
public class ShadowConfRoomInfo {
    @Implementation
    protected static ConfRoomInfo nativeFromPBuffer(byte[] pbBuf) {
        return Platform.read(ConfRoomInfo.class, pbBuf);
    }

    @Implementation
    protected static byte[] nativeGetPBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }
}
