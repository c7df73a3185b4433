final class DelayedAction100 implements Action {
    private final Action delegate;

    DelayedAction100(Action action) {
        this.delegate = action;
    }

    public final void run() {
        // Sets amount 100 before running the wrapped action.
        ShopScreen.getInstance().setAmount(100);
        this.delegate.run();
    }
}
