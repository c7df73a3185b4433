/**
 * Sets the shop screen's amount to 100, then runs the wrapped action.
 */
final class Amount100Action implements Action {
    private final Action delegate;

    Amount100Action(Action action) {
        this.delegate = action;
    }

    public final void run() {
        ShopScreen.getInstance().setAmount(100);
        this.delegate.run();
    }
}
