/*
 * Each public request hands its arguments to a private native method of the same shape and returns
 * that method's int unchanged. removeConfVerificationCode is the one exception: it turns its enum
 * into an ordinal first. Each @CalledByNative method forwards its event to the one stored
 * listener, or drops the event when no listener is set. onRemoveConfVerificationCode is the only
 * callback that converts anything, turning its int back into the enum with values()[type]. The
 * listener field is the only Java state the two directions share, so the order and thread of
 * events come from native code alone.
 */
package org.lh2015.meeting.cp.api;

import org.chromium.base.annotations.CalledByNative;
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
 * Queries and edits the organization tree: departments, accounts, conference rooms and their
 * codes, appointments, visitors and admins. Requests return an int right away (0 = sent), and the
 * outcome arrives later through the listener, after the tree pushes (onAddNodes, onModifyNodes,
 * onRemoveNodes) that the change caused.
 */
public class OrganizationManager {
    /**
     * Set to 0 by the constructor. Nothing in this class changes it afterwards.
     */
    long nativeOrganizationManager;
    /**
     * Each callback reads this field again when it fires, and nothing keeps a listener per
     * request. If the listener is replaced while a request is pending, its reply goes to the new
     * listener; if the listener is cleared, the reply is dropped.
     */
    private Listener mListener;

    /**
     * Package-private and makes no native call, so it is safe to run before the native library
     * loads; CPClient builds the single instance that getOrganizationManager returns.
     */
    OrganizationManager() {
        nativeOrganizationManager = 0;
    }

    /**
     * Each private native below matches one public wrapper further down, with the same parameters
     * in the same order. nativeRemoveConfVerificationCode is the only one that differs: it takes
     * an int where its wrapper takes the enum.
     */
    private native int nativeGetNodeInfo(Node node);

    private native int nativeGetConfAccessList(long organizationId);

    private native int nativeGetAccountInfo(Node node);

    private native int nativeGetDepartmentInfo(Node node);

    private native int nativeGetDepartmentConfRoomInfo(Node node);

    private native int nativeGetAppointmentConfRoomInfo(long roomId);

    private native int nativeGetMeetingNoticeList(long organizationId, long accountId);

    private native int nativeGetOrganizationVisitorList(long organizationId);

    /**
     * Add and modify calls take a Node that says where in the tree to act, plus an info object
     * with the content. Move and copy calls take a second Node as the destination.
     */
    private native int nativeAddDepartment(Node parent, DepartmentInfo info);

    private native int nativeModifyDepartment(Node node, DepartmentInfo info);

    private native int nativeRemoveDepartment(Node node);

    private native int nativeAddDepartmentAccount(Node department, AccountInfo info, String password);

    private native int nativeModifyAccountInfo(Node node, AccountInfo info);

    private native int nativeModifyAccountPassword(Node node, String oldPassword, String newPassword);

    private native int nativeRemoveDepartmentAccount(Node node);

    private native int nativeMoveDepartmentAccount(Node node, Node target);

    private native int nativeMoveDepartment(Node node, Node target);

    private native int nativeCopyDepartmentAccount(Node node, Node target);

    /**
     * deviceType is a plain int here and comes back as a plain int in onKickoutAccount; neither
     * side applies an enum to it.
     */
    private native int nativeKickoutAccount(Node node, int deviceType);

    private native int nativeAddDepartmentConfRoom(Node department, ConfRoomInfo info);

    private native int nativeModifyDepartmentConfRoom(Node node, ConfRoomInfo info);

    private native int nativeRemoveDepartmentConfRoom(Node node);

    private native int nativeMoveDepartmentConfRoom(Node node, Node target);

    private native int nativeCopyDepartmentConfRoom(Node node, Node target);

    private native int nativeModifyConfVerificationCode(Node node, ConfRoomVerificationCode code);

    /**
     * type is the ordinal that removeConfVerificationCode computes from its enum argument.
     */
    private native int nativeRemoveConfVerificationCode(Node node, int type, String code);

