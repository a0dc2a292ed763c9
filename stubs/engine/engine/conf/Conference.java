// Part of the engine stand-in (stubs/engine): the conference server's side. It holds its own small
// table of conferences, the one conference this client has entered (its attributes, startup
// options, run and sync state, and attendees, the self attendee among them, and what the business
// requests keep: waiting room, previews, sign-in, groups, votes, file store), the entry state, and
// the signalling traffic; it reports to ConfBusiness's listeners as the server's answers would.
package engine.conf;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.lh2015.meeting.conf.api.ConfBusiness;
import org.lh2015.meeting.conf.api.ConfClient;
import org.lh2015.meeting.conf.defines.ConfConstants.ConfEntryState;
import org.lh2015.meeting.conf.defines.ConfConstants.ConfRoleType;
import org.lh2015.meeting.conf.defines.ConfEntryOptions;
import org.lh2015.meeting.conf.defines.VideoDeviceDescriptor;

import engine.Engine;
import engine.ShadowNetManager;

public class Conference {
    /** The stand-in's status codes; 0 is success. */
    public static final int OK = 0;
    public static final int NOT_STARTED = 101;
    public static final int IN_CONFERENCE = 102;
    public static final int NOT_IN_CONFERENCE = 103;
    public static final int NO_SUCH_CONFERENCE = 104;
    public static final int WRONG_PASSWORD = 105;
    public static final int BAD_FILE = 106;
    /** The server's verdicts on business requests (see ShadowConfBusiness). */
    public static final int NO_PERMISSION = 107;
    public static final int NOT_FOUND = 108;
    public static final int UNCHANGED = 109;
    public static final int BUSY = 110;
    public static final int BAD_STATE = 111;
    public static final int BAD_VALUE = 112;

    // The relays that report a state's change.
    static final String UPDATE = "onUpdateAttendee";
    static final String RUN = "onConfRunStateChangedNotify";
    static final String SYNC = "onConfSyncStateChangedNotify";
    static final String ATTRIBUTE = "onConfAttributeChangedNotify";

