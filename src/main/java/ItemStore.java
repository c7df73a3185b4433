import java.io.IOException;
import java.util.Vector;

/**
 * Item data received from the server, cached under the decimal string of the item type.
 */
final class ItemStore {
    static final ItemCache cache = new ItemCache();
    // The data of each cached type, at the index cache.find gives.
    private static final Vector entries = new Vector();
    int state;

    static void clear() {
        cache.clear();
        entries.removeAllElements();
    }

    static Vector getEntries(ItemStore store) {
        return entries;
    }

    // Packet 51: byte type, int length, length bytes of item data.
    static void handle(Event e) throws IOException {
        String key = String.valueOf(e.data.readByte());
        byte[] data = new byte[e.data.readInt()];
        e.data.readFully(data);
        int i = cache.add(key);
        if (i < entries.size()) {
            entries.setElementAt(data, i);
        } else {
            entries.addElement(data);
        }
        cache.load(data);
    }
}
