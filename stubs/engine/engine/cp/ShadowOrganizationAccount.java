// Part of the engine stand-in (stubs/engine): OrganizationAccount's natives; its state is a JSON object.
package engine.cp;

import org.lh2015.meeting.cp.defines.OrganizationAccount;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OrganizationAccount.class)
public class ShadowOrganizationAccount {
    @Implementation
    protected static OrganizationAccount nativeFromPBuffer(byte[] pbBuf) {
        return Platform.read(OrganizationAccount.class, pbBuf);
    }
}
