// Stand-in for the Jago SGF library's list cell (rene.util.list), written from the app's calls.
package rene.util.list;

public class ListElement {
    private final Object content;
    ListElement next;

    ListElement(Object content) {
        this.content = content;
    }

    public Object content() {
        return content;
    }

    public ListElement next() {
        return next;
    }
}
