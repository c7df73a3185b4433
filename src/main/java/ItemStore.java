import java.io.IOException;
import java.util.Vector;

/**
 * Item data received from the server, cached under the decimal string of the item type. Opening
 * a store (Game.openStore) loads its type through LoadItemAction; entering a map empties it.
 */
final class ItemStore {
    static final ItemCache cache = new ItemCache();
    private static ItemStore instance;
    // The data of each cached type, at the index cache.find gives.
    private final Vector entries = new Vector();
    // 1 once a type was loaded or requested.
    int state;

    static ItemStore getInstance() {
        if (instance == null) {
            instance = new ItemStore();
        }
        return instance;
    }

    static void clear() {
        cache.clear();
        getInstance().entries.removeAllElements();
    }

    static Vector getEntries(ItemStore store) {
        return store.entries;
    }

    // Packet 51: byte type, int length, length bytes of item data.
    static void handle(Event e) throws IOException {
        // The key is the type's decimal string, so type 7 is stored as "7".
        String key = String.valueOf(e.data.readByte());
        byte[] data = new byte[e.data.readInt()];
        e.data.readFully(data);
        Vector entries = getInstance().entries;
        int i = cache.add(key);
        // A known type has its data replaced at its own index, which keeps entries parallel to the
        // cache keys.
        if (i < entries.size()) {
            entries.setElementAt(data, i);
        } else {
            entries.addElement(data);
        }
        // The store is rebuilt on every packet, including a repeated type.
        cache.load(data);
    }
}
