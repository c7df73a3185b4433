/**
 * An item offered in a trade.
 */
final class TradeItem {
    /**
     * 0 until it is set.
     */
    int id;

    int getId() {
        return id;
    }
}
