import java.util.Vector;

/**
 * An owned stack of a farm item: a seed (id below 50), an animal product (50 to 99) or stock
 * (111 and up).
 */
public final class Item {
    public short id;
    public int count;
    public String label;
    public int level;
    // stats[0] is the unit sale value.
    public int[] stats = new int[1];

    /**
     * Linear search that returns the first stack with this id, or null when none matches or the
     * vector is empty.
     */
    public static Item findById(Vector items, int id) {
        for (int i = 0; i < items.size(); ++i) {
            Item item = (Item) items.elementAt(i);
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }
}
