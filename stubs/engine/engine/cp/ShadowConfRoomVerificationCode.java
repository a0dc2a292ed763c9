// Part of the engine stand-in (stubs/engine): ConfRoomVerificationCode's natives; its state is a JSON object.
package engine.cp;

import org.lh2015.meeting.cp.defines.ConfRoomVerificationCode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(ConfRoomVerificationCode.class)
public class ShadowConfRoomVerificationCode {
    @Implementation
    protected static ConfRoomVerificationCode nativeFromPBuffer(byte[] pbBuf) {
        return Platform.read(ConfRoomVerificationCode.class, pbBuf);
    }

    @Implementation
    protected static byte[] nativeGetPBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }
}
