/*
 * Checks guest entry by an authorisation code after the client has started but before any account
 * logs in. A known code yields onAuthenticated with the room's entry fields and a guest account
 * id, and an unknown code yields result 1.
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
public class GuestMethodCallHandlerTest {
    @Test
    public void anAuthorisationCodeOpensItsRoom() {
        started();
        Map<String, Object> e = expect(call("Guest", "login", map("nickName", "Ann", "authCode", "860002")),
                "onAuthenticated=0").get(0);
        assertEquals(Arrays.asList(ACME, SALES_ROOM, 1001, "127.0.0.1:6500", "1234", "Sales room", 1),
                Arrays.asList(e.get("organizationId"), e.get("roomId"), e.get("onlineRoomId"), e.get("serverInfo"),
                        e.get("password"), e.get("roomName"), e.get("codeType")));
        // The guest id is at least 2^31 = 2147483648, so it does not fit a 32-bit int and arrives
        // as a Long, which the cast relies on.
        assertTrue((Long) e.get("accountId") >= 1L << 31);
        assertTrue(((String) e.get("roomToken")).startsWith("token-"));
        // Guest logout takes the room token and emits no events.
        expect(call("Guest", "logout", e.get("roomToken")));

        expect(call("Guest", "login", map("nickName", "Ann", "authCode", "999999")), "onAuthenticated=1");
    }
}
