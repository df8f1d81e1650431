// Stand-in for the kankan wheel picker's string adapter, written from the app's calls.
package kankan.wheel.widget;

public class StrericWheelAdapter {
    private final String[] items;

    public StrericWheelAdapter(String[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItem(int index) {
        return items[index];
    }
}
