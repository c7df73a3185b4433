/**
 * Takes the warp: asks the server for the map of the warp's first location on another level.
 */
final class WarpAction implements Action {
    private final Warp warp;

    WarpAction(Warp warp) {
        this.warp = warp;
    }

    public final void run() {
        Display.closeMenu();
        for (int i = 0; i < this.warp.locations.size(); ++i) {
            Point location = (Point) this.warp.locations.elementAt(i);
            if (location.z != ObjectLists.levelIndex + 1) {
                SessionManager.getInstance().requestRoom(location.z - 1, -1);
                return;
            }
        }
    }
}
