/**
 * Buys qty of an item paying with the second currency (money slot 1).
 */
final class PurchaseWithGold implements Action {
    private final int id;
    private final int qty;

    PurchaseWithGold(int id, int qty) {
        this.id = id;
        this.qty = qty;
    }

    public final void run() {
        // The last argument picks the currency: 1 here, 0 in PurchaseWithCoins.
        SessionManager.getInstance().buyItem(FarmScreen.farmId, this.id, this.qty, (byte) 1);
        Display.closeMenu();
    }
}
