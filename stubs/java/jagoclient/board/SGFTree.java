// Stand-in for the Jago SGF library's reader: a plain SGF (FF4) parser written from the app's calls.
// Reading and tree walking only; point lists such as "aa:cc" are kept as written.
package jagoclient.board;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public class SGFTree {
    private final TreeNode top;

    private SGFTree(TreeNode top) {
        this.top = top;
    }

    public TreeNode top() {
        return top;
    }

    /** One SGFTree per game of the collection, in file order. */
    public static Vector load(BufferedReader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            sb.append(buf, 0, n);
        }
        String s = sb.toString();
        int len = s.length();
        Vector<SGFTree> games = new Vector<SGFTree>();
        ArrayList<TreeNode> open = new ArrayList<TreeNode>(); // node each open '(' hangs its line on
        TreeNode root = null, cur = null;
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c == '(') {
                open.add(cur);
            } else if (c == ')' && !open.isEmpty()) {
                cur = open.remove(open.size() - 1);
                if (open.isEmpty() && root != null) {
                    games.add(new SGFTree(root));
                    root = cur = null;
                }
            } else if (c == ';' && !open.isEmpty()) {
                cur = new TreeNode(cur);
                if (root == null) {
                    root = cur;
                }
            } else if (c >= 'A' && c <= 'Z' && cur != null) {
                StringBuilder id = new StringBuilder();
                for (; i < len && s.charAt(i) < 128 && Character.isLetter(s.charAt(i)); i++) {
                    if (Character.isUpperCase(s.charAt(i))) {
                        id.append(s.charAt(i)); // FF3 ids may hold lower-case letters: dropped
                    }
                }
                Action a = new Action(id.toString());
                boolean hasValue = false;
                while (true) {
                    while (i < len && Character.isWhitespace(s.charAt(i))) {
                        i++;
                    }
                    if (i >= len || s.charAt(i) != '[') {
                        break;
                    }
                    StringBuilder v = new StringBuilder();
                    for (i++; i < len && s.charAt(i) != ']'; i++) {
                        char ch = s.charAt(i);
                        if (ch == '\\' && i + 1 < len) {
                            ch = s.charAt(++i);
                            if (ch == '\r' || ch == '\n') { // soft line break
                                if (i + 1 < len && s.charAt(i + 1) == (ch == '\r' ? '\n' : '\r')) {
                                    i++;
                                }
                                continue;
                            }
                        }
                        v.append(ch);
                    }
                    a.add(v.toString());
                    hasValue = true;
                    i++;
                }
                if (hasValue) {
                    cur.node().add(a);
                }
                i--;
            }
        }
        return games;
    }
}
