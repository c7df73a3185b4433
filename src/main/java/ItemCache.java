import java.util.Vector;

/**
 * Item data keyed by type: find gives the index of a key, load shows the store its data names.
 */
final class ItemCache {
    private final Vector keys = new Vector();
    byte[] loaded;

    int find(String key) {
        return keys.indexOf(key);
    }

    /**
     * A key is added only if it is new, so indexes stay stable; either way its index is returned.
     */
    int add(String key) {
        int i = find(key);
        if (i == -1) {
            keys.addElement(key);
            i = keys.size() - 1;
        }
        return i;
    }

    // The data names the store's items, a short object id each; back clears ItemStore.state.
    void load(byte[] data) {
        loaded = data;
        Vector items = new Vector();
        for (int i = 0; i + 1 < data.length; i += 2) {
            // Each id is two bytes, high byte first: 0x01, 0x2C gives 300. An odd trailing byte is
            // skipped.
            ObjectType item = ObjectTable.get((short) (data[i] << 8 | data[i + 1] & 255));
            items.addElement(new InfoItem(item.name, new ItemAction(item), item, (byte) items.size()));
        }
        ShopScreen.getInstance().clear();
        ShopScreen.getInstance().setTabs(new String[] {Strings.shopSecondTab}, new Vector[] {items}, new ClearStateAction(ItemStore.getInstance()));
    }

    void clear() {
        keys.removeAllElements();
        loaded = null;
    }
}
