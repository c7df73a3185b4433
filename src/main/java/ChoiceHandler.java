/**
 * Confirm action of the food information dialog: closes it.
 */
final class ChoiceHandler implements Action {
    ChoiceHandler(byte kind) {
    }

    public final void run() {
        // Closes the popup, the dialog and the list menu together.
        Display.closeMenu();
    }
}
