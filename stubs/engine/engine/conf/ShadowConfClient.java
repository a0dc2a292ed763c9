// Part of the engine stand-in (stubs/engine): the natives of ConfClient, the engine's life cycle.
// Starting the client makes the RTC factory (QRtcClient's createQRtcFactory) as the native engine
// does, and stopping it frees the factory.
package engine.conf;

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
        if (sOptions != null) {
            return false;
        }
        sOptions = opt;
        return true;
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
    }
}
