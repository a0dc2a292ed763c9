/*
 * Connects a Flutter Dart client to the organization manager held by the CPClient singleton, using
 * one method channel for requests and one event channel for results and pushes. Each incoming call
 * is routed by name to a helper that turns its arguments into manager inputs, most often a Node
 * resolved from an organization id plus a Gson-serialized NodeId, and replies at once with
 * whatever the manager call returns. Later reports arrive through the OrganizationManager.Listener
 * callbacks, each of which packs its data into a map tagged with an "event" name and sends it
 * through the sink held in mEvents. The constructor wires both channels and the listener, and
 * dispose detaches the listener and the call handler. Events are delivered only while a Dart
 * listener is subscribed.
 */
package org.lh2015.flutter.plugin.flutter_meeting.cp;

import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lh2015.flutter.plugin.flutter_meeting.utils.Helpers;
import org.lh2015.meeting.cp.api.CPClient;
import org.lh2015.meeting.cp.api.OrganizationManager;
import org.lh2015.meeting.cp.defines.AccountInfo;
import org.lh2015.meeting.cp.defines.CPConstants;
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

/**
 * Acts both as the Dart-facing call handler and as the manager's listener, so one instance covers
 * the whole round trip: a request goes out through onMethodCall, and most requests have a
 * similarly named on* callback in this class that forwards the manager's later report. A null
 * reply to a call means either the node could not be resolved or the manager itself returned null;
 * Dart receives the same null in both cases.
 */
public class OrganizationMethodCallHandler implements MethodCallHandler, OrganizationManager.Listener {
    /**
     * Kept so that dispose can clear the call handler on the same channel the constructor
     * registered it on.
     */
    private final MethodChannel mMethodChannel;

    /**
     * Sink of the currently subscribed Dart listener, or null when none is subscribed. Every
     * listener callback checks it first and returns without building a payload when it is null, so
     * events raised before onListen or after onCancel are dropped, not queued.
     */
    private EventChannel.EventSink mEvents;

    public OrganizationMethodCallHandler(FlutterPlugin.FlutterPluginBinding binding) {
        // The channel names must match the names used on the Dart side exactly; with a mismatch,
        // Dart calls find no handler and fail with a missing-plugin error.
        mMethodChannel = new MethodChannel(binding.getBinaryMessenger(),
                "org.lh2015.flutter.plugin.meeting.cp/Organization.Method");
        mMethodChannel.setMethodCallHandler(this);

        final EventChannel ec = new EventChannel(binding.getBinaryMessenger(),
                "org.lh2015.flutter.plugin.meeting.cp/Organization.Event");
        // The stream handler does nothing but swap mEvents, so a new subscription replaces the
        // sink and all later events go to the newest listener.
        ec.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                mEvents = events;
            }

