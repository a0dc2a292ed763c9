/*
 * Exercises the Organization method channel against acme's tree, loaded when alice logs in. Nodes
 * travel as JSON strings built by node, holding the id, the parent id and a type of department,
 * account or room. Cp.org adds acme as the tree id to each request. Tree changes report
 * onAddNodes, onModifyNodes or onRemoveNodes before the method's own event. Later calls in the
 * same test read back state left by earlier ones, such as a new department, a changed password or
 * a removed code.
 */
package org.lh2015.flutter.plugin.flutter_meeting.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.lh2015.flutter.plugin.flutter_meeting.cp.Cp.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrganizationMethodCallHandlerTest {
    /**
     * Sales and Support both hang directly under the acme root.
     */
    private static final String SALES_NODE = node(SALES, ACME, DEPARTMENT);
    private static final String SUPPORT_NODE = node(SUPPORT, ACME, DEPARTMENT);

    @Test
    public void queries() {
        alice();
        // getNodeInfo dispatches on the node's type, so an account node gives onGetAccountInfo and
        // a room node gives onGetDepartmentConfRoomInfo. bob sits under both Sales and Sales East,
        // and the event lists both of his nodes.
        Map<String, Object> e = expect(org("getNodeInfo", node(BOB, SALES_EAST, ACCOUNT)), "onGetAccountInfo=0").get(0);
        assertEquals(Arrays.asList(node(BOB, SALES, ACCOUNT), node(BOB, SALES_EAST, ACCOUNT)), e.get("nodes"));
        assertEquals("bob", json(e.get("buffer")).get("name").getAsString());
        e = expect(org("getNodeInfo", node(SALES_ROOM, SALES, ROOM)), "onGetDepartmentConfRoomInfo=0").get(0);
        assertEquals("860002", json(e, "codes", 1).get("code").getAsString());
        // getAccountInfo on a department node is refused with result 4.
        expect(org("getAccountInfo", SALES_NODE), "onGetAccountInfo=4");

        // These four queries take their answer from the first event without checking its name.
        e = call("Organization", "getConfAccessList", map("organizationId", ACME)).get(0);
        assertEquals("{\"name\":\"access-2\",\"address\":\"127.0.0.1:6501\"}", ((List<?>) e.get("servers")).get(1));
        e = call("Organization", "getAppointmentConfRoomInfo", WEEKLY).get(0);
        assertEquals("Weekly review", json(e.get("buffer")).get("title").getAsString());
        e = call("Organization", "getMeetingNoticeList", map("organizationId", ACME, "accountId", ALICE)).get(0);
        assertEquals(WEEKLY, json(e, "buffers", 0).get("id").getAsLong());
        e = call("Organization", "getOrganizationVisitorList", map("organizationId", ACME)).get(0);
        assertEquals(GLOBEX, json(e, "visitors", 0).get("organizationId").getAsLong());
    }

    @Test
    public void aNodeThatDoesNotResolveIsNotSent() {
        alice();
        // bob is not under Support, so the node does not resolve: no event follows and the call
        // replies null.
        expect(org("getAccountInfo", node(BOB, SUPPORT, ACCOUNT)));
        assertNull(reply);
        // This login has not loaded globex's tree, so a node in it cannot resolve either.
        expect(call("Organization", "removeDepartment", map("id", GLOBEX, "node", node(3000000111L, GLOBEX, 1))));
        assertNull("globex's tree is not loaded", reply);
        expect(call("Organization", "getNodeInfo", map("id", 7, "node", SALES_NODE)));
        assertNull("a tree id that fits 32 bits, an Integer from the codec", reply);
        // The target department id 4 is not in acme's tree, so the move is not sent.
        expect(org("moveDepartmentAccount", node(BOB, SALES, ACCOUNT), "targetNode", node(4L, ACME, DEPARTMENT)));
        assertNull(reply);
    }

    @Test
    public void departments() {
        alice();
        // The new department's node string is taken from onAddNodes and kept as nights for later
        // steps. onAddDepartment names the parent node and alice as the operator.
        List<Map<String, Object>> events = expect(org("addDepartment", SUPPORT_NODE, "buffer", pb("{\"name\":\"N\"}")),
                "onAddNodes", "onAddDepartment=0");
        String nights = (String) ((Map<?, ?>) ((List<?>) events.get(0).get("nodes")).get(0)).get("node");
        assertEquals(Arrays.asList(SUPPORT_NODE, ALICE),
                Arrays.asList(events.get(1).get("node"), events.get(1).get("operatorId")));
        // The modified buffer is what getDepartmentInfo then reads back.
        expect(org("modifyDepartment", nights, "buffer", pb("{\"name\":\"Late\"}")),
                "onModifyNodes", "onModifyDepartment=0");
        assertEquals("Late", json(org("getDepartmentInfo", nights).get(0).get("buffer")).get("name").getAsString());

        // Moving Sales East under Support removes and re-adds its subtree, and the move event
        // gives the node in its new form, the old parent and the new parent.
        events = expect(org("moveDepartment", node(SALES_EAST, SALES, DEPARTMENT), "targetNode", SUPPORT_NODE),
                "onRemoveNodes", "onAddNodes", "onMoveDepartment=0");
        assertEquals("the department and bob under it", 2, ((List<?>) events.get(1).get("nodes")).size());
        assertEquals(Arrays.asList(node(SALES_EAST, SUPPORT, DEPARTMENT), SALES_NODE, SUPPORT_NODE),
                Arrays.asList(events.get(2).get("moved"), events.get(2).get("old"), events.get(2).get("new")));
        // Into the department it is in already, into itself or under itself: refused.
        expect(org("moveDepartment", nights, "targetNode", SUPPORT_NODE), "onMoveDepartment=4");
        expect(org("moveDepartment", SUPPORT_NODE, "targetNode", SUPPORT_NODE), "onMoveDepartment=4");
        expect(org("moveDepartment", SUPPORT_NODE, "targetNode", node(SALES_EAST, SUPPORT, DEPARTMENT)),
                "onMoveDepartment=4");

        // After the move, Sales East has to be named with Support as its parent, and removing it
        // emits onRemoveNodes first.
        expect(org("removeDepartment", node(SALES_EAST, SUPPORT, DEPARTMENT)), "onRemoveNodes", "onRemoveDepartment=0");
    }

    @Test
    public void accounts() {
        alice();
        String carol = node(CAROL, SUPPORT, ACCOUNT);
        // frank is created with password f, which the last login of this test uses.
        expect(org("addDepartmentAccount", SUPPORT_NODE, "buffer", pb("{\"name\":\"frank\"}"), "password", "f"),
                "onAddNodes", "onAddDepartmentAccount=0");
        // A new account named carol is refused with result 4, while frank above was accepted.
        expect(org("addDepartmentAccount", SALES_NODE, "buffer", pb("{\"name\":\"carol\"}"), "password", "x"),
                "onAddDepartmentAccount=4");
        // A wrong old password gives result 2. The right one changes carol's password to c2, which
        // the later failed login with carol-pw confirms.
        expect(org("modifyAccountPassword", carol, "oldPassword", "x", "newPassword", "c2"),
                "onModifyAccountPassword=2");
        expect(org("modifyAccountPassword", carol, "oldPassword", "carol-pw", "newPassword", "c2"),
                "onModifyAccountPassword=0");

        // Copying carol under Sales adds a node with the same account id under Sales, and a second
        // copy to the same place is refused with result 4.
        List<Map<String, Object>> events = expect(org("copyDepartmentAccount", carol, "targetNode", SALES_NODE),
                "onAddNodes", "onCopyDepartmentAccount=0");
        assertEquals(node(CAROL, SALES, ACCOUNT), events.get(1).get("copied"));
        expect(org("copyDepartmentAccount", carol, "targetNode", SALES_NODE), "onCopyDepartmentAccount=4");

        // Kicking carol gives result 1, while kicking alice, the logged-in account, gives result 0
        // followed by onKickoutAccountNotice.
        expect(org("kickoutAccount", carol, "deviceType", 3), "onKickoutAccount=1");
        expect(org("kickoutAccount", node(ALICE, SALES, ACCOUNT), "deviceType", 3),
                "onKickoutAccount=0", "onKickoutAccountNotice");
        expect(login("acme", "carol", "carol-pw"), "onLogin=2");
        // frank, added earlier in this test, logs in and gets the full three-event login sequence.
        expect(login("acme", "frank", "f"), "onLogin=0", "onConnect", "onGetOwnerOrganizationInfo=0");
    }

    @Test
    public void roomsAndTheirCodes() {
        alice();
        // The new room asks for conference 1001, which the Sales room already uses, and is given
        // 1012 instead.
        List<Map<String, Object>> events = expect(org("addDepartmentConfRoom", SALES_NODE, "buffer",
                pb("{\"confId\":1001}")), "onAddNodes", "onAddDepartmentConfRoom=0");
        assertEquals("a room of its own", 1012, json(events.get(1).get("buffer")).get("confId").getAsInt());

        String helpDesk = node(HELP_DESK, SUPPORT, ROOM);
        // The help desk gains code 555 of type 2, while a type-1 code 860001 is refused with
        // result 4.
        expect(org("modifyConfVerificationCode", helpDesk, "buffer", pb("{\"type\":2,\"code\":\"555\"}")),
                "onModifyConfVerificationCode=0");
        expect(org("modifyConfVerificationCode", helpDesk, "buffer", pb("{\"type\":1,\"code\":\"860001\"}")),
                "onModifyConfVerificationCode=4");
        // Removing a code needs its own type: with type 1 it fails with result 1, and with type 0
        // it removes 860003. After that, entering by 860003 fails and 555 leads to the help desk
        // with code type 2.
        expect(org("removeConfVerificationCode", helpDesk, "type", 1, "code", "860003"),
                "onRemoveConfVerificationCode=1");
        expect(org("removeConfVerificationCode", helpDesk, "type", 0, "code", "860003"),
                "onRemoveConfVerificationCode=0");
        expect(call("Conf", "applyEnterConferenceByCodeId", map("codeId", "860003")), "onApplyEnterConferenceByCodeId=1");
        Map<String, Object> e = call("Conf", "applyEnterConferenceByCodeId", map("codeId", "555")).get(0);
        assertEquals(Arrays.asList(HELP_DESK, 2), Arrays.asList(e.get("roomId"), e.get("codeType")));

        // Removing the room also removes its codes, so 555 no longer enters.
        expect(org("removeDepartmentConfRoom", helpDesk), "onRemoveNodes", "onRemoveDepartmentConfRoom=0");
        expect(call("Conf", "applyEnterConferenceByCodeId", map("codeId", "555")), "onApplyEnterConferenceByCodeId=1");
    }

    @Test
    public void appointmentRoomsAndTheirNotices() {
        alice();
        // alice is the only receiver, so she gets onUpdateMeetingNotice, and her notice list grows
        // from one entry to two.
        List<byte[]> alice = Collections.singletonList(pb("{\"organizationId\":" + ACME + ",\"accountId\":" + ALICE
                + "}"));
        List<Map<String, Object>> events = expect(call("Organization", "addAppointmentConfRoom",
                map("room", pb("{\"title\":\"Kick-off\"}"), "receivers", alice)),
                "onAddAppointmentConfRoom=0", "onUpdateMeetingNotice");
        // The id assigned to the new appointment is read from the room buffer in the event.
        long id = json(events.get(0).get("room")).get("id").getAsLong();
        events = call("Organization", "getMeetingNoticeList", map("organizationId", ACME, "accountId", ALICE));
        assertEquals(2, ((List<?>) events.get(0).get("buffers")).size());

        // Modifying the appointment with no receivers removes the notice.
        expect(call("Organization", "modifyAppointmentConfRoom", map("room", pb("{\"id\":" + id + "}"),
                "receivers", Collections.emptyList())), "onModifyAppointmentConfRoom=0", "onRemoveMeetingNotice");
        Map<String, Object> weekly = map("organizationId", ACME, "roomId", WEEKLY);
        // Removing the weekly appointment emits onRemoveMeetingNotice, and a second removal emits
        // nothing and replies 1.
        expect(call("Organization", "removeAppointmentConfRoom", weekly),
                "onRemoveAppointmentConfRoom=0", "onRemoveMeetingNotice");
        expect(call("Organization", "removeAppointmentConfRoom", weekly));
        assertEquals(1, reply);
    }

    @Test
    public void visitorsAndAdmins() {
        alice();
        List<byte[]> initech = Collections.singletonList(pb("{\"organizationId\":" + INITECH + "}"));
        // The visitor update swaps globex for initech in acme's list, leaving one visitor.
        call("Organization", "setOrganizationVisitor", map("organizationId", ACME, "modifyVisitors", initech,
                "removeVisitors", Collections.singletonList(pb("{\"organizationId\":" + GLOBEX + "}"))));
        Map<String, Object> e = call("Organization", "getOrganizationVisitorList", map("organizationId", ACME))
                .get(0);
        assertEquals(Arrays.asList(1, INITECH), Arrays.asList(((List<?>) e.get("visitors")).size(),
                json(e, "visitors", 0).get("organizationId").getAsLong()));
        // The node visitor event names acme as parent and Support as child, and the client's node
        // visitor list for acme then holds two entries.
        e = org("setOrganizationNodeVisitor", SUPPORT_NODE, "modifyVisitors", initech,
                "removeVisitors", Collections.emptyList()).get(0);
        assertEquals(Arrays.asList(ACME, SUPPORT), Arrays.asList(e.get("parent"), e.get("child")));
        call("Client", "getOrganizationNodeVisitorList", ACME);
        assertEquals(2, ((List<?>) reply).size());

        byte[] admin = pb("{\"accountId\":" + ALICE + ",\"rights\":1}");
        // Adding alice as an admin of Support works once, is refused with 4 the second time, and
        // an unknown account id gives 1.
        expect(org("addDepartmentAdmin", SUPPORT_NODE, "buffer", admin), "onAddDepartmentAdmin=0");
        expect(org("addDepartmentAdmin", SUPPORT_NODE, "buffer", admin), "onAddDepartmentAdmin=4");
        expect(org("addDepartmentAdmin", SUPPORT_NODE, "buffer", pb("{\"accountId\":3000000211}")),
                "onAddDepartmentAdmin=1");
        // The raised rights of 3 show in the client's cached admin record for Support.
        expect(org("modifyDepartmentAdmin", SUPPORT_NODE, "buffer", pb("{\"accountId\":" + ALICE + ",\"rights\":3}")),
                "onModifyDepartmentAdmin=0");
        call("Client", "getDepartmentAdminByOwner", map("organizationId", ACME, "node", SUPPORT_NODE));
        assertEquals(3, json(reply).get("rights").getAsInt());
        // Removal works once and then gives 1, which leaves alice admin of one department.
        expect(org("removeDepartmentAdmin", SUPPORT_NODE, "accountId", ALICE), "onRemoveDepartmentAdmin=0");
        expect(org("removeDepartmentAdmin", SUPPORT_NODE, "accountId", ALICE), "onRemoveDepartmentAdmin=1");
        call("Client", "getAccountDepAdminList", map("organizationId", ACME, "accountId", ALICE));
        assertEquals(1, ((List<?>) reply).size());
    }
}
