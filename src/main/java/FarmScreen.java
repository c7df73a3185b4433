/*
 * Runs the farm scene: it lays crop plots out on the tile map, tracks a cursor cell in front of
 * the player, and turns keys, taps and menu choices into timed player actions and server requests.
 * Static state (the plot, seed, stock and product vectors, farmAnimals, cursorCell, actionMode) is
 * filled by enterFarm and setItems and read by every handler, so other classes see it directly. A
 * chosen action goes through selectAction, which sets actionMode and a walk target; update
 * animates it and, eleven update calls later, finishAction applies the local tile change and
 * runNextAction starts whatever was queued behind it. Other entry points such as plantCrop,
 * addHarvest, addProduce, onItemSold and onAnimalSold apply results to the same vectors and plots.
 * On another player's farm, harvests and product collections count as stealing and may be held in
 * pendingActions until leaveFarm.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * There is one shared instance, created by getInstance. Most state is static, so the static
 * helpers and other classes work on the same plots, stock and cursor without holding a reference
 * to this screen.
 */
public final class FarmScreen extends BaseScreen {
    /**
     * Name that paintPlots draws above homeCell. enterFarm sets it to the player's own name on the
     * player's farm, or to the owner's name (loaded on demand) when visiting.
     */
    private String ownerName;
    /**
     * Plot objects in index order. Index i lies in block i / 12 of plots, at column (i % 12) % 6
     * and row (i % 12) / 6. The index equal to cells.size() is the buy-land cell that layoutPlots
     * marks.
     */
    public static Vector cells;
    /**
     * Seed stacks (item ids below 50 in addItem) used for planting. setItems replaces the vector;
     * addItem and plantCrop change counts in place and plantCrop removes emptied stacks.
     */
    private static Vector inventoryItems = new Vector();
    /**
     * Tools, medicines and feed (ids 111 and up in addItem). Each entry is matched to its
     * definition with findItemDef, and that definition's layer and paletteIndex decide which menus
     * and actions use it.
     */
    public static Vector stockItems = new Vector();
    public static Vector extraItems = new Vector();
    /**
     * Harvested crops and animal products offered for sale. addHarvest and addProduce add to
     * existing counts or append new stacks; onItemSold removes the sold entry entirely.
     */
    public static Vector playerItems;
    /**
     * Product markers built by spawnProducts, zoneOne for kind 1 animals and zoneTwo for kind 2.
     * Each Point holds the marker's x and y and the animal type in z, which addProduce and
     * onSlotChosen match on.
     */
    public static Vector zoneOne;
    public static Vector zoneTwo;
    /**
     * Soldiers living on the farm. findAnimalById, the sick-animal scan and the random status
     * bubbles all walk this list in order.
     */
    public static Vector farmAnimals;
    /**
     * Food particles in flight: index 0 for kind 1 animals, index 1 for every other kind. The
     * sizes are subtracted from food stock in feedAnimal and in the care menu, so stock already
     * thrown is not counted twice.
     */
    public static Vector[] animalLists;
    public static Image[] terrainImages;
    public static Image buyLandImage;
    public static Image coinImage;
    public static Image focusImage;
    public static SpriteSheet vpSprite;
    public static SpriteSheet wgSprite;
    public static SpriteSheet mSprite;
    public static SpriteSheet tcSprite;
    public static SpriteSheet cutSprite;
    public static SpriteSheet ibSprite;
    /**
     * Each plot block holds plotCellCount cells laid out plotWidth wide; with 12 and 6 every block
     * is 6 tiles wide and 2 tiles tall.
     */
    private static int plotCellCount;
    private static int plotWidth = 6;
    /**
     * Tile ids used for plot looks: [0] stops layoutPlots from filling unused blocks, [1] is
     * cleared ground ready for seed, [2] is no crop, [3] needs water and [4] is planted.
     * handlePlot and the arrival code test 36, the value of [3], directly.
     */
    private byte[] cellStates;
    /**
     * Index into cells for key-driven plot picking. -1 means picking is off, and the arrow then
     * follows cursorCell instead of a plot.
     */
    private static int keyboardCursor;
    /**
     * Counts update calls on the farm levels; every 251st call shows a status bubble over one
     * random animal.
     */
    private static int randomTimer = 0;
    /**
     * Frame numbers indexed by actionMode and animTick. update only reads even indexes, so each
     * row shows its first value three times and its second value twice per five-call cycle.
     */
    private static final byte[][] animFrames;
    private static MenuItem cmdAction;
    private static MenuItem cmdMenuNormal;
    private static MenuItem cmdInspect;
    private static MenuItem cmdPondFood;
    private static MenuItem cmdTreat;
    private static MenuItem cmdNextSick;
    /**
     * Tile in front of the player that action commands act on. x of -1 hides the arrow, and touch
     * release compares the tapped tile against it.
     */
    public static Point cursorCell;
    /**
     * Running action, -1 when idle. It indexes animFrames, so only 0 to 4 are valid. In
     * finishAction mode 0 resets the plot to cleared ground and mode 1 clears needsWater; mode 4
     * targets the selected sprite.
     */
    public static byte actionMode;
    public Vector menuItems;
    /**
     * True while plots are picked after startPick; touch releases on plot tiles then highlight and
     * queue plots instead of walking to them.
     */
    private boolean selectMode;
    /**
     * Value passed to startPick; -1 means no plot pick is running. The arrival block in
     * updateInput handles walkPath only while it is set, and update stops moving the cursor.
     */
    public static int chosenSeed;
    /**
     * Animal held for an action; update clears its stunned flag and drops the reference when the
     * action's animation begins.
     */
    Soldier activeAnimal;
    /**
     * Time in tenths of a second of the last pose toggle. -1 means the running action has not
     * begun its animation, which is the trigger update waits for.
     */
    private long lastTick;
    public static boolean touchDragging;
    /**
     * Queue of plots to visit during a pick; each Point holds tile x, tile y and the cells index
     * in z. The arrival block handles and removes the first entry.
     */
    private Vector walkPath;
    /**
     * Set when a walk starts here; the arrival block in updateInput only runs while it is true and
     * clears it on arrival.
     */
    private boolean walking;
    /**
     * Set by a press on a plot tile so the matching release is handled; touchDragging is its
     * static twin that update reads.
     */
    private boolean touchHeld;
    /**
     * Actions requested while another runs. runNextAction starts the oldest one after each
     * finishAction, so they run one at a time in arrival order.
     */
    private Vector deferredActions;
    /**
     * Width figures used when placing the random sprite in enterFarm: gridOffsetX adds extraRows
     * to FarmLayout.baseWidth and gridOffsetY adds extraCols to FarmFields.baseHeight.
     */
    public static int gridOffsetX;
    public static int gridOffsetY;
    /**
     * Harvest and collect requests held back while visiting with a positive VisitState.batchSize;
     * leaveFarm runs them. It stays null until collectPlot or onSlotChosen first needs it.
     */
    private Vector pendingActions;
    /**
     * Bob counter for the arrow, 0 to 7, giving a downward offset of animPhase / 2, so 0 to 3
     * pixels before scaling.
     */
    private int animPhase;
    /**
     * Counts update calls since actionMode was set; finishAction runs when it passes 10.
     */
    private int actionTicks;
    /**
     * Time of the last periodic reload; update reloads the farm once more than 300 seconds have
     * passed, and the option commands 51 and 52 restart it.
     */
    private long lastSaveTime;
    /**
     * Millisecond time of the last growth tick; update compares whole seconds so the tick runs
     * when the second changes.
     */
    private long lastSecondTime;
    public static byte cellAnimFrame;
    public static byte extraCols;
    public static byte extraRows;
    /**
     * Target cell of the running action, set in selectAction and cleared in finishAction; update
     * and finishAction look the plot up by it.
     */
    private Point selectedCell;
    public static Point homeCell;
    public static Point rightAnchor;
    public static Point leftAnchor;
    private int animTick;
    /**
     * When false, the next enterFarm skips the rebuild and plot layout; enterFarm sets it back to
     * true on every call, so loadFarm's value covers one load.
     */
    private boolean reloadOnEnter;
    private boolean harvestMode;
    /**
     * Top-left tiles of the four plot blocks, allocated by enterFarm; plotIndexAt and layoutPlots
     * read blocks in this order.
     */
    public Point[] plots;
    public static int farmId;
    public static int pendingItemId;
    public static boolean treatingSick;
    /**
     * Position in farmAnimals where the sick-animal scan resumes. cmdNextSick advances it past the
     * current animal and handleKey case 8 resets it to 0.
     */
    private int nextIndex;
    public static FarmScreen instance;

    static {
        farmAnimals = new Vector();
        animalLists = new Vector[2];
        plotCellCount = 12;
        pendingItemId = -1;
        keyboardCursor = -1;
        actionMode = -1;
        treatingSick = false;
        // Row 0 of animFrames is five zeros then five ones: the copy fills indexes 5 to 9 of a
        // freshly zeroed ten-byte array. Rows 1 to 4 pair frames 2 and 3 up to 8 and 9.
        final byte[] array = new byte[10];
        System.arraycopy(new byte[]{1, 1, 1, 1, 1}, 0, array, 5, 5);
        (animFrames = new byte[5][1])[0] = array;
        animFrames[1] = new byte[]{2, 2, 2, 2, 2, 3, 3, 3, 3, 3};
        animFrames[2] = new byte[]{4, 4, 4, 4, 4, 5, 5, 5, 5, 5};
        animFrames[3] = new byte[]{6, 6, 6, 6, 6, 7, 7, 7, 7, 7};
        animFrames[4] = new byte[]{8, 8, 8, 8, 8, 9, 9, 9, 9, 9};
        FarmScreen.chosenSeed = -1;
        touchDragging = false;
    }

    /**
     * Lazily creates the single instance; later calls return the same object, so its constructor's
     * image loads happen once.
     */
    public static FarmScreen getInstance() {
        if (FarmScreen.instance == null) {
            FarmScreen.instance = new FarmScreen();
        }
        return FarmScreen.instance;
    }

    /**
     * animalLists is filled before anything can feed animals, initCommands sets the normal left
     * command, and the two sick-animal commands are built last for onCommand case 10 to assign.
     */
    public FarmScreen() {
        cellStates = new byte[]{33, 34, 35, 36, 37};
        menuItems = new Vector();
        selectMode = false;
        harvestMode = false;
        lastTick = -1L;
        touchHeld = false;
        deferredActions = new Vector();
        walkPath = new Vector();
        reloadOnEnter = true;
        animalLists[0] = new Vector();
        animalLists[1] = new Vector();
        initCommands();
        // These loads run between open and close on the farm image path, the same pattern
        // loadImages uses for the rest of the farm images.
        ImageCache.open(Strings.farmImagePath);
        coinImage = ImageCache.loadImage("coin");
        // Frame sizes here and in loadImages are given in unscaled units and multiplied by
        // View.scale.
        FarmScreen.ibSprite = SpriteSheet.load("iB", 9 * View.scale, 13 * View.scale);
        ImageCache.close();
        // addBuyMenu fills menuItems, which handleKey case 1 shows as the main popup.
        this.addBuyMenu();
        loadImages();
        // Ids 8 and 9 match the handleKey cases that end the sick-animal walk and move on to the
        // next animal.
        FarmScreen.cmdTreat = new MenuItem(Strings.cancelLabel, 8);
        FarmScreen.cmdNextSick = new MenuItem(Strings.nextLabel, 9);
    }

    /**
     * Lists feed (layer 5) whose paletteIndex is 4 or 101; each choice wraps a PondFeedAction
     * bound to its stock item.
     */
    private void showPondFoodMenu() {
        final Vector vector = new Vector();
        for (int i = 0; i < FarmScreen.stockItems.size(); ++i) {
            final Item item = (Item) FarmScreen.stockItems.elementAt(i);
            final SpriteFrame inventoryItemSpec = findItemDef(item.id);
            if (inventoryItemSpec.layer == 5 && (inventoryItemSpec.paletteIndex == 4 || inventoryItemSpec.paletteIndex == 101)) {
                vector.addElement(new ItemChoice(inventoryItemSpec.label, new PondFeedAction(this, item), inventoryItemSpec));
            }
        }
        // Popup cells are one scaled tile, a third larger on large screens: a 24-pixel tile at
        // scale 2 gives 48, then 48 + 16 = 64.
        int n = ObjectLists.tileSize * View.scale;
        if (Display.largeScreen) {
            n += n / 3;
        }
        Display.popupMenu.showAt(vector, Display.popupAnchor, n, n);
    }

    public final void show() {
        super.show();
    }

    /**
     * Fills the main popup with the game's main menu command and the extra menu entry, id 20,
     * which onCommand turns into network request 8 behind a waiting screen.
     */
    private void addBuyMenu() {
        this.menuItems.addElement(Game.getInstance().mainMenuCommand);
        final MenuItem menuItem = new MenuItem(Strings.extraMenuLabel, 20);
        this.menuItems.addElement(menuItem);
    }

    /**
     * cutSprite is loaded in this method, so it doubles as the loaded flag and repeated calls
     * return at once.
     */
    public static void loadImages() {
        if (FarmScreen.cutSprite != null) {
            return;
        }
        ImageCache.open(Strings.farmImagePath);
        FarmScreen.buyLandImage = ImageCache.loadImage("buyLand");
        FarmScreen.cutSprite = SpriteSheet.load("cut", 24 * View.scale, 24 * View.scale);
        FarmScreen.vpSprite = SpriteSheet.load("vp", 16 * View.scale, 16 * View.scale);
        (FarmScreen.terrainImages = new Image[2])[0] = ImageCache.loadImage("w");
        // terrainImages holds the w image (loaded on the line above) at index 0 and the g image at
        // index 1.
        FarmScreen.terrainImages[1] = ImageCache.loadImage("g");
        FarmScreen.wgSprite = SpriteSheet.load("wg", 13 * View.scale, 9 * View.scale);
        FarmScreen.mSprite = SpriteSheet.load("m", 27 * View.scale, 17 * View.scale);
        FarmScreen.tcSprite = SpriteSheet.load("tc", 13 * View.scale, 13 * View.scale);
        FarmScreen.focusImage = ImageCache.loadImage("focus");
        ImageCache.close();
    }

