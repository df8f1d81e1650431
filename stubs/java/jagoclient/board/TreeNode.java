// Stand-in for the Jago SGF library's game tree node, written from the app's calls.
// The first child is the main line, the others are variations in file order.
package jagoclient.board;

import rene.util.list.ListClass;
import rene.util.list.ListElement;

public class TreeNode {
    private final TreeNode parent;
    private final Node node = new Node();
    private final ListClass children = new ListClass();

    TreeNode(TreeNode parent) {
        this.parent = parent;
        if (parent != null) {
            parent.children.append(this);
        }
    }

    public Node node() {
        return node;
    }

    public ListClass children() {
        return children;
    }

    public boolean haschildren() {
        return children.first() != null;
    }

    public TreeNode firstChild() {
        return haschildren() ? (TreeNode) children.first().content() : null;
    }

    public TreeNode firstchild() {
        return firstChild();
    }

    public TreeNode lastChild() {
        ListElement e = children.last();
        return e == null ? null : (TreeNode) e.content();
    }

    public TreeNode parentPos() {
        return parent;
    }

    public TreeNode parent() {
        return parent;
    }
}
