// Part of the engine stand-in (stubs/engine): the conference server's side. It holds its own small
// table of conferences, the one conference this client has entered (its attributes, startup
// options, run and sync state, and attendees, the self attendee among them), the entry state, and
// the signalling traffic; it reports to ConfBusiness's listeners as the server's answers would.
package engine.conf;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lh2015.meeting.conf.api.ConfBusiness;
import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.meeting.conf.defines.ConfConstants.ConfEntryState;
import org.lh2015.meeting.conf.defines.ConfEntryOptions;

import engine.Engine;

public class Conference {
    /** The stand-in's status codes; 0 is success. */
    public static final int OK = 0;
    public static final int NOT_STARTED = 101;
    public static final int IN_CONFERENCE = 102;
    public static final int NOT_IN_CONFERENCE = 103;
    public static final int NO_SUCH_CONFERENCE = 104;
    public static final int WRONG_PASSWORD = 105;
    public static final int BAD_FILE = 106;

    /** The conferences the stand-in holds: id, name, password ("" for none). */
    static final Object[][] TABLE = {
            {1001, "Morning stand-up", ""},
            {1002, "Design review", "review42"},
            {1003, "Board meeting", "quorum"},
    };

    // The states below are what the handle wrappers hold; their fields are the PB buffers' JSON.
    public static class Attendee {
        public String account = "";
        public String name = "";
        public String uuid = "";
        public int role;
        public int join_type;
        /** ConfConstants.ConfUserOps bits. */
        public int ops;
        public boolean video_forbidden;
        public int master_video_device = -1;
        public List<VideoDevice> video_devices = new ArrayList<>();
    }

    public static class VideoDevice {
        public int id;
        public String guid = "";
        public String name = "";
        public String show_name = "";
        public boolean disabled;
    }

    public static class Attribute {
        public int id = -1;
        public String name = "";
        public long org_id = -1;
        public boolean has_password;
        public String server_address = "";
    }

    public static class StartupOptions {
        public int join_type;
        public int role;
        public int version_type;
        public String version = "";
        public String language = "";
        public String extensions = "";
        public boolean forbidden_video;
        public boolean use_tcp;
    }

    public static class RunState {
        /** ConfConstants.ConfRunFlags bits. */
        public int flags;
        public String keynote_speaker = "";
        public String screen_sharer = "";
    }

    public static class SyncState {
        public boolean sync;
        public String syncer = "";
        public String custom_data = "";
    }

    /** Signalling messages and their JSON bytes, sent to and received from the server. */
    public static class Flow {
        public long sent_messages;
        public long sent_bytes;
        public long received_messages;
        public long received_bytes;
    }

    static Flow sFlow = new Flow();
    private static Conference sEntered;
    private static int sEntryState = ConfEntryState.kConfEntryInitState;

    public final Attribute attribute = new Attribute();
    public final StartupOptions startup = new StartupOptions();
    public final RunState runState = new RunState();
    public final SyncState syncState = new SyncState();
    /** By account, in the order they came; the self attendee first. */
    public final Map<String, Attendee> attendees = new LinkedHashMap<>();
    public final Attendee self = new Attendee();

    /** No conference: what the queries answer outside one. */
    private Conference() {
    }

    private Conference(Object[] row, ConfEntryOptions options) {
        attribute.id = (int) row[0];
        attribute.name = (String) row[1];
        attribute.org_id = options.getOrgId();
        attribute.has_password = !((String) row[2]).isEmpty();
        attribute.server_address = options.getServerAddress();
        startup.join_type = options.getJoinType();
        startup.role = options.getRole();
        startup.version_type = options.getVersionType();
        startup.version = options.getVersion();
        startup.language = options.getLanguage();
        startup.extensions = options.getExtensions();
        startup.forbidden_video = options.isForbiddenVideo();
        startup.use_tcp = options.isUseTcpConnToAccessServer();
        self.account = options.getAccount();
        self.name = options.getName();
        self.uuid = options.getUUID();
        self.role = options.getRole();
        self.join_type = options.getJoinType();
        self.video_forbidden = options.isForbiddenVideo();
        self.video_devices = ShadowConfBase.videoDevices();
        for (VideoDevice device : self.video_devices) {
            if (self.master_video_device < 0 || device.guid.equals(ShadowConfBase.sMainDevice)) {
                self.master_video_device = device.id;
            }
        }
        attendees.put(self.account, self);
    }

