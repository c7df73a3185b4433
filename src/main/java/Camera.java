/**
 * The view origin in scaled pixels. It follows the player unless locked or dragged in the last
 * two seconds, and is kept inside the map: a map narrower than the screen is centred, and a map
 * lower than the screen sits at the bottom with the sky above it.
 */
public class Camera {
    private static Camera instance;
    public static boolean locked;
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    public long lastMoveTime;

    Camera() {
    }

    public static Camera getInstance() {
        if (instance == null) {
            instance = new Camera();
        }
        return instance;
    }

    /**
     * step is not used, and resetForLevel ignores the index it is passed.
     */
    public static void center(int step) {
        getInstance().resetForLevel(ObjectLists.levelIndex + 1);
    }

    // Centres the view on a scaled world point.
    public void focus(int cx, int cy) {
        int mapW = ObjectLists.mapWidth * ObjectLists.tileSize * View.scale;
        int mapH = ObjectLists.mapHeight * ObjectLists.tileSize * View.scale;
        this.x = cx - Display.centerX;
        this.y = cy - Display.centerY;
        // A narrow map gets a negative x to centre it: a map 200 wide on a 240 screen gives x =
        // -20.
        if (mapW <= Display.width) {
            this.x = (mapW - Display.width) / 2;
        } else if (this.x < 0) {
            this.x = 0;
        } else if (this.x > mapW - Display.width) {
            this.x = mapW - Display.width;
        }
        // A short map, or a view past the bottom, pins y so that the map's bottom meets the
        // screen's. y is negative when the map is shorter than the screen.
        if (mapH <= Display.height || this.y > mapH - Display.height) {
            this.y = mapH - Display.height;
        } else if (this.y < 0) {
            this.y = 0;
        }
    }

    public void update() {
        // lastMoveTime is in tenths of a second, so 20 is the two seconds after a drag.
        if (!locked && System.currentTimeMillis() / 100L - this.lastMoveTime > 20L) {
            this.focus(GameMidletNothing.player.x * View.scale, GameMidletNothing.player.y * View.scale);
        }
    }

    public void resetForLevel(int index) {
        // Zero makes the two-second wait already over, so update follows the player at once.
        this.lastMoveTime = 0L;
        this.focus(GameMidletNothing.player.x * View.scale, GameMidletNothing.player.y * View.scale);
    }
}
