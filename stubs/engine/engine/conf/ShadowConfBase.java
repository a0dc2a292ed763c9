// Part of the engine stand-in (stubs/engine): the natives of ConfBase.
package engine.conf;

import java.util.UUID;

import org.lh2015.meeting.conf.api.ConfBase;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import engine.Engine;

@Implements(ConfBase.class)
public class ShadowConfBase {
    @Implementation
    protected static String nativeGetGenerateGUID() {
        return UUID.randomUUID().toString();
    }

    @Resetter
    public static void reset() {
        Engine.reset();
    }
}
