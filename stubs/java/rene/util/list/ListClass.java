// Stand-in for the Jago SGF library's linked list (rene.util.list), written from the app's calls.
package rene.util.list;

public class ListClass {
    private ListElement first, last;

    public ListElement first() {
        return first;
    }

    public ListElement last() {
        return last;
    }

    public void append(Object content) {
        ListElement e = new ListElement(content);
        if (last == null) {
            first = e;
        } else {
            last.next = e;
        }
        last = e;
    }
}
