// Part of the engine stand-in (stubs/engine): OrganizationManager's natives, the platform's answers
// about the organisation trees the client has loaded. A change is made to the tree first, then
// pushed (onAddNodes, onModifyNodes, onRemoveNodes), then its result follows, with the logged-in
// account as operator. A request naming no organisation, node or appointment room the client has
// loaded is not sent (NOT_FOUND, no event).
package engine.cp;

import static engine.cp.Platform.*;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.lh2015.meeting.cp.api.OrganizationManager;
import org.lh2015.meeting.cp.defines.AccountInfo;
import org.lh2015.meeting.cp.defines.CPConstants.VerificationCodeType;
import org.lh2015.meeting.cp.defines.ConfRoom;
import org.lh2015.meeting.cp.defines.ConfRoomInfo;
import org.lh2015.meeting.cp.defines.ConfRoomVerificationCode;
import org.lh2015.meeting.cp.defines.DepartmentAdmin;
import org.lh2015.meeting.cp.defines.DepartmentInfo;
import org.lh2015.meeting.cp.defines.MeetingNotice;
import org.lh2015.meeting.cp.defines.Node;
import org.lh2015.meeting.cp.defines.NodeId;
import org.lh2015.meeting.cp.defines.OrganizationAccount;
import org.lh2015.meeting.cp.defines.OrganizationNodeVisitor;
import org.lh2015.meeting.cp.defines.OrganizationVisitor;
import org.lh2015.meeting.cp.defines.ServerInfo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import engine.Engine;

@Implements(OrganizationManager.class)
public class ShadowOrganizationManager {
    /** The info type of each node type. */
    private static final Class<?>[] INFO = {DepartmentInfo.class, DepartmentInfo.class, AccountInfo.class,
            ConfRoomInfo.class};

    @RealObject
    private OrganizationManager self;

    private int post(String relay, Object... args) {
        return Platform.post(self, relay, args);
    }

    private static long org(Place p) {
        return p.e.org.id;
    }

    // Queries.

    /** Answers the info of the node, which must be of type (any type for -1), by the event of its type. */
    private int info(Node node, int type) {
        Place p = find(node);
        if (p == null) {
            return NOT_FOUND;
        }
        int as = type < 0 ? Math.max(p.e.type, DEPARTMENT) : type;
        boolean ok = as == Math.max(p.e.type, DEPARTMENT);
        Entity e = ok ? p.e : new Entity();
        Object[] args = {ok ? OK : REFUSED, org(p), p.e.id, ok ? positions(e) : new NodeId[0],
                as == ROOM ? Engine.wrap(ConfRoom.class, e) : wrap(INFO[as], e.info)};
        return post(as == ACCOUNT ? "onGetAccountInfo" : as == ROOM ? "onGetDepartmentConfRoomInfo"
                : "onGetDepartmentInfo", args);
    }

    @Implementation
    protected int nativeGetNodeInfo(Node node) {
        return info(node, -1);
    }

    @Implementation
    protected int nativeGetAccountInfo(Node node) {
        return info(node, ACCOUNT);
    }

    @Implementation
    protected int nativeGetDepartmentInfo(Node node) {
        return info(node, DEPARTMENT);
    }

    @Implementation
    protected int nativeGetDepartmentConfRoomInfo(Node node) {
        return info(node, ROOM);
    }

    @Implementation
    protected int nativeGetConfAccessList(long organizationId) {
        Org o = loaded(organizationId);
        return o == null ? NOT_FOUND
                : post("onGetConfAccessList", OK, o.id, Engine.GSON.fromJson(o.servers, ServerInfo[].class));
    }

    @Implementation
    protected int nativeGetAppointmentConfRoomInfo(long roomId) {
        for (Org o : loaded) {
            if (o.appointments.containsKey(roomId)) {
                return post("onGetAppointmentConfRoomInfo", OK, o.id, roomId,
                        Engine.wrap(ConfRoom.class, o.appointments.get(roomId)));
            }
        }
        return NOT_FOUND;
    }

    /** The notices of the appointment rooms that the account receives. */
    @Implementation
    protected int nativeGetMeetingNoticeList(long organizationId, long accountId) {
        List<JsonObject> notices = new ArrayList<>();
        for (Org o : orgs.values()) {
            for (Entity e : o.appointments.values()) {
                if (receives(e, organizationId, accountId)) {
                    notices.add(e.info);
                }
            }
        }
        return loaded(organizationId) == null ? NOT_FOUND : post("onGetMeetingNoticeList", OK, organizationId,
                accountId, wrap(MeetingNotice.class, notices));
    }

    @Implementation
    protected int nativeGetOrganizationVisitorList(long organizationId) {
        Org o = loaded(organizationId);
        return o == null ? NOT_FOUND
                : post("onGetOrganizationVisitorList", OK, o.id, wrap(OrganizationVisitor.class, o.visitors));
    }

