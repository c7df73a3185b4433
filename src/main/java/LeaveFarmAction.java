/**
 * Farm menu entry: asks whether to leave the farm (FarmScreen.confirmLeave, dialog 54).
 */
final class LeaveFarmAction implements Action {
    public final void run() {
        // This only opens the question; it does not leave the farm by itself.
        FarmScreen.confirmLeave();
    }
}
