// Part of the engine stand-in (stubs/engine): the natives of ConfClient, the engine's life cycle.
// Init makes the engine's data and log folders. Starting the client makes the RTC factory
// (QRtcClient's createQRtcFactory) as the native engine does; stopping it frees the factory and
// forgets the entered conference.
package engine.conf;

import java.io.File;

import org.lh2015.meeting.common.Initializer;
import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.meeting.conf.defines.InitOptions;
import org.lh2015.qrtc.QRtcClient;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import engine.Engine;

@Implements(ConfClient.class)
public class ShadowConfClient {
    /** The options of the running engine; null before init and after terminate. */
    static InitOptions sOptions;
    static boolean sStarted;

    public static InitOptions options() {
        return sOptions;
    }

    @Implementation
    protected boolean nativeInit(InitOptions opt) {
        InitOptions defaults = ShadowConfBase.nativeGetDefaultInitOptions();
        if (sOptions != null || !folder(opt.data_dir, defaults.data_dir) || !folder(opt.log_dir, defaults.log_dir)) {
            return false;
        }
        sOptions = opt;
        return true;
    }

    /** An empty path leaves the choice to the engine. */
    private static boolean folder(String path, String orDefault) {
        File dir = new File(path.isEmpty() ? orDefault : path);
        return dir.isDirectory() || dir.mkdirs();
    }

    @Implementation
    protected void nativeTerminate() {
        nativeStop();
        sOptions = null;
    }

    @Implementation
    protected boolean nativeStart() {
        if (sOptions == null || sStarted) {
            return false;
        }
        sStarted = true;
        Engine.post(() -> ReflectionHelpers.callStaticMethod(QRtcClient.class, "createQRtcFactory"));
        return true;
    }

    @Implementation
    protected void nativeStop() {
        Conference.drop();
        if (sStarted) {
            sStarted = false;
            Engine.post(() -> ReflectionHelpers.callStaticMethod(QRtcClient.class, "freeQRtcFactory"));
        }
    }

    @Resetter
    public static void reset() {
        if (sStarted) {
            ReflectionHelpers.callStaticMethod(QRtcClient.class, "freeQRtcFactory");
        }
        sOptions = null;
        sStarted = false;
        // The RTC client made for the started engine goes with it.
        ReflectionHelpers.setField(Initializer.getInstance(), "qRtcClient", null);
    }
}
