/**
 * Confirm action of the confirmation prompt: closes it.
 */
final class PromptAction implements Action {
    public final void run() {
        // Only closes the menu; no other step runs.
        Display.closeMenu();
    }
}