    /**
     * The conferences the stand-in holds: id, name, password ("" for none), the temporary admins'
     * password, the attendees in it (account, name, role: ConfRoleType, and their camera's width,
     * height and fps) and those waiting to enter (account, name, camera).
     */
    static final Object[][] TABLE = {
            {1001, "Morning stand-up", "", "chair1001",
                    new Object[][]{{"carol", "Carol Diaz", 4, new int[]{1280, 720, 30}}, {"dave", "Dave Kim", 0, new int[]{640, 360, 15}}},
                    new Object[][]{{"walt", "Walt Ng", new int[]{320, 240, 10}}}},
            {1002, "Design review", "review42", "lead42",
                    new Object[][]{{"erin", "Erin Cho", 0, new int[]{960, 540, 25}}, {"frank", "Frank Roy", 0, new int[]{640, 480, 15}}},
                    new Object[][]{}},
            {1003, "Board meeting", "quorum", "chairman",
                    new Object[][]{{"grace", "Grace Hall", 5, new int[]{1920, 1080, 30}}, {"heidi", "Heidi Moss", 0, new int[]{480, 360, 20}}},
                    new Object[][]{{"ivan", "Ivan Park", new int[]{640, 360, 15}}, {"judy", "Judy Wu", new int[]{1280, 720, 25}}}},
    };
    /** Passwords set in conferences, by id; they last until reset. */
    static final Map<Integer, String> sPasswords = new HashMap<>();
    /** The server recordings made, by name. */
    static final Set<String> sRecords = new LinkedHashSet<>();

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
        /** A remote attendee's camera: its {width, height, fps} from the table (not in the PB). */
        transient int[] format;
    }

    /** A sign-in record (SigninInfo). */
    public static class Signin {
        public String account = "";
        public String name = "";
        public long time;
    }

    /** The breakout groups (ConfGroup): who started them, and each team's accounts. */
    public static class Group {
        public String launcher = "";
        public boolean started;
        public List<Team> teams = new ArrayList<>();
    }

    public static class Team {
        public int id;
        public String name = "";
        public List<String> accounts = new ArrayList<>();
    }

    /** A vote (ConfVote); state is ConfConstants.VoteState, type VoteOptionType, duration in s. */
    public static class Vote {
        public long id;
        public String title = "";
        public int type;
        public List<String> options = new ArrayList<>();
        public int[] counts = {};
        public int state;
        public int duration;
        public long expires;
        public List<String> voters = new ArrayList<>();
    }

    /** ConfSyncData. */
    public static class SyncData {
        public String custom_data = "";
    }

    /** A file in the conference's store: its owner, who may download it (all when empty), and how far they got. */
    static class FileTask {
        ShadowConfFileShare.Stored store;
        String owner;
        List<String> downloaders;
        /** StoreFileUploadState by account. */
        final Map<String, Integer> downloads = new LinkedHashMap<>();

        boolean may(String account) {
            return owner.equals(account) || downloaders.isEmpty() || downloaders.contains(account);
        }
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
        public String launcher = "";
        /** ConfConstants.PreviewVideoPermission. */
        public int preview_permission;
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
    String adminPassword = "";
    /** Those who ask to enter, by account. */
    final Map<String, Attendee> waiting = new LinkedHashMap<>();
    /** Who previews a device, by "account/deviceId". */
    final Map<String, Set<String>> previewers = new HashMap<>();
    String signinLauncher = "";
    boolean signinLaunched;
    long signinTime;
    final List<Signin> signins = new ArrayList<>();
    Group group = new Group();
    final Map<Long, Vote> votes = new LinkedHashMap<>();
    final Map<Long, FileTask> files = new LinkedHashMap<>();
    /** The running server recording's name. */
    String recording = "";

    /** No conference: what the queries answer outside one. */
    private Conference() {
    }

    private Conference(Object[] row, ConfEntryOptions options) {
        attribute.id = (int) row[0];
        attribute.name = (String) row[1];
        attribute.org_id = options.getOrgId();
        attribute.has_password = !sPasswords.getOrDefault(row[0], (String) row[2]).isEmpty();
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
        adminPassword = (String) row[3];
        for (Object[] a : (Object[][]) row[4]) {
            attendees.putIfAbsent((String) a[0], attendee((String) a[0], (String) a[1], (int) a[2], (int[]) a[3]));
        }
        for (Object[] a : (Object[][]) row[5]) {
            waiting.put((String) a[0], attendee((String) a[0], (String) a[1], ConfRoleType.kConfRoleNormal, (int[]) a[2]));
        }
    }

    /** One of the stand-in's attendees, with a camera of that format. */
    private static Attendee attendee(String account, String name, int role, int[] format) {
        Attendee a = new Attendee();
        a.account = account;
        a.name = name;
        a.role = role;
        VideoDevice camera = new VideoDevice();
        camera.guid = "camera";
        camera.name = camera.show_name = "Camera";
        camera.format = format;
        a.video_devices.add(camera);
        a.master_video_device = camera.id;
        return a;
    }

    /** A temporary, group, timeless or system admin. */
    static boolean admin(Attendee a) {
        return a.role >= ConfRoleType.kConfRoleTempAdmin && a.role <= ConfRoleType.kConfRoleSystemAdmin;
    }

    /** The admins hear who waits to enter. */
    void asks() {
        for (Attendee a : waiting.values()) {
            report("onAskEntryNotify", a.account, a.name, false, 0);
        }
    }

    /** The entered conference, or an empty one outside a conference. */
    public static Conference now() {
        return sEntered != null ? sEntered : new Conference();
    }

    /** account's device id in the entered conference, or null. */
    static VideoDevice device(String account, int id) {
        Attendee a = now().attendees.get(account);
        return a == null ? null : a.video_devices.stream().filter(d -> d.id == id).findFirst().orElse(null);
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
        ShadowNetManager.connect("conference " + options.getConfId(), options.getServerAddress());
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
        int result = row == null ? NO_SUCH_CONFERENCE
                : !sPasswords.getOrDefault(row[0], (String) row[2]).equals(options.getConfPassword()) ? WRONG_PASSWORD : OK;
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
        for (Attendee a : c.attendees.values()) {
            if (a != c.self) {
                report("onAttendeeOnline", a);
            }
        }
        report(ATTRIBUTE, new Attribute(), c.attribute);
        report(RUN, new RunState(), c.runState);
        report(SYNC, new SyncState(), c.syncState);
        if (admin(c.self)) {
            c.asks();
        }
        ShadowConfVoice.setLocalAccount(c.self.account);
    }

    /** A camera plugged in (added, its descriptor) or out: the self attendee's devices follow. */
    static void cameraChanged(int id, VideoDeviceDescriptor added) {
        if (!entered()) {
            return;
        }
        Attendee self = sEntered.self;
        Attendee prev = copy(self);
        change(self, a -> {
            a.video_devices.removeIf(d -> d.id == id);
            if (added != null) {
                ShadowConfBase.add(a.video_devices, id, added.guid, added.name);
            } else if (a.master_video_device == id) {
                a.master_video_device = a.video_devices.isEmpty() ? -1 : a.video_devices.get(0).id;
            }
        }, UPDATE);
        report("onVideoDeviceChangedNotify", self.account, prev.video_devices, self.video_devices,
                prev.video_devices.size(), self.video_devices.size());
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
        if (sEntered != null) {
            ShadowConfVoice.setLocalAccount(null);
        }
        sEntered = null;
        sEntryState = ConfEntryState.kConfEntryInitState;
    }

    static void reset() {
        drop();
        sFlow = new Flow();
        sPasswords.clear();
        sRecords.clear();
    }

    @SuppressWarnings("unchecked")
    static <T> T copy(T state) {
        return (T) Engine.fromPb(Engine.pb(state), state.getClass());
    }

    /** Edits state; if that changed it, reports callback(prev, cur) and gives true. */
    static <T> boolean change(T state, Consumer<T> edit, String callback) {
        T prev = copy(state);
        edit.accept(state);
        if (Arrays.equals(Engine.pb(prev), Engine.pb(state))) {
            return false;
        }
        report(callback, prev, state);
        return true;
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
     * callback takes a handle wrapper goes as a new wrapper around a copy of it, made now; a
     * collection where it takes an array, as an array of them.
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
            if (types[i].isArray() && args[i] instanceof Collection) {
                Class<?> type = types[i].getComponentType();
                Object array = Array.newInstance(type, ((Collection<?>) args[i]).size());
                int j = 0;
                for (Object o : (Collection<?>) args[i]) {
                    Array.set(array, j++, type.isInstance(o) ? o : wrap(type, o));
                }
                args[i] = array;
            } else if (!types[i].isPrimitive() && !types[i].isInstance(args[i])) {
                args[i] = wrap(types[i], args[i]);
            }
        }
        Engine.relay(ConfClient.getInstance().confBusiness(), callback, args);
    }
}
