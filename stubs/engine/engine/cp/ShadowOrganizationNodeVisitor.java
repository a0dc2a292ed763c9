// Part of the engine stand-in (stubs/engine): OrganizationNodeVisitor's natives; its state is a JSON object.
package engine.cp;

import org.lh2015.meeting.cp.defines.OrganizationNodeVisitor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(OrganizationNodeVisitor.class)
public class ShadowOrganizationNodeVisitor {
    @Implementation
    protected static OrganizationNodeVisitor nativeFromPBuffer(byte[] pbBuf) {
        return Platform.read(OrganizationNodeVisitor.class, pbBuf);
    }

    @Implementation
    protected static byte[] nativeGetPBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }
}
