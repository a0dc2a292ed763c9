/*
 * Checks the Conf channel's two ways into a conference room: by a code, and by a room id within an
 * organisation. assertEntry compares five fields of the entry event in a fixed order and requires
 * the room token to begin with token-. Entry needs a login, and entry by room id also needs that
 * organisation's tree to be loaded.
 */
package org.lh2015.flutter.plugin.flutter_meeting.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.lh2015.flutter.plugin.flutter_meeting.cp.Cp.*;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConferenceMethodCallHandlerTest {
    /** What entryConference takes: server_address, id_org, id_conf, conf_token and conf_psw. */
    private static void assertEntry(Map<String, Object> e, Object... orgRoomOnlineRoomServerPassword) {
        // Comparing the fields as two lists reports all five values at once when any of them
        // differs.
        assertEquals(Arrays.asList(orgRoomOnlineRoomServerPassword), Arrays.asList(e.get("organizationId"),
                e.get("roomId"), e.get("onlineRoomId"), e.get("serverInfo"), e.get("password")));
        assertTrue(e + "", ((String) e.get("roomToken")).startsWith("token-"));
    }

    @Test
    public void enterByCode() {
        alice();
        Map<String, Object> e = expect(call("Conf", "applyEnterConferenceByCodeId", map("codeId", "860003")),
                "onApplyEnterConferenceByCodeId=0").get(0);
        // Code 860003 leads to acme's help desk with an empty password and code type 0, while an
        // unknown code gives result 1.
        assertEntry(e, ACME, HELP_DESK, 1002, "127.0.0.1:6500", "");
        assertEquals(Arrays.asList("Help desk", 0), Arrays.asList(e.get("roomName"), e.get("codeType")));
        expect(call("Conf", "applyEnterConferenceByCodeId", map("codeId", "123456")),
                "onApplyEnterConferenceByCodeId=1");
    }

    @Test
    public void enterByRoomIdOfALoadedOrganisation() {
        alice();
        Map<String, Object> e = expect(call("Conf", "applyEnterConferenceByRoomId",
                map("organizationId", ACME, "roomId", SALES_ROOM)), "onApplyEnterConferenceByRoomId=0").get(0);
        assertEntry(e, ACME, SALES_ROOM, 1001, "127.0.0.1:6500", "1234");

        Map<String, Object> lab = map("organizationId", GLOBEX, "roomId", LAB_ROOM);
        // globex's lab room fails with result 1 until getFriendOrganizationInfo loads globex's
        // tree. After that it enters on globex's own server.
        expect(call("Conf", "applyEnterConferenceByRoomId", lab), "onApplyEnterConferenceByRoomId=1");
        call("Account", "getFriendOrganizationInfo", "{\"name\":\"globex\"}");
        assertEntry(call("Conf", "applyEnterConferenceByRoomId", lab).get(0), GLOBEX, LAB_ROOM, 1011,
                "127.0.0.1:6510", "");

        // After logout, entry by code replies 3 and emits no events.
        call("Account", "logout", null);
        expect(call("Conf", "applyEnterConferenceByCodeId", map("codeId", "860003")));
        assertEquals("not logged in", 3, reply);
    }
}
