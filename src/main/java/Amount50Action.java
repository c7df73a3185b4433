/**
 * Sets the shop screen's amount to 50, then runs the wrapped action.
 */
final class Amount50Action implements Action {
    private final Action delegate;

    Amount50Action(Action action) {
        this.delegate = action;
    }

    public final void run() {
        ShopScreen.getInstance().setAmount(50);
        this.delegate.run();
    }
}