    /**
     * The receivers array reaches native code exactly as given, including null, with no copy made
     * on the Java side.
     */
    private native int nativeAddAppointmentConfRoom(ConfRoomInfo room, OrganizationAccount[] receivers);

    private native int nativeModifyAppointmentConfRoom(ConfRoomInfo room, OrganizationAccount[] receivers);

    private native int nativeRemoveAppointmentConfRoom(long organizationId, long roomId);

    /**
     * A single call carries both the visitors to add or change and the visitors to remove.
     */
    private native int nativeSetOrganizationVisitor(long organizationId, OrganizationVisitor[] modifyVisitors,
            OrganizationVisitor[] removeVisitors);

    private native int nativeSetOrganizationNodeVisitor(Node node, OrganizationNodeVisitor[] modifyVisitors,
            OrganizationNodeVisitor[] removeVisitors);

    private native int nativeAddDepartmentAdmin(Node department, DepartmentAdmin admin);

    private native int nativeModifyDepartmentAdmin(Node department, DepartmentAdmin admin);

    /**
     * The admin to drop is named by account id, while adding and modifying take a whole
     * DepartmentAdmin.
     */
    private native int nativeRemoveDepartmentAdmin(Node department, long accountId);

    /**
     * Answered by onGetDepartmentInfo, onGetAccountInfo or onGetDepartmentConfRoomInfo, after the
     * node's type.
     */
    public int getNodeInfo(Node node) {
        return nativeGetNodeInfo(node);
    }

    public int getConfAccessList(long organizationId) {
        return nativeGetConfAccessList(organizationId);
    }

    /**
     * Takes the account's Node, but onGetAccountInfo reports back by organizationId and accountId
     * together with a NodeId array, not the Node itself.
     */
    public int getAccountInfo(Node node) {
        return nativeGetAccountInfo(node);
    }

    public int getDepartmentInfo(Node node) {
        return nativeGetDepartmentInfo(node);
    }

    public int getDepartmentConfRoomInfo(Node node) {
        return nativeGetDepartmentConfRoomInfo(node);
    }

    /**
     * Takes only a room id, while the department room query needs the room's Node. Its reply,
     * onGetAppointmentConfRoomInfo, also carries no NodeId array.
     */
    public int getAppointmentConfRoomInfo(long roomId) {
        return nativeGetAppointmentConfRoomInfo(roomId);
    }

    /**
     * Lists the notices for one account in one organization. onUpdateMeetingNotice and
     * onRemoveMeetingNotice bring single notices with no result code, and no request method in
     * this class starts them.
     */
    public int getMeetingNoticeList(long organizationId, long accountId) {
        return nativeGetMeetingNoticeList(organizationId, accountId);
    }

    public int getOrganizationVisitorList(long organizationId) {
        return nativeGetOrganizationVisitorList(organizationId);
    }

    /**
     * parent is the department the new one goes under; onAddDepartment carries a parentNode and
     * the DepartmentInfo back to the listener.
     */
    public int addDepartment(Node parent, DepartmentInfo info) {
        return nativeAddDepartment(parent, info);
    }

    public int modifyDepartment(Node node, DepartmentInfo info) {
        return nativeModifyDepartment(node, info);
    }

    public int removeDepartment(Node node) {
        return nativeRemoveDepartment(node);
    }

    /**
     * The password travels as a separate String, not inside AccountInfo, and is passed to native
     * code without change.
     */
    public int addDepartmentAccount(Node department, AccountInfo info, String password) {
        return nativeAddDepartmentAccount(department, info, password);
    }

    public int modifyAccountInfo(Node node, AccountInfo info) {
        return nativeModifyAccountInfo(node, info);
    }

    /**
     * Both passwords go to native code as plain Strings. The reply, onModifyAccountPassword, is
     * the only edit reply here without an operatorId.
     */
    public int modifyAccountPassword(Node node, String oldPassword, String newPassword) {
        return nativeModifyAccountPassword(node, oldPassword, newPassword);
    }

