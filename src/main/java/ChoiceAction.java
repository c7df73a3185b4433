/**
 * Confirm action of an option dialog: sends request param with the chosen index.
 */
final class ChoiceAction implements Action {
    private final int param;
    private final int index;

    ChoiceAction(int param, int kind, int index) {
        this.param = param;
        this.index = index;
    }

    public final void run() {
        // Closes before sending, so this close does not remove anything the request opens.
        Display.closeMenu();
        SessionManager.getInstance().request(this.param, this.index);
    }
}
