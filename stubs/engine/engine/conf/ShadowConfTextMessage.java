// Part of the engine stand-in (stubs/engine): ConfTextMessage's natives: a text message (kept as
// Dart sent it) as a handle, its PB buffer the state's JSON.
package engine.conf;

import com.google.gson.JsonObject;

import org.lh2015.meeting.conf.defines.ConfTextMessage;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(ConfTextMessage.class)
public class ShadowConfTextMessage {
    @Implementation
    protected static byte[] nativeGetPBBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }

    @Implementation
    protected static ConfTextMessage nativeFromPBBuffer(byte[] pbbuffer) {
        return Engine.wrap(ConfTextMessage.class, Engine.fromPb(pbbuffer, JsonObject.class));
    }
}
