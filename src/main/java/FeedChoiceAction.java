/**
 * Fills the trough of an animal kind with a food item.
 */
final class FeedChoiceAction implements Action {
    private final byte kind;
    private final Item item;

    FeedChoiceAction(byte kind, Item item) {
        this.kind = kind;
        this.item = item;
    }

    public final void run() {
        // Passes the item's id with the stored kind.
        FarmScreen.useStockItem(this.item.id, this.kind);
    }
}