            @Override
            public void onCancel(Object arguments) {
                // Clearing the sink makes the null check at the top of every callback stop
                // delivery from the next event on.
                mEvents = null;
            }
        });

        // Registered after both channels exist, so any callback from this point finds the event
        // channel set up; callbacks that arrive before Dart subscribes are still discarded by the
        // mEvents check.
        CPClient.getInstance().getOrganizationManager().setListener(this);
    }

    /**
     * Undoes the constructor's registrations: it removes this object as the manager's listener and
     * clears the method call handler, so no further calls or manager callbacks reach this
     * instance.
     */
    public void dispose() {
        CPClient.getInstance().getOrganizationManager().setListener(null);
        mMethodChannel.setMethodCallHandler(null);
    }

    /**
     * Routes by exact method name. Each recognised name answers through one result.success call,
     * unless reading the arguments throws; the value is the manager's immediate return, or null
     * when a node lookup fails. Names not listed get notImplemented, which Dart sees as a missing
     * implementation rather than a null result.
     */
    @Override
    public void onMethodCall(MethodCall call, Result result) {
        switch (call.method) {
            case "getNodeInfo":
                getNodeInfo(call, result);
                break;
            case "getConfAccessList":
                // Handled inline because it takes a plain organization id rather than a node, so
                // there is no getNode lookup and no null short-circuit; the reply is the manager's
                // return for that id.
                final long organizationId = Helpers.toLong(call.argument("organizationId"));
                result.success(CPClient.getInstance().getOrganizationManager().getConfAccessList(organizationId));
                break;
            case "getAccountInfo":
                getAccountInfo(call, result);
                break;
            case "getDepartmentInfo":
                getDepartmentInfo(call, result);
                break;
            case "getDepartmentConfRoomInfo":
                getDepartmentConfRoomInfo(call, result);
                break;
            case "getAppointmentConfRoomInfo":
                getAppointmentConfRoomInfo(call, result);
                break;
            case "getMeetingNoticeList":
                getMeetingNoticeList(call, result);
                break;
            case "getOrganizationVisitorList":
                getOrganizationVisitorList(call, result);
                break;
            case "addDepartment":
                addDepartment(call, result);
                break;
            case "modifyDepartment":
                modifyDepartment(call, result);
                break;
            case "removeDepartment":
                removeDepartment(call, result);
                break;
            case "addDepartmentAccount":
                addDepartmentAccount(call, result);
                break;
            case "modifyAccountInfo":
                modifyAccountInfo(call, result);
                break;
            case "modifyAccountPassword":
                modifyAccountPassword(call, result);
                break;
            case "removeDepartmentAccount":
                removeDepartmentAccount(call, result);
                break;
            case "moveDepartmentAccount":
                moveDepartmentAccount(call, result);
                break;
            case "moveDepartment":
                moveDepartment(call, result);
                break;
            case "copyDepartmentAccount":
                copyDepartmentAccount(call, result);
                break;
            case "kickoutAccount":
                kickoutAccount(call, result);
                break;
            case "addDepartmentConfRoom":
                addDepartmentConfRoom(call, result);
                break;
            case "modifyDepartmentConfRoom":
                modifyDepartmentConfRoom(call, result);
                break;
            case "removeDepartmentConfRoom":
                removeDepartmentConfRoom(call, result);
                break;
            case "moveDepartmentConfRoom":
                moveDepartmentConfRoom(call, result);
                break;
            case "copyDepartmentConfRoom":
                copyDepartmentConfRoom(call, result);
                break;
            case "modifyConfVerificationCode":
                modifyConfVerificationCode(call, result);
                break;
            case "removeConfVerificationCode":
                removeConfVerificationCode(call, result);
                break;
            case "addAppointmentConfRoom":
                addAppointmentConfRoom(call, result);
                break;
            case "modifyAppointmentConfRoom":
                modifyAppointmentConfRoom(call, result);
                break;
            case "removeAppointmentConfRoom":
                removeAppointmentConfRoom(call, result);
                break;
            case "setOrganizationVisitor":
                setOrganizationVisitor(call, result);
                break;
            case "setOrganizationNodeVisitor":
                setOrganizationNodeVisitor(call, result);
                break;
            case "addDepartmentAdmin":
                addDepartmentAdmin(call, result);
                break;
            case "modifyDepartmentAdmin":
                modifyDepartmentAdmin(call, result);
                break;
            case "removeDepartmentAdmin":
                removeDepartmentAdmin(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Reports changed nodes as a list of Gson JSON strings, one per NodeId, in array order. These
     * are the same strings Dart passes back as the node or targetNode argument, so this JSON form
     * is the shared key format in both directions. An empty array still sends an event, with an
     * empty list.
     */
    @Override
    public void onModifyNodes(long organizationId, NodeId[] nodes) {
        if (null == mEvents) {
            return;
        }

        List<String> nodeKeys = new ArrayList<>();
        for (NodeId node : nodes) {
            // Gson maps NodeId by its field names, so renaming a NodeId field changes the key
            // strings Dart receives and must send back.
            nodeKeys.add(new Gson().toJson(node));
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onModifyNodes");
        args.put("organizationId", organizationId);
        args.put("nodes", nodeKeys);

        mEvents.success(args);
    }

    /**
     * Same payload shape as onModifyNodes; only the event name differs, so Dart can decode both
     * with the same code.
     */
    @Override
    public void onRemoveNodes(long organizationId, NodeId[] nodes) {
        if (null == mEvents) {
            return;
        }

        List<String> nodeKeys = new ArrayList<>();
        for (NodeId node : nodes) {
            nodeKeys.add(new Gson().toJson(node));
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onRemoveNodes");
        args.put("organizationId", organizationId);
        args.put("nodes", nodeKeys);

        mEvents.success(args);
    }

    /**
     * Unlike the modify and remove events, each entry here is a map rather than a bare key: node
     * holds the Gson JSON of the NodeId, type the enum ordinal and name the node's name. A node
     * whose type is the third declared constant is sent with type 2.
     */
    @Override
    public void onAddNodes(long organizationId, Node[] nodes) {
        if (null == mEvents) {
            return;
        }

        List<Map<String, Object>> nodeValues = new ArrayList<>();
        for (Node node : nodes) {
            Map<String, Object> value = new HashMap<>();
            value.put("node", new Gson().toJson(node.getNodeId()));
            // The ordinal follows the declaration order of the type enum, so Dart's mapping must
            // use the same order; reordering the enum shifts every value sent here.
            value.put("type", node.getType().ordinal());
            value.put("name", node.getName());
            nodeValues.add(value);
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onAddNodes");
        args.put("organizationId", organizationId);
        args.put("nodes", nodeValues);

        mEvents.success(args);
    }

    /**
     * Resolves the node from the id and node arguments and returns the manager's info for it
     * directly. No callback in this class is paired with this request; an unresolved node answers
     * null.
     */
    private void getNodeInfo(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        result.success(CPClient.getInstance().getOrganizationManager().getNodeInfo(node));
    }

    /**
     * Matches getConfAccessList: result is the manager's status code, forwarded unchanged, and
     * each ServerInfo is sent as its Gson JSON string in array order.
     */
    @Override
    public void onGetConfAccessList(int result, long organizationId, ServerInfo[] servers) {
        if (null == mEvents) {
            return;
        }

        ArrayList<String> infos = new ArrayList<>();
        for (ServerInfo s : servers) {
            infos.add(new Gson().toJson(s));
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onGetConfAccessList");
        args.put("result", result);
        args.put("organizationId", organizationId);
        args.put("servers", infos);

        mEvents.success(args);
    }

    /**
     * Node-based query; the direct reply is the manager's return at request time, and
     * onGetAccountInfo carries the account details.
     */
    private void getAccountInfo(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        result.success(CPClient.getInstance().getOrganizationManager().getAccountInfo(node));
    }

    /**
     * Carries both a node list and the account payload: nodes holds the Gson JSON of each NodeId
     * the manager passes, and buffer holds the AccountInfo's serialized bytes, which the standard
     * codec delivers to Dart as a Uint8List.
     */
    @Override
    public void onGetAccountInfo(int result, long organizationId, long accountId, NodeId[] nodes, AccountInfo accountInfo) {
        if (null == mEvents) {
            return;
        }

        List<String> infos = new ArrayList<>();
        for (NodeId n : nodes) {
            infos.add(new Gson().toJson(n));
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onGetAccountInfo");
        args.put("result", result);
        args.put("organizationId", organizationId);
        args.put("accountId", accountId);
        args.put("nodes", infos);
        args.put("buffer", accountInfo.getPBuffer());

        mEvents.success(args);
    }

    /**
     * Same lookup pattern as getAccountInfo; the matching callback below is onGetDepartmentInfo.
     */
    private void getDepartmentInfo(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        result.success(CPClient.getInstance().getOrganizationManager().getDepartmentInfo(node));
    }

    /**
     * Same layout as onGetAccountInfo, with departmentId in place of accountId and a
     * DepartmentInfo buffer.
     */
    @Override
    public void onGetDepartmentInfo(int result, long organizationId, long departmentId, NodeId[] nodes, DepartmentInfo info) {
        if (null == mEvents) {
            return;
        }

        List<String> infos = new ArrayList<>();
        for (NodeId n : nodes) {
            infos.add(new Gson().toJson(n));
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onGetDepartmentInfo");
        args.put("result", result);
        args.put("organizationId", organizationId);
        args.put("departmentId", departmentId);
        args.put("nodes", infos);
        args.put("buffer", info.getPBuffer());

        mEvents.success(args);
    }

    /**
     * Node-based room query; the room and its verification codes come back through
     * onGetDepartmentConfRoomInfo.
     */
    private void getDepartmentConfRoomInfo(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        result.success(CPClient.getInstance().getOrganizationManager().getDepartmentConfRoomInfo(node));
    }

    /**
     * A ConfRoom is split in two: buffer holds the serialized room info, and codes holds one
     * serialized verification code per entry, in getCodes order. A room with no codes sends an
     * empty list.
     */
    @Override
    public void onGetDepartmentConfRoomInfo(int result, long organizationId, long departmentId, NodeId[] nodes, ConfRoom confRoom) {
        if (null == mEvents) {
            return;
        }

        List<String> infos = new ArrayList<>();
        for (NodeId n : nodes) {
            infos.add(new Gson().toJson(n));
        }

        List<byte[]> codes = new ArrayList<>();
        for (ConfRoomVerificationCode code : confRoom.getCodes()) {
            codes.add(code.getPBuffer());
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onGetDepartmentConfRoomInfo");
        args.put("result", result);
        args.put("organizationId", organizationId);
        // The departmentId parameter goes out under the key roomId, so that is the key Dart reads
        // for it.
        args.put("roomId", departmentId);
        args.put("nodes", infos);
        args.put("buffer", confRoom.getInfo().getPBuffer());
        args.put("codes", codes);

        mEvents.success(args);
    }

    /**
     * Unlike the other handlers, the whole argument object is the room id rather than an entry in
     * an argument map, so Dart must pass the id as the bare argument.
     */
    private void getAppointmentConfRoomInfo(MethodCall call, Result result) {
        long roomId = Helpers.toLong(call.arguments);
        result.success(CPClient.getInstance().getOrganizationManager().getAppointmentConfRoomInfo(roomId));
    }

    /**
     * Same room layout as onGetDepartmentConfRoomInfo but without a nodes list; the room is
     * identified only by roomId and organizationId.
     */
    @Override
    public void onGetAppointmentConfRoomInfo(int result, long organizationId, long roomId, ConfRoom confRoom) {
        if (null == mEvents) {
            return;
        }

        List<byte[]> codes = new ArrayList<>();
        for (ConfRoomVerificationCode code : confRoom.getCodes()) {
            codes.add(code.getPBuffer());
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onGetAppointmentConfRoomInfo");
        args.put("result", result);
        args.put("roomId", roomId);
        args.put("organizationId", organizationId);
        args.put("buffer", confRoom.getInfo().getPBuffer());
        args.put("codes", codes);

        mEvents.success(args);
    }

    /**
     * Takes organizationId and accountId as separate map entries. There is no node lookup, so this
     * layer never answers null for an unknown organization; the reply is whatever the manager
     * returns.
     */
    private void getMeetingNoticeList(MethodCall call, Result result) {
        final long organizationId = Helpers.toLong(call.argument("organizationId"));
        final long accountId = Helpers.toLong(call.argument("accountId"));

        result.success(CPClient.getInstance().getOrganizationManager().getMeetingNoticeList(organizationId, accountId));
    }

    /**
     * Each notice is sent as its serialized bytes in a list under buffers, in the order given;
     * zero notices yields an empty list, not a missing key.
     */
    @Override
    public void onGetMeetingNoticeList(int result, long organizationId, long accountId, MeetingNotice[] notices) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onGetMeetingNoticeList");
        args.put("result", result);
        args.put("organizationId", organizationId);
        args.put("accountId", accountId);

        List<byte[]> buffers = new ArrayList<>();
        for (MeetingNotice n : notices) {
            buffers.add(n.getPBuffer());
        }

        args.put("buffers", buffers);

        mEvents.success(args);
    }

    /**
     * Push with no result code: a single notice's bytes under buffer. No request handler in this
     * class is paired with it.
     */
    @Override
    public void onUpdateMeetingNotice(MeetingNotice meetingNotice) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onUpdateMeetingNotice");
        args.put("buffer", meetingNotice.getPBuffer());

        mEvents.success(args);
    }

    /**
     * Identifies the removed notice by organization and room ids only; no notice bytes are sent,
     * so Dart must find the notice by those ids.
     */
    @Override
    public void onRemoveMeetingNotice(long organizationId, long roomId) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onRemoveMeetingNotice");
        args.put("organizationId", organizationId);
        args.put("roomId", roomId);

        mEvents.success(args);
    }

    /**
     * No handler in this class starts a search. searchId, indexOfPage, countOfPage and totalCount
     * are passed through exactly as received, alongside one buffer per notice on the page.
     */
    @Override
    public void onSearchMeetingNotice(int result, int searchId, int indexOfPage, int countOfPage, int totalCount, MeetingNotice[] notices) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onSearchMeetingNotice");
        args.put("result", result);
        args.put("searchId", searchId);
        args.put("indexOfPage", indexOfPage);
        args.put("countOfPage", countOfPage);
        args.put("totalCount", totalCount);

        List<byte[]> buffers = new ArrayList<>();
        for (MeetingNotice n : notices) {
            buffers.add(n.getPBuffer());
        }

        args.put("buffers", buffers);

        mEvents.success(args);
    }

    /**
     * Organization-level query keyed only by organizationId; visitors arrive in
     * onGetOrganizationVisitorList.
     */
    private void getOrganizationVisitorList(MethodCall call, Result result) {
        final long organizationId = Helpers.toLong(call.argument("organizationId"));
        result.success(CPClient.getInstance().getOrganizationManager().getOrganizationVisitorList(organizationId));
    }

    /**
     * Visitors go under visitors as a list of serialized buffers, one per visitor, in array order.
     */
    @Override
    public void onGetOrganizationVisitorList(int result, long organizationId, OrganizationVisitor[] visitors) {
        if (null == mEvents) {
            return;
        }

        List<byte[]> buffers = new ArrayList<>();
        for (OrganizationVisitor visitor : visitors) {
            buffers.add(visitor.getPBuffer());
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onGetOrganizationVisitorList");
        args.put("result", result);
        args.put("organizationId", organizationId);
        args.put("visitors", buffers);

        mEvents.success(args);
    }

    /**
     * The resolved node is passed to the manager together with the parsed department. The buffer
     * must be bytes (a Uint8List on the Dart side) that DepartmentInfo.fromPBuffer can parse. The
     * node is checked first, so an unresolved node answers null without the buffer being read.
     */
    private void addDepartment(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        final byte[] buffer = call.argument("buffer");
        result.success(CPClient.getInstance().getOrganizationManager().addDepartment(node, DepartmentInfo.fromPBuffer(buffer)));
    }

    /**
     * Sends only the NodeId JSON of the parentNode parameter under node, plus the department's
     * bytes.
     */
    @Override
    public void onAddDepartment(int result, long operatorId, long organizationId, Node parentNode, DepartmentInfo departmentInfo) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onAddDepartment");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("node", new Gson().toJson(parentNode.getNodeId()));
        args.put("buffer", departmentInfo.getPBuffer());

        mEvents.success(args);
    }

    /**
     * Shared resolver used by most handlers. id is the organization id and node is the JSON form
     * of a NodeId, the same string the events emit. The organization's node comes from
     * CPClient.getNode; null there ends the lookup with null, otherwise the result of
     * getChildNodeByNodeId for the key is returned. If node is missing, Gson returns null for the
     * null string, and that null key is what getChildNodeByNodeId receives.
     */
    static Node getNode(MethodCall call) {
        final long organizationId = Helpers.toLong(call.argument("id"));
        final String nodeJson = call.argument("node");

        // Parsed before the organization check, so malformed JSON throws from Gson even when the
        // organization id is unknown.
        NodeId key = new Gson().fromJson(nodeJson, NodeId.class);
        Node node = CPClient.getInstance().getNode(organizationId);
        if (null == node) {
            return null;
        }

        return node.getChildNodeByNodeId(key);
    }

    /**
     * Same resolution as getNode but reading targetNode, while still using the same id entry, so
     * the source and target of a move or copy are always looked up in one organization.
     */
    static Node getNodeWithTargetNodeKey(MethodCall call) {
        final long organizationId = Helpers.toLong(call.argument("id"));
        final String nodeJson = call.argument("targetNode");

        NodeId key = new Gson().fromJson(nodeJson, NodeId.class);
        Node node = CPClient.getInstance().getNode(organizationId);
        if (null == node) {
            return null;
        }

        return node.getChildNodeByNodeId(key);
    }

    /**
     * The resolved node and the parsed DepartmentInfo go to the manager together. The node
     * resolves first, so an unknown node answers null without parsing the buffer.
     */
    private void modifyDepartment(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        final byte[] buffer = call.argument("buffer");
        result.success(CPClient.getInstance().getOrganizationManager().modifyDepartment(node, DepartmentInfo.fromPBuffer(buffer)));
    }

    /**
     * nodes lists the NodeId JSON of every entry the manager passes, alongside the department
     * bytes and the operatorId as given.
     */
    @Override
    public void onModifyDepartment(int result, long operatorId, long organizationId, NodeId[] nodes, DepartmentInfo departmentInfo) {
        if (null == mEvents) {
            return;
        }

        List<String> infos = new ArrayList<>();
        for (NodeId n : nodes) {
            infos.add(new Gson().toJson(n));
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onModifyDepartment");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("nodes", infos);
        args.put("buffer", departmentInfo.getPBuffer());

        mEvents.success(args);
    }

    /**
     * Node-only request: no further arguments are read after the lookup.
     */
    private void removeDepartment(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        result.success(CPClient.getInstance().getOrganizationManager().removeDepartment(node));
    }

    /**
     * The removed node's key is sent as a single JSON string under node rather than as a list.
     */
    @Override
    public void onRemoveDepartment(int result, long operatorId, long organizationId, NodeId subNode) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onRemoveDepartment");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("node", new Gson().toJson(subNode));

        mEvents.success(args);
    }

    /**
     * Besides the account buffer, reads a password string that is passed to the manager unchanged;
     * a missing password arrives as null.
     */
    private void addDepartmentAccount(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        final byte[] buffer = call.argument("buffer");
        final String password = call.argument("password");

        result.success(CPClient.getInstance().getOrganizationManager().addDepartmentAccount(node, AccountInfo.fromPBuffer(buffer), password));
    }

    /**
     * node carries the department node's NodeId JSON and buffer the account bytes; no password
     * field is sent.
     */
    @Override
    public void onAddDepartmentAccount(int result, long operatorId, long organizationId, Node departmentNode, AccountInfo accountInfo) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onAddDepartmentAccount");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("node", new Gson().toJson(departmentNode.getNodeId()));
        args.put("buffer", accountInfo.getPBuffer());

        mEvents.success(args);
    }

    /**
     * Same pattern as modifyDepartment, parsing the buffer as AccountInfo instead.
     */
    private void modifyAccountInfo(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        final byte[] buffer = call.argument("buffer");
        result.success(CPClient.getInstance().getOrganizationManager().modifyAccountInfo(node, AccountInfo.fromPBuffer(buffer)));
    }

    /**
     * Same layout as onModifyDepartment, with an AccountInfo buffer.
     */
    @Override
    public void onModifyAccountInfo(int result, long operatorId, long organizationId, NodeId[] nodes, AccountInfo accountInfo) {
        if (null == mEvents) {
            return;
        }

        List<String> infos = new ArrayList<>();
        for (NodeId n : nodes) {
            infos.add(new Gson().toJson(n));
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onModifyAccountInfo");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("nodes", infos);
        args.put("buffer", accountInfo.getPBuffer());

        mEvents.success(args);
    }

    /**
     * Both the old and the new password string are forwarded as given; this layer does not check
     * them, so empty or null values reach the manager.
     */
    private void modifyAccountPassword(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        final String oldPassword = call.argument("oldPassword");
        final String newPassword = call.argument("newPassword");

        result.success(CPClient.getInstance().getOrganizationManager().modifyAccountPassword(node, oldPassword, newPassword));
    }

    /**
     * Reports only the status code and ids, without an operatorId, unlike the other modification
     * events.
     */
    @Override
    public void onModifyAccountPassword(int result, long organizationId, long accountId) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onModifyAccountPassword");
        args.put("result", result);
        args.put("organizationId", organizationId);
        args.put("accountId", accountId);

        mEvents.success(args);
    }

    /**
     * Node-only request; the resolved node is the one passed for removal.
     */
    private void removeDepartmentAccount(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        result.success(CPClient.getInstance().getOrganizationManager().removeDepartmentAccount(node));
    }

    /**
     * The removed entry's NodeId is sent as a single JSON string under node.
     */
    @Override
    public void onRemoveDepartmentAccount(int result, long operatorId, long organizationId, NodeId node) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onRemoveDepartmentAccount");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("node", new Gson().toJson(node));

        mEvents.success(args);
    }

    /**
     * Resolves both the source node and the target node before checking either, so both lookups
     * and both JSON parses run even when the first one fails. If targetNode resolves to null, the
     * reply is null and the manager is not called.
     */
    private void moveDepartmentAccount(MethodCall call, Result result) {
        Node node = getNode(call);
        Node target = getNodeWithTargetNodeKey(call);

        if (null == node || null == target) {
            result.success(null);
            return;
        }

        result.success(CPClient.getInstance().getOrganizationManager().moveDepartmentAccount(node, target));
    }

    /**
     * The from and to NodeIds travel under old and new, together with moved; Dart reads old and
     * new here, not from and to.
     */
    @Override
    public void onMoveDepartmentAccount(int result, long operatorId, long organizationId, NodeId moved, NodeId from, NodeId to) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onMoveDepartmentAccount");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("moved", new Gson().toJson(moved));
        args.put("old", new Gson().toJson(from));
        args.put("new", new Gson().toJson(to));

        mEvents.success(args);
    }

    /**
     * Same two-node resolution and null rule as moveDepartmentAccount.
     */
    private void moveDepartment(MethodCall call, Result result) {
        Node node = getNode(call);
        Node target = getNodeWithTargetNodeKey(call);

        if (null == node || null == target) {
            result.success(null);
            return;
        }

        result.success(CPClient.getInstance().getOrganizationManager().moveDepartment(node, target));
    }

    /**
     * Same keys as onMoveDepartmentAccount: moved, old and new.
     */
    @Override
    public void onMoveDepartment(int result, long operatorId, long organizationId, NodeId moved, NodeId from, NodeId to) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onMoveDepartment");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("moved", new Gson().toJson(moved));
        args.put("old", new Gson().toJson(from));
        args.put("new", new Gson().toJson(to));

        mEvents.success(args);
    }

    /**
     * Same two-node resolution as the move handlers; both nodes must resolve in the one
     * organization named by id.
     */
    private void copyDepartmentAccount(MethodCall call, Result result) {
        Node node = getNode(call);
        Node target = getNodeWithTargetNodeKey(call);

        if (null == node || null == target) {
            result.success(null);
            return;
        }

        result.success(CPClient.getInstance().getOrganizationManager().copyDepartmentAccount(node, target));
    }

    /**
     * Copy events use different keys from move events: the NodeId of dstNode goes under copied,
     * and from and to keep those names instead of old and new, so move and copy decoders cannot
     * share key names.
     */
    @Override
    public void onCopyDepartmentAccount(int result, long operatorId, long organizationId, Node dstNode, NodeId from, NodeId to) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onCopyDepartmentAccount");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("copied", new Gson().toJson(dstNode.getNodeId()));
        args.put("from", new Gson().toJson(from));
        args.put("to", new Gson().toJson(to));

        mEvents.success(args);
    }

    /**
     * The value read for deviceType is unboxed straight into an int, so it must be present and
     * sent as a Dart int; a missing value throws NullPointerException before the manager is
     * called.
     */
    private void kickoutAccount(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        final int deviceType = call.argument("deviceType");
        result.success(CPClient.getInstance().getOrganizationManager().kickoutAccount(node, deviceType));
    }

    /**
     * Echoes deviceType back as the int it was called with on the manager side, together with the
     * affected accountId.
     */
    @Override
    public void onKickoutAccount(int result, long operatorId, long organizationId, long accountId, int deviceType) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onKickoutAccount");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("accountId", accountId);
        args.put("deviceType", deviceType);

        mEvents.success(args);
    }

    /**
     * Push with a reason code passed through unchanged and no result or operator fields.
     */
    @Override
    public void onKickoutAccountNotice(long organizationId, long accountId, int reason) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onKickoutAccountNotice");
        args.put("organizationId", organizationId);
        args.put("accountId", accountId);
        args.put("reason", reason);

        mEvents.success(args);
    }

    /**
     * Parses the buffer as ConfRoomInfo; no verification codes are read for this request, though
     * the matching callback sends them.
     */
    private void addDepartmentConfRoom(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        final byte[] buffer = call.argument("buffer");
        result.success(CPClient.getInstance().getOrganizationManager().addDepartmentConfRoom(node, ConfRoomInfo.fromPBuffer(buffer)));
    }

    /**
     * Room payload is split into info bytes and a list of code bytes, as in
     * onGetDepartmentConfRoomInfo, with the node's NodeId JSON under node.
     */
    @Override
    public void onAddDepartmentConfRoom(int result, long operatorId, long organizationId, Node node, ConfRoom confRoom) {
        if (null == mEvents) {
            return;
        }

        List<byte[]> codes = new ArrayList<>();
        for (ConfRoomVerificationCode c : confRoom.getCodes()) {
            codes.add(c.getPBuffer());
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onAddDepartmentConfRoom");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("node", new Gson().toJson(node.getNodeId()));
        args.put("buffer", confRoom.getInfo().getPBuffer());
        args.put("codes", codes);

        mEvents.success(args);
    }

    /**
     * Same pattern as addDepartmentConfRoom; the resolved node is passed together with the parsed
     * room info.
     */
    private void modifyDepartmentConfRoom(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        final byte[] buffer = call.argument("buffer");
        result.success(CPClient.getInstance().getOrganizationManager().modifyDepartmentConfRoom(node, ConfRoomInfo.fromPBuffer(buffer)));
    }

    /**
     * Only ConfRoomInfo bytes are sent, with no codes list, unlike the add and get room events.
     */
    @Override
    public void onModifyDepartmentConfRoom(int result, long operatorId, long organizationId, NodeId[] nodes, ConfRoomInfo info) {
        if (null == mEvents) {
            return;
        }

        List<String> infos = new ArrayList<>();
        for (NodeId n : nodes) {
            infos.add(new Gson().toJson(n));
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onModifyDepartmentConfRoom");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("nodes", infos);
        args.put("buffer", info.getPBuffer());

        mEvents.success(args);
    }

    /**
     * Node-only request; nothing beyond the node lookup is read.
     */
    private void removeDepartmentConfRoom(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        result.success(CPClient.getInstance().getOrganizationManager().removeDepartmentConfRoom(node));
    }

    /**
     * The removed entry's NodeId is sent as a single JSON string under node.
     */
    @Override
    public void onRemoveDepartmentConfRoom(int result, long operatorId, long organizationId, NodeId subNode) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onRemoveDepartmentConfRoom");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("node", new Gson().toJson(subNode));

        mEvents.success(args);
    }

    /**
     * Same two-node resolution and null rule as moveDepartmentAccount.
     */
    private void moveDepartmentConfRoom(MethodCall call, Result result) {
        Node node = getNode(call);
        Node target = getNodeWithTargetNodeKey(call);

        if (null == node || null == target) {
            result.success(null);
            return;
        }

        result.success(CPClient.getInstance().getOrganizationManager().moveDepartmentConfRoom(node, target));
    }

    /**
     * Same moved, old and new keys as the other move events.
     */
    @Override
    public void onMoveDepartmentConfRoom(int result, long operatorId, long organizationId, NodeId moved, NodeId from, NodeId to) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onMoveDepartmentConfRoom");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("moved", new Gson().toJson(moved));
        args.put("old", new Gson().toJson(from));
        args.put("new", new Gson().toJson(to));

        mEvents.success(args);
    }

    /**
     * Same two-node resolution as the other copy and move handlers.
     */
    private void copyDepartmentConfRoom(MethodCall call, Result result) {
        Node node = getNode(call);
        Node target = getNodeWithTargetNodeKey(call);

        if (null == node || null == target) {
            result.success(null);
            return;
        }

        result.success(CPClient.getInstance().getOrganizationManager().copyDepartmentConfRoom(node, target));
    }

    /**
     * Same copied, from and to keys as onCopyDepartmentAccount.
     */
    @Override
    public void onCopyDepartmentConfRoom(int result, long operatorId, long organizationId, Node dstNode, NodeId from, NodeId to) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onCopyDepartmentConfRoom");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("copied", new Gson().toJson(dstNode.getNodeId()));
        args.put("from", new Gson().toJson(from));
        args.put("to", new Gson().toJson(to));

        mEvents.success(args);
    }

    /**
     * The resolved node is passed with one verification code parsed from buffer by
     * ConfRoomVerificationCode.fromPBuffer.
     */
    private void modifyConfVerificationCode(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        final byte[] buffer = call.argument("buffer");
        result.success(CPClient.getInstance().getOrganizationManager().modifyConfVerificationCode(node, ConfRoomVerificationCode.fromPBuffer(buffer)));
    }

    /**
     * Sends the code's bytes under buffer; no node or room key is included.
     */
    @Override
    public void onModifyConfVerificationCode(int result, long operatorId, long organizationId, ConfRoomVerificationCode code) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onModifyConfVerificationCode");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("buffer", code.getPBuffer());

        mEvents.success(args);
    }

    /**
     * type is an index into VerificationCodeType.values(), so 0 selects the first declared
     * constant. A value at or beyond the number of constants throws
     * ArrayIndexOutOfBoundsException, and a missing type throws on unboxing, both before the
     * manager is called.
     */
    private void removeConfVerificationCode(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        final int type = call.argument("type");
        final String code = call.argument("code");

        result.success(CPClient.getInstance().getOrganizationManager().removeConfVerificationCode(node, CPConstants.VerificationCodeType.values()[type], code));
    }

    /**
     * The type goes back as its ordinal, the inverse of the values() lookup on the request side,
     * so a type sent as 1 comes back as 1 as long as the enum order is unchanged.
     */
    @Override
    public void onRemoveConfVerificationCode(int result, long operatorId, long organizationId, long roomId, CPConstants.VerificationCodeType type, String code) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onRemoveConfVerificationCode");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("roomId", roomId);
        args.put("type", type.ordinal());
        args.put("code", code);

        mEvents.success(args);
    }

    /**
     * Not node-based: room holds the ConfRoomInfo bytes and receivers a list of
     * OrganizationAccount byte buffers. The list is converted index by index into an array of the
     * same length and order, so two buffers give a two-element array and an empty list gives an
     * empty array. receivers must be present, since size() is called on it directly.
     */
    private void addAppointmentConfRoom(MethodCall call, Result result) {
        final byte[] buffer = call.argument("room");
        final List<byte[]> receivers = call.argument("receivers");

        OrganizationAccount[] receiverAccounts = new OrganizationAccount[receivers.size()];
        for (int i = 0; i < receivers.size(); ++i) {
            receiverAccounts[i] = OrganizationAccount.fromPBuffer(receivers.get(i));
        }

        result.success(CPClient.getInstance().getOrganizationManager().addAppointmentConfRoom(ConfRoomInfo.fromPBuffer(buffer), receiverAccounts));
    }

    /**
     * Sends the room info bytes under room; the receivers are not sent back.
     */
    @Override
    public void onAddAppointmentConfRoom(int result, long operatorId, long organizationId, ConfRoomInfo target) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onAddAppointmentConfRoom");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("room", target.getPBuffer());

        mEvents.success(args);
    }

    /**
     * Same argument layout and conversion as addAppointmentConfRoom: room bytes plus a required
     * list of receiver buffers.
     */
    private void modifyAppointmentConfRoom(MethodCall call, Result result) {
        final byte[] buffer = call.argument("room");
        final List<byte[]> receivers = call.argument("receivers");

        OrganizationAccount[] receiverAccounts = new OrganizationAccount[receivers.size()];
        for (int i = 0; i < receivers.size(); ++i) {
            receiverAccounts[i] = OrganizationAccount.fromPBuffer(receivers.get(i));
        }

        result.success(CPClient.getInstance().getOrganizationManager().modifyAppointmentConfRoom(ConfRoomInfo.fromPBuffer(buffer), receiverAccounts));
    }

    /**
     * Same payload as onAddAppointmentConfRoom under a different event name.
     */
    @Override
    public void onModifyAppointmentConfRoom(int result, long operatorId, long organizationId, ConfRoomInfo roomInfo) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onModifyAppointmentConfRoom");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("room", roomInfo.getPBuffer());

        mEvents.success(args);
    }

    /**
     * Addressed by organizationId and roomId entries alone; no node or buffer is read.
     */
    private void removeAppointmentConfRoom(MethodCall call, Result result) {
        final long organizationId = Helpers.toLong(call.argument("organizationId"));
        final long roomId = Helpers.toLong(call.argument("roomId"));

        result.success(CPClient.getInstance().getOrganizationManager().removeAppointmentConfRoom(organizationId, roomId));
    }

    /**
     * Reports the removed room by organization and room id only.
     */
    @Override
    public void onRemoveAppointmentConfRoom(int result, long operatorId, long organizationId, long roomId) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onRemoveAppointmentConfRoom");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("roomId", roomId);

        mEvents.success(args);
    }

    /**
     * Push with renamed keys: the sponsor parameter goes out as sponsorId and subject as content,
     * while the other values keep their parameter names. roomType and forceJoin pass through as an
     * int and a bool.
     */
    @Override
    public void onMeetingInvitation(int result, long operatorId, long sponsorOrganizationId, long sponsor, String sponsorName, long roomOrganizationId, long roomId, int roomType, String title, String subject, boolean forceJoin) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onMeetingInvitation");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("sponsorOrganizationId", sponsorOrganizationId);
        args.put("sponsorId", sponsor);
        args.put("sponsorName", sponsorName);
        args.put("roomOrganizationId", roomOrganizationId);
        args.put("roomId", roomId);
        args.put("roomType", roomType);
        args.put("title", title);
        args.put("content", subject);
        args.put("forceJoin", forceJoin);

        mEvents.success(args);
    }

    /**
     * Takes two lists of OrganizationVisitor buffers, modifyVisitors and removeVisitors, and
     * converts each into an array of matching length and order; either may be empty but both must
     * be present. Example: one modify buffer and an empty remove list yield a one-element modify
     * array and a zero-length remove array.
     */
    private void setOrganizationVisitor(MethodCall call, Result result) {
        final long organizationId = Helpers.toLong(call.argument("organizationId"));
        final List<byte[]> modifyParam = call.argument("modifyVisitors");
        final List<byte[]> removeParam = call.argument("removeVisitors");

        OrganizationVisitor[] modify = new OrganizationVisitor[modifyParam.size()];
        OrganizationVisitor[] remove = new OrganizationVisitor[removeParam.size()];

        for (int i = 0; i < modifyParam.size(); ++i) {
            modify[i] = OrganizationVisitor.fromPBuffer(modifyParam.get(i));
        }

        for (int i = 0; i < removeParam.size(); ++i) {
            remove[i] = OrganizationVisitor.fromPBuffer(removeParam.get(i));
        }

        result.success(CPClient.getInstance().getOrganizationManager().setOrganizationVisitor(organizationId, modify, remove));
    }

    /**
     * Sends both visitor arrays back as byte lists under modifications and removers, each in array
     * order.
     */
    @Override
    public void onSetOrganizationVisitor(int result, long operatorId, long organizationId, OrganizationVisitor[] modifyVisitors, OrganizationVisitor[] removeVisitors) {
        if (null == mEvents) {
            return;
        }

        List<byte[]> modifies = new ArrayList<>();
        List<byte[]> removes = new ArrayList<>();

        for (OrganizationVisitor v : modifyVisitors) {
            modifies.add(v.getPBuffer());
        }

        for (OrganizationVisitor v : removeVisitors) {
            removes.add(v.getPBuffer());
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onSetOrganizationVisitor");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("modifications", modifies);
        args.put("removers", removes);

        mEvents.success(args);
    }

    /**
     * Node-scoped counterpart of setOrganizationVisitor. The node is resolved first, and only then
     * are the two lists read and parsed as OrganizationNodeVisitor buffers, so an unknown node
     * answers null even if the lists are missing.
     */
    private void setOrganizationNodeVisitor(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        final List<byte[]> modifyParam = call.argument("modifyVisitors");
        final List<byte[]> removeParam = call.argument("removeVisitors");

        OrganizationNodeVisitor[] modify = new OrganizationNodeVisitor[modifyParam.size()];
        OrganizationNodeVisitor[] remove = new OrganizationNodeVisitor[removeParam.size()];

        for (int i = 0; i < modifyParam.size(); ++i) {
            modify[i] = OrganizationNodeVisitor.fromPBuffer(modifyParam.get(i));
        }

        for (int i = 0; i < removeParam.size(); ++i) {
            remove[i] = OrganizationNodeVisitor.fromPBuffer(removeParam.get(i));
        }

        result.success(CPClient.getInstance().getOrganizationManager().setOrganizationNodeVisitor(node, modify, remove));
    }

    /**
     * Identifies the node by the parent and child ids rather than by NodeId JSON, then sends both
     * visitor lists as onSetOrganizationVisitor does.
     */
    @Override
    public void onSetOrganizationNodeVisitor(int result, long operatorId, long organizationId, long parent, long child, OrganizationNodeVisitor[] modifyVisitors, OrganizationNodeVisitor[] removeVisitors) {
        if (null == mEvents) {
            return;
        }

        List<byte[]> modifies = new ArrayList<>();
        List<byte[]> removes = new ArrayList<>();

        for (OrganizationNodeVisitor v : modifyVisitors) {
            modifies.add(v.getPBuffer());
        }

        for (OrganizationNodeVisitor v : removeVisitors) {
            removes.add(v.getPBuffer());
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onSetOrganizationNodeVisitor");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("parent", parent);
        args.put("child", child);
        args.put("modifications", modifies);
        args.put("removers", removes);

        mEvents.success(args);
    }

    /**
     * The resolved node is passed with a DepartmentAdmin parsed from buffer; the node check comes
     * first, so an unresolved node skips parsing.
     */
    private void addDepartmentAdmin(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        final byte[] buffer = call.argument("buffer");
        result.success(CPClient.getInstance().getOrganizationManager().addDepartmentAdmin(node, DepartmentAdmin.fromPBuffer(buffer)));
    }

    /**
     * Sends only the admin's bytes under buffer; no node key is included.
     */
    @Override
    public void onAddDepartmentAdmin(int result, long operatorId, long organizationId, DepartmentAdmin departmentAdmin) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onAddDepartmentAdmin");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("buffer", departmentAdmin.getPBuffer());

        mEvents.success(args);
    }

    /**
     * Same pattern as addDepartmentAdmin under the modify call.
     */
    private void modifyDepartmentAdmin(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        final byte[] buffer = call.argument("buffer");
        result.success(CPClient.getInstance().getOrganizationManager().modifyDepartmentAdmin(node, DepartmentAdmin.fromPBuffer(buffer)));
    }

    @Override
    public void onModifyDepartmentAdmin(int result, long operatorId, long organizationId, DepartmentAdmin departmentAdmin) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onModifyDepartmentAdmin");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("buffer", departmentAdmin.getPBuffer());

        mEvents.success(args);
    }

    /**
     * Removes by accountId rather than by buffer. The node resolves first, so an unknown node
     * answers null before accountId is read.
     */
    private void removeDepartmentAdmin(MethodCall call, Result result) {
        Node node = getNode(call);
        if (null == node) {
            result.success(null);
            return;
        }

        final long accountId = Helpers.toLong(call.argument("accountId"));
        result.success(CPClient.getInstance().getOrganizationManager().removeDepartmentAdmin(node, accountId));
    }

    /**
     * departmentAccountId is sent under accountId, the same key the request uses, and departmentId
     * under its own name.
     */
    @Override
    public void onRemoveDepartmentAdmin(int result, long operatorId, long organizationId, long departmentId, long departmentAccountId) {
        if (null == mEvents) {
            return;
        }

        Map<String, Object> args = new HashMap<>();
        args.put("event", "onRemoveDepartmentAdmin");
        args.put("result", result);
        args.put("operatorId", operatorId);
        args.put("organizationId", organizationId);
        args.put("departmentId", departmentId);
        args.put("accountId", departmentAccountId);

        mEvents.success(args);
    }
}
