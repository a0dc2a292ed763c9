// Part of the engine stand-in (stubs/engine): the natives of ConfScreenShare, the desktop share's
// settings. The encode quality is kept for the shares that the engine sends.
package engine.conf;

import org.lh2015.meeting.conf.api.ConfScreenShare;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(ConfScreenShare.class)
public class ShadowConfScreenShare {
    static int sEncodeQuality;

    @Implementation
    protected void nativeSetEncodeQuality(int quality) {
        sEncodeQuality = quality;
    }

    @Resetter
    public static void reset() {
        sEncodeQuality = 0;
    }
}