    public int removeDepartmentAccount(Node node) {
        return nativeRemoveDepartmentAccount(node);
    }

    /**
     * target is the destination department. The reply names the moved node and both its old and
     * its new parent as NodeIds.
     */
    public int moveDepartmentAccount(Node node, Node target) {
        return nativeMoveDepartmentAccount(node, target);
    }

    public int moveDepartment(Node node, Node target) {
        return nativeMoveDepartment(node, target);
    }

    /**
     * Unlike the move replies, the copy reply hands back a full Node for the copy instead of a
     * NodeId, along with the from and to NodeIds.
     */
    public int copyDepartmentAccount(Node node, Node target) {
        return nativeCopyDepartmentAccount(node, target);
    }

    /**
     * onKickoutAccountNotice is a separate event with a reason but no result or operatorId, and no
     * request in this class starts it.
     */
    public int kickoutAccount(Node node, int deviceType) {
        return nativeKickoutAccount(node, deviceType);
    }

    /**
     * The reply, onAddDepartmentConfRoom, returns both a Node and a ConfRoom for the room.
     */
    public int addDepartmentConfRoom(Node department, ConfRoomInfo info) {
        return nativeAddDepartmentConfRoom(department, info);
    }

    public int modifyDepartmentConfRoom(Node node, ConfRoomInfo info) {
        return nativeModifyDepartmentConfRoom(node, info);
    }

    public int removeDepartmentConfRoom(Node node) {
        return nativeRemoveDepartmentConfRoom(node);
    }

    public int moveDepartmentConfRoom(Node node, Node target) {
        return nativeMoveDepartmentConfRoom(node, target);
    }

    public int copyDepartmentConfRoom(Node node, Node target) {
        return nativeCopyDepartmentConfRoom(node, target);
    }

    /**
     * The whole code record is sent at once; the reply carries a ConfRoomVerificationCode, not a
     * node.
     */
    public int modifyConfVerificationCode(Node node, ConfRoomVerificationCode code) {
        return nativeModifyConfVerificationCode(node, code);
    }

    /**
     * Native code takes the type as its ordinal.
     */
    public int removeConfVerificationCode(Node node, CPConstants.VerificationCodeType type, String code) {
        // A null type throws NullPointerException here, before any native call, because ordinal()
        // runs on it. Reordering the enum's constants changes the ints sent, so native code and
        // the enum must agree on the order.
        return nativeRemoveConfVerificationCode(node, type.ordinal(), code);
    }

    /**
     * An appointment room is given as a ConfRoomInfo, not a Node, and its receivers go in the same
     * native call.
     */
    public int addAppointmentConfRoom(ConfRoomInfo room, OrganizationAccount[] receivers) {
        return nativeAddAppointmentConfRoom(room, receivers);
    }

    public int modifyAppointmentConfRoom(ConfRoomInfo room, OrganizationAccount[] receivers) {
        return nativeModifyAppointmentConfRoom(room, receivers);
    }

    /**
     * Removal needs only the organization and room ids, not the ConfRoomInfo used to add or
     * modify.
     */
    public int removeAppointmentConfRoom(long organizationId, long roomId) {
        return nativeRemoveAppointmentConfRoom(organizationId, roomId);
    }

    /**
     * Both arrays go in one native call, and onSetOrganizationVisitor hands two visitor arrays
     * back in the same order.
     */
    public int setOrganizationVisitor(long organizationId, OrganizationVisitor[] modifyVisitors,
            OrganizationVisitor[] removeVisitors) {
        return nativeSetOrganizationVisitor(organizationId, modifyVisitors, removeVisitors);
    }

