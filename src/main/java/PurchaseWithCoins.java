/**
 * Buys qty of an item paying with the first currency (money slot 0).
 */
final class PurchaseWithCoins implements Action {
    private final int id;
    private final int qty;

    PurchaseWithCoins(int id, int qty) {
        this.id = id;
        this.qty = qty;
    }

    public final void run() {
        // Uses FarmScreen.farmId as it is at run time, then closes the menu.
        SessionManager.getInstance().buyItem(FarmScreen.farmId, this.id, this.qty, (byte) 0);
        Display.closeMenu();
    }
}
