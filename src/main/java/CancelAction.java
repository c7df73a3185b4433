/**
 * Closes the open choice.
 */
final class CancelAction implements Action {
    public final void run() {
        // Drops the dialog and the list menu too, not only the popup.
        Display.closeMenu();
    }
}
