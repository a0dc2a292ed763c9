// Part of the engine stand-in (stubs/engine): DepartmentAdmin's natives; its state is a JSON object.
package engine.cp;

import org.lh2015.meeting.cp.defines.DepartmentAdmin;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(DepartmentAdmin.class)
public class ShadowDepartmentAdmin {
    @Implementation
    protected static DepartmentAdmin nativeFromPBuffer(byte[] pbBuf) {
        return Platform.read(DepartmentAdmin.class, pbBuf);
    }

    @Implementation
    protected static byte[] nativeGetPBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }
}
