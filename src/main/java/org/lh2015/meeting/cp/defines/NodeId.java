package org.lh2015.meeting.cp.defines;

/**
 * Names one place in an organization tree. The same account or room may sit under several
 * departments, so the parent is part of the key. Plain data: Gson writes the fields as the JSON
 * that Dart keeps and sends back, and equality is by value so a parsed key matches a tree node.
 */
public class NodeId {
    private long id;
    private long parentId;
    /**
     * The ordinal of CPConstants.NodeType.
     */
    private int type;

    public NodeId() {
    }

    public NodeId(long id, long parentId, int type) {
        this.id = id;
        this.parentId = parentId;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NodeId)) return false;
        NodeId other = (NodeId) o;
        return id == other.id && parentId == other.parentId && type == other.type;
    }

    @Override
    public int hashCode() {
        return (Long.hashCode(id) * 31 + Long.hashCode(parentId)) * 31 + type;
    }
}