    /**
     * Lists each seed stack as label(count); the choice carries the stack's index into
     * inventoryItems. Example: a stack labelled X with count 4 reads X(4).
     */
    private static void showSeedMenu() {
        final Vector vector = new Vector();
        for (int i = 0; i < FarmScreen.inventoryItems.size(); ++i) {
            final Item item = (Item) FarmScreen.inventoryItems.elementAt(i);
            vector.addElement(new SeedListChoice(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(item.label)).append("(").append(item.count).append(")"))), i, item));
        }
        int n = ObjectLists.tileSize * View.scale;
        if (Display.largeScreen) {
            n += n / 3;
        }
        Display.popupMenu.showAt(vector, Display.popupAnchor, n, n);
    }

    /**
     * Decides what the action command does on cursorCell: buy the next land cell, harvest, open
     * the seed menu, or hand the plot to handlePlot. A tile that is no plot (index -1) does
     * nothing.
     */
    private void onActionAtCursor() {
        final int plotIndexAt = this.plotIndexAt(FarmScreen.cursorCell.x, FarmScreen.cursorCell.y);
        // The index right after the last plot is the buy-land cell that layoutPlots marks, so
        // reaching it sends the buy request.
        if (plotIndexAt - FarmScreen.cells.size() == 0) {
            Display.openWaiting();
            SessionManager.getInstance().buyLand(FarmScreen.farmId);
            return;
        }
        if (plotIndexAt >= 0 && plotIndexAt < FarmScreen.cells.size()) {
            final Plot plot = (Plot) FarmScreen.cells.elementAt(plotIndexAt);
            // Stage 5 is ripe, set by refreshPlot or by the growth tick in update.
            if (plot.stage == 5) {
                this.collectPlot();
                return;
            }
            // Only cleared ground (cellStates[1]) with no crop takes a seed; empty plots in other
            // looks fall through to handlePlot, which clears them first.
            if (plot.cropId == -1 && plot.tileState == this.cellStates[1]) {
                // Without any seed stack a message is shown instead of an empty menu.
                if (FarmScreen.inventoryItems.size() == 0) {
                    Display.showMessage("Kho c\u1ee7a b\u1ea1n \u0111\u00e3 h\u1ebft h\u1ea1t gi\u1ed1ng, xin v\u00e0o c\u1eeda h\u00e0ng \u0111\u1ec5 mua.");
                    return;
                }
                // The seed menu opens only when no action runs, so a choice cannot start over a
                // running one.
                if (FarmScreen.actionMode == -1) {
                    final Vector vector = new Vector();
                    for (int i = 0; i < FarmScreen.inventoryItems.size(); ++i) {
                        final Item item = (Item) FarmScreen.inventoryItems.elementAt(i);
                        vector.addElement(new PlantSeedChoice(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(item.label)).append("(").append(item.count).append(")"))), i, item));
                    }
                    int n = ObjectLists.tileSize * View.scale;
                    if (Display.largeScreen) {
                        n += n / 3;
                    }
                    Display.popupMenu.showAt(vector, Display.popupAnchor, n, n);
                }
                return;
            }
            this.handlePlot(plot);
        }
    }

    /**
     * Offers two options with ids 51 and 52 plus cancel; handleKey sends the chosen option number
     * to the server and reloads the farm with a rebuild.
     */
    public static void showMessageMenu(final String s) {
        final Vector vector = new Vector();
        vector.addElement(new MenuItem(Strings.optionOneLabel, 51));
        vector.addElement(new MenuItem(Strings.optionTwoLabel, 52));
        vector.addElement(Display.cancelCommand);
        Display.showChoiceDialog(s, vector);
    }

    /**
     * Runs the action now when idle; otherwise queues it in deferredActions, and runNextAction
     * starts it after the running action finishes.
     */
    private void enqueueOrRun(final Action action) {
        if (FarmScreen.actionMode != -1) {
            this.deferredActions.addElement(action);
            return;
        }
        action.run();
    }

    /**
     * Uses the first stock item with paletteIndex 0 whose layer equals n2 (weedy plots pass 7,
     * infested plots 3). Returns true when one was found; otherwise shows a message and returns
     * false.
     */
    private boolean applyItemToPlants(final int n, final int n2) {
        boolean b = false;
        for (int i = 0; i < FarmScreen.stockItems.size(); ++i) {
            final Item item = (Item) FarmScreen.stockItems.elementAt(i);
            final SpriteFrame spriteFrame = findItemDef(item.id);
            if (spriteFrame.paletteIndex == 0 && spriteFrame.layer == n2) {
                // Only one item is used per call, even when several stock entries match.
                this.enqueueOrRun(new SprayAction(this, spriteFrame, n));
                b = true;
                break;
            }
        }
        if (!b) {
            Display.showMessage("Kho c\u1ee7a b\u1ea1n \u0111\u00e3 h\u1ebft thu\u1ed1c di\u1ec7t c\u1ecf, xin v\u00e0o c\u1eeda h\u00e0ng \u0111\u1ec5 mua.");
        }
        return b;
    }

    /**
     * Checks a plot in a fixed order: water when dry, clear when empty or dead, then weeds, pests
     * and fertility, and finally a choice menu when nothing else applied.
     */
    private void handlePlot(final Plot plot) {
        // Tile 36 is cellStates[3], the needs-water look that refreshPlot sets for plots with
        // needsWater.
        if (plot.cropId != -1 && plot.stage < 6 && plot.tileState == 36) {
            this.enqueueOrRun(new WaterPlotTask(this, plot));
        }
        if (plot.cropId == -1 || plot.stage >= 6) {
            this.enqueueOrRun(new ClearPlotTask(this, plot));
        }
        // Empty or dead plots stop here once the clear task is requested.
        if (plot.cropId == -1 || plot.stage >= 6) {
            return;
        }
        final int plotIndexAt = this.plotIndexAt(FarmScreen.cursorCell.x, FarmScreen.cursorCell.y);
        // The buy-land cell, unbought cells and an empty stock end the checks.
        if (plotIndexAt >= FarmScreen.cells.size() || FarmScreen.stockItems.size() == 0) {
            return;
        }
        // Weeds and pests are checked independently, so a plot with both can request two sprays;
        // the second waits in deferredActions if the first is running.
        if (plot.weedy) {
            this.applyItemToPlants(plotIndexAt, 7);
        }
        if (plot.infested) {
            this.applyItemToPlants(plotIndexAt, 3);
        }
        // Fertility under 50 sends the first layer 2 item straight to the server, with no
        // animation, and ends handling of this plot.
        if (plot.fertility < 50) {
            boolean b = false;
            for (int i = 0; i < FarmScreen.stockItems.size(); ++i) {
                final Item item = (Item) FarmScreen.stockItems.elementAt(i);
                final SpriteFrame spriteFrame = findItemDef(item.id);
                if (spriteFrame.layer == 2) {
                    SessionManager.getInstance().useItem(FarmScreen.farmId, plotIndexAt, spriteFrame.anchorX);
                    b = true;
                    break;
                }
            }
            if (!b) {
                Display.showMessage("Kho c\u1ee7a b\u1ea1n \u0111\u00e3 h\u1ebft ph\u00e2n b\u00f3n, xin v\u00e0o c\u1eeda h\u00e0ng \u0111\u1ec5 mua.");
            }
            return;
        }
        // If a water or spray action started above, actionMode is set and the menu is skipped.
        if (FarmScreen.actionMode != -1) {
            return;
        }
        final Vector vector = new Vector();
        // The menu offers clearing plus every paletteIndex 0 item as label(count), each sent as
        // command 6 with its stock index.
        vector.addElement(new MenuItem(Strings.clearLabel, new ClearPlotTask(this, plot)));
        for (int j = 0; j < FarmScreen.stockItems.size(); ++j) {
            final Item item2 = (Item) FarmScreen.stockItems.elementAt(j);
            final SpriteFrame inventoryItemSpec = findItemDef(item2.id);
            if (inventoryItemSpec.paletteIndex == 0) {
                vector.addElement(new ItemChoice(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(inventoryItemSpec.label)).append("(").append(item2.count).append(")"))), 6, j, inventoryItemSpec));
            }
        }
        int n = ObjectLists.tileSize * View.scale;
        if (Display.largeScreen) {
            n += n / 3;
        }
        Display.popupMenu.showAt(vector, Display.popupAnchor, n, n);
    }

    /**
     * Handles menu choices by command id; n2 carries the chosen index where the menu supplies one.
     */
    public final void onCommand(final int n, final int n2) {
        switch (n) {
            default: {
                return;
            }
            // Command 1 starts action mode 1 with the item id kept in pendingItemId.
            case 1: {
                this.selectAction((byte) 1, FarmScreen.pendingItemId);
                return;
            }
            case 20: {
                Display.openWaiting();
                NetworkSender.getInstance().request(8);
                return;
            }
            // The loop only acts on the seed at index n2; an out-of-range n2 plants nothing.
            case 5: {
                for (int i = 0; i < FarmScreen.inventoryItems.size(); ++i) {
                    if (i == n2) {
                        final int plotIndexAt = this.plotIndexAt(FarmScreen.cursorCell.x, FarmScreen.cursorCell.y);
                        // The buy-land cell and unbought cells cannot be planted.
                        if (plotIndexAt >= FarmScreen.cells.size()) {
                            return;
                        }
                        plantSeed(i, plotIndexAt);
                    }
                }
                return;
            }
            case 6: {
                for (int j = 0; j < FarmScreen.stockItems.size(); ++j) {
                    if (j == n2) {
                        final Item item = (Item) FarmScreen.stockItems.elementAt(j);
                        // An empty stack shows the out-of-item message followed by the item label.
                        if (item.count > 0) {
                            final Item item2 = item;
                            final FarmScreen farmScreen = this;
                            final int plotIndexAt2 = farmScreen.plotIndexAt(FarmScreen.cursorCell.x, FarmScreen.cursorCell.y);
                            if (plotIndexAt2 >= FarmScreen.cells.size() || FarmScreen.stockItems.size() == 0) {
                                continue;
                            }
                            final SpriteFrame inventoryItemSpec = findItemDef(item2.id);
                            byte b;
                            // Layer 7 items share action mode 3; other layers are used as the mode
                            // directly, so they must stay within the five animFrames rows.
                            if ((b = inventoryItemSpec.layer) == 7) {
                                b = 3;
                            }
                            // The animation starts and the use request is sent at once; since
                            // pendingItemId becomes the item id, finishAction later leaves the
                            // tile to the server update.
                            farmScreen.selectAction(b, inventoryItemSpec.anchorX);
                            SessionManager.getInstance().useItem(FarmScreen.farmId, plotIndexAt2, inventoryItemSpec.anchorX);
                        }
                        else {
                            Display.showMessage(String.valueOf(Strings.outOfItemPrefix) + item.label);
                        }
                    }
                }
                return;
            }
            case 2: {
                if (ObjectLists.selected == null) {
                    return;
                }
                Display.closeDialog();
                SessionManager.getInstance().inspectAnimal(FarmScreen.farmId, ((Entity) ObjectLists.selected).id);
                return;
            }
            case 3: {
                if (ObjectLists.selected == null) {
                    return;
                }
                // Food goes to animalLists index 0 for kind 1 animals and index 1 for the rest,
                // matching how the care menu counts food in flight.
                final Soldier animal = findAnimalById(((Entity) ObjectLists.selected).id);
                final AnimalDef animalDef = ObjectTable.getAnimal(animal.unitType);
                for (int k = 0; k < FarmScreen.stockItems.size(); ++k) {
                    if (n2 == k) {
                        final Item item3 = (Item) FarmScreen.stockItems.elementAt(k);
                        feedAnimal(item3, (animalDef.kind == 1) ? 0 : 1);
                    }
                }
                return;
            }
            case 4: {
                if (ObjectLists.selected == null) {
                    return;
                }
                for (int l = 0; l < FarmScreen.stockItems.size(); ++l) {
                    if (n2 == l) {
                        final Item item4 = (Item) FarmScreen.stockItems.elementAt(l);
                        this.startAnimalAction(findItemDef(item4.id), item4.id, (Soldier) ObjectLists.selected);
                    }
                }
                return;
            }
            case 7: {
                this.startPick(n2);
                return;
            }
            case 8: {
                showSeedMenu();
                return;
            }
            case 9: {
                // Harvest mode makes the plot pick collect and tend plots instead of clearing and
                // planting them.
                this.harvestMode = true;
                this.startPick(0);
                return;
            }
            case 10: {
                FarmScreen.treatingSick = true;
                int n3 = 0;
                int n4;
                boolean b2;
                // Scans from nextIndex for the first animal needing care: flag 1
                // (TreatDiarrhoeaAction) before flag 0 (TreatFluAction), then health under 50
                // (TonicAction). nextIndex is not advanced on a match, so runNextAction rechecks
                // the same animal after treatment; cmdNextSick moves past it.
                for (n4 = this.nextIndex; n4 < FarmScreen.farmAnimals.size(); ++n4) {
                    final Soldier activeAnimal = (Soldier) FarmScreen.farmAnimals.elementAt(n4);
                    final FarmScreen farmScreen2 = this;
                    final Soldier animal = activeAnimal;
                    if (animal.statusFlags[1]) {
                        ObjectLists.selected = animal;
                        Camera.getInstance().focus(animal.x * View.scale, animal.y * View.scale);
                        Camera.getInstance();
                        Camera.locked = true;
                        farmScreen2.centerCommand = new MenuItem("Tr\u1ecb b\u1ec7nh", new TreatDiarrhoeaAction(farmScreen2, animal));
                        farmScreen2.leftCommand = FarmScreen.cmdTreat;
                        farmScreen2.rightCommand = FarmScreen.cmdNextSick;
                        b2 = true;
                    }
                    else if (animal.statusFlags[0]) {
                        ObjectLists.selected = animal;
                        Camera.getInstance().focus(animal.x * View.scale, animal.y * View.scale);
                        Camera.getInstance();
                        Camera.locked = true;
                        farmScreen2.centerCommand = new MenuItem("Tr\u1ecb b\u1ec7nh", new TreatFluAction(farmScreen2, animal));
                        farmScreen2.leftCommand = FarmScreen.cmdTreat;
                        farmScreen2.rightCommand = FarmScreen.cmdNextSick;
                        b2 = true;
                    }
                    else if (animal.healthPercent < 50) {
                        ObjectLists.selected = animal;
                        Camera.getInstance().focus(animal.x * View.scale, animal.y * View.scale);
                        Camera.getInstance();
                        Camera.locked = true;
                        farmScreen2.centerCommand = new MenuItem("Thu\u1ed1c b\u1ed5", new TonicAction(farmScreen2, animal));
                        farmScreen2.leftCommand = FarmScreen.cmdTreat;
                        farmScreen2.rightCommand = FarmScreen.cmdNextSick;
                        b2 = true;
                    }
                    else {
                        b2 = false;
                    }
                    if (b2) {
                        n3 = 1;
                        break;
                    }
                    ++this.nextIndex;
                }
                // When none is left, handleKey case 8 ends the walk and restores the normal
                // commands before the message is shown.
                if (n3 == 0) {
                    this.handleKey(8, -1);
                    Display.showMessage("Kh\u00f4ng c\u00f3 v\u1eadt nu\u00f4i n\u00e0o b\u1ecb b\u1ec7nh");
                }
            }
        }
    }

    /**
     * Enters plot picking: keyboardCursor starts at cell 0, the left command becomes cancel (id 5,
     * which empties the queue), the centre and right commands are removed and the camera is
     * locked.
     */
    private void startPick(final int chosenSeed) {
        FarmScreen.keyboardCursor = 0;
        this.leftCommand = new MenuItem(Strings.cancelLabel, 5);
        this.rightCommand = null;
        Camera.locked = true;
        this.centerCommand = null;
        this.selectMode = true;
        FarmScreen.chosenSeed = chosenSeed;
    }

    /**
     * The animal action runs now or waits behind the running action, like every task passed to
     * enqueueOrRun.
     */
    private void startAnimalAction(final SpriteFrame spriteFrame, final short n, final Soldier soldier) {
        System.out.println("setActionAnimal");
        this.enqueueOrRun(new AnimalItemAction(this, spriteFrame, n, soldier));
    }

    /**
     * Throws up to three food particles from 40 pixels above the player toward its facing side,
     * never more than the stock left after particles already in flight. Example: count 5 with 4 in
     * flight throws 1; count 4 with 4 in flight shows the no-food message.
     */
    protected static void feedAnimal(final Item item, final int n) {
        int n2 = 1;
        if (GameMidletNothing.player.facing == 0) {
            n2 = 1;
        }
        else {
            n2 = -1;
        }
        final int size = FarmScreen.animalLists[n].size();
        if (item.count - size <= 0) {
            Display.showMessage(Strings.noFoodLeftMessage);
            return;
        }
        for (int n3 = 0; n3 < 3 && n3 < item.count - size; ++n3) {
            final FoodParticle particle = new FoodParticle(((Sprite) GameMidletNothing.player).x, ((Sprite) GameMidletNothing.player).y - 40);
            final SpriteFrame inventoryItemSpec = findItemDef(item.id);
            particle.itemId = item.id;
            particle.height = 2;
            particle.width = 2;
            // speedY is negative, so particles rise first; speedX takes the sign of the facing
            // direction, and groundY is where a particle's fall ends near the player's feet.
            particle.speedY = -(4 + MathUtil.random(3));
            particle.speedX = n2 * (2 + MathUtil.random(3));
            particle.groundY = ((Sprite) GameMidletNothing.player).y - 20 + MathUtil.random(4) * 5;
            // Feed with paletteIndex 4 thrown while tile 14 lies 23 pixels below the player gets a
            // ground line from 50 upward and less sideways speed; updateCursor also offers pond
            // feeding on tile 14.
            if (inventoryItemSpec.paletteIndex == 4) {
                final int tileIndex = ObjectLists.tileIndexAt(((Sprite) GameMidletNothing.player).x, ((Sprite) GameMidletNothing.player).y + 23);
                if (ObjectLists.tileIds[tileIndex] == 14) {
                    particle.groundY = 50 + MathUtil.random(50);
                    particle.speedX = n2 * MathUtil.random(3);
                }
            }
            particle.motion = new FoodMotion(particle);
            // Each particle is tracked in both the per-kind list and the shared effects list.
            FarmScreen.animalLists[n].addElement(particle);
            Game.effects.addElement(particle);
        }
    }

    /**
     * Floats the difference n2 - n above a plot or, when plot is null, 30 pixels above the
     * soldier; equal values show nothing. Example: 10 to 15 shows +5, while 15 to 12 shows -3
     * because the minus comes from the number itself.
     */
    public static void showChangeText(final int n, final int n2, final Plot plot, final Soldier soldier) {
        if (n != n2) {
            String s = "";
            if (n2 - n > 0) {
                s = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(s)).append("+")));
            }
            int n3;
            int n4;
            if (plot != null) {
                // Plot text is centred on the tile and raised half a tile above its top edge.
                n3 = plot.gridX * ObjectLists.tileSize + ObjectLists.tileSize / 2;
                n4 = plot.gridY * ObjectLists.tileSize - ObjectLists.tileSize / 2;
            }
            else {
                n3 = soldier.x;
                n4 = soldier.y - 30;
            }
            Display.addFloatingText(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(s)).append(n2 - n))), n3, n4, 0, -1);
        }
    }

    /**
     * Harvests the plot at the cursor. On another player's farm the plot is marked taken (stolen =
     * 20), and a value of 20 or more blocks a repeat. With a positive batchSize the request is
     * queued in pendingActions; leaveFarm runs it when leaving.
     */
    private void collectPlot() {
        final int plotIndexAt = this.plotIndexAt(FarmScreen.cursorCell.x, FarmScreen.cursorCell.y);
        final Plot plot = (Plot) FarmScreen.cells.elementAt(plotIndexAt);
        if (GameMidletNothing.player.id != FarmScreen.farmId) {
            VisitState.stealing = true;
            if (plot.stolen >= 20) {
                Display.showMessage(Strings.alreadyTakenMessage);
                return;
            }
            plot.stolen = 20;
            Display.addFloatingText(Strings.stealText, plot.gridX * ObjectLists.tileSize + 11, plot.gridY * ObjectLists.tileSize, 1, -1);
            if (VisitState.batchSize > 0) {
                if (this.pendingActions == null) {
                    this.pendingActions = new Vector();
                }
                this.pendingActions.addElement(new HarvestPlotTask(plotIndexAt));
                return;
            }
        }
        SessionManager.getInstance().harvestPlot(FarmScreen.farmId, plotIndexAt);
    }

    /**
     * Only the request is sent here; plantCrop is where the plot and the seed count change
     * locally. A running tutorial is advanced first.
     */
    private static void plantSeed(final int seedIndex, final int cell) {
        if (Display.tutorialActive) {
            Tutorial.advance();
        }
        final Item item = (Item) FarmScreen.inventoryItems.elementAt(seedIndex);
        SessionManager.getInstance().plantSeed(FarmScreen.farmId, cell, item.id);
    }

    /**
     * Maps a tile to its cells index by testing every cell of every block. Example: block 1 at
     * (10, 4) and tile (12, 5) match j = 8 (column 2, row 1), giving 1 * 12 + 8 = 20. Returns -1
     * when no block covers the tile; unbought cells give indexes at or past cells.size().
     */
    private int plotIndexAt(final int tileX, final int tileY) {
        int i = 0;
        while (i < this.plots.length) {
            for (int j = 0; j < FarmScreen.plotCellCount; ++j) {
                if (tileX == this.plots[i].x + j % FarmScreen.plotWidth && tileY == this.plots[i].y + j / FarmScreen.plotWidth) {
                    return i * FarmScreen.plotCellCount + j;
                }
            }
            ++i;
        }
        return -1;
    }

    /**
     * Starts an action: stores mode and item id, clears the player's current target, and sets a
     * walk target beside selectedCell. Example with 24-pixel tiles and cell (5, 3): targetX is
     * 120, or 144 when facing left, and targetY 84, the tile's vertical centre.
     */
    private void selectAction(final byte actionMode, final int pendingItemId) {
        FarmScreen.pendingItemId = pendingItemId;
        FarmScreen.actionMode = actionMode;
        GameMidletNothing.player.state = -1;
        GameMidletNothing.player.targetObject = -1;
        GameMidletNothing.player.targetTile = -1;
        // Mode 4 acts on the tile under the selected sprite instead of on the cursor.
        if (FarmScreen.actionMode == 4) {
            this.selectedCell = new Point(((Sprite) ObjectLists.selected).x / ObjectLists.tileSize, ((Sprite) ObjectLists.selected).y / ObjectLists.tileSize);
        }
        else {
            this.selectedCell = new Point(FarmScreen.cursorCell.x, FarmScreen.cursorCell.y);
        }
        ((Entity) GameMidletNothing.player).targetY = this.selectedCell.y * ObjectLists.tileSize + ObjectLists.tileSize / 2;
        ((Entity) GameMidletNothing.player).targetX = this.selectedCell.x * ObjectLists.tileSize;
        // Facing left, the player stands one tile further right so it faces the cell.
        if (GameMidletNothing.player.facing == Entity.facingLeft) {
            ((Entity) GameMidletNothing.player).targetX += ObjectLists.tileSize;
        }
    }

    /**
     * Walks every cell position of the blocks: existing plots get grid and pixel positions, a
     * refreshed look and a sprite; the first missing index gets the buy-land marker; later missing
     * tiles become tile 4 until one already holding cellStates[0] is met, where the layout stops.
     * Sprites are sorted by y on every exit so draw order follows depth.
     */
    private void layoutPlots() {
        for (int i = 0; i < this.plots.length; ++i) {
            for (int j = 0; j < FarmScreen.plotCellCount; ++j) {
                final int n = this.plots[i].x + j % FarmScreen.plotWidth;
                final int n2 = this.plots[i].y + j / FarmScreen.plotWidth;
                if (i * FarmScreen.plotCellCount + j < FarmScreen.cells.size()) {
                    ObjectLists.markTile(n, n2);
                    final Plot plot = (Plot) FarmScreen.cells.elementAt(i * FarmScreen.plotCellCount + j);
                    plot.gridX = n;
                    plot.gridY = n2;
                    // Plot sprites sit at the tile's horizontal centre and 18 pixels below its top
                    // edge.
                    plot.x = n * ObjectLists.tileSize + ObjectLists.tileSize / 2;
                    plot.y = n2 * ObjectLists.tileSize + 18;
                    this.refreshPlot(i * FarmScreen.plotCellCount + j);
                    ObjectLists.sprites.addElement(plot);
                }
                else {
                    if (i * FarmScreen.plotCellCount + j == FarmScreen.cells.size()) {
                        // Layer -3 marks the buy-land object; enterFarm removes layer -3 sprites
                        // before calling this again.
                        ObjectLists.sprites.addElement(new WorldObject(-3, n * ObjectLists.tileSize + 20, n2 * ObjectLists.tileSize + 20, FarmScreen.buyLandImage.getWidth()));
                        ObjectLists.markTile(n, n2);
                        ObjectLists.sortByY(ObjectLists.sprites);
                    }
                    if (ObjectLists.tileIds[n2 * ObjectLists.mapWidth + n] == this.cellStates[0]) {
                        ObjectLists.sortByY(ObjectLists.sprites);
                        return;
                    }
                    ObjectLists.tileIds[n2 * ObjectLists.mapWidth + n] = 4;
                }
            }
        }
        ObjectLists.sortByY(ObjectLists.sprites);
    }

    public final void update() {
        // animTick cycles 0, 2, 4, 6, 8, so only the even columns of animFrames are read.
        this.animTick += 2;
        if (this.animTick >= 10) {
            this.animTick = 0;
        }
        if (FarmScreen.actionMode != -1) {
            FarmScreen.cellAnimFrame = FarmScreen.animFrames[FarmScreen.actionMode][this.animTick];
            ++this.actionTicks;
            // An action lasts eleven update calls counted from when actionMode was set, whether or
            // not its animation has begun.
            if (this.actionTicks > 10) {
                this.actionTicks = 0;
                this.finishAction();
            }
        }
        // On levels 24 and 53 the farm is reloaded with a rebuild every 300 seconds.
        if ((ObjectLists.levelIndex == 24 || ObjectLists.levelIndex == 53) && (System.currentTimeMillis() - this.lastSaveTime) / 1000L > 300L) {
            this.lastSaveTime = System.currentTimeMillis();
            this.loadFarm(FarmScreen.farmId, true);
        }
        Game.getInstance().update();
        // The cursor stays on its cell while a popup or dialog about it is open (confirm 53 acts on it).
        if (!FarmScreen.treatingSick && !FarmScreen.touchDragging && FarmScreen.chosenSeed == -1 && Display.popupDepth == 0) {
            this.updateCursor();
        }
        actionStep: {
            // The action animation begins once the player stands in pose 0; lastTick then holds
            // the time in tenths of a second and blocks this branch until finishAction resets it.
            if (FarmScreen.actionMode != -1 && this.lastTick == -1L && GameMidletNothing.player.pose == 0) {
                this.lastTick = System.currentTimeMillis() / 100L;
                int plotIndexAt = -1;
                if (this.selectedCell != null) {
                    plotIndexAt = this.plotIndexAt(this.selectedCell.x, this.selectedCell.y);
                }
                // Mode 4 skips the plot lookup by forcing a non-negative index, so an action on an
                // animal is not ended as a non-plot cell.
                if (FarmScreen.actionMode == 4) {
                    plotIndexAt = 0;
                }
                // The player turns toward the target cell before the swing, and lastFacing keeps
                // that direction.
                if (this.selectedCell.x * ObjectLists.tileSize < ((Sprite) GameMidletNothing.player).x) {
                    GameMidletNothing.player.facing = Entity.facingLeft;
                }
                else {
                    GameMidletNothing.player.facing = 0;
                }
                GameMidletNothing.player.lastFacing = GameMidletNothing.player.facing;
                if (this.activeAnimal != null) {
                    this.activeAnimal.stunned = false;
                    this.activeAnimal = null;
                }
                // A cell that is no plot ends the action at once.
                if (plotIndexAt == -1) {
                    this.finishAction();
                    break actionStep;
                }
                // Layer -2 marks the swing effect so finishAction can find and remove it.
                final Sprite cutEffect = new WorldObject(-2, ((Sprite) GameMidletNothing.player).x, ((Sprite) GameMidletNothing.player).y - 5, FarmScreen.cutSprite.frames);
                ObjectLists.sprites.addElement(cutEffect);
                int n = 0;
                // Mode 0 draws the effect 5 pixels farther out and 3 pixels higher than the other
                // modes.
                if (FarmScreen.actionMode == 0) {
                    n = 5;
                    cutEffect.y = ((Sprite) GameMidletNothing.player).y - 8;
                }
                if (GameMidletNothing.player.facing == 0) {
                    cutEffect.x = ((Sprite) GameMidletNothing.player).x + 10 + n;
                }
                else {
                    cutEffect.x = ((Sprite) GameMidletNothing.player).x - 10 - n;
                }
            }
            // Modes 0, 1 and 2 switch between pose 6 and pose 0 each time more than two tenths of
            // a second have passed, giving the working motion.
            if (this.lastTick != -1L && (FarmScreen.actionMode == 1 || FarmScreen.actionMode == 0 || FarmScreen.actionMode == 2)
                    && System.currentTimeMillis() / 100L - this.lastTick > 2L) {
                this.lastTick = System.currentTimeMillis() / 100L;
                if (GameMidletNothing.player.pose == 6) {
                    GameMidletNothing.player.setPose((byte) 0);
                }
                else {
                    GameMidletNothing.player.setPose((byte) 6);
                }
            }
        }
        // About every 251 updates on the farm levels, one random animal shows a bubble listing its
        // problems joined by commas. Example: flu and low health give the flu text, a comma, then
        // the weak text; an animal with none shows nothing.
        if ((ObjectLists.levelIndex == 24 || ObjectLists.levelIndex == 53) && FarmScreen.farmAnimals.size() > 0 && ++FarmScreen.randomTimer > 250) {
            FarmScreen.randomTimer = 0;
            final Soldier soldier = (Soldier) FarmScreen.farmAnimals.elementAt(MathUtil.random(FarmScreen.farmAnimals.size()));
            String s = "";
            if (soldier.statusFlags[0]) {
                s = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(s)).append(Strings.fluText)));
            }
            if (soldier.statusFlags[1]) {
                if (!s.equals("")) {
                    s = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(s)).append(", ")));
                }
                s = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(s)).append(Strings.diarrheaText)));
            }
            if (soldier.dead) {
                if (!s.equals("")) {
                    s = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(s)).append(", ")));
                }
                s = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(s)).append(Strings.alertText)));
            }
            if (soldier.healthPercent < 20) {
                if (!s.equals("")) {
                    s = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(s)).append(", ")));
                }
                s = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(s)).append(Strings.weakText)));
            }
            if (!s.equals("")) {
                ((Entity) soldier).bubble = new SpeechBubble(25, s, (byte) 0);
                ((Entity) soldier).bubble.setPosition(soldier.x, soldier.y - 45);
            }
        }
        // The growth tick runs when the wall-clock second changes: each growing plot (stage under
        // 5) gains a second and turns ripe once ageSeconds reaches growTime * 3600, so growTime 2
        // needs 7200 seconds.
        if (System.currentTimeMillis() / 1000L - this.lastSecondTime / 1000L >= 1L) {
            this.lastSecondTime = System.currentTimeMillis();
            for (int i = 0; i < FarmScreen.cells.size(); ++i) {
                final Plot plot = (Plot) FarmScreen.cells.elementAt(i);
                if (plot.cropId != -1 && plot.stage < 5) {
                    ++plot.ageSeconds;
                    if (ObjectTable.findCrop(plot.cropId).growTime * 60 * 60 - plot.ageSeconds <= 0L) {
                        plot.stage = 5;
                    }
                }
            }
        }
    }

    private void finishAction() {
        // Every swing effect (layer -2) is removed first.
        for (int i = 0; i < ObjectLists.sprites.size(); ++i) {
            final WorldObject worldObject = (WorldObject) ObjectLists.sprites.elementAt(i);
            if (worldObject.layer == -2) {
                ObjectLists.sprites.removeElementAt(i);
                // The index steps back after a removal so the shifted element is not skipped.
                --i;
            }
        }
        this.lastTick = -1L;
        // Finds the plot whose grid position equals selectedCell; n stays -1 when none matches.
        int n = -1;
        if (this.selectedCell != null) {
            final int a = this.selectedCell.x;
            final int b = this.selectedCell.y;
            int n2 = -1;
            int n3 = 0;
            while (true) {
                n = n2;
                if (n3 >= FarmScreen.cells.size()) {
                    break;
                }
                final Plot plot = (Plot) FarmScreen.cells.elementAt(n3);
                if (plot.gridX == a && plot.gridY == b) {
                    n = n3;
                    break;
                }
                ++n3;
            }
        }
        // Without a plot only the mode and player state are reset before the next queued action
        // starts.
        if (n == -1) {
            FarmScreen.actionMode = -1;
            GameMidletNothing.player.pose = 0;
            GameMidletNothing.player.state = 0;
            this.runNextAction();
            return;
        }
        // The local tile change is applied only for actions started without a pending item id.
        // Item actions rely on the server update instead.
        if (FarmScreen.pendingItemId == -1) {
            final Plot plot2 = (Plot) FarmScreen.cells.elementAt(n);
            switch (FarmScreen.actionMode) {
                case 0: {
                    // Clearing resets the plot to cleared ground at stage 0; a plot that still had
                    // a crop tells the server with seed id -1 before cropId is dropped.
                    plot2.tileState = this.cellStates[1];
                    plot2.stage = 0;
                    ObjectLists.tileIds[plot2.gridY * ObjectLists.mapWidth + plot2.gridX] = plot2.tileState;
                    if (plot2.cropId != -1) {
                        SessionManager.getInstance().plantSeed(FarmScreen.farmId, n, -1);
                    }
                    plot2.cropId = -1;
                    if (Display.tutorialActive) {
                        Tutorial.advance();
                        break;
                    }
                    break;
                }
                case 1: {
                    // Watering sets the planted look and sends item 100 for this plot.
                    plot2.tileState = this.cellStates[4];
                    plot2.needsWater = false;
                    ObjectLists.tileIds[plot2.gridY * ObjectLists.mapWidth + plot2.gridX] = plot2.tileState;
                    SessionManager.getInstance().useItem(FarmScreen.farmId, n, 100);
                    break;
                }
            }
        }
        // These resets come before runNextAction, since the next action may call selectAction and
        // set them again.
        FarmScreen.pendingItemId = -1;
        this.selectedCell = null;
        FarmScreen.actionMode = -1;
        GameMidletNothing.player.state = 0;
        GameMidletNothing.player.pose = 0;
        this.runNextAction();
    }

    /**
     * Decides what follows a finished action: the sick-animal walk continues first, then the
     * oldest deferred action, then the next plot of a harvest pick.
     */
    private void runNextAction() {
        if (FarmScreen.treatingSick) {
            this.onCommand(10, -1);
            return;
        }
        // Only one deferred action starts per finished action; the others wait for the following
        // finishAction.
        if (this.deferredActions.size() > 0) {
            final Action action = (Action) this.deferredActions.elementAt(0);
            action.run();
            this.deferredActions.removeElement(action);
        }
        else if (this.harvestMode) {
            this.startWalk();
        }
    }

    /**
     * Picks the tile 23 pixels in front of the player. On a plot tile (type 51) up to the buy-land
     * index it becomes cursorCell, with cmdAction offered unless a clear or water action runs;
     * elsewhere the cursor is cleared and the pond or inspect command may be offered.
     */
    private void updateCursor() {
        // Level 25 has no plot cursor.
        if (ObjectLists.levelIndex == 25) {
            return;
        }
        int frontX;
        if (GameMidletNothing.player.facing == Entity.facingLeft) {
            frontX = ((Sprite) GameMidletNothing.player).x - 23;
        }
        else {
            frontX = ((Sprite) GameMidletNothing.player).x + 23;
        }
        final int n = frontX / ObjectLists.tileSize;
        final int n2 = ((Sprite) GameMidletNothing.player).y / ObjectLists.tileSize;
        final short tile = ObjectLists.tileTypes[n2 * ObjectLists.mapWidth + n];
        final int plotIndexAt = this.plotIndexAt(n, n2);
        // plotIndexAt <= cells.size() keeps the buy-land cell selectable.
        if (tile == 51 && plotIndexAt <= FarmScreen.cells.size()) {
            FarmScreen.cursorCell.x = n;
            FarmScreen.cursorCell.y = n2;
            if (FarmScreen.actionMode != 0 && FarmScreen.actionMode != 1) {
                this.centerCommand = FarmScreen.cmdAction;
                return;
            }
            this.centerCommand = null;
            return;
        }
        // Only commands this method offers are removed; others, such as the sick-animal commands,
        // stay.
        if (this.centerCommand == FarmScreen.cmdAction || this.centerCommand == FarmScreen.cmdPondFood) {
            this.centerCommand = null;
        }
        FarmScreen.cursorCell.x = -1;
        FarmScreen.cursorCell.y = -1;
        if (ObjectLists.selected == null) {
            final FarmScreen farmScreen = this;
            boolean g;
            final int sideIndex = ObjectLists.tileIndexAt(((Sprite) GameMidletNothing.player).x + 12, ((Sprite) GameMidletNothing.player).y);
            final int belowIndex = ObjectLists.tileIndexAt(((Sprite) GameMidletNothing.player).x, ((Sprite) GameMidletNothing.player).y + 12);
            // Tile 100 to the right while facing right, or tile 14 below, offers cmdPondFood (command
            // 3, the food menu for the pond area).
            if (ObjectLists.tileIds[sideIndex] == 100 && GameMidletNothing.player.facing == 0 || ObjectLists.tileIds[belowIndex] == 14) {
                farmScreen.centerCommand = FarmScreen.cmdPondFood;
                g = true;
            }
            else {
                farmScreen.centerCommand = null;
                g = false;
            }
            if (g) {
                return;
            }
        }
        // With a selection and no other command, inspect is offered; an empty right command falls
        // back to ObjectLists.sceneRoot.
        if (ObjectLists.selected != null && this.centerCommand == null) {
            if (this.rightCommand == null) {
                this.rightCommand = ObjectLists.sceneRoot;
            }
            this.centerCommand = FarmScreen.cmdInspect;
        }
        if (ObjectLists.selected == null && this.centerCommand == FarmScreen.cmdInspect) {
            this.centerCommand = null;
            this.rightCommand = null;
        }
    }

    public final void updateInput() {
        arrival: {
            // The arrival block runs once a walk started here reaches its target with the player
            // idle.
            if (this.walking && GameMidletNothing.player.pose == 0 && GameMidletNothing.player.state == 0
                    && ((Sprite) GameMidletNothing.player).x == ((Entity) GameMidletNothing.player).targetX
                    && ((Sprite) GameMidletNothing.player).y == ((Entity) GameMidletNothing.player).targetY) {
                this.walking = false;
                // Facing 0 is the non-left facing, so updateCursor then reads the tile on the
                // player's right; startWalk aims one tile left of each plot.
                GameMidletNothing.player.facing = 0;
                this.updateCursor();
                if (FarmScreen.actionMode == -1) {
                    // During a pick the first queued plot is handled and removed; without a pick
                    // the plain walk ends in onActionAtCursor.
                    if (FarmScreen.chosenSeed != -1) {
                        if (this.walkPath.size() > 0 && FarmScreen.chosenSeed != -1) {
                            final Point point = (Point) this.walkPath.elementAt(0);
                            final Plot plot = (Plot) FarmScreen.cells.elementAt(point.z);
                            plot.queued = false;
                            // Dividing the plot's pixel position by the tile size gives its own
                            // tile; with 24-pixel tiles the 18-pixel drop in y stays inside the
                            // tile.
                            FarmScreen.cursorCell.x = plot.x / ObjectLists.tileSize;
                            FarmScreen.cursorCell.y = plot.y / ObjectLists.tileSize;
                            // Harvest mode collects a ripe plot and moves on; otherwise it tends
                            // the plot and walks on at once only when no task was queued, so a
                            // started task continues the walk through finishAction and
                            // runNextAction.
                            if (this.harvestMode) {
                                if (plot.stage == 5) {
                                    this.collectPlot();
                                    this.startWalk();
                                }
                                else {
                                    boolean b = false;
                                    if (plot.cropId != -1 && plot.stage < 6 && plot.tileState == 36) {
                                        this.enqueueOrRun(new WaterPlotTask(this, plot));
                                        b = true;
                                    }
                                    if (plot.cropId != -1 && plot.stage < 6) {
                                        if (point.z >= FarmScreen.cells.size()) {
                                            break arrival;
                                        }
                                        if (plot.weedy && this.applyItemToPlants(point.z, 7)) {
                                            b = true;
                                        }
                                        if (plot.infested && this.applyItemToPlants(point.z, 3)) {
                                            b = true;
                                        }
                                        if (plot.fertility < 50) {
                                            boolean b2 = false;
                                            for (int i = 0; i < FarmScreen.stockItems.size(); ++i) {
                                                final Item item = (Item) FarmScreen.stockItems.elementAt(i);
                                                final SpriteFrame spriteFrame = findItemDef(item.id);
                                                if (spriteFrame.layer == 2) {
                                                    SessionManager.getInstance().useItem(FarmScreen.farmId, point.z, spriteFrame.anchorX);
                                                    b2 = true;
                                                    break;
                                                }
                                            }
                                            if (!b2) {
                                                Display.showMessage("Kho c\u1ee7a b\u1ea1n \u0111\u00e3 h\u1ebft ph\u00e2n b\u00f3n, xin v\u00e0o c\u1eeda h\u00e0ng \u0111\u1ec5 mua.");
                                            }
                                        }
                                    }
                                    if (!b) {
                                        this.startWalk();
                                    }
                                }
                            }
                            else if (plot.stage == 5) {
                                this.collectPlot();
                                this.startWalk();
                            }
                            else {
                                // Seed mode clears the plot and then plants; when the clear action
                                // runs first, the plant task waits in deferredActions.
                                this.enqueueOrRun(new ClearPlotTask(this, plot));
                                this.enqueueOrRun(new PlantSeedTask(this, point));
                            }
                            this.walkPath.removeElement(point);
                        }
                    }
                    else {
                        FarmScreen.chosenSeed = -1;
                        this.onActionAtCursor();
                    }
                }
            }
        }
        // Key navigation over cells while picking. Blocks sit two per row (0 and 1, then 2 and 3),
        // each 6 by 2 cells; moves that would leave the cells are refused.
        if (FarmScreen.keyboardCursor != -1) {
            if (Display.isKeyPressed(2)) {
                Display.keyPressed[2] = false;
                // Up: from a block's second row go back 6; from its first row go back 18, to the
                // second row of the block above. Example: 26 becomes 8, while 14 would give -4 and
                // is refused.
                int cursor = FarmScreen.keyboardCursor;
                if (cursor / 6 % 2 != 0) {
                    cursor -= 6;
                }
                else {
                    cursor -= 18;
                }
                if (cursor >= 0) {
                    FarmScreen.keyboardCursor = cursor;
                }
            }
            else if (Display.isKeyPressed(4)) {
                Display.keyPressed[4] = false;
                // Left: inside a row step back one; at column 0 of a right-hand block jump back 7
                // to column 5 of the block on its left, so 12 becomes 5. Column 0 of a left-hand
                // block stays put.
                int cursor = FarmScreen.keyboardCursor;
                if (cursor % 6 == 0) {
                    if (cursor / 12 % 2 == 1) {
                        cursor -= 7;
                    }
                }
                else {
                    --cursor;
                }
                if (cursor >= 0) {
                    FarmScreen.keyboardCursor = cursor;
                }
            }
            else if (Display.isKeyPressed(6)) {
                Display.keyPressed[6] = false;
                // Right mirrors left: column 5 of a left-hand block jumps ahead 7, so 5 becomes
                // 12; moves past the last plot are refused.
                int cursor = FarmScreen.keyboardCursor;
                if (cursor % 6 == 5) {
                    if (cursor / 12 % 2 == 0) {
                        cursor += 7;
                    }
                }
                else {
                    ++cursor;
                }
                if (cursor < FarmScreen.cells.size()) {
                    FarmScreen.keyboardCursor = cursor;
                }
            }
            else if (Display.isKeyPressed(8)) {
                Display.keyPressed[8] = false;
                // Down: a first row goes to the second row (+6); a second row jumps 18 to the
                // first row of the block below, so 8 becomes 26.
                int cursor = FarmScreen.keyboardCursor;
                if (cursor / 6 % 2 != 0) {
                    cursor += 18;
                }
                else {
                    cursor += 6;
                }
                if (cursor < FarmScreen.cells.size()) {
                    FarmScreen.keyboardCursor = cursor;
                }
            }
            else if (Display.isKeyPressed(5)) {
                // Fire queues the highlighted plot and starts walking. Harvest mode accepts only
                // plots with a living crop; seed mode accepts only empty or dead plots and shows a
                // message otherwise.
                final int n5 = ObjectLists.tileSize;
                final Plot plot2 = (Plot) FarmScreen.cells.elementAt(FarmScreen.keyboardCursor);
                if (plot2.cropId != -1 && plot2.stage < 6) {
                    if (this.harvestMode) {
                        // queued keeps the same plot from entering walkPath twice.
                        if (!plot2.queued) {
                            this.walkPath.addElement(new Point(plot2.x / n5, plot2.y / n5, FarmScreen.keyboardCursor));
                        }
                        plot2.queued = true;
                        this.startWalk();
                    }
                    else {
                        Display.showMessage("H\u00e3y ch\u1ecdn \u00f4 kh\u00f4ng c\u00f3 c\u00e2y ho\u1eb7c c\u00e2y \u0111\u00e3 ch\u1ebft.");
                    }
                }
                else if (this.harvestMode) {
                    Display.showMessage("\u00f4 n\u00e0y kh\u00f4ng c\u00f3 c\u00e2y.");
                }
                else {
                    if (!plot2.queued) {
                        this.walkPath.addElement(new Point(plot2.x / n5, plot2.y / n5, FarmScreen.keyboardCursor));
                    }
                    plot2.queued = true;
                    this.startWalk();
                }
            }
            // The camera follows the highlighted plot while no popup is open.
            if (Display.popupDepth == 0) {
                final Plot plot3 = (Plot) FarmScreen.cells.elementAt(FarmScreen.keyboardCursor);
                Camera.getInstance().focus(plot3.x, plot3.y);
            }
        }
        // Pointer plus camera offset gives scaled world pixels, so the tile size is multiplied by
        // View.scale before dividing.
        if (Display.pointerPressed) {
            final int n6 = Display.pointerX + Camera.getInstance().x;
            final int n7 = Display.pointerY + Camera.getInstance().y;
            final int n8 = ObjectLists.tileSize * View.scale;
            // The tile index is bounds-checked before tileTypes is read.
            if (n7 / n8 * ObjectLists.mapWidth + n6 / n8 >= 0 && n7 / n8 * ObjectLists.mapWidth + n6 / n8 < ObjectLists.tileTypes.length) {
                final short tile = ObjectLists.tileTypes[n7 / n8 * ObjectLists.mapWidth + n6 / n8];
                // A press on a plot tile starts a drag; update stops moving the cursor while
                // touchDragging is set.
                if (tile == 51) {
                    this.touchHeld = true;
                    FarmScreen.touchDragging = true;
                    final int plotIndexAt = this.plotIndexAt(n6 / n8, n7 / n8);
                }
            }
        }
        if (this.touchHeld && Display.pointerReleased) {
            this.touchHeld = false;
            FarmScreen.touchDragging = false;
            final int n9 = Display.pointerX + Camera.getInstance().x;
            final int n10 = Display.pointerY + Camera.getInstance().y;
            final int n11 = ObjectLists.tileSize * View.scale;
            // Outside select mode, a release on the current cursor cell runs the offered centre
            // command.
            if (!this.selectMode && this.centerCommand != null && FarmScreen.cursorCell != null && n9 / n11 == FarmScreen.cursorCell.x && n10 / n11 == FarmScreen.cursorCell.y) {
                this.centerCommand.perform();
            }
            else if (n10 / n11 * ObjectLists.mapWidth + n9 / n11 >= 0 && n10 / n11 * ObjectLists.mapWidth + n9 / n11 < ObjectLists.tileTypes.length) {
                final short tile = ObjectLists.tileTypes[n10 / n11 * ObjectLists.mapWidth + n9 / n11];
                if (tile == 51) {
                    final int plotIndexAt2 = this.plotIndexAt(n9 / n11, n10 / n11);
                    FarmScreen.cursorCell.x = n9 / n11;
                    FarmScreen.cursorCell.y = n10 / n11;
                    // In select mode the released plot is highlighted and queued: growing plots
                    // only in harvest mode, ripe plots in both modes, empty or dead plots only in
                    // seed mode; the rest show a message.
                    if (this.selectMode && plotIndexAt2 >= 0 && plotIndexAt2 < FarmScreen.cells.size()) {
                        FarmScreen.keyboardCursor = plotIndexAt2;
                        final Plot releasedPlot = (Plot) FarmScreen.cells.elementAt(plotIndexAt2);
                        if (releasedPlot.cropId != -1 && releasedPlot.stage != 5 && releasedPlot.stage < 6) {
                            Display.pointerReleased = false;
                            if (this.harvestMode) {
                                if (!releasedPlot.queued) {
                                    this.walkPath.addElement(new Point(n9 / n11, n10 / n11, plotIndexAt2));
                                }
                                releasedPlot.queued = true;
                                this.startWalk();
                            }
                            else if (releasedPlot.stage != 5) {
                                Display.showMessage("H\u00e3y ch\u1ecdn \u00f4 kh\u00f4ng c\u00f3 c\u00e2y ho\u1eb7c c\u00e2y \u0111\u00e3 ch\u1ebft.");
                            }
                        }
                        else {
                            Display.pointerReleased = false;
                            if (this.harvestMode && releasedPlot.stage != 5) {
                                Display.showMessage("\u00f4 n\u00e0y kh\u00f4ng c\u00f3 c\u00e2y.");
                            }
                            else {
                                if (!releasedPlot.queued) {
                                    this.walkPath.addElement(new Point(n9 / n11, n10 / n11, plotIndexAt2));
                                }
                                releasedPlot.queued = true;
                                this.startWalk();
                            }
                        }
                    }
                    else {
                        // Outside select mode the tap becomes a walk: pointer and press x shift
                        // one tile left and walking is set, so the arrival block acts when the
                        // player stops.
                        Display.pressX = Display.pointerX -= ObjectLists.tileSize;
                        this.walking = true;
                    }
                }
            }
        }
        // Holding key 5 on a farm level runs the left command when no centre command is offered.
        if (Display.keyHeld[5] && (ObjectLists.levelIndex == 24 || ObjectLists.levelIndex == 53) && this.leftCommand != null && this.centerCommand == null) {
            this.leftCommand.perform();
        }
        super.updateInput();
        Display.world.handleTouch();
        if (FarmScreen.actionMode == -1) {
            GameMidletNothing.player.idle();
        }
    }

    /**
     * Walks toward the first queued plot. It does nothing unless a plot pick is active (chosenSeed
     * != -1). The path finder is created lazily on first use.
     */
    private void startWalk() {
        if (this.walkPath.size() > 0 && FarmScreen.chosenSeed != -1) {
            this.walking = true;
            final Point point = (Point) this.walkPath.elementAt(0);
            if (Display.world.visited == null) {
                ObjectLists.cursor = new Point();
                Display.world.allocateGrid();
            }
            // Each queued plot is approached from one 24-pixel tile to its left and 12 pixels
            // down; tile (8, 3) gives (168, 84).
            ObjectLists.cursor.x = point.x * 24 - 24;
            ObjectLists.cursor.y = point.y * 24 + 12;
            GameMidletNothing.player.state = -5;
            GameMidletNothing.player.actionTarget = -1;
            ((Entity) GameMidletNothing.player).targetX = ((Sprite) GameMidletNothing.player).x;
            ((Entity) GameMidletNothing.player).targetY = ((Sprite) GameMidletNothing.player).y;
            Display.world.findPath();
        }
    }

    /**
     * Draws the farm and its overlays, then the base screen unless a tutorial is loaded and
     * visible.
     */
    public final void paint(final Graphics graphics) {
        this.paintPlots(graphics);
        if (Display.tutorial == null || !Tutorial.visible) {
            super.paint(graphics);
        }
    }

    public final void paintPlots(final Graphics graphics) {
        Game.getInstance().render(graphics);
        // The arrow marks the highlighted plot during a pick, else the cursor cell; it bobs down
        // by animPhase / 2, up to 3 pixels before scaling.
        if (FarmScreen.keyboardCursor >= 0) {
            if (this.animPhase >= 8) {
                this.animPhase = 0;
            }
            final Plot plot = (Plot) FarmScreen.cells.elementAt(FarmScreen.keyboardCursor);
            graphics.drawImage(Game.arrowImage, plot.x * View.scale, (plot.y - 24 + this.animPhase / 2) * View.scale, 3);
            ++this.animPhase;
        }
        else if (Display.popupDepth == 0 && FarmScreen.cursorCell != null && FarmScreen.cursorCell.x != -1 && ObjectLists.levelIndex != 25) {
            if (this.animPhase >= 8) {
                this.animPhase = 0;
            }
            graphics.drawImage(Game.arrowImage, (FarmScreen.cursorCell.x * ObjectLists.tileSize + ObjectLists.tileSize / 2) * View.scale, (FarmScreen.cursorCell.y * ObjectLists.tileSize - 4 + this.animPhase / 2) * View.scale, 3);
            ++this.animPhase;
        }
        if (ObjectLists.levelIndex != 25) {
            // The owner's name sits 26 right of and 14 above homeCell; (scale - 1) * 7 moves it
            // further down on scaled screens.
            Display.nameFont.drawString(graphics, this.ownerName, (FarmScreen.homeCell.x + 26) * View.scale, (FarmScreen.homeCell.y - 14) * View.scale + (View.scale - 1) * 7, 2);
        }
        Display.paintHud(graphics);
        ObjectLists.drawProjectiles(graphics);
    }

    /**
     * Replaces all four item vectors and fills labels: seeds take crop names; player items below
     * 50 take crop icons and names, and 50 to 99 take animal icons plus a prefixed name for kind 1
     * or 2. Ids from 100 up, and other animal kinds, keep their label.
     */
    public static void setItems(final Vector vector, final Vector vector2, final Vector stockItems, final Vector extraItems) {
        FarmScreen.inventoryItems = vector;
        for (int size = vector.size(), i = 0; i < size; ++i) {
            final Item item = (Item) FarmScreen.inventoryItems.elementAt(i);
            final CropDef cropDef = ObjectTable.findCrop(item.id);
            if (cropDef != null) {
                item.label = cropDef.name;
            }
        }
        FarmScreen.playerItems = vector2;
        for (int size2 = vector2.size(), j = 0; j < size2; ++j) {
            final Item item2 = (Item) FarmScreen.playerItems.elementAt(j);
            if (item2.id < 50) {
                item2.stats[0] = ObjectTable.findCrop(item2.id).icon;
                item2.label = ObjectTable.findCrop(item2.id).name;
            }
            else {
                if (item2.id >= 100) {
                    continue;
                }
                item2.stats[0] = ObjectTable.getAnimal(item2.id).icon;
                if (ObjectTable.getAnimal(item2.id).kind == 1) {
                    item2.label = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(Strings.kindOnePrefix)).append(" ").append(ObjectTable.getAnimal(item2.id).name)));
                }
                else {
                    if (ObjectTable.getAnimal(item2.id).kind != 2) {
                        continue;
                    }
                    item2.label = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(Strings.kindTwoPrefix)).append(" ").append(ObjectTable.getAnimal(item2.id).name)));
                }
            }
        }
        FarmScreen.stockItems = stockItems;
        FarmScreen.extraItems = extraItems;
    }

    /**
     * Linear search that matches an item id against the anchorX of each ObjectTable.items entry;
     * returns null when none matches.
     */
    public static SpriteFrame findItemDef(final int itemId) {
        for (int i = 0; i < ObjectTable.items.size(); ++i) {
            final SpriteFrame spriteFrame = (SpriteFrame) ObjectTable.items.elementAt(i);
            if (spriteFrame.anchorX == itemId) {
                return spriteFrame;
            }
        }
        return null;
    }

    /**
     * Stores the new money total at index b, then files the item by id: 111 and up merge into
     * stockItems, below 50 merge into inventoryItems, other ids are not stored. A count of 0 or
     * less stops after the money update.
     */
    public static void addItem(final Item item, final int n, final byte b) {
        GameMidletNothing.player.money[b] = n;
        if (item.id >= 50 && item.id <= 100) {
            FarmScreen.cells = null;
        }
        if (item.count <= 0) {
            return;
        }
        // Merging adds counts to an existing stack; a new stock item takes its label from
        // findItemDef.
        if (item.id >= 111) {
            final Item item2 = Item.findById(FarmScreen.stockItems, item.id);
            if (item2 != null) {
                item2.count += item.count;
                return;
            }
            item.label = findItemDef(item.id).label;
            FarmScreen.stockItems.addElement(item);
            return;
        }
        // A new seed stack takes its label from the crop name.
        if (item.id <= 100 && item.id < 50) {
            final Item item3 = Item.findById(FarmScreen.inventoryItems, item.id);
            if (item3 != null) {
                item3.count += item.count;
            }
            else {
                FarmScreen.inventoryItems.addElement(item);
                item.label = ObjectTable.findCrop(item.id).name;
            }
            if (FarmScreen.inventoryItems.size() == 0) {
                FarmScreen.inventoryItems.addElement(item);
            }
        }
    }

    /**
     * Builds the farm scene from server data. A visit needs the owner in ObjectLists, else it
     * stops with a message, and it empties the food-particle lists. Unless reloadOnEnter was
     * cleared, the level is rebuilt when not already on levels 24 or 53, and plot sprites are
     * recreated.
     */
    public final void enterFarm(final int farmId, final Vector cells, final Vector farmAnimals, final byte extraCols, final byte extraRows) {
        FarmScreen.extraCols = extraCols;
        FarmScreen.extraRows = extraRows;
        FarmScreen.farmId = farmId;
        VisitState.stealing = false;
        if (farmId != GameMidletNothing.player.id) {
            final GameObject owner = ObjectLists.findMonsterById(farmId);
            if (owner == null) {
                Display.showMessage(Strings.ownerNotFoundMessage);
                return;
            }
            if (owner.name == null) {
                owner.loadName(owner.nameId);
            }
            this.ownerName = owner.name;
            FarmScreen.animalLists[0].removeAllElements();
            FarmScreen.animalLists[1].removeAllElements();
        }
        else {
            this.ownerName = GameMidletNothing.player.name;
        }
        FarmScreen.cells = cells;
        // Animals from the call are taken only when not on a farm level and the current list is
        // empty; on the farm the existing list is kept.
        if (ObjectLists.levelIndex != 24 && ObjectLists.levelIndex != 53 && FarmScreen.farmAnimals.size() == 0) {
            FarmScreen.farmAnimals = farmAnimals;
        }
        updateAnimals();
        if (this.reloadOnEnter) {
            // The map rebuild runs only when arriving from another level; reloads on levels 24 and
            // 53 just refresh plots.
            if (ObjectLists.levelIndex != 24 && ObjectLists.levelIndex != 53) {
                FarmScreen.cursorCell = new Point();
                FarmScreen.actionMode = -1;
                this.actionTicks = 0;
                FarmFields.selection = -1;
                VisitState.selection = -1;
                this.plots = new Point[4];
                Display.world.loadLevel(25);
                Display.loadState = 0;
                try {
                    FarmScreen.gridOffsetX = FarmLayout.baseWidth + extraRows;
                    FarmScreen.gridOffsetY = FarmFields.baseHeight + extraCols;
                    // The two widened columns: n from leftAnchor and n2 two tiles past
                    // rightAnchor, both counted in 24-pixel tiles.
                    final int n = FarmScreen.leftAnchor.x / 24;
                    final int n2 = FarmScreen.rightAnchor.x / 24 + 2;
                    final InputStream stream = ObjectLists.openLevelData(25);
                    // Tile ids are read one byte each, for as many bytes as available() reports.
                    ObjectLists.tileIds = new short[stream.available()];
                    for (int i = 0; i < ObjectLists.tileIds.length; ++i) {
                        ObjectLists.tileIds[i] = (short) stream.read();
                    }
                    stream.close();
                    // widen the map by duplicating the columns at both anchors
                    final short[] array = new short[ObjectLists.tileIds.length + ObjectLists.mapHeight * (extraRows + extraCols)];
                    int j = 0;
                    // Each column n tile is repeated extraRows extra times and each column n2 tile
                    // extraCols times. Example: mapWidth 30 with extraRows 2 and extraCols 1 gives
                    // rows of 33.
                    for (int k = 0; k < ObjectLists.tileIds.length; ++k) {
                        array[j] = ObjectLists.tileIds[k];
                        ++j;
                        if (k % ObjectLists.mapWidth == n) {
                            for (int l = 0; l < extraRows; ++l) {
                                array[j] = ObjectLists.tileIds[k];
                                ++j;
                            }
                        }
                        if (k % ObjectLists.mapWidth == n2) {
                            for (int n3 = 0; n3 < extraCols; ++n3) {
                                array[j] = ObjectLists.tileIds[k];
                                ++j;
                            }
                        }
                    }
                    // mapWidth grows by the same amount, so row arithmetic matches the new array.
                    ObjectLists.mapWidth += extraRows + extraCols;
                    ObjectLists.tileIds = array;
                    ObjectLists.sprites.removeAllElements();
                    Display.world.parseLevel(null, ObjectLists.levelIndex + 1, true);
                    ((Sprite) GameMidletNothing.player).x += extraCols * 24;
                    // Sprite type 849 goes on a random tile centre within gridOffsetX - 2 columns
                    // and three rows from leftAnchor.
                    ObjectLists.addSprite(849, FarmScreen.leftAnchor.x + 12 + MathUtil.random(FarmScreen.gridOffsetX - 2) * 24, FarmScreen.leftAnchor.y + 12 + MathUtil.random(3) * 24);
                }
                catch (Exception ex) {
                    // Any failure while reading or widening is printed and setup continues with
                    // whatever map state was reached.
                    ex.printStackTrace();
                }
                FarmScreen.zoneOne = new Vector();
                FarmScreen.zoneTwo = new Vector();
                // Product markers for kind 1 go from Garden.origin and for kind 2 from Pen.origin,
                // into fresh zone vectors.
                spawnProducts(1, Garden.origin, (byte) 87, -8, FarmScreen.zoneOne);
                spawnProducts(2, Pen.origin, (byte) 86, -7, FarmScreen.zoneTwo);
                for (int size = FarmScreen.farmAnimals.size(), n4 = 0; n4 < size; ++n4) {
                    final Soldier soldier = (Soldier) FarmScreen.farmAnimals.elementAt(n4);
                    soldier.onSpawn();
                    ObjectLists.monsters.addElement(soldier);
                }
                // The player walks on the farm too (the level spawns it only with a profile).
                if (!ObjectLists.monsters.contains(GameMidletNothing.player)) {
                    ObjectLists.spawnMonster(GameMidletNothing.player);
                }
                Display.loadState = 1;
                Display.closeDialog();
            }
            // Old plot sprites, buy-land markers and layers 100 to 799 are removed so layoutPlots
            // can add them again without duplicates; the index steps back after each removal.
            for (int n5 = 0; n5 < ObjectLists.sprites.size(); ++n5) {
                final WorldObject worldObject = (WorldObject) ObjectLists.sprites.elementAt(n5);
                if ((worldObject.layer < 800 && worldObject.layer >= 100) || worldObject.layer == -3 || worldObject instanceof Plot) {
                    ObjectLists.sprites.removeElement(worldObject);
                    --n5;
                }
            }
            this.layoutPlots();
            this.lastSaveTime = System.currentTimeMillis();
            this.lastSecondTime = System.currentTimeMillis();
            // show runs only when another screen is current.
            if (Display.currentScreen != this) {
                super.show();
            }
            if (Display.tutorialActive) {
                Tutorial.advance();
            }
            ((Entity) GameMidletNothing.player).targetX = ((Sprite) GameMidletNothing.player).x;
            ((Entity) GameMidletNothing.player).targetY = ((Sprite) GameMidletNothing.player).y;
        }
        // A false reloadOnEnter from loadFarm covers one call only.
        this.reloadOnEnter = true;
    }

    /**
     * Adds one marker per animal type of kind n that has a product, 24 pixels apart right of
     * origin; the tile under each gets type b and sprite n2. Example: types 60, 60 and 61 give
     * markers at origin.x and origin.x + 24.
     */
    private static void spawnProducts(final int n, final Point point, final byte b, final int n2, final Vector vector) {
        int n3 = 0;
        for (int i = 0; i < FarmScreen.farmAnimals.size(); ++i) {
            final Soldier soldier = (Soldier) FarmScreen.farmAnimals.elementAt(i);
            final AnimalDef animalDef = ObjectTable.getAnimal(soldier.unitType);
            if (animalDef.kind == n && animalDef.productId != -1) {
                boolean b2 = false;
                for (int j = 0; j < vector.size(); ++j) {
                    final Point point2 = (Point) vector.elementAt(j);
                    if (point2.z == soldier.unitType) {
                        b2 = true;
                        break;
                    }
                }
                if (!b2) {
                    final int n4 = point.x + n3 * 24;
                    vector.addElement(new Point(n4, point.y, soldier.unitType));
                    final int tileIndex = ObjectLists.tileIndexAt(n4, point.y);
                    ObjectLists.tileTypes[tileIndex] = b;
                    ObjectLists.addSprite(n2, n4, point.y);
                    ++n3;
                }
            }
        }
    }

    /**
     * Gives every animal of the same type the same homeX, taken from the first animal of that
     * type, and sets each animal's growth frame. The frame is ageSeconds / (growTime minutes / 3),
     * capped at 2; e.g. growTime 30 gives a step of 600, and ageSeconds 1300 gives frame 2.
     */
    public static void updateAnimals() {
        final Vector vector = new Vector();
        for (int i = 0; i < FarmScreen.farmAnimals.size(); ++i) {
            final Soldier soldier = (Soldier) FarmScreen.farmAnimals.elementAt(i);
            final AnimalDef animalDef = ObjectTable.getAnimal(soldier.unitType);
            // Only FarmAnimal instances get homeX; the frame rules below apply to every soldier.
            if (soldier instanceof FarmAnimal) {
                boolean b = false;
                for (int j = 0; j < vector.size(); ++j) {
                    final Point point = (Point) vector.elementAt(j);
                    if (point.z == soldier.unitType) {
                        ((FarmAnimal) soldier).homeX = point.x;
                        b = true;
                        break;
                    }
                }
                if (!b) {
                    ((FarmAnimal) soldier).homeX = soldier.id;
                    vector.addElement(new Point(soldier.id, 0, soldier.unitType));
                }
            }
            final int n = animalDef.growTime * 60 / 3;
            // A zero step leaves frameIndex unchanged instead of dividing by it.
            if (n > 0) {
                soldier.frameIndex = soldier.ageSeconds / n;
            }
            if (soldier.frameIndex > 2) {
                soldier.frameIndex = 2;
            }
            // Animals with ageSeconds -1, and every kind 3 animal, always show frame 0.
            if (soldier.ageSeconds == -1 || animalDef.kind == 3) {
                soldier.frameIndex = 0;
            }
        }
    }

    /**
     * Applies a planted seed locally on farm levels: the crop, planted look, stage 0, cleared
     * problems, zero ages, fertility 100 and stolen 0. One seed leaves the stack, and an emptied
     * stack is removed. Nothing changes when the seed id is not in inventoryItems.
     */
    public final void plantCrop(final int n, final int n2) {
        if (ObjectLists.levelIndex != 24 && ObjectLists.levelIndex != 53) {
            return;
        }
        final Item item = Item.findById(FarmScreen.inventoryItems, n2);
        if (item != null) {
            final Plot plot = (Plot) FarmScreen.cells.elementAt(n);
            plot.cropId = n2;
            plot.tileState = this.cellStates[4];
            ObjectLists.tileIds[plot.gridY * ObjectLists.mapWidth + plot.gridX] = plot.tileState;
            plot.stage = 0;
            plot.infested = false;
            plot.weedy = false;
            plot.ageMinutes = 0;
            plot.ageSeconds = 0L;
            plot.fertility = 100;
            plot.stolen = 0;
            --item.count;
            if (item.count <= 0) {
                FarmScreen.inventoryItems.removeElement(item);
            }
        }
    }

    /**
     * Derives a plot's stage and tile from its ageMinutes. Stages run 0 to 5 in steps of the crop's
     * growTime minutes / 5; e.g. growTime 1 gives a 12-second step, so ageMinutes 30 is stage 2.
     * Stage 6 means dead: negative time, wilted past wiltTime, or fully taken (stolen 100).
     */
    public final void refreshPlot(final int n) {
        final Plot plot = (Plot) FarmScreen.cells.elementAt(n);
        if (plot.cropId == -1) {
            plot.tileState = this.cellStates[2];
        }
        else {
            final CropDef cropDef = ObjectTable.findCrop(plot.cropId);
            final int n2 = cropDef.growTime * 60 / 5;
            plot.stage = plot.ageMinutes / n2;
            if (plot.stage >= 5) {
                plot.stage = 5;
            }
            // Wilting counts only time beyond growTime: with growTime 2 and wiltTime 1, ageMinutes
            // past 180 is dead.
            if (plot.ageMinutes < 0 || (cropDef.wiltTime != -1 && plot.ageMinutes - cropDef.growTime * 60 > cropDef.wiltTime * 60) || plot.stolen == 100 || plot.stage < 0) {
                plot.stage = 6;
            }
            if (plot.needsWater) {
                plot.tileState = this.cellStates[3];
            }
            else {
                plot.tileState = this.cellStates[4];
            }
        }
        // The tile under the plot always takes the new look, including the no-crop look.
        ObjectLists.tileIds[plot.gridY * ObjectLists.mapWidth + plot.gridX] = plot.tileState;
    }

    /**
     * Records n2 harvested units of the plot's crop. On the own farm the plot becomes dead and
     * fully taken, so refreshPlot keeps it at stage 6; a visitor's take leaves the plot as it is.
     */
    public static void addHarvest(final int n, final int n2) {
        final Plot plot = (Plot) FarmScreen.cells.elementAt(n);
        if (FarmScreen.farmId == GameMidletNothing.player.id) {
            plot.stage = 6;
            plot.stolen = 100;
            plot.infested = false;
            plot.weedy = false;
        }
        // Positive amounts float a number with the crop's image from its frame id at index 5.
        if (n2 > 0) {
            final CropDef cropDef = ObjectTable.findCrop(plot.cropId);
            final FrameRect frame = ObjectTable.frames[cropDef.frameIds[5]];
            Display.addFloatingNumber(n2, plot.gridX * ObjectLists.tileSize + 11, plot.gridY * ObjectLists.tileSize, MathUtil.cropImage(frame.x * View.scale, frame.y * View.scale, frame.width * View.scale, frame.height * View.scale, ObjectTable.images[frame.imageIndex]), -1);
        }
        // The amount joins an existing playerItems stack or starts a new one whose id is the crop
        // id narrowed to a byte.
        final Item item = Item.findById(FarmScreen.playerItems, plot.cropId);
        if (item != null) {
            item.count += n2;
            return;
        }
        final Item item3 = new Item();
        item3.id = (byte) plot.cropId;
        item3.count = n2;
        item3.stats[0] = ObjectTable.findCrop(plot.cropId).icon;
        item3.label = ObjectTable.findCrop(plot.cropId).name;
        FarmScreen.playerItems.addElement(item3);
    }

    /**
     * Adds n2 products of animal n to playerItems under its type id, then floats the number above
     * that type's marker when an image and marker exist. Zero or negative amounts, or an unknown
     * animal, change nothing.
     */
    public static void addProduce(final int n, final int n2) {
        final Soldier animalById = findAnimalById(n);
        if (n2 <= 0 || animalById == null) {
            return;
        }
        final AnimalDef animalDef = ObjectTable.getAnimal(animalById.unitType);
        final Item item = Item.findById(FarmScreen.playerItems, animalById.unitType);
        if (item != null) {
            item.count += n2;
        }
        else {
            final Item item3 = new Item();
            item3.id = (short) animalById.unitType;
            item3.count = n2;
            item3.label = animalDef.name;
            item3.stats[0] = animalDef.icon;
            FarmScreen.playerItems.addElement(item3);
        }
        if (ImageCache.get(animalDef.productId) != null) {
            Point point = null;
            if (animalDef.kind == 1) {
                point = findCellByType(FarmScreen.zoneOne, animalById.unitType);
            }
            else if (animalDef.kind == 2) {
                point = findCellByType(FarmScreen.zoneTwo, animalById.unitType);
            }
            if (point != null) {
                Display.addFloatingNumber(n2, point.x, point.y - 25, ImageCache.get(animalDef.productId).image, -1);
            }
        }
    }

    private static Point findCellByType(final Vector vector, final int n) {
        for (int i = 0; i < vector.size(); ++i) {
            final Point point = (Point) vector.elementAt(i);
            if (point.z == n) {
                return point;
            }
        }
        return null;
    }

    /**
     * Ignored unless it concerns the farm on screen; otherwise stores the money total at index b
     * and shows the text.
     */
    public static void showFarmMessage(final int n, final int n2, final byte b, final String s) {
        if (n != FarmScreen.farmId) {
            return;
        }
        GameMidletNothing.player.money[b] = n2;
        Display.showMessage(s);
    }

    /**
     * Only sends the request; reloadOnEnter tells the next enterFarm whether to rebuild plots.
     */
    public final void loadFarm(final int id, final boolean reloadOnEnter) {
        this.reloadOnEnter = reloadOnEnter;
        SessionManager.getInstance().loadFarm(id);
    }

    public static void showInfo(final short itemId) {
        Display.showConfirm(Strings.itemInfoTitle, new ItemInfoHandler(itemId));
    }

    /**
     * Builds the shared commands; ids 0, 7, 2 and 3 have cases of the same number in handleKey.
     */
    public final void initCommands() {
        FarmScreen.cmdAction = new MenuItem(Strings.actionLabel, 0);
        FarmScreen.cmdMenuNormal = new MenuItem(Strings.menuLabel, 7);
        FarmScreen.cmdInspect = new MenuItem(null, 2);
        FarmScreen.cmdPondFood = new MenuItem(null, 3);
        this.leftCommand = FarmScreen.cmdMenuNormal;
    }

    /**
     * Fills the shop with three tabs: seeds and animals to buy, items to buy, and the sell list.
     */
    public final void showBuyMenu() {
        final Vector vector = new Vector();
        for (int i = 0; i < ObjectTable.seedTable.length; ++i) {
            vector.addElement(new SelectedUnitItem(Strings.actionLabel, i, i));
        }
        for (int j = 0, size = ObjectTable.animals.size(); j < size; ++j) {
            vector.addElement(new InfoMenuItem(Strings.actionLabel, j, (AnimalDef) ObjectTable.animals.elementAt(j), j));
        }
        ShopScreen.getInstance().clear();
        ShopScreen.getInstance().setTabs(new String[] { Strings.shopFirstTab, Strings.shopSecondTab, Strings.storageTab }, new Vector[] { vector, buildCropItems(), buildProductItems() }, null);
        // A tutorial that is active and not done is attached to the shop screen.
        if (Display.tutorialActive && !Tutorial.done) {
            Display.tutorial = new Tutorial();
            Display.tutorial.attach(ShopScreen.current);
        }
    }

    /**
     * Lists mirrored item definitions with a positive coin or gold price; showPurchase reads
     * anchorY and duration of the same definitions as those two prices.
     */
    private static Vector buildCropItems() {
        final Vector vector = new Vector();
        for (int i = 0; i < ObjectTable.items.size(); ++i) {
            final SpriteFrame spriteFrame = (SpriteFrame) ObjectTable.items.elementAt(i);
            if (spriteFrame.mirrored && (spriteFrame.duration > 0 || spriteFrame.anchorY > 0)) {
                vector.addElement(new ItemMenuItem(Strings.actionLabel, i, spriteFrame, i));
            }
        }
        return vector;
    }

    /**
     * Sell list: every playerItems stack, then every extraItems entry with its definition.
     */
    private static Vector buildProductItems() {
        final Vector vector = new Vector();
        for (int i = 0, size = FarmScreen.playerItems.size(); i < size; ++i) {
            final int index = i;
            final Item item = (Item) FarmScreen.playerItems.elementAt(index);
            vector.addElement(new SlotMenuItem(Strings.sellLabel, i, item, index));
        }
        for (int j = 0; j < FarmScreen.extraItems.size(); ++j) {
            final int n = j;
            final Item item = (Item) FarmScreen.extraItems.elementAt(j);
            final SpriteFrame inventoryItemSpec = findItemDef(item.id);
            vector.addElement(new SpecialItemMenuItem("", j, inventoryItemSpec, n, item));
        }
        return vector;
    }

    /**
     * Works only on the player's own farm; opens storage with the sell list and a warehouse tab
     * holding seeds first, then stock items, each by index.
     */
    public final void showSeedsMenu() {
        if (GameMidletNothing.player.id != FarmScreen.farmId) {
            Display.showMessage(Strings.notOwnFarmMessage);
            return;
        }
        System.out.println("aaaaaaaaaaaaaaa");
        final Vector vector = new Vector();
        for (int i = 0; i < FarmScreen.inventoryItems.size(); ++i) {
            vector.addElement(new EquipmentMenuItem("", i, i));
        }
        for (int j = 0; j < FarmScreen.stockItems.size(); ++j) {
            vector.addElement(new BagItemMenuItem("", j, j));
        }
        ShopScreen.getInstance().clear();
        ShopScreen.getInstance().setTabs(new String[] { Strings.storageTab, Strings.warehouseTab }, new Vector[] { buildProductItems(), vector }, null);
    }

    /**
     * Asks for a quantity first unless the type is 3 or one is set; prices by type (0 crop, 2
     * table entry, 4 item definition) times quantity then go to the purchase dialog. Other types
     * price at 0. Example: prices 5 and 1 with quantity 4 show 20 and 4.
     */
    public static void showPurchase(final int n, final int n2) {
        if (n2 != 3 && !ShopScreen.hasQuantity()) {
            ShopScreen.askQuantity();
            if (Display.tutorialActive) {
                Display.tutorial = new Tutorial();
                // Tutorial steps above 2 go back one when the quantity prompt opens.
                if (Tutorial.step > 2) {
                    Tutorial.step--;
                }
                Display.tutorial.attach(ShopScreen.current);
            }
            return;
        }
        final int quantity = ShopScreen.quantity();
        int n3 = 0;
        int n4 = 0;
        if (n2 == 0) {
            final CropDef cropDef = ObjectTable.findCrop(n);
            n3 = cropDef.prices[0];
            n4 = cropDef.prices[1];
        }
        else if (n2 == 2) {
            n3 = ObjectTable.getEntry(n).prices[0];
            n4 = ObjectTable.getEntry(n).prices[1];
        }
        else if (n2 == 4) {
            final SpriteFrame itemDef = findItemDef(n);
            if (itemDef != null) {
                n3 = itemDef.anchorY;
                n4 = itemDef.duration;
            }
        }
        Display.showPurchaseDialog(n3 * quantity, n4 * quantity, new PurchaseWithCoins(n, quantity), new PurchaseWithGold(n, quantity), null);
    }

    /**
     * Handles command ids from menus, dialogs and keys; arg is unused by the cases here.
     */
    public final void handleKey(final int id, final int arg) {
        switch (id) {
            case 0: {
                this.onActionAtCursor();
                return;
            }
            case 1: {
                // The main menu is blocked while stealing on a farm level, and while a tutorial is
                // loaded but hidden.
                if (VisitState.stealing && (ObjectLists.levelIndex == 24 || ObjectLists.levelIndex == 53) || Display.tutorial != null && !Tutorial.visible) {
                    break;
                }
                Display.popupMenu.show(this.menuItems, 0);
                return;
            }
            case 2: {
                // Treats the selected animal: flag 1 uses item 120, flag 0 item 121, low health
                // the first layer 6 item sent directly; each missing item shows its own message.
                // Only an animal needing none of these gets the care menu.
                final Soldier animalById = findAnimalById(((Entity) ObjectLists.selected).id);
                final Soldier soldier = animalById;
                int n3 = 0;
                if (soldier.statusFlags[1]) {
                    n3 = 1;
                    boolean b = false;
                    for (int i = 0; i < FarmScreen.stockItems.size(); ++i) {
                        final Item item = (Item) FarmScreen.stockItems.elementAt(i);
                        final SpriteFrame inventoryItemSpec = findItemDef(item.id);
                        if (inventoryItemSpec.anchorX == 120) {
                            this.startAnimalAction(inventoryItemSpec, item.id, soldier);
                            b = true;
                            break;
                        }
                    }
                    if (!b) {
                        Display.showMessage("Kho c\u1ee7a b\u1ea1n \u0111\u00e3 h\u1ebft thu\u1ed1c ti\u00eau ch\u1ea3y, xin v\u00e0o c\u1eeda h\u00e0ng \u0111\u1ec5 mua.");
                    }
                }
                if (soldier.statusFlags[0]) {
                    n3 = 1;
                    boolean b2 = false;
                    for (int j = 0; j < FarmScreen.stockItems.size(); ++j) {
                        final Item item2 = (Item) FarmScreen.stockItems.elementAt(j);
                        final SpriteFrame inventoryItemSpec2 = findItemDef(item2.id);
                        if (inventoryItemSpec2.anchorX == 121) {
                            this.startAnimalAction(inventoryItemSpec2, item2.id, soldier);
                            b2 = true;
                            break;
                        }
                    }
                    if (!b2) {
                        Display.showMessage("Kho c\u1ee7a b\u1ea1n \u0111\u00e3 h\u1ebft thu\u1ed1c c\u00fam, xin v\u00e0o c\u1eeda h\u00e0ng \u0111\u1ec5 mua.");
                    }
                }
                if (soldier.healthPercent < 50) {
                    n3 = 1;
                    boolean b3 = false;
                    for (int k = 0; k < FarmScreen.stockItems.size(); ++k) {
                        final Item item3 = (Item) FarmScreen.stockItems.elementAt(k);
                        if (findItemDef(item3.id).layer == 6) {
                            SessionManager.getInstance().useItem(FarmScreen.farmId, ((Entity) ObjectLists.selected).id, item3.id);
                            b3 = true;
                            break;
                        }
                    }
                    if (!b3) {
                        Display.showMessage("Kho c\u1ee7a b\u1ea1n \u0111\u00e3 h\u1ebft thu\u1ed1c b\u1ed5, xin v\u00e0o c\u1eeda h\u00e0ng \u0111\u1ec5 mua.");
                    }
                }
                if (n3 == 0 && FarmScreen.actionMode == -1) {
                    final AnimalDef animalDef = ObjectTable.getAnimal(animalById.unitType);
                    final Vector vector = new Vector();
                    for (int l = 0; l < FarmScreen.stockItems.size(); ++l) {
                        final Item item4 = (Item) FarmScreen.stockItems.elementAt(l);
                        final SpriteFrame inventoryItemSpec3 = findItemDef(item4.id);
                        // Care entries: items outside layers 4 and 5, not paletteIndex 0, matching
                        // the animal's kind, or paletteIndex 101, or 100 for kinds other than 4.
                        if (inventoryItemSpec3.layer != 4 && inventoryItemSpec3.layer != 5 && inventoryItemSpec3.paletteIndex != 0 && (inventoryItemSpec3.paletteIndex == animalDef.kind || inventoryItemSpec3.paletteIndex == 101 || (inventoryItemSpec3.paletteIndex == 100 && animalDef.kind != 4))) {
                            vector.addElement(new ItemChoice(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(inventoryItemSpec3.label)).append("(").append(item4.count).append(")"))), 4, l, inventoryItemSpec3));
                        }
                    }
                    for (int n5 = 0; n5 < FarmScreen.stockItems.size(); ++n5) {
                        final Item item5 = (Item) FarmScreen.stockItems.elementAt(n5);
                        final SpriteFrame inventoryItemSpec4 = findItemDef(item5.id);
                        // Feed (layer 5) of the animal's kind, for kinds 1 and 4, shows count
                        // minus particles in flight: kind 4 subtracts list 1 and kind 1 list 0.
                        // Example: 6 feed with 2 in flight shows 4.
                        if (inventoryItemSpec4.paletteIndex == animalDef.kind && inventoryItemSpec4.layer == 5 && (animalDef.kind == 4 || animalDef.kind == 1)) {
                            int n6 = item5.count;
                            if (animalDef.kind == 4) {
                                n6 -= FarmScreen.animalLists[1].size();
                            }
                            else if (animalDef.kind == 1) {
                                n6 -= FarmScreen.animalLists[0].size();
                            }
                            vector.addElement(new ItemChoice(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(inventoryItemSpec4.label)).append("(").append(n6).append(")"))), 3, n5, inventoryItemSpec4));
                        }
                    }
                    vector.addElement(new SellAnimalChoice(Strings.sellLabel));
                    int size = ObjectLists.tileSize * View.scale;
                    if (Display.largeScreen) {
                        size += size / 3;
                    }
                    Display.popupMenu.showAt(vector, Display.popupAnchor, size, size);
                    return;
                }
                return;
            }
            case 3: {
                this.showPondFoodMenu();
                return;
            }
            case 4: {
                this.addBuyMenu();
                return;
            }
            case 5: {
                // Cancels picking: empties the queue and every queued flag, unlocks the camera and
                // restores the normal left command.
                this.leftCommand = FarmScreen.cmdMenuNormal;
                this.selectMode = false;
                Camera.locked = false;
                this.harvestMode = false;
                this.walkPath.removeAllElements();
                for (int i = 0; i < FarmScreen.cells.size(); ++i) {
                    ((Plot) FarmScreen.cells.elementAt(i)).queued = false;
                }
                FarmScreen.keyboardCursor = -1;
                FarmScreen.chosenSeed = -1;
                FarmScreen.touchDragging = false;
                return;
            }
            case 6: {
                showSeedMenu();
                return;
            }
            case 7: {
                final Vector vector2 = new Vector();
                // Opens the farm menu with commands 10, 8, 9 and 20 plus a leave entry.
                vector2.addElement(new MenuItem("Ch\u0103m s\u00f3c v\u1eadt nu\u00f4i", 10));
                vector2.addElement(new MenuItem("Gieo h\u1ea1t", 8));
                vector2.addElement(new MenuItem("Ch\u0103m s\u00f3c c\u00e2y tr\u1ed3ng", 9));
                vector2.addElement(new MenuItem(Strings.extraMenuLabel, 20));
                vector2.addElement(new MenuItem("R\u1eddi n\u00f4ng tr\u1ea1i", new LeaveFarmAction()));
                Display.popupMenu.show(vector2, 0);
                return;
            }
            case 8: {
                // Ends the sick-animal walk, clears its commands and resets the scan to the first
                // animal.
                FarmScreen.treatingSick = false;
                this.rightCommand = null;
                this.centerCommand = null;
                this.leftCommand = FarmScreen.cmdMenuNormal;
                this.nextIndex = 0;
                Camera.getInstance();
                Camera.locked = false;
                return;
            }
            case 9: {
                // Skips the current animal and rescans from the next one.
                ++this.nextIndex;
                this.onCommand(10, -1);
                return;
            }
            case 51: {
                // Options 51 and 52 send the choice and reload with a rebuild; lastSaveTime
                // restarts so the 300-second reload waits.
                SessionManager.getInstance().chooseOption(FarmScreen.farmId, 1);
                this.lastSaveTime = System.currentTimeMillis();
                this.loadFarm(FarmScreen.farmId, true);
                return;
            }
            case 52: {
                SessionManager.getInstance().chooseOption(FarmScreen.farmId, 2);
                this.lastSaveTime = System.currentTimeMillis();
                this.loadFarm(FarmScreen.farmId, true);
                return;
            }
            case 53: {
                // Confirms clearing: mode 0 with no item id, so finishAction changes the tile
                // locally.
                this.selectAction((byte) 0, -1);
                Display.closeDialog();
                return;
            }
            case 54: {
                this.leaveFarm();
                break;
            }
            default: {
                break;
            }
        }
    }

    public static void showAnimalPurchase(final AnimalDef animalDef) {
        Display.showPurchaseDialog(animalDef.prices[0], animalDef.prices[1], new BuyAnimalWithCoins(animalDef), new BuyAnimalWithGold(animalDef), null);
    }

    /**
     * Hides the popup and asks for confirmation (id 54, which leaves) only on farm levels.
     */
    public static void confirmLeave() {
        if (ObjectLists.levelIndex == 24 || ObjectLists.levelIndex == 53) {
            final PopupMenu popupMenu = Display.popupMenu;
            Display.popupMenu.dragging = false;
            popupMenu.visible = false;
            Display.showConfirm(Strings.leaveConfirmMessage, 54);
        }
    }

    /**
     * Sends a use request only when the item is in stock.
     */
    public static boolean useStockItem(final short n, final int n2) {
        if (Item.findById(FarmScreen.stockItems, n) == null) {
            return false;
        }
        SessionManager.getInstance().useItem(FarmScreen.farmId, n2, n);
        return false;
    }

    /**
     * Lists feed (layer 5) for the given palette or the shared 101 palette; this popup uses the
     * plain scaled tile size, not the larger one.
     */
    public static void showTroughFoodMenu(final byte b, final byte b2) {
        final Vector vector = new Vector();
        for (int i = 0; i < FarmScreen.stockItems.size(); ++i) {
            final Item item = (Item) FarmScreen.stockItems.elementAt(i);
            final SpriteFrame inventoryItemSpec = findItemDef(item.id);
            if (inventoryItemSpec.paletteIndex == b || inventoryItemSpec.paletteIndex == 101) {
                if (inventoryItemSpec.layer == 5) {
                    vector.addElement(new ItemChoice(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(inventoryItemSpec.label)).append("(").append(item.count).append(")"))), new FeedChoiceAction(b, item), inventoryItemSpec));
                }
            }
        }
        Display.popupMenu.showAt(vector, Display.popupAnchor, ObjectLists.tileSize * View.scale, ObjectLists.tileSize * View.scale);
    }

    /**
     * When stealing on another farm it floats the steal text above the marker and, with batching,
     * queues the request in pendingActions, which onSlotChosen creates beforehand when stealing.
     */
    private void collectProduct(final Soldier soldier, final Point point) {
        if (VisitState.stealing && FarmScreen.farmId != GameMidletNothing.player.id) {
            Display.addFloatingText(Strings.stealText, point.x, point.y - 25, 1, -1);
            if (VisitState.batchSize > 0) {
                this.pendingActions.addElement(new CollectProductAction(soldier));
                return;
            }
            SessionManager.getInstance().collectProduct(FarmScreen.farmId, soldier.id);
            return;
        }
        SessionManager.getInstance().collectProduct(FarmScreen.farmId, soldier.id);
    }

    /**
     * Collects the product of the chosen marker for every ready animal (productReady > 0) of that
     * type and kind. On another player's farm this counts as stealing, and collections may be
     * batched in pendingActions.
     */
    public final void onSlotChosen(final int n, final int n2, final Vector vector) {
        // An index outside vector is ignored.
        if (n2 < 0 || n2 >= vector.size()) {
            return;
        }
        if (GameMidletNothing.player.id != FarmScreen.farmId) {
            VisitState.stealing = true;
        }
        if (VisitState.stealing && this.pendingActions == null) {
            this.pendingActions = new Vector();
        }
        final Point point = (Point) vector.elementAt(n2);
        for (int i = 0; i < FarmScreen.farmAnimals.size(); ++i) {
            final Soldier soldier = (Soldier) FarmScreen.farmAnimals.elementAt(i);
            final AnimalDef animalDef = ObjectTable.getAnimal(soldier.unitType);
            if (soldier.productReady > 0 && point.z == soldier.unitType) {
                // productReady is cleared for every ready animal of the chosen type, even when its
                // kind does not match n.
                soldier.productReady = 0;
                if (n == 1 && animalDef.kind == n) {
                    this.collectProduct(soldier, Garden.origin);
                }
                if (n == 2 && animalDef.kind == n) {
                    this.collectProduct(soldier, Pen.origin);
                }
            }
        }
    }

    /**
     * Stores the new money total at index 1, reports the amount, and removes the sold entry from
     * playerItems or, if absent there, from extraItems.
     */
    public final void onItemSold(final int n, final int n2, final short n3) {
        GameMidletNothing.player.money[1] = n2;
        Display.showMessage(Strings.soldPrefix + n + Strings.soldSuffix);
        final Item item = Item.findById(FarmScreen.playerItems, n3);
        if (item == null) {
            final Item item2 = Item.findById(FarmScreen.extraItems, n3);
            FarmScreen.extraItems.removeElement(item2);
        }
        else {
            FarmScreen.playerItems.removeElement(item);
        }
        // An open shop is rebuilt: on level 25 the buy menu at its third tab, elsewhere the
        // storage menu.
        if (Display.currentScreen == ShopScreen.getInstance()) {
            ShopScreen.getInstance().rebuild();
            if (ObjectLists.levelIndex == 25) {
                this.showBuyMenu();
                ShopScreen.getInstance().selectTab(2);
            }
            else {
                this.showSeedsMenu();
            }
        }
        Display.closeDialog();
    }

    /**
     * Floats the gain above the sold animal using its current growth frame, then drops it from
     * both lists. The new total is stored even when the animal is not found.
     */
    public static void onAnimalSold(final int n, final int n2) {
        final Soldier animalById = findAnimalById(n);
        if (animalById != null) {
            // The gain is the new total minus the old one: 500 before and 650 after floats 150.
            final int n3 = n2 - GameMidletNothing.player.money[1];
            ObjectLists.selected = null;
            final AnimalDef animalDef = ObjectTable.getAnimal(animalById.unitType);
            final Image image = ImageCache.get(animalDef.frameIcons[animalById.frameIndex]).image;
            Display.addFloatingNumber(n3, animalById.x, animalById.y - 7, MathUtil.cropImage(0, animalById.frame * animalById.height, image.getWidth(), animalById.height, image), -1);
            FarmScreen.farmAnimals.removeElement(animalById);
            ObjectLists.monsters.removeElement(animalById);
        }
        GameMidletNothing.player.money[1] = n2;
    }

    public static void showFoodInfo(final byte kind, final String text) {
        Display.showConfirm(text, new ChoiceHandler(kind));
    }

    /**
     * Runs batched requests in queue order, clears selections, the queue and the right command,
     * then switches to scene 25.
     */
    public final void leaveFarm() {
        if (this.pendingActions != null) {
            for (int i = 0; i < this.pendingActions.size(); ++i) {
                ((Action) this.pendingActions.elementAt(i)).run();
            }
        }
        FarmFields.selection = -1;
        VisitState.selection = -1;
        this.pendingActions = null;
        this.rightCommand = null;
        SceneManager.getInstance().changeScene(25, 0);
    }

    /**
     * Dropping batched requests first means leaving runs none of them.
     */
    public final void reset() {
        this.pendingActions = null;
        this.leaveFarm();
    }

    /**
     * Linear search by id; returns null when the animal is not on this farm.
     */
    public static Soldier findAnimalById(final int id) {
        for (int i = 0; i < FarmScreen.farmAnimals.size(); ++i) {
            final Soldier soldier = (Soldier) FarmScreen.farmAnimals.elementAt(i);
            if (soldier.id == id) {
                return soldier;
            }
        }
        return null;
    }

    /**
     * Static bridges give task and choice classes access to private methods of a given screen.
     */
    static void runSelectAction(final FarmScreen farmScreen, final byte mode, final int itemId) {
        farmScreen.selectAction(mode, itemId);
    }

    /**
     * A living crop needs confirmation (handleKey case 53); otherwise clearing starts at once.
     */
    static void confirmClearPlot(final FarmScreen farmScreen, final Plot plot) {
        if (plot.cropId != -1 && plot.stage < 6) {
            Display.showConfirm(Strings.confirmClearMessage, 53);
            return;
        }
        farmScreen.selectAction((byte) 0, -1);
        Display.closeDialog();
    }

    static void runPlantSeed(final int n, final int n2) {
        plantSeed(n, n2);
    }

    static void runStartWalk(final FarmScreen farmScreen) {
        farmScreen.startWalk();
    }

    /**
     * Gives other classes the current seed vector, which setItems may replace.
     */
    static Vector getInventoryItems() {
        return inventoryItems;
    }

    static void runStartAnimalAction(final FarmScreen farmScreen, final SpriteFrame spriteFrame, final short n, final Soldier soldier) {
        farmScreen.startAnimalAction(spriteFrame, n, soldier);
    }
}
