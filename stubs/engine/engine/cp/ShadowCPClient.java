// Part of the engine stand-in (stubs/engine): CPClient's natives, the platform client's life cycle
// and the reads of what it caches (see Platform).
package engine.cp;

import static engine.cp.Platform.*;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.lh2015.meeting.cp.api.CPClient;
import org.lh2015.meeting.cp.defines.AccountInfo;
import org.lh2015.meeting.cp.defines.DepartmentAdmin;
import org.lh2015.meeting.cp.defines.Node;
import org.lh2015.meeting.cp.defines.OrganizationNodeVisitor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import engine.ShadowNetManager;

@Implements(CPClient.class)
public class ShadowCPClient {
    @Implementation
    protected void nativeSetPlatformCenterServerAddress(String url) {
        address = url;
    }

    /** Starts once, given the platform center's address and a device guid. */
    @Implementation
    protected boolean nativeStart(String guid, int productType) {
        if (started || address == null || address.isEmpty() || guid == null || guid.isEmpty()) {
            return false;
        }
        Platform.productType = productType;
        ShadowNetManager.connect("platform client", address);
        return started = true;
    }

    @Implementation
    protected void nativeStop() {
        endSession(OK);
        started = false;
    }

    @Implementation
    protected long nativeGetOwnerOrganizationID() {
        return owner == null ? 0 : owner.id;
    }

    @Implementation
    protected long nativeGetOwnerAccountID() {
        return operator();
    }

    @Implementation
    protected AccountInfo nativeGetOwnerAccountInfo() {
        return account == null ? null : wrap(AccountInfo.class, account.info);
    }

    @Implementation
    protected Node nativeGetNode(long organizationId) {
        Org o = loaded(organizationId);
        return o == null ? null : node(o.root);
    }

    @Implementation
    protected DepartmentAdmin[] nativeGetDepartmentAdminList(long organizationId, long departmentId) {
        return admins(organizationId, "departmentId", departmentId);
    }

    @Implementation
    protected DepartmentAdmin[] nativeGetAccountDepAdminList(long organizationId, long accountId) {
        return admins(organizationId, "accountId", accountId);
    }

    private static DepartmentAdmin[] admins(long organizationId, String key, long id) {
        Org o = loaded(organizationId);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : o == null ? found : o.admins) {
            if (id(a, key) == id) {
                found.add(a);
            }
        }
        return o == null ? null : wrap(DepartmentAdmin.class, found);
    }

    @Implementation
    protected OrganizationNodeVisitor[] nativeGetOrganizationNodeVisitorList(long organizationId) {
        Org o = loaded(organizationId);
        return o == null ? null : wrap(OrganizationNodeVisitor.class, o.nodeVisitors);
    }

    @Resetter
    public static void reset() {
        Platform.reset();
    }
}
