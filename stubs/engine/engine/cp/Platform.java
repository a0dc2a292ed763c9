// Part of the engine stand-in (stubs/engine): the platform server and what CPClient caches from it.
// The directory (organisations, departments, accounts with passwords, rooms with verification codes,
// friends, visitors, admins, appointment rooms) comes from cp-directory.json on the class path;
// changes last in memory until reset.
package engine.cp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.lh2015.meeting.cp.api.CPClient;
import org.lh2015.meeting.cp.defines.LoginName;
import org.lh2015.meeting.cp.defines.Node;
import org.lh2015.meeting.cp.defines.NodeId;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import engine.Engine;

final class Platform {
    /** The server's results. */
    static final int OK = 0, NOT_FOUND = 1, WRONG_PASSWORD = 2, NOT_CONNECTED = 3, REFUSED = 4;
    /** The reason given to a session that an admin kicked out. */
    static final int KICKED = 1;
    /** CPConstants.NodeType ordinals; the data file lists the children of each type under its key. */
    static final int ORGANIZATION = 0, DEPARTMENT = 1, ACCOUNT = 2, ROOM = 3;
    private static final String[] CHILDREN = {null, "departments", "accounts", "rooms"};
    private static final String[] NOT_INFO = {"departments", "accounts", "rooms", "codes", "receivers", "servers",
            "friends", "visitors", "nodeVisitors", "admins", "appointments"};

    /** An organisation, department, account or room. Accounts and rooms may sit in several places. */
    static final class Entity {
        long id;
        int type;
        Org org;
        JsonObject info = new JsonObject();
        String password;
        final List<JsonObject> codes = new ArrayList<>();
        /** An appointment room's receivers (OrganizationAccount states). */
        List<JsonObject> receivers = new ArrayList<>();

        String get(String key) {
            return info.has(key) ? info.get(key).getAsString() : "";
        }
    }

    /** One place in an organisation's tree. */
    static final class Place {
        final Entity e;
        Place parent;
        final List<Place> children = new ArrayList<>();

        Place(Entity e) {
            this.e = e;
        }

        NodeId nodeId() {
            return new NodeId(e.id, parent == null ? 0 : parent.e.id, e.type);
        }
    }

    /** An organisation as the data file has it, with its tree and appointment rooms. */
    static final class Org {
        long id;
        String name;
        JsonArray servers = new JsonArray();
        List<String> friends = new ArrayList<>();
        List<JsonObject> visitors = new ArrayList<>();
        List<JsonObject> nodeVisitors = new ArrayList<>();
        List<JsonObject> admins = new ArrayList<>();
        transient Place root;
        transient Map<Long, Entity> appointments = new LinkedHashMap<>();
    }

    static final Map<String, Org> orgs = new LinkedHashMap<>();
    static final Map<Long, Entity> entities = new HashMap<>();
    static int nextConfId;
    // The client: started, logged in, and the organisations whose trees it has loaded.
    static String address;
    static boolean started;
    static int productType;
    static Org owner;
    static Entity account;
    static final List<Org> loaded = new ArrayList<>();

    static {
        reset();
    }

    private Platform() {
    }

    static void reset() {
        orgs.clear();
        entities.clear();
        loaded.clear();
        address = null;
        started = false;
        owner = null;
        account = null;
        nextConfId = 1;
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                Platform.class.getResourceAsStream("/cp-directory.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement o : data.getAsJsonArray("organizations")) {
            JsonObject j = o.getAsJsonObject();
            Org org = Engine.GSON.fromJson(j, Org.class);
            org.root = place(org, j, ORGANIZATION, null);
            for (JsonElement a : array(j, "appointments")) {
                Entity e = entity(org, a.getAsJsonObject(), ROOM);
                for (JsonElement r : array(a.getAsJsonObject(), "receivers")) {
                    e.receivers.add(r.getAsJsonObject());
                }
                org.appointments.put(e.id, e);
            }
            orgs.put(org.name, org);
        }
    }

    private static JsonArray array(JsonObject j, String key) {
        return j.has(key) ? j.getAsJsonArray(key) : new JsonArray();
    }

    private static Place place(Org org, JsonObject j, int type, Place parent) {
        Place p = attach(new Place(entity(org, j, type)), parent);
        for (int t = DEPARTMENT; t <= ROOM; t++) {
            for (JsonElement child : array(j, CHILDREN[t])) {
                place(org, child.getAsJsonObject(), t, p);
            }
        }
        return p;
    }

    /** The entity of a data file entry; a later entry with just the same id is another place of it. */
    private static Entity entity(Org org, JsonObject j, int type) {
        long id = j.get("id").getAsLong();
        Entity e = entities.get(id);
        if (e == null) {
            e = make(org, type, j.deepCopy(), id);
            for (String key : NOT_INFO) {
                e.info.remove(key);
            }
            if (type == ACCOUNT) {
                e.password = e.info.remove("password").getAsString();
            }
            for (JsonElement c : array(j, "codes")) {
                JsonObject code = c.getAsJsonObject();
                code.addProperty("roomId", id);
                e.codes.add(code);
            }
            if (e.info.has("confId")) {
                nextConfId = Math.max(nextConfId, e.info.get("confId").getAsInt() + 1);
            }
        }
        return e;
    }

    private static Entity make(Org org, int type, JsonObject info, long id) {
        Entity e = new Entity();
        e.id = id;
        e.type = type;
        e.org = org;
        e.info = info;
        info.addProperty("id", id);
        entities.put(id, e);
        return e;
    }

