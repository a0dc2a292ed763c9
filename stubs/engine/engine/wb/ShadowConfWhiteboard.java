// Part of the engine stand-in (stubs/engine): the natives of ConfWhiteboard. The stand-in's
// whiteboard server is the working viewer: ready, with the right to edit, while one works. Only a
// conference's host locks the whiteboard and none does here, so nativeIsLocked has no shadow.
package engine.wb;

import org.lh2015.meeting.conf.api.ConfWhiteboard;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(ConfWhiteboard.class)
public class ShadowConfWhiteboard {
    /** Whether this attendee refuses to follow the others' page, and their scale. */
    static boolean sRefuseSync, sRefuseSyncScale;

    @Implementation
    protected boolean nativeIsServerReady() {
        return Board.sWorking != null;
    }

    @Implementation
    protected boolean nativeHasDataOPPermission() {
        return Board.sWorking != null;
    }

    @Implementation
    protected void nativeRefuseSync(boolean refuse) {
        sRefuseSync = refuse;
    }

    @Implementation
    protected void nativeRefuseSyncScale(boolean refuse) {
        sRefuseSyncScale = refuse;
    }

    @Resetter
    public static void reset() {
        sRefuseSync = false;
        sRefuseSyncScale = false;
    }
}