    /**
     * Scoped to one node instead of the whole organization. The reply names that node by a parent
     * id and a child id, not by a Node.
     */
    public int setOrganizationNodeVisitor(Node node, OrganizationNodeVisitor[] modifyVisitors,
            OrganizationNodeVisitor[] removeVisitors) {
        return nativeSetOrganizationNodeVisitor(node, modifyVisitors, removeVisitors);
    }

    /**
     * Adding and modifying both send the full DepartmentAdmin together with the department Node it
     * belongs to.
     */
    public int addDepartmentAdmin(Node department, DepartmentAdmin admin) {
        return nativeAddDepartmentAdmin(department, admin);
    }

    public int modifyDepartmentAdmin(Node department, DepartmentAdmin admin) {
        return nativeModifyDepartmentAdmin(department, admin);
    }

    public int removeDepartmentAdmin(Node department, long accountId) {
        return nativeRemoveDepartmentAdmin(department, accountId);
    }

    /**
     * Only one listener is kept, and a new one replaces the old. With null, every event below is
     * dropped.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /*native call*/
    @CalledByNative
    void onModifyNodes(long organizationId, NodeId[] nodes) {
        // Tree pushes carry no result code. Modify and remove pushes give NodeId arrays, while
        // onAddNodes gives full Node objects.
        if (null != mListener) {
            mListener.onModifyNodes(organizationId, nodes);
        }
    }

    @CalledByNative
    void onRemoveNodes(long organizationId, NodeId[] nodes) {
        if (null != mListener) {
            mListener.onRemoveNodes(organizationId, nodes);
        }
    }

    @CalledByNative
    void onAddNodes(long organizationId, Node[] nodes) {
        if (null != mListener) {
            mListener.onAddNodes(organizationId, nodes);
        }
    }

    @CalledByNative
    void onGetConfAccessList(int result, long organizationId, ServerInfo[] servers) {
        // servers is passed on as the same array reference, with no copy and no null check.
        if (null != mListener) {
            mListener.onGetConfAccessList(result, organizationId, servers);
        }
    }

    @CalledByNative
    void onGetAccountInfo(int result, long organizationId, long accountId, NodeId[] nodes, AccountInfo accountInfo) {
        // nodes and accountInfo are handed over as received; this forwarder checks neither for
        // null.
        if (null != mListener) {
            mListener.onGetAccountInfo(result, organizationId, accountId, nodes, accountInfo);
        }
    }

    @CalledByNative
    void onGetDepartmentInfo(int result, long organizationId, long departmentId, NodeId[] nodes, DepartmentInfo info) {
        if (null != mListener) {
            mListener.onGetDepartmentInfo(result, organizationId, departmentId, nodes, info);
        }
    }

    @CalledByNative
    void onGetDepartmentConfRoomInfo(int result, long organizationId, long roomId, NodeId[] nodes, ConfRoom confRoom) {
        if (null != mListener) {
            mListener.onGetDepartmentConfRoomInfo(result, organizationId, roomId, nodes, confRoom);
        }
    }

    @CalledByNative
    void onGetAppointmentConfRoomInfo(int result, long organizationId, long roomId, ConfRoom confRoom) {
        if (null != mListener) {
            mListener.onGetAppointmentConfRoomInfo(result, organizationId, roomId, confRoom);
        }
    }

    @CalledByNative
    void onGetMeetingNoticeList(int result, long organizationId, long accountId, MeetingNotice[] notices) {
        // The notices array is passed on unchanged; an empty or null array reaches the listener as
        // it is.
        if (null != mListener) {
            mListener.onGetMeetingNoticeList(result, organizationId, accountId, notices);
        }
    }

    @CalledByNative
    void onUpdateMeetingNotice(MeetingNotice meetingNotice) {
        if (null != mListener) {
            mListener.onUpdateMeetingNotice(meetingNotice);
        }
    }

    @CalledByNative
    void onRemoveMeetingNotice(long organizationId, long roomId) {
        if (null != mListener) {
            mListener.onRemoveMeetingNotice(organizationId, roomId);
        }
    }

