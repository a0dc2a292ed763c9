// Part of the engine stand-in (stubs/engine): OrganizationVisitor's natives; its state is a JSON object.
package engine.cp;

import org.lh2015.meeting.cp.defines.OrganizationVisitor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(OrganizationVisitor.class)
public class ShadowOrganizationVisitor {
    @Implementation
    protected static OrganizationVisitor nativeFromPBuffer(byte[] pbBuf) {
        return Platform.read(OrganizationVisitor.class, pbBuf);
    }

    @Implementation
    protected static byte[] nativeGetPBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }
}
