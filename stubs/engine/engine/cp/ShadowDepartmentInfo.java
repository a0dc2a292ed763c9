// Part of the engine stand-in (stubs/engine): DepartmentInfo's natives; its state is a JSON object.
package engine.cp;

import org.lh2015.meeting.cp.defines.DepartmentInfo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import engine.Engine;

@Implements(DepartmentInfo.class)
public class ShadowDepartmentInfo {
    @Implementation
    protected static DepartmentInfo nativeFromPBuffer(byte[] pbBuf) {
        return Platform.read(DepartmentInfo.class, pbBuf);
    }

    @Implementation
    protected static byte[] nativeGetPBuffer(long handle) {
        return Engine.pb(Engine.state(handle));
    }
}