    /**
     * No request method in this class starts a search, so searchId and the paging values come only
     * from native code.
     */
    @CalledByNative
    void onSearchMeetingNotice(int result, int searchId, int indexOfPage, int countOfPage, int totalCount,
            MeetingNotice[] notices) {
        if (null != mListener) {
            mListener.onSearchMeetingNotice(result, searchId, indexOfPage, countOfPage, totalCount, notices);
        }
    }

    @CalledByNative
    void onGetOrganizationVisitorList(int result, long organizationId, OrganizationVisitor[] visitors) {
        if (null != mListener) {
            mListener.onGetOrganizationVisitorList(result, organizationId, visitors);
        }
    }

    @CalledByNative
    void onAddDepartment(int result, long operatorId, long organizationId, Node parentNode,
            DepartmentInfo departmentInfo) {
        // result and operatorId come first in every edit reply in this class except
        // onModifyAccountPassword.
        if (null != mListener) {
            mListener.onAddDepartment(result, operatorId, organizationId, parentNode, departmentInfo);
        }
    }

    @CalledByNative
    void onModifyDepartment(int result, long operatorId, long organizationId, NodeId[] nodes,
            DepartmentInfo departmentInfo) {
        if (null != mListener) {
            mListener.onModifyDepartment(result, operatorId, organizationId, nodes, departmentInfo);
        }
    }

    @CalledByNative
    void onRemoveDepartment(int result, long operatorId, long organizationId, NodeId subNode) {
        // A removal names a single NodeId, while a modify reply names an array of them.
        if (null != mListener) {
            mListener.onRemoveDepartment(result, operatorId, organizationId, subNode);
        }
    }

    @CalledByNative
    void onAddDepartmentAccount(int result, long operatorId, long organizationId, Node departmentNode,
            AccountInfo accountInfo) {
        if (null != mListener) {
            mListener.onAddDepartmentAccount(result, operatorId, organizationId, departmentNode, accountInfo);
        }
    }

    @CalledByNative
    void onModifyAccountInfo(int result, long operatorId, long organizationId, NodeId[] nodes,
            AccountInfo accountInfo) {
        if (null != mListener) {
            mListener.onModifyAccountInfo(result, operatorId, organizationId, nodes, accountInfo);
        }
    }

    @CalledByNative
    void onModifyAccountPassword(int result, long organizationId, long accountId) {
        if (null != mListener) {
            mListener.onModifyAccountPassword(result, organizationId, accountId);
        }
    }

    @CalledByNative
    void onRemoveDepartmentAccount(int result, long operatorId, long organizationId, NodeId node) {
        if (null != mListener) {
            mListener.onRemoveDepartmentAccount(result, operatorId, organizationId, node);
        }
    }

    @CalledByNative
    void onMoveDepartmentAccount(int result, long operatorId, long organizationId, NodeId moved, NodeId from,
            NodeId to) {
        // moved, from and to are all NodeIds, so the listener gets no node content on a move.
        if (null != mListener) {
            mListener.onMoveDepartmentAccount(result, operatorId, organizationId, moved, from, to);
        }
    }

    @CalledByNative
    void onMoveDepartment(int result, long operatorId, long organizationId, NodeId moved, NodeId from, NodeId to) {
        if (null != mListener) {
            mListener.onMoveDepartment(result, operatorId, organizationId, moved, from, to);
        }
    }

    @CalledByNative
    void onCopyDepartmentAccount(int result, long operatorId, long organizationId, Node copied, NodeId from,
            NodeId to) {
        if (null != mListener) {
            mListener.onCopyDepartmentAccount(result, operatorId, organizationId, copied, from, to);
        }
    }

    @CalledByNative
    void onKickoutAccount(int result, long operatorId, long organizationId, long accountId, int deviceType) {
        // deviceType comes back as the same kind of raw int that kickoutAccount sent.
        if (null != mListener) {
            mListener.onKickoutAccount(result, operatorId, organizationId, accountId, deviceType);
        }
    }