    // Departments, accounts and rooms.

    /**
     * Adds an entity of type with info under parent, a department or the organisation; the result
     * names the parent. An account's login name must be new in the organisation.
     */
    private int add(Node parent, int type, Object info, String relay, String password) {
        Place p = find(parent);
        if (p == null) {
            return NOT_FOUND;
        }
        JsonObject j = state(info);
        if (p.e.type > DEPARTMENT
                || type == ACCOUNT && (!j.has("name") || account(p.e.org, j.get("name").getAsString()) != null)) {
            return post(relay, REFUSED, operator(), org(p), parent,
                    type == ROOM ? Engine.wrap(ConfRoom.class, new Entity()) : info);
        }
        Place added = attach(new Place(newEntity(p.e.org, type, j)), p);
        added.e.password = password;
        post("onAddNodes", org(p), new Node[]{node(added)});
        return post(relay, OK, operator(), org(p), node(p),
                type == ROOM ? Engine.wrap(ConfRoom.class, added.e) : wrap(INFO[type], added.e.info));
    }

    /** Changes the info of the entity at node, of type, in all its places. */
    private int modify(Node node, int type, Object info, String relay) {
        Place p = find(node);
        if (p == null) {
            return NOT_FOUND;
        }
        if (p.e.type != type) {
            return post(relay, REFUSED, operator(), org(p), new NodeId[0], info);
        }
        update(p.e, state(info));
        post("onModifyNodes", org(p), positions(p.e));
        return post(relay, OK, operator(), org(p), positions(p.e), wrap(INFO[type], p.e.info));
    }

    /** Removes the place of node, of type, with what is under it. */
    private int remove(Node node, int type, String relay) {
        Place p = find(node);
        if (p == null) {
            return NOT_FOUND;
        }
        NodeId id = p.nodeId();
        if (p.e.type != type) {
            return post(relay, REFUSED, operator(), org(p), id);
        }
        detach(p);
        post("onRemoveNodes", org(p), new NodeId[]{id});
        return post(relay, OK, operator(), org(p), id);
    }

    /**
     * Moves (or copies) the place of node, of type, under target, a department or the organisation
     * which must not hold it already nor lie under it. The result names the node at its new place
     * (a copy as a Node), its old parent and the target.
     */
    private int relocate(Node node, Node target, int type, String relay, boolean copy) {
        Place p = find(node);
        Place t = find(target);
        if (p == null || t == null) {
            return NOT_FOUND;
        }
        NodeId from = p.parent == null ? new NodeId() : p.parent.nodeId();
        boolean refused = p.e.type != type || t.e.type > DEPARTMENT || under(p).contains(t);
        for (Place child : t.children) {
            refused |= child.e == p.e;
        }
        if (refused) {
            return post(relay, REFUSED, operator(), org(p), copy ? node : p.nodeId(), from, t.nodeId());
        }
        if (copy) {
            p = new Place(p.e);
        } else {
            post("onRemoveNodes", org(p), new NodeId[]{p.nodeId()});
            p.parent.children.remove(p);
        }
        attach(p, t);
        List<Node> added = new ArrayList<>();
        for (Place q : under(p)) {
            added.add(node(q));
        }
        post("onAddNodes", org(p), added.toArray(new Node[0]));
        return post(relay, OK, operator(), org(p), copy ? node(p) : p.nodeId(), from, t.nodeId());
    }

    @Implementation
    protected int nativeAddDepartment(Node parent, DepartmentInfo info) {
        return add(parent, DEPARTMENT, info, "onAddDepartment", null);
    }

    @Implementation
    protected int nativeModifyDepartment(Node node, DepartmentInfo info) {
        return modify(node, DEPARTMENT, info, "onModifyDepartment");
    }

    @Implementation
    protected int nativeRemoveDepartment(Node node) {
        return remove(node, DEPARTMENT, "onRemoveDepartment");
    }

    @Implementation
    protected int nativeMoveDepartment(Node node, Node target) {
        return relocate(node, target, DEPARTMENT, "onMoveDepartment", false);
    }

    @Implementation
    protected int nativeAddDepartmentAccount(Node department, AccountInfo info, String password) {
        return add(department, ACCOUNT, info, "onAddDepartmentAccount", password);
    }

    @Implementation
    protected int nativeModifyAccountInfo(Node node, AccountInfo info) {
        return modify(node, ACCOUNT, info, "onModifyAccountInfo");
    }

