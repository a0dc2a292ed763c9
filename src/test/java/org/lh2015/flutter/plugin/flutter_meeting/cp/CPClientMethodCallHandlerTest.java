/*
 * Exercises the Client method channel: starting and stopping the platform client, and reading what
 * it cached at login. start replies false until a platform center address is set and a GUID is
 * available, either from the call or from the plugin after ensureInitialize. A second start after
 * a successful one replies false. The read calls reply with JSON-encoded byte arrays, decoded
 * through Cp.json, or with null when nothing matches.
 */
package org.lh2015.flutter.plugin.flutter_meeting.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.lh2015.flutter.plugin.flutter_meeting.cp.Cp.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.App;

@RunWith(RobolectricTestRunner.class)
public class CPClientMethodCallHandlerTest {
    @Test
    public void startsWithAGuidOrThePluginsAndStops() {
        launch();
        // With no address set yet, start refuses even though it is given a guid.
        call("Client", "start", map("platform", 3, "guid", "device-1"));
        assertEquals("no platform center address yet", false, reply);
        call("Client", "setPlatformCenterServerAddress", "127.0.0.1:6400");
        call("Client", "start", map("platform", 3));
        assertEquals("the plugin has no GUID before ensureInitialize", false, reply);
        // ensureInitialize on the generic method channel gives the plugin a GUID, so a later start
        // with an empty guid succeeds.
        app.call("method", "ensureInitialize", map("box", false));
        call("Client", "start", map("platform", 3, "guid", ""));
        assertEquals(true, reply);
        call("Client", "start", map("platform", 3, "guid", "device-1"));
        assertEquals("started already", false, reply);

        // After stop, login replies 3 and emits no events.
        call("Client", "stop", null);
        expect(login("acme", "alice", "alice-pw"));
        assertEquals("not connected", 3, reply);
    }

    @Test
    public void readsWhatTheClientCachedAtLogin() {
        started();
        call("Client", "getOwnerAccountInfo", null);
        assertNull(reply);
        login("acme", "alice", "alice-pw");
        call("Client", "getOwnerAccountInfo", null);
        assertEquals("Alice Archer", json(reply).get("displayName").getAsString());
        // Each lookup is keyed by the organisation plus a department, an account or a node, and
        // the test decodes one field of the reply.
        call("Client", "getDepartmentAdminList", map("organizationId", ACME, "departmentId", SALES));
        assertEquals(ALICE, json(((List<?>) reply).get(0)).get("accountId").getAsLong());
        call("Client", "getAccountDepAdminList", map("organizationId", ACME, "accountId", CAROL));
        assertEquals(SUPPORT, json(((List<?>) reply).get(0)).get("departmentId").getAsLong());
        call("Client", "getDepartmentAdminByOwner", map("organizationId", ACME, "node", node(SALES, ACME, 1)));
        assertEquals(SALES, json(reply).get("departmentId").getAsLong());
        // A node where alice holds no admin role replies null rather than an empty value.
        call("Client", "getDepartmentAdminByOwner", map("organizationId", ACME, "node", node(SUPPORT, ACME, 1)));
        assertNull("alice is no admin of Support", reply);
        call("Client", "getOrganizationNodeVisitorList", ACME);
        assertEquals(GLOBEX, json(((List<?>) reply).get(0)).get("organizationId").getAsLong());
        call("Client", "getOrganizationNodeVisitorList", GLOBEX);
        assertNull("globex's tree is not loaded", reply);

        // Ids that fit 32 bits come from the codec as Integers.
        call("Client", "getDepartmentAdminList", map("organizationId", 7, "departmentId", 8));
        // Unknown small ids reply null without failing the call.
        assertNull(reply);
        call("Client", "getAccountDepAdminList", map("organizationId", 7, "accountId", 9));
        assertNull(reply);
        call("Client", "getDepartmentAdminByOwner", map("organizationId", 7, "node", node(8, 7, 1)));
        assertNull(reply);
        call("Client", "getOrganizationNodeVisitorList", 7);
        assertNull(reply);
    }
}
