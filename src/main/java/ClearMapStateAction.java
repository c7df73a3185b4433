/**
 * Action that clears MapScreen's static state when run; the constructor argument is not kept.
 */
final class ClearMapStateAction implements Action {
    ClearMapStateAction(MapScreen mapScreen) {
    }

    public final void run() {
        MapScreen.clearState();
    }
}
