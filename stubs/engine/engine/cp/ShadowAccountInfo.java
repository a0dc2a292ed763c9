// Part of the engine stand-in (stubs/engine): AccountInfo's natives; its state is a JSON object.
package engine.cp;

import org.lh2015.meeting.cp.defines.AccountInfo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(AccountInfo.class)
public class ShadowAccountInfo {
    @Implementation
    protected static AccountInfo nativeFromPBuffer(byte[] pbBuf) {
        return Platform.read(AccountInfo.class, pbBuf);
    }

    @Implementation
    protected static byte[] nativeGetPBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }
}
