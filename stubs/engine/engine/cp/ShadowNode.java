// Part of the engine stand-in (stubs/engine): Node's native, the logged-in account's admin entry for
// a department.
package engine.cp;

import static engine.cp.Platform.*;

import com.google.gson.JsonObject;

import org.lh2015.meeting.cp.defines.DepartmentAdmin;
import org.lh2015.meeting.cp.defines.Node;
import org.lh2015.meeting.cp.defines.NodeId;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Node.class)
public class ShadowNode {
    @Implementation
    protected static DepartmentAdmin nativeGetDepartmentAdminByOwner(NodeId nodeId) {
        for (Org o : loaded) {
            for (JsonObject a : o.admins) {
                if (id(a, "departmentId") == nodeId.getId() && id(a, "accountId") == operator()) {
                    return wrap(DepartmentAdmin.class, a);
                }
            }
        }
        return null;
    }
}
