// Part of the engine stand-in (stubs/engine): the natives of ConfBusiness, the requests to the
// conference server (engine.conf.Conference answers them).
package engine.conf;

import org.lh2015.meeting.conf.api.ConfBusiness;
import org.lh2015.meeting.conf.defines.ConfEntryOptions;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(ConfBusiness.class)
public class ShadowConfBusiness {
    @Implementation
    protected int nativeEntryConference(ConfEntryOptions options) {
        return Conference.enter(options);
    }

    @Implementation
    protected int nativeLeaveConference() {
        return Conference.leave(true);
    }

    @Implementation
    protected int nativeLeaveConferenceNotWaitForRespond() {
        return Conference.leave(false);
    }

    @Resetter
    public static void reset() {
        Conference.reset();
    }
}
