import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world map screen. Its constructor creates the map (Display.world); it also holds the
 * fishing ropes, the effect particles and the map selection.
 */
public final class Game extends BaseScreen {
    private static Game instance;
    public static Vector ropes = new Vector();
    public static Vector effects = new Vector();
    public static GameObject target;
    public static Image arrowImage;
    public static short[] labelSprites = new short[0];
    public static int currentLevel;
    // The level savedX/savedY belong to; -1 when none.
    public static int returnLevel = -1;
    public static int transition;
    public static int transitionStep;
    public static Game status;
    public int amount;
    public MenuItem mainMenuCommand;

    public static Game getInstance() {
        if (instance == null) {
            instance = new Game();
        }
        return instance;
    }

    /**
     * Private, so the map is created once, on the first getInstance.
     */
    private Game() {
        Display.world = new ObjectLists();
        this.mainMenuCommand = new MenuItem(Strings.menuLabel, new ShowMenuAction());
        // status refers to the same object as instance.
        status = this;
    }

    /**
     * The right soft key moves the selection to the next monster while one is selected.
     */
    public final void update() {
        Display.world.update();
        this.rightCommand = ObjectLists.selected != null ? ObjectLists.sceneRoot : null;
        for (int i = 0; i < ropes.size(); ++i) {
            ((Rope) ropes.elementAt(i)).update();
        }
        // A finished effect is removed in place; i-- revisits the index the next element shifted
        // into.
        for (int i = 0; i < effects.size(); ++i) {
            if (!((Particle) effects.elementAt(i)).motion.update()) {
                effects.removeElementAt(i--);
            }
        }
        // A widget may remove itself while updating, so the list is walked from the end.
        for (int i = Display.widgets.size() - 1; i >= 0; --i) {
            ((Widget) Display.widgets.elementAt(i)).update();
        }
    }

    /**
     * FIRE taps the tile in front of the player, or the one above it when that does nothing.
     */
    public final void updateInput() {
        Display.world.handleTouch();
        // Keyboard walking runs before the FIRE tap.
        GameMidletNothing.player.idle();
        if (Display.keyPressed[5]) {
            GameObject player = GameMidletNothing.player;
            // One tile to the right when facing is 0, one tile to the left otherwise.
            if (!Display.world.onTap(player.facing == 0 ? player.x + ObjectLists.tileSize : player.x - ObjectLists.tileSize, player.y)) {
                Display.world.onTap(player.x, player.y - ObjectLists.tileSize);
            }
        }
        // The base input handling runs last, after the map has taken its keys.
        super.updateInput();
    }

    /**
     * Drawn in this order: map, sprites, projectiles, ropes, effects, widget overlays; later ones
     * cover earlier ones.
     */
    public final void render(Graphics g) {
        Display.world.paint(g);
        Display.world.paintSprites(g);
        ObjectLists.drawProjectiles(g);
        for (int i = 0; i < ropes.size(); ++i) {
            ((Rope) ropes.elementAt(i)).render(g);
        }
        for (int i = 0; i < effects.size(); ++i) {
            ((Particle) effects.elementAt(i)).motion.paint(g);
        }
        for (int i = 0; i < Display.widgets.size(); ++i) {
            ((Widget) Display.widgets.elementAt(i)).renderOverlay(g);
        }
    }

    public final void paint(Graphics g) {
        this.render(g);
        super.paint(g);
    }

    /**
     * Leaves the map through its exit for the room list it was joined from: the next entry
     * starts at the exit again.
     */
    public final void exitLevel() {
        ObjectLists.levelIndex = -1;
        RoomListScreen.getInstance().show();
    }

    public final void showOptions(String title, int kind) {
        Display.showConfirm(title, new ChoiceAction(kind, kind, 0));
    }

    public static void closePanels() {
        Display.closeMenu();
    }

    // The store's item data comes from the cache, or is asked for when not cached yet.
    public static void openStore(byte type) {
        new LoadItemAction(ItemStore.getInstance(), type).run();
    }

    public static void openBoard() {
    }

    // Games 1 to 3 open as from the game grid, which sends the picked game.
    public static void openGame(int game) {
        // Cast to byte before it is stored for openScreen.
        LobbyState.selectedGame = (byte) game;
        GameService.getInstance().openScreen(3);
    }

    public static void enterRoom(int room) {
        // The room number is sent as a byte.
        RoomService.getInstance().join((byte) room);
    }

    public static void playSound(byte id) {
    }

    public static void stopSound() {
    }

    public static void useItem(ObjectType item) {
        SessionManager.getInstance().select(item.id);
        Display.closeMenu();
    }

    public static void selectItem(short id) {
        SessionManager.getInstance().select(id);
    }

    public static void showMenu() {
    }

    public static void goBack() {
        Display.goBack();
    }

    public static void inspect(ObjectType item) {
    }

    public static void prepare() {
    }

    // A trade sends its first two items.
    public static boolean canTrade(TradeItem[] items) {
        // Needs at least two items with neither slot null; later slots are not checked.
        return items.length >= 2 && items[0] != null && items[1] != null;
    }

    // The form sends its first two values.
    public static boolean validate(FormField[] fields) {
        // Only the first two fields are checked.
        return fields.length >= 2 && filled(fields[0]) && filled(fields[1]);
    }

    private static boolean filled(FormField field) {
        // An empty string counts as unfilled, the same as null.
        return field != null && field.getValue() != null && field.getValue().length() > 0;
    }

    // The player's money, shown under the shop entries.
    public static String getInfo() {
        return Strings.moneyPrefix + Display.formatPrice(GameMidletNothing.player.money[0], GameMidletNothing.player.money[1], false);
    }

    public static String getStatusText() {
        return getInfo();
    }
}
