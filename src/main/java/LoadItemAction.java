/**
 * Looks up the item type, as a decimal string, in the store cache. On a miss (-1) it requests that
 * type through the network sender; on a hit it loads the bytes of the matching owner entry. In
 * both cases it then sets the owner's state to 1.
 */
final class LoadItemAction implements Action {
    private ItemStore owner;
    private final byte itemType;

    LoadItemAction(ItemStore owner, byte type) {
        this.owner = owner;
        this.itemType = type;
    }

    public final void run() {
        int recordIndex;
        if ((recordIndex = ItemStore.cache.find(new StringBuffer().append(this.itemType).toString())) == -1) {
            NetworkSender.getInstance().requestItem(this.itemType); // not cached yet: request it
        } else {
            ItemStore.cache.load((byte[])ItemStore.getEntries(this.owner).elementAt(recordIndex)); // cached: load the stored data
        }

        this.owner.state = 1;
    }
}
