package org.lh2015.meeting.cp.defines;

/**
 * A Java copy of one node of an organization tree with its whole subtree, built by native code.
 * It does not follow later changes; ask CPClient.getNode again for a fresh tree.
 */
public class Node {
    private final NodeId nodeId;
    private final String name;
    private final Node[] children;

    /* Called by JNI */
    Node(NodeId nodeId, String name, Node[] children) {
        this.nodeId = nodeId;
        this.name = name;
        this.children = children;
    }

    public NodeId getNodeId() {
        return nodeId;
    }

    public String getName() {
        return name;
    }

    public CPConstants.NodeType getType() {
        return CPConstants.NodeType.values()[nodeId.getType()];
    }

    public int childCount() {
        return children.length;
    }

    public Node childAt(int index) {
        return children[index];
    }

    /**
     * Searches this node and its whole subtree, depth first. A null id finds nothing.
     */
    public Node getChildNodeByNodeId(NodeId id) {
        if (id == null) return null;
        if (id.equals(nodeId)) return this;
        for (Node child : children) {
            Node found = child.getChildNodeByNodeId(id);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The logged-in account's admin entry for this department, or null when it has none.
     */
    public DepartmentAdmin getDepartmentAdminByOwner() {
        return nativeGetDepartmentAdminByOwner(nodeId);
    }

    private static native DepartmentAdmin nativeGetDepartmentAdminByOwner(NodeId nodeId);
}