    @CalledByNative
    void onKickoutAccountNotice(long organizationId, long accountId, int reason) {
        // This event has no result and no operatorId, only a raw int reason.
        if (null != mListener) {
            mListener.onKickoutAccountNotice(organizationId, accountId, reason);
        }
    }

    @CalledByNative
    void onAddDepartmentConfRoom(int result, long operatorId, long organizationId, Node node, ConfRoom confRoom) {
        // The reply carries both a Node, for the tree position, and a ConfRoom, for the room's
        // content.
        if (null != mListener) {
            mListener.onAddDepartmentConfRoom(result, operatorId, organizationId, node, confRoom);
        }
    }

    @CalledByNative
    void onModifyDepartmentConfRoom(int result, long operatorId, long organizationId, NodeId[] nodes,
            ConfRoomInfo info) {
        // Unlike the add reply, the modify reply carries a ConfRoomInfo rather than a ConfRoom.
        if (null != mListener) {
            mListener.onModifyDepartmentConfRoom(result, operatorId, organizationId, nodes, info);
        }
    }

    @CalledByNative
    void onRemoveDepartmentConfRoom(int result, long operatorId, long organizationId, NodeId subNode) {
        if (null != mListener) {
            mListener.onRemoveDepartmentConfRoom(result, operatorId, organizationId, subNode);
        }
    }

    @CalledByNative
    void onMoveDepartmentConfRoom(int result, long operatorId, long organizationId, NodeId moved, NodeId from,
            NodeId to) {
        if (null != mListener) {
            mListener.onMoveDepartmentConfRoom(result, operatorId, organizationId, moved, from, to);
        }
    }

    @CalledByNative
    void onCopyDepartmentConfRoom(int result, long operatorId, long organizationId, Node copied, NodeId from,
            NodeId to) {
        if (null != mListener) {
            mListener.onCopyDepartmentConfRoom(result, operatorId, organizationId, copied, from, to);
        }
    }

    @CalledByNative
    void onModifyConfVerificationCode(int result, long operatorId, long organizationId, ConfRoomVerificationCode code) {
        if (null != mListener) {
            mListener.onModifyConfVerificationCode(result, operatorId, organizationId, code);
        }
    }

    /**
     * Native code passes the type as its ordinal; the listener gets the enum.
     */
    @CalledByNative
    void onRemoveConfVerificationCode(int result, long operatorId, long organizationId, long roomId, int type,
            String code) {
        // The enum conversion runs only inside this check, so with no listener set a bad type
        // value is never looked at. With a listener set, a type outside the range of values()
        // throws ArrayIndexOutOfBoundsException in this method, and the listener is not called.
        if (null != mListener) {
            mListener.onRemoveConfVerificationCode(result, operatorId, organizationId, roomId,
                    CPConstants.VerificationCodeType.values()[type], code);
        }
    }

    @CalledByNative
    void onAddAppointmentConfRoom(int result, long operatorId, long organizationId, ConfRoomInfo target) {
        // target is a ConfRoomInfo, while the department room add reply gives a ConfRoom.
        if (null != mListener) {
            mListener.onAddAppointmentConfRoom(result, operatorId, organizationId, target);
        }
    }

    @CalledByNative
    void onModifyAppointmentConfRoom(int result, long operatorId, long organizationId, ConfRoomInfo roomInfo) {
        if (null != mListener) {
            mListener.onModifyAppointmentConfRoom(result, operatorId, organizationId, roomInfo);
        }
    }

    @CalledByNative
    void onRemoveAppointmentConfRoom(int result, long operatorId, long organizationId, long roomId) {
        if (null != mListener) {
            mListener.onRemoveAppointmentConfRoom(result, operatorId, organizationId, roomId);
        }
    }

