import java.util.Vector;

/**
 * Item data keyed by type: find gives the index of a key, load takes the data of one item.
 */
final class ItemCache {
    private final Vector keys = new Vector();
    byte[] loaded;

    int find(String key) {
        return keys.indexOf(key);
    }

    int add(String key) {
        int i = find(key);
        if (i == -1) {
            keys.addElement(key);
            i = keys.size() - 1;
        }
        return i;
    }

    void load(byte[] data) {
        loaded = data;
    }

    void clear() {
        keys.removeAllElements();
        loaded = null;
    }
}
