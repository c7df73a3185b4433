/**
 * A menu action that dispatches its id for the current menu owner with argument 1, then closes the
 * menu.
 */
final class ConfirmAction implements Action {
    private final int actionId;

    ConfirmAction(int i) {
        actionId = i;
    }

    public final void run() {
        ActionDispatcher.getInstance().dispatch(Display.context.owner.getId(), actionId, 1);
        Display.closeMenu();
    }
}
