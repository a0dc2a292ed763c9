/*
 * Drives the Account method channel through Cp's helpers and checks the events that come back on
 * the Account event channel. Each test starts the client and then logs in, or fails to. It asserts
 * event names with their results, then reads the organisation tree and friend pages out of the
 * event maps. Two cases send a request directly through app.dart.invokeMethod without collecting
 * its events, so that request's reports appear among the events of the next Cp call, and the order
 * of the two calls matters.
 */
package org.lh2015.flutter.plugin.flutter_meeting.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.lh2015.flutter.plugin.flutter_meeting.cp.Cp.*;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.App;

@RunWith(RobolectricTestRunner.class)
public class AccountMethodCallHandlerTest {
    @Test
    @SuppressWarnings("unchecked")
    public void loginBringsTheOwnersTreeAndLogoutEndsIt() {
        started();
        // A successful login yields exactly these three events in this order: onConnect carries
        // the owner name as it was given, and the organisation report carries the account id and
        // the root node.
        List<Map<String, Object>> events = expect(login("acme", "alice", "alice-pw"),
                "onLogin=0", "onConnect", "onGetOwnerOrganizationInfo=0");
        assertEquals("{\"name\":\"acme\"}", events.get(1).get("orgName"));
        assertEquals(ALICE, events.get(2).get("accountId"));
        Map<String, Object> tree = (Map<String, Object>) events.get(2).get("node");
        // The root is acme with parent 0 and type 0, and the children of each node sit under the
        // key childes.
        assertEquals(node(ACME, 0, 0), tree.get("id"));
        Map<String, Object> sales = ((List<Map<String, Object>>) tree.get("childes")).get(0);
        assertEquals("Sales", sales.get("name"));
        assertEquals("Sales East, alice, bob, Sales room", 4, ((List<?>) sales.get("childes")).size());

        // Logout emits onDisconnect alone, and afterwards getOwnerAccountInfo replies null, so the
        // client's cached owner data is gone.
        expect(call("Account", "logout", null), "onDisconnect");
        call("Client", "getOwnerAccountInfo", null);
        assertNull(reply);

        // A logout before the login's reports arrive: the info still comes, without the tree.
        app.dart.invokeMethod(App.channel("cp/Account.Method"), "login", map("ownerName", "{\"name\":\"acme\"}",
                "accountName", "{\"name\":\"alice\"}", "password", "alice-pw"));
        // The logout's collected events hold the login's three reports followed by its own
        // onDisconnect, and the organisation report has a null node because the session ended
        // first.
        events = expect(call("Account", "logout", null), "onLogin=0", "onConnect", "onGetOwnerOrganizationInfo=0", "onDisconnect");
        assertNull(events.get(2).get("node"));
    }

    @Test
    public void aWrongPasswordOrNameFailsTheLoginAlone() {
        started();
        // A wrong password gives result 2, and an unknown account or an unknown organisation gives
        // result 1. No connect or tree events follow, and nothing is cached afterwards.
        expect(login("acme", "alice", "bob-pw"), "onLogin=2");
        expect(login("acme", "dave", "dave-pw"), "onLogin=1");
        expect(login("nobody", "alice", "alice-pw"), "onLogin=1");
        call("Client", "getOwnerAccountInfo", null);
        assertNull(reply);
    }

    @Test
    public void friendOrganisations() {
        alice();
        // Page index 1 with one entry per page returns the second friend, while totalCount still
        // counts both friends.
        Map<String, Object> page = expect(call("Account", "getFriendOrganizationList",
                map("indexOfPage", 1, "countOfPage", 1)), "onGetFriendOrganizationList=0").get(0);
        assertEquals(2, page.get("totalCount"));
        assertEquals(Collections.singletonList("{\"organizationId\":" + INITECH + ",\"name\":\"initech\"}"),
                page.get("orgNames"));
        // A page of no entries is refused, and Dart tells that from an empty page by the result.
        expect(call("Account", "getFriendOrganizationList", map("indexOfPage", 0, "countOfPage", 0)),
                "onGetFriendOrganizationList=4");

        // globex's info arrives with its tree rooted at globex. acme is not in the friend list, so
        // asking for it gives result 1 and no node.
        Map<String, Object> info = call("Account", "getFriendOrganizationInfo", "{\"name\":\"globex\"}").get(0);
        assertEquals(node(GLOBEX, 0, 0), ((Map<?, ?>) info.get("node")).get("id"));
        info = expect(call("Account", "getFriendOrganizationInfo", "{\"name\":\"acme\"}"),
                "onGetFriendOrganizationInfo=1").get(0);
        assertNull(info.get("node"));

        // Removing initech emits onLostFriendOrganization and drops totalCount to 1. Removing it
        // again emits no event and replies 1.
        expect(call("Account", "removeFriendOrganization", INITECH), "onLostFriendOrganization");
        page = call("Account", "getFriendOrganizationList", map("indexOfPage", 0, "countOfPage", 5)).get(0);
        assertEquals(1, page.get("totalCount"));
        expect(call("Account", "removeFriendOrganization", INITECH));
        assertEquals(1, reply);
        // An id that fits 32 bits comes from the codec as an Integer.
        expect(call("Account", "removeFriendOrganization", 7));
        assertEquals(1, reply);

        // The friend is removed before the info arrives: the info still comes, without the tree.
        app.dart.invokeMethod(App.channel("cp/Account.Method"), "getFriendOrganizationInfo", "{\"name\":\"globex\"}");
        // The earlier info report arrives among the remove call's events, ahead of
        // onLostFriendOrganization.
        info = expect(call("Account", "removeFriendOrganization", GLOBEX),
                "onGetFriendOrganizationInfo=0", "onLostFriendOrganization").get(0);
        assertNull(info.get("node"));
    }
}
