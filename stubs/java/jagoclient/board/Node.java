// Stand-in for the Jago SGF library's node (its properties in file order), written from the app's calls.
package jagoclient.board;

import rene.util.list.ListClass;
import rene.util.list.ListElement;

public class Node {
    private final ListClass actions = new ListClass();

    public ListElement actions() {
        return actions.first();
    }

    void add(Action a) {
        actions.append(a);
    }
}
