/*
 * A singleton screen that updates and renders the same world and game view as the main game, then
 * lets the base screen draw its soft keys on top. Menu actions reach its cursor, mark, target
 * cell, stage, mode and destination data through static accessors that take the instance as their
 * first argument. The two static flags belong to the class and not to the instance, and clearState
 * resets them together.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A second view of the world map with its own cell cursor, where the player picks a spot or a
 * building cell. Its actions reach its state through the static accessors.
 */
public final class MapScreen extends BaseScreen {
    private static MapScreen instance;
    public static boolean busy;
    public static boolean inputLocked;
    private int cursorX;
    private int cursorY;
    private int markX;
    private int markY;
    /**
     * Target cell and stage start at -1 and stay there until an action sets them.
     */
    private int targetCol = -1;
    private int targetRow = -1;
    private int stage = -1;
    private int mode;
    /**
     * One destination record per screen, created with the screen and never replaced; actions fill
     * its fields in place.
     */
    private final Data mapData = new Data();

    /**
     * Where the chosen spot is sent: a and b identify the map, c is the connection.
     */
    static final class Data {
        int a;
        int b;
        NetworkClient c;
    }

    public static MapScreen getInstance() {
        if (instance == null) {
            instance = new MapScreen();
        }
        return instance;
    }

    /**
     * The accessors are static and take the screen, so callers can reach private state without the
     * instance exposing setters of its own.
     */
    static int getCursorX(MapScreen screen) {
        return screen.cursorX;
    }

    static int getCursorY(MapScreen screen) {
        return screen.cursorY;
    }

    static void setMarkX(MapScreen screen, int x) {
        screen.markX = x;
    }

    static void setMarkY(MapScreen screen, int y) {
        screen.markY = y;
    }

    static int targetCol(MapScreen screen) {
        return screen.targetCol;
    }

    static int targetRow(MapScreen screen) {
        return screen.targetRow;
    }

    static void setTargetCol(MapScreen screen, int col) {
        screen.targetCol = col;
    }

    static void setTargetRow(MapScreen screen, int row) {
        screen.targetRow = row;
    }

    static int getStage(MapScreen screen) {
        return screen.stage;
    }

    static void setStage(MapScreen screen, int stage) {
        screen.stage = stage;
    }

    static int getMode(MapScreen screen) {
        return screen.mode;
    }

    static Data mapData(MapScreen screen) {
        return screen.mapData;
    }

    static void prepare(MapScreen screen) {
        Display.closeMenu();
    }

    static void onSwap(MapScreen screen, int slot, String label) {
    }

    static void onBuilt(MapScreen screen, String label) {
        Display.closeMenu();
    }

    static void refresh(MapScreen screen) {
        Display.refresh();
    }

    /**
     * Only the two static flags are reset; cursor, mark, target and stage keep their values.
     */
    static void clearState() {
        busy = false;
        inputLocked = false;
    }

    static void applySpot(Spot spot) {
    }

    static boolean needsShift(Spot spot) {
        return false;
    }

    static boolean checkCell(MapScreen screen, ObjectType item) {
        return false;
    }

    /**
     * Advances the shared world, the same one the game view draws.
     */
    public final void update() {
        Display.world.update();
    }

    /**
     * The game view is rendered first so that the soft keys drawn by super.paint stay visible over
     * it.
     */
    public final void paint(Graphics g) {
        Game.getInstance().render(g);
        super.paint(g);
    }
}