    @Implementation
    protected int nativeModifyAccountPassword(Node node, String oldPassword, String newPassword) {
        Place p = find(node);
        if (p == null) {
            return NOT_FOUND;
        }
        int result = p.e.type != ACCOUNT ? REFUSED : p.e.password.equals(oldPassword) ? OK : WRONG_PASSWORD;
        if (result == OK) {
            p.e.password = newPassword;
        }
        return post("onModifyAccountPassword", result, org(p), p.e.id);
    }

    @Implementation
    protected int nativeRemoveDepartmentAccount(Node node) {
        return remove(node, ACCOUNT, "onRemoveDepartmentAccount");
    }

    @Implementation
    protected int nativeMoveDepartmentAccount(Node node, Node target) {
        return relocate(node, target, ACCOUNT, "onMoveDepartmentAccount", false);
    }

    @Implementation
    protected int nativeCopyDepartmentAccount(Node node, Node target) {
        return relocate(node, target, ACCOUNT, "onCopyDepartmentAccount", true);
    }

    /** Only this client is online: the logged-in account, on the device type it started with. */
    @Implementation
    protected int nativeKickoutAccount(Node node, int deviceType) {
        Place p = find(node);
        if (p == null) {
            return NOT_FOUND;
        }
        boolean online = p.e == account && deviceType == productType;
        post("onKickoutAccount", p.e.type != ACCOUNT ? REFUSED : online ? OK : NOT_FOUND, operator(), org(p),
                p.e.id, deviceType);
        if (online) {
            post("onKickoutAccountNotice", org(p), p.e.id, KICKED);
            endSession(KICKED);
        }
        return OK;
    }

    @Implementation
    protected int nativeAddDepartmentConfRoom(Node department, ConfRoomInfo info) {
        return add(department, ROOM, info, "onAddDepartmentConfRoom", null);
    }

    @Implementation
    protected int nativeModifyDepartmentConfRoom(Node node, ConfRoomInfo info) {
        return modify(node, ROOM, info, "onModifyDepartmentConfRoom");
    }

    @Implementation
    protected int nativeRemoveDepartmentConfRoom(Node node) {
        return remove(node, ROOM, "onRemoveDepartmentConfRoom");
    }

    @Implementation
    protected int nativeMoveDepartmentConfRoom(Node node, Node target) {
        return relocate(node, target, ROOM, "onMoveDepartmentConfRoom", false);
    }

    @Implementation
    protected int nativeCopyDepartmentConfRoom(Node node, Node target) {
        return relocate(node, target, ROOM, "onCopyDepartmentConfRoom", true);
    }

    /** Sets the room's code of the code's type; a code opens one room only. */
    @Implementation
    protected int nativeModifyConfVerificationCode(Node node, ConfRoomVerificationCode code) {
        Place p = find(node);
        if (p == null) {
            return NOT_FOUND;
        }
        JsonObject j = state(code).deepCopy();
        j.addProperty("roomId", p.e.id);
        JsonObject taken = Platform.code(j.has("code") ? j.get("code").getAsString() : "");
        long type = id(j, "type");
        boolean ok = p.e.type == ROOM && j.has("code") && type >= 0 && type < VerificationCodeType.values().length
                && (taken == null || id(taken, "roomId") == p.e.id);
        if (ok) {
            drop(p.e.codes, j, "type");
            p.e.codes.add(j);
        }
        return post("onModifyConfVerificationCode", ok ? OK : REFUSED, operator(), org(p),
                wrap(ConfRoomVerificationCode.class, j));
    }

    @Implementation
    protected int nativeRemoveConfVerificationCode(Node node, int type, String code) {
        Place p = find(node);
        if (p == null) {
            return NOT_FOUND;
        }
        JsonObject j = new JsonObject();
        j.addProperty("type", type);
        j.addProperty("code", code);
        return post("onRemoveConfVerificationCode", drop(p.e.codes, j, "type", "code") ? OK : NOT_FOUND, operator(),
                org(p), p.e.id, type, code);
    }

    // Appointment rooms, of the logged-in account's organisation, and their notices.

    private static List<JsonObject> states(Object[] wrappers) {
        List<JsonObject> list = new ArrayList<>();
        for (Object w : wrappers) {
            list.add(state(w).deepCopy());
        }
        return list;
    }

    /** Sets e's receivers, then pushes its notice to this client, or its removal if it had it before. */
    private void notice(Entity e, Object[] receivers) {
        boolean had = receives(e, owner.id, operator());
        e.receivers = states(receivers);
        if (receives(e, owner.id, operator())) {
            post("onUpdateMeetingNotice", wrap(MeetingNotice.class, e.info));
        } else if (had) {
            post("onRemoveMeetingNotice", e.org.id, e.id);
        }
    }

    @Implementation
    protected int nativeAddAppointmentConfRoom(ConfRoomInfo room, OrganizationAccount[] receivers) {
        if (owner == null) {
            return NOT_FOUND;
        }
        Entity e = newEntity(owner, ROOM, state(room));
        owner.appointments.put(e.id, e);
        post("onAddAppointmentConfRoom", OK, operator(), e.org.id, wrap(ConfRoomInfo.class, e.info));
        notice(e, receivers);
        return OK;
    }

