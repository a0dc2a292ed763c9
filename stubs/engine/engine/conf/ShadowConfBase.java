// Part of the engine stand-in (stubs/engine): the natives of ConfBase.
package engine.conf;

import java.util.UUID;

import org.lh2015.meeting.conf.api.ConfBase;
import org.lh2015.meeting.conf.defines.InitOptions;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import engine.Engine;

@Implements(ConfBase.class)
public class ShadowConfBase {
    /** The engine's defaults: its data and logs in the app's files folder, log level 2. */
    @Implementation
    protected static InitOptions nativeGetDefaultInitOptions() {
        InitOptions options = new InitOptions();
        options.data_dir = org.robolectric.RuntimeEnvironment.getApplication().getFilesDir() + "/meeting";
        options.log_dir = options.data_dir + "/log";
        options.log_level = 2;
        return options;
    }

    @Implementation
    protected static String nativeGetGenerateGUID() {
        return UUID.randomUUID().toString();
    }

    /** The screen share's viewers live with the screen share (ShadowConfScreenShare). */
    @Implementation
    protected long nativeCreateSSViewer(String deviceName, long surfaceView) {
        return ShadowConfScreenShare.createViewer(deviceName, surfaceView);
    }

    @Implementation
    protected void nativeFreeSSViewer(long vc) {
        ShadowConfScreenShare.freeViewer(vc);
    }

    @Resetter
    public static void reset() {
        Engine.reset();
    }
}
