// Part of the engine stand-in (stubs/engine): SigninInfo's natives: a sign-in record as a handle,
// its PB buffer the state's JSON.
package engine.conf;

import org.lh2015.meeting.conf.defines.SigninInfo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(SigninInfo.class)
public class ShadowSigninInfo {
    @Implementation
    protected static byte[] nativeGetPBBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }
}