    @Implementation
    protected int nativeModifyAppointmentConfRoom(ConfRoomInfo room, OrganizationAccount[] receivers) {
        Entity e = owner == null ? null : owner.appointments.get(id(state(room), "id"));
        if (e == null) {
            return NOT_FOUND;
        }
        update(e, state(room));
        post("onModifyAppointmentConfRoom", OK, operator(), e.org.id, wrap(ConfRoomInfo.class, e.info));
        notice(e, receivers);
        return OK;
    }

    @Implementation
    protected int nativeRemoveAppointmentConfRoom(long organizationId, long roomId) {
        Org o = loaded(organizationId);
        Entity e = o == null ? null : o.appointments.remove(roomId);
        if (e == null) {
            return NOT_FOUND;
        }
        entities.remove(roomId);
        post("onRemoveAppointmentConfRoom", OK, operator(), o.id, roomId);
        notice(e, new Object[0]);
        return OK;
    }

    // Visitors, kept by the visiting organisation's id (and the node), and admins.

    /** Applies the changes to list, stamped with node's ids if given. */
    private static List<JsonObject> set(List<JsonObject> list, NodeId node, Object[] modify, Object[] remove) {
        List<JsonObject> changed = states(modify);
        for (List<JsonObject> states : List.of(changed, states(remove))) {
            for (JsonObject v : states) {
                if (node != null) {
                    v.addProperty("nodeId", node.getId());
                    v.addProperty("parentId", node.getParentId());
                }
                drop(list, v, "organizationId", "nodeId", "parentId");
            }
        }
        list.addAll(changed);
        return changed;
    }

    @Implementation
    protected int nativeSetOrganizationVisitor(long organizationId, OrganizationVisitor[] modifyVisitors,
            OrganizationVisitor[] removeVisitors) {
        Org o = loaded(organizationId);
        if (o == null) {
            return NOT_FOUND;
        }
        set(o.visitors, null, modifyVisitors, removeVisitors);
        return post("onSetOrganizationVisitor", OK, operator(), o.id, modifyVisitors, removeVisitors);
    }

    @Implementation
    protected int nativeSetOrganizationNodeVisitor(Node node, OrganizationNodeVisitor[] modifyVisitors,
            OrganizationNodeVisitor[] removeVisitors) {
        Place p = find(node);
        if (p == null) {
            return NOT_FOUND;
        }
        NodeId id = p.nodeId();
        List<JsonObject> changed = set(p.e.org.nodeVisitors, id, modifyVisitors, removeVisitors);
        return post("onSetOrganizationNodeVisitor", OK, operator(), org(p), id.getParentId(), id.getId(),
                wrap(OrganizationNodeVisitor.class, changed), removeVisitors);
    }

    /** An admin entry names an account of the department's organisation, once. */
    private int admin(Node department, DepartmentAdmin admin, String relay, boolean add) {
        Place p = find(department);
        if (p == null) {
            return NOT_FOUND;
        }
        JsonObject j = state(admin).deepCopy();
        j.addProperty("departmentId", p.e.id);
        Entity a = entities.get(id(j, "accountId"));
        boolean known = drop(new ArrayList<>(p.e.org.admins), j, "departmentId", "accountId");
        int result = p.e.type > DEPARTMENT || add && known ? REFUSED
                : a == null || a.type != ACCOUNT || a.org != p.e.org || !add && !known ? NOT_FOUND : OK;
        if (result == OK) {
            drop(p.e.org.admins, j, "departmentId", "accountId");
            p.e.org.admins.add(j);
        }
        return post(relay, result, operator(), org(p), wrap(DepartmentAdmin.class, j));
    }

    @Implementation
    protected int nativeAddDepartmentAdmin(Node department, DepartmentAdmin admin) {
        return admin(department, admin, "onAddDepartmentAdmin", true);
    }

    @Implementation
    protected int nativeModifyDepartmentAdmin(Node department, DepartmentAdmin admin) {
        return admin(department, admin, "onModifyDepartmentAdmin", false);
    }

    @Implementation
    protected int nativeRemoveDepartmentAdmin(Node department, long accountId) {
        Place p = find(department);
        if (p == null) {
            return NOT_FOUND;
        }
        JsonObject j = new JsonObject();
        j.addProperty("departmentId", p.e.id);
        j.addProperty("accountId", accountId);
        return post("onRemoveDepartmentAdmin", drop(p.e.org.admins, j, "departmentId", "accountId") ? OK : NOT_FOUND,
                operator(), org(p), p.e.id, accountId);
    }
}
