// Stand-in for the platform class kd.bos.entity.tree.TreeNode: a tree node with id, parent id and children.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node: id, text, parent id and child nodes (null until some are added).
 */
public class TreeNode {

    private String id;
    private String text;
    private String parentid;
    private boolean isOpened;
    private boolean leaf;
    private List<TreeNode> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChildren(List<TreeNode> nodes) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.addAll(nodes);
    }

    /**
     * This node or the first node below it (depth first) with the id, or null.
     */
    public TreeNode getTreeNode(String nodeId) {
        if (nodeId != null && nodeId.equals(id)) {
            return this;
        }
        if (children != null) {
            for (TreeNode child : children) {
                TreeNode found = child.getTreeNode(nodeId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Ids from this node down to the node with the id, both included; empty when it is not below.
     */
    public List<String> getChildPath(String nodeId) {
        List<String> path = new ArrayList<>();
        if (nodeId != null && nodeId.equals(id)) {
            path.add(id);
            return path;
        }
        if (children != null) {
            for (TreeNode child : children) {
                List<String> sub = child.getChildPath(nodeId);
                if (!sub.isEmpty()) {
                    path.add(id);
                    path.addAll(sub);
                    return path;
                }
            }
        }
        return path;
    }
}
