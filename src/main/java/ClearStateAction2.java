/**
 * Action that only clears MapScreen state; the screen argument is not kept.
 */
final class ClearStateAction2 implements Action {
    ClearStateAction2(MapScreen mapScreen) {
    }

    public final void run() {
        MapScreen.clearState();
    }
}
