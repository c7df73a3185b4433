/**
 * Takes the warp: asks the server for the map of the warp's first location on another level and
 * keeps that location as the place to arrive at.
 */
final class WarpAction implements Action {
    private final Warp warp;

    WarpAction(Warp warp) {
        this.warp = warp;
    }

    public final void run() {
        // The menu closes even when no location leads off this level.
        Display.closeMenu();
        for (int i = 0; i < this.warp.locations.size(); ++i) {
            Point location = (Point) this.warp.locations.elementAt(i);
            // Locations on the current level are skipped; if all are, nothing is requested.
            if (location.z != ObjectLists.levelIndex + 1) {
                // The player arrives one tile below the warp's tile on the other level.
                Game.returnLevel = location.z - 1;
                // With 24-pixel tiles, column 3 and row 2 give savedX 84 and savedY 84, the centre
                // of row 3.
                ObjectLists.savedX = location.x * ObjectLists.tileSize + ObjectLists.tileSize / 2;
                ObjectLists.savedY = location.y * ObjectLists.tileSize + ObjectLists.tileSize * 3 / 2;
                SessionManager.getInstance().requestLevel(location.z - 1, -1);
                return;
            }
        }
    }
}
