// Part of the engine stand-in (stubs/engine): GuestManager's native login. A guest logs in with a
// room's verification code as its authorisation code and gets the room's entry data.
package engine.cp;

import static engine.cp.Platform.*;

import com.google.gson.JsonObject;

import org.lh2015.meeting.cp.api.GuestManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import engine.Engine;

@Implements(GuestManager.class)
public class ShadowGuestManager {
    @RealObject
    private GuestManager self;

    @Implementation
    protected int nativeLogin(String nickName, String authCode) {
        JsonObject code = code(authCode);
        if (!started) {
            return NOT_CONNECTED;
        } else if (code == null) {
            return post(self, "onLogin", NOT_FOUND, authCode, 0L, 0L, 0L, 0, "", "", "", "", 0);
        }
        Entity room = entities.get(id(code, "roomId"));
        Object[] entry = entry(room);
        return post(self, "onLogin", OK, authCode, room.org.id, Engine.newId(), room.id, entry[0], entry[1], entry[2],
                entry[3], entry[4], (int) id(code, "type"));
    }
}
