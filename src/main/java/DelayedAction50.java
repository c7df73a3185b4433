final class DelayedAction50 implements Action {
    private final Action delegate;

    DelayedAction50(Action action) {
        this.delegate = action;
    }

    public final void run() {
        // Sets amount 50 before running the wrapped action.
        ShopScreen.getInstance().setAmount(50);
        this.delegate.run();
    }
}
