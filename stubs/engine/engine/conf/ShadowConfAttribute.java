// Part of the engine stand-in (stubs/engine): ConfAttribute's natives: a conference's attributes as
// a handle, its PB buffer the state's JSON.
package engine.conf;

import org.lh2015.meeting.conf.defines.ConfAttribute;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(ConfAttribute.class)
public class ShadowConfAttribute {
    @Implementation
    protected static byte[] nativeGetPBBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }
}
