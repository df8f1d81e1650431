// Stand-in for the Jago SGF library's property (id and values), written from the app's calls.
package jagoclient.board;

import rene.util.list.ListClass;
import rene.util.list.ListElement;

public class Action {
    private final String type;
    private final ListClass arguments = new ListClass();

    Action(String type) {
        this.type = type;
    }

    public String type() {
        return type;
    }

    public String argument() {
        ListElement e = arguments.first();
        return e == null ? "" : (String) e.content();
    }

    public ListElement arguments() {
        return arguments.first();
    }

    void add(String value) {
        arguments.append(value);
    }
}
