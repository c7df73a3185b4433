/**
 * Sets the shop screen's amount to 20, then runs the wrapped action.
 */
final class Amount20Action implements Action {
    private final Action delegate;

    Amount20Action(Action action) {
        this.delegate = action;
    }

    public final void run() {
        ShopScreen.getInstance().setAmount(20);
        this.delegate.run();
    }
}
