// Part of the engine stand-in (stubs/engine): the natives of ConfIPStream, with the stand-in's own
// small list of IP cameras. A stream opens when its URI is one of them and the user name and password
// are the camera's; a URI already added is refused until it is removed.
package engine.conf;

import java.util.HashMap;
import java.util.Map;

import org.lh2015.meeting.conf.api.ConfIPStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import engine.Engine;

@Implements(ConfIPStream.class)
public class ShadowConfIPStream {
    static final int kErrNotFound = 1;
    static final int kErrLogin = 2;
    static final int kErrAdded = 3;

    /** URI to "user:password" (":" for none). */
    static final Map<String, String> CAMERAS = Map.of(
            "rtsp://127.0.0.1:8554/door", "admin:door1",
            "rtsp://127.0.0.1:8554/hall", ":");

    /** The streams added, by id. */
    private static final Map<Integer, String> sStreams = new HashMap<>();
    private static int sNextId = 1;

    @RealObject
    private ConfIPStream real;

    @Implementation
    protected int nativeAdd(String uri, String username, String password, long caching, boolean disable,
                            boolean mic, String video, String audio) {
        int id = sNextId++;
        String login = CAMERAS.get(uri == null ? "" : uri);
        int error = login == null ? kErrNotFound
                : !login.equals((username == null ? "" : username) + ":" + (password == null ? "" : password)) ? kErrLogin
                : sStreams.containsValue(uri) ? kErrAdded : 0;
        if (error == 0) {
            sStreams.put(id, uri);
        }
        Engine.relay(real, "onIPStreamAdded", id, error);
        return id;
    }

    @Implementation
    protected void nativeRemove(int id) {
        sStreams.remove(id);
    }

    @Resetter
    public static void reset() {
        sStreams.clear();
        sNextId = 1;
    }
}