    @CalledByNative
    void onMeetingInvitation(int result, long operatorId, long sponsorOrganizationId, long sponsor,
            String sponsorName, long roomOrganizationId, long roomId, int roomType, String title, String subject,
            boolean forceJoin) {
        // No request in this class starts this event. It still carries result and operatorId;
        // roomType stays a raw int, and the sponsor and the room each carry their own organization
        // id.
        if (null != mListener) {
            mListener.onMeetingInvitation(result, operatorId, sponsorOrganizationId, sponsor, sponsorName,
                    roomOrganizationId, roomId, roomType, title, subject, forceJoin);
        }
    }

    @CalledByNative
    void onSetOrganizationVisitor(int result, long operatorId, long organizationId,
            OrganizationVisitor[] modifyVisitors, OrganizationVisitor[] removeVisitors) {
        if (null != mListener) {
            mListener.onSetOrganizationVisitor(result, operatorId, organizationId, modifyVisitors, removeVisitors);
        }
    }

    @CalledByNative
    void onSetOrganizationNodeVisitor(int result, long operatorId, long organizationId, long parent, long child,
            OrganizationNodeVisitor[] modifyVisitors, OrganizationNodeVisitor[] removeVisitors) {
        // parent and child are plain ids, while setOrganizationNodeVisitor took a whole Node.
        if (null != mListener) {
            mListener.onSetOrganizationNodeVisitor(result, operatorId, organizationId, parent, child, modifyVisitors,
                    removeVisitors);
        }
    }

    @CalledByNative
    void onAddDepartmentAdmin(int result, long operatorId, long organizationId, DepartmentAdmin departmentAdmin) {
        if (null != mListener) {
            mListener.onAddDepartmentAdmin(result, operatorId, organizationId, departmentAdmin);
        }
    }

    @CalledByNative
    void onModifyDepartmentAdmin(int result, long operatorId, long organizationId, DepartmentAdmin departmentAdmin) {
        if (null != mListener) {
            mListener.onModifyDepartmentAdmin(result, operatorId, organizationId, departmentAdmin);
        }
    }

    @CalledByNative
    void onRemoveDepartmentAdmin(int result, long operatorId, long organizationId, long departmentId,
            long departmentAccountId) {
        // Reports the department and the admin's account as ids, not as a DepartmentAdmin.
        if (null != mListener) {
            mListener.onRemoveDepartmentAdmin(result, operatorId, organizationId, departmentId, departmentAccountId);
        }
    }

    /**
     * No method has a default body, so an implementation must write every one, even for events it
     * ignores. Each call arrives on whatever thread native code calls from, because the forwarders
     * above do not repost.
     */
    public interface Listener {
        void onModifyNodes(long organizationId, NodeId[] nodes);

        void onRemoveNodes(long organizationId, NodeId[] nodes);

        void onAddNodes(long organizationId, Node[] nodes);

        void onGetConfAccessList(int result, long organizationId, ServerInfo[] servers);

        void onGetAccountInfo(int result, long organizationId, long accountId, NodeId[] nodes, AccountInfo accountInfo);

        void onGetDepartmentInfo(int result, long organizationId, long departmentId, NodeId[] nodes,
                DepartmentInfo info);

        /**
         * roomId is the id of the room the node stands for.
         */
        void onGetDepartmentConfRoomInfo(int result, long organizationId, long roomId, NodeId[] nodes,
                ConfRoom confRoom);

        void onGetAppointmentConfRoomInfo(int result, long organizationId, long roomId, ConfRoom confRoom);

        void onGetMeetingNoticeList(int result, long organizationId, long accountId, MeetingNotice[] notices);

        void onUpdateMeetingNotice(MeetingNotice meetingNotice);

        void onRemoveMeetingNotice(long organizationId, long roomId);

        void onSearchMeetingNotice(int result, int searchId, int indexOfPage, int countOfPage, int totalCount,
                MeetingNotice[] notices);

        void onGetOrganizationVisitorList(int result, long organizationId, OrganizationVisitor[] visitors);