    /** A new entity with a copy of info and a new id; a room gets the next online room id. */
    static Entity newEntity(Org org, int type, JsonObject info) {
        Entity e = make(org, type, info.deepCopy(), Engine.newId());
        if (type == ROOM) {
            e.info.addProperty("confId", nextConfId++);
        }
        return e;
    }

    /** Replaces e's info with a copy of info, keeping the ids the server gave it. */
    static void update(Entity e, JsonObject info) {
        JsonObject copy = info.deepCopy();
        for (String key : new String[]{"id", "confId"}) {
            if (e.info.has(key)) {
                copy.add(key, e.info.get(key));
            }
        }
        e.info = copy;
    }

    static Place attach(Place p, Place parent) {
        p.parent = parent;
        if (parent != null) {
            parent.children.add(p);
        }
        return p;
    }

    /** Takes p out of its tree; the entities left with no place are gone. */
    static void detach(Place p) {
        p.parent.children.remove(p);
        for (Place q : under(p)) {
            if (positions(q.e).length == 0) {
                entities.remove(q.e.id);
            }
        }
    }

    static Org loaded(long organizationId) {
        for (Org o : loaded) {
            if (o.id == organizationId) {
                return o;
            }
        }
        return null;
    }

    static long operator() {
        return account == null ? 0 : account.id;
    }

    static Entity account(Org org, String name) {
        for (Entity e : entities.values()) {
            if (e.org == org && e.type == ACCOUNT && e.get("name").equals(name)) {
                return e;
            }
        }
        return null;
    }

    /** Ends the logged-in session, if any, telling the account manager why. */
    static void endSession(int reason) {
        if (owner != null) {
            post(CPClient.getInstance().getAccountManager(), "onDisconnect", owner.id, new LoginName(owner.name),
                    reason);
        }
        owner = null;
        account = null;
        loaded.clear();
    }

    /** The place a Node copy stands for, in the trees the client has loaded. */
    static Place find(Node node) {
        for (Org o : loaded) {
            for (Place p : under(o.root)) {
                if (p.nodeId().equals(node.getNodeId())) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Every place of e in its organisation's tree. */
    static NodeId[] positions(Entity e) {
        List<NodeId> ids = new ArrayList<>();
        for (Place p : under(e.org.root)) {
            if (p.e == e) {
                ids.add(p.nodeId());
            }
        }
        return ids.toArray(new NodeId[0]);
    }

    /** p and every place under it. */
    static List<Place> under(Place p) {
        List<Place> all = new ArrayList<>();
        all.add(p);
        for (int i = 0; i < all.size(); i++) {
            all.addAll(all.get(i).children);
        }
        return all;
    }

    /** p and its subtree as native code hands them to Java. */
    static Node node(Place p) {
        Node[] children = new Node[p.children.size()];
        for (int i = 0; i < children.length; i++) {
            children[i] = node(p.children.get(i));
        }
        return ReflectionHelpers.callConstructor(Node.class, ClassParameter.from(NodeId.class, p.nodeId()),
                ClassParameter.from(String.class, p.e.get("name")), ClassParameter.from(Node[].class, children));
    }

    /** The verification code of any room, or null. */
    static JsonObject code(String code) {
        for (Entity e : entities.values()) {
            for (JsonObject c : e.codes) {
                if (c.get("code").getAsString().equals(code)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** What entering room takes: its online room id, a new token, the access server, password, name. */
    static Object[] entry(Entity room) {
        String server = room.org.servers.get(0).getAsJsonObject().get("address").getAsString();
        return new Object[]{room.info.get("confId").getAsInt(), "token-" + Engine.newId(), server,
                room.get("password"), room.get("name")};
    }

    /** Whether the appointment room e notifies the account. */
    static boolean receives(Entity e, long organizationId, long accountId) {
        for (JsonObject r : e.receivers) {
            if (id(r, "organizationId") == organizationId && id(r, "accountId") == accountId) {
                return true;
            }
        }
        return false;
    }

    static long id(JsonObject j, String key) {
        return j.has(key) ? j.get(key).getAsLong() : 0;
    }

    /** Removes the records that have j's values for keys; true if there were any. */
    static boolean drop(List<JsonObject> list, JsonObject j, String... keys) {
        return list.removeIf(r -> {
            for (String key : keys) {
                if (!Objects.equals(r.get(key), j.get(key))) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The state behind a handle wrapper. */
    static JsonObject state(Object wrapper) {
        return Engine.state((Long) ReflectionHelpers.getField(wrapper, "nativeObject"));
    }

    static <T> T read(Class<T> type, byte[] pb) {
        return Engine.wrap(type, Engine.fromPb(pb, JsonObject.class));
    }

    static <T> T wrap(Class<T> type, JsonObject state) {
        return Engine.wrap(type, state.deepCopy());
    }

    @SuppressWarnings("unchecked")
    static <T> T[] wrap(Class<T> type, List<JsonObject> states) {
        T[] all = (T[]) Array.newInstance(type, states.size());
        for (int i = 0; i < all.length; i++) {
            all[i] = wrap(type, states.get(i));
        }
        return all;
    }

    /** Posts a call of target's @CalledByNative relay; returns OK, the request having been sent. */
    static int post(Object target, String relay, Object... args) {
        Engine.relay(target, relay, args);
        return OK;
    }
}
