// Part of the engine stand-in (stubs/engine): ConferenceManager's natives. The logged-in account
// applies to enter a room by one of its verification codes or by its id, and gets what the
// conference entry takes: the access server's address, the online room id, a token, the password.
package engine.cp;

import static engine.cp.Platform.*;

import com.google.gson.JsonObject;

import org.lh2015.meeting.cp.api.ConferenceManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(ConferenceManager.class)
public class ShadowConferenceManager {
    @RealObject
    private ConferenceManager self;

    @Implementation
    protected int nativeApplyEnterConferenceByCodeID(String codeId) {
        JsonObject code = code(codeId);
        if (owner == null) {
            return NOT_CONNECTED;
        } else if (code == null) {
            return post(self, "onApplyEnterConferenceByCodeID", NOT_FOUND, 0L, codeId, 0L, 0, "", "", "", "", 0);
        }
        Entity room = entities.get(id(code, "roomId"));
        Object[] entry = entry(room);
        return post(self, "onApplyEnterConferenceByCodeID", OK, room.org.id, codeId, room.id, entry[0], entry[1],
                entry[2], entry[3], entry[4], (int) id(code, "type"));
    }

    /** A room of an organisation whose tree the client has loaded. */
    @Implementation
    protected int nativeApplyEnterConferenceByRoomID(long organizationId, long roomId) {
        Entity room = entities.get(roomId);
        if (owner == null) {
            return NOT_CONNECTED;
        } else if (room == null || room.type != ROOM || loaded(organizationId) != room.org) {
            return post(self, "onApplyEnterConferenceByRoomID", NOT_FOUND, organizationId, roomId, 0, "", "", "", "");
        }
        Object[] entry = entry(room);
        return post(self, "onApplyEnterConferenceByRoomID", OK, organizationId, roomId, entry[0], entry[1], entry[2],
                entry[3], entry[4]);
    }
}