        void onAddDepartment(int result, long operatorId, long organizationId, Node parentNode,
                DepartmentInfo departmentInfo);

        void onModifyDepartment(int result, long operatorId, long organizationId, NodeId[] nodes,
                DepartmentInfo departmentInfo);

        void onRemoveDepartment(int result, long operatorId, long organizationId, NodeId subNode);

        void onAddDepartmentAccount(int result, long operatorId, long organizationId, Node departmentNode,
                AccountInfo accountInfo);

        void onModifyAccountInfo(int result, long operatorId, long organizationId, NodeId[] nodes,
                AccountInfo accountInfo);

        /**
         * The only edit reply without an operatorId.
         */
        void onModifyAccountPassword(int result, long organizationId, long accountId);

        void onRemoveDepartmentAccount(int result, long operatorId, long organizationId, NodeId node);

        void onMoveDepartmentAccount(int result, long operatorId, long organizationId, NodeId moved, NodeId from,
                NodeId to);

        void onMoveDepartment(int result, long operatorId, long organizationId, NodeId moved, NodeId from, NodeId to);

        /**
         * copied is the new node, from the department it was copied from and to the one it was
         * copied into, as old and new are for the moves.
         */
        void onCopyDepartmentAccount(int result, long operatorId, long organizationId, Node copied, NodeId from,
                NodeId to);

        void onKickoutAccount(int result, long operatorId, long organizationId, long accountId, int deviceType);

        void onKickoutAccountNotice(long organizationId, long accountId, int reason);

        void onAddDepartmentConfRoom(int result, long operatorId, long organizationId, Node node, ConfRoom confRoom);

        void onModifyDepartmentConfRoom(int result, long operatorId, long organizationId, NodeId[] nodes,
                ConfRoomInfo info);

        void onRemoveDepartmentConfRoom(int result, long operatorId, long organizationId, NodeId subNode);

        void onMoveDepartmentConfRoom(int result, long operatorId, long organizationId, NodeId moved, NodeId from,
                NodeId to);

        void onCopyDepartmentConfRoom(int result, long operatorId, long organizationId, Node copied, NodeId from,
                NodeId to);

        void onModifyConfVerificationCode(int result, long operatorId, long organizationId,
                ConfRoomVerificationCode code);

        /**
         * type arrives already converted from its native ordinal.
         */
        void onRemoveConfVerificationCode(int result, long operatorId, long organizationId, long roomId,
                CPConstants.VerificationCodeType type, String code);

        void onAddAppointmentConfRoom(int result, long operatorId, long organizationId, ConfRoomInfo target);

        void onModifyAppointmentConfRoom(int result, long operatorId, long organizationId, ConfRoomInfo roomInfo);

        void onRemoveAppointmentConfRoom(int result, long operatorId, long organizationId, long roomId);

        /**
         * forceJoin and the other fields pass through as native code sent them; nothing here reads
         * them.
         */
        void onMeetingInvitation(int result, long operatorId, long sponsorOrganizationId, long sponsor,
                String sponsorName, long roomOrganizationId, long roomId, int roomType, String title, String subject,
                boolean forceJoin);

        void onSetOrganizationVisitor(int result, long operatorId, long organizationId,
                OrganizationVisitor[] modifyVisitors, OrganizationVisitor[] removeVisitors);

        void onSetOrganizationNodeVisitor(int result, long operatorId, long organizationId, long parent, long child,
                OrganizationNodeVisitor[] modifyVisitors, OrganizationNodeVisitor[] removeVisitors);

        void onAddDepartmentAdmin(int result, long operatorId, long organizationId, DepartmentAdmin departmentAdmin);

        void onModifyDepartmentAdmin(int result, long operatorId, long organizationId, DepartmentAdmin departmentAdmin);

        /**
         * departmentAccountId names the admin account that was removed from the department.
         */
        void onRemoveDepartmentAdmin(int result, long operatorId, long organizationId, long departmentId,
                long departmentAccountId);
    }
}