    /** The entered conference, or an empty one outside a conference. */
    public static Conference now() {
        return sEntered != null ? sEntered : new Conference();
    }

    public static boolean entered() {
        return sEntryState == ConfEntryState.kConfEnteredState;
    }

    public static int entryState() {
        return sEntryState;
    }

    /** Entering: the request is sent, and the server's answer follows on the main looper. */
    static int enter(ConfEntryOptions options) {
        if (!ShadowConfClient.sStarted) {
            return NOT_STARTED;
        }
        if (sEntryState != ConfEntryState.kConfEntryInitState) {
            return IN_CONFERENCE;
        }
        sent(options);
        sEntryState = ConfEntryState.kConfEnteringState;
        Engine.post(() -> answerEntry(options));
        return OK;
    }

    private static void answerEntry(ConfEntryOptions options) {
        if (sEntryState != ConfEntryState.kConfEnteringState) {
            return;
        }
        Object[] row = null;
        for (Object[] r : TABLE) {
            if ((int) r[0] == options.getConfId()) {
                row = r;
            }
        }
        int result = row == null ? NO_SUCH_CONFERENCE : !row[2].equals(options.getConfPassword()) ? WRONG_PASSWORD : OK;
        if (result != OK) {
            sEntryState = ConfEntryState.kConfEntryInitState;
            report("onEntryConference", result);
            return;
        }
        Conference c = new Conference(row, options);
        sEntered = c;
        sEntryState = ConfEntryState.kConfEnteredState;
        report("onEntryConference", OK);
        report("onAddSelfAttendee", c.self);
        report("onConfAttributeChangedNotify", new Attribute(), c.attribute);
        report("onConfRunStateChangedNotify", new RunState(), c.runState);
        report("onConfSyncStateChangedNotify", new SyncState(), c.syncState);
    }

    /** Leaving; waitForRespond leaves the entry state at leaving until the server's answer. */
    static int leave(boolean waitForRespond) {
        if (!entered()) {
            return NOT_IN_CONFERENCE;
        }
        sent(null);
        if (waitForRespond) {
            sEntryState = ConfEntryState.kConfLeaveningState;
            Engine.post(() -> {
                if (sEntryState == ConfEntryState.kConfLeaveningState) {
                    drop();
                }
            });
        } else {
            drop();
        }
        report("onLeaveConference", OK);
        return OK;
    }

    /** Forgets the conference without a word, as when the client stops. */
    static void drop() {
        sEntered = null;
        sEntryState = ConfEntryState.kConfEntryInitState;
    }

    static void reset() {
        drop();
        sFlow = new Flow();
    }

    /** A handle wrapper of type around a copy of state, as the engine hands one to Java. */
    public static <T> T wrap(Class<T> type, Object state) {
        return Engine.wrap(type, Engine.fromPb(Engine.pb(state), state.getClass()));
    }

    /** Counts a request to the server. */
    public static void sent(Object request) {
        sFlow.sent_messages++;
        sFlow.sent_bytes += Engine.pb(request).length;
    }

    /**
     * Posts ConfBusiness's callback with args, as the server's message. A state given where the
     * callback takes a handle wrapper goes as a new wrapper around a copy of it, made now.
     */
    public static void report(String callback, Object... args) {
        sFlow.received_messages++;
        sFlow.received_bytes += Engine.pb(args).length;
        Method relay = null;
        for (Method m : ConfBusiness.class.getDeclaredMethods()) {
            if (m.getName().equals(callback)) {
                relay = m;
            }
        }
        Class<?>[] types = relay.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            if (!types[i].isPrimitive() && !types[i].isInstance(args[i])) {
                args[i] = wrap(types[i], args[i]);
            }
        }
        Method m = relay;
        m.setAccessible(true);
        Engine.post(() -> {
            try {
                m.invoke(ConfClient.getInstance().confBusiness(), args);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            }
        });
    }
}
