/*
 * Exercises the farm screen end to end over a loopback socket that the client connects to once for
 * the whole class. Each test enters the farm from the world map and drives FarmScreen with keys,
 * commands, taps and actions. sent reads the request frames the client writes, while with, answer
 * and sendFarm feed server answers straight into NetworkPacketHandler. idle waits for an action to
 * end and one more frame to run. setUp drains leftover frames, and tearDown leaves the farm,
 * resets the player and shows the earlier screen again.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Farm jobs through FarmScreen: requests read on a loopback server, answers handed to NPH. */
public class FarmTest {
    /**
     * Owner id of the visited farm, and the farmId that makes the storage refuse in the storage
     * test.
     */
    static final int FRIEND = 1002;
    // Plots: crop, minutes, dry, weedy, pests, fertility, stolen. Animals: id, type, seconds, health, flu, diarrhoea, ready.
    static final int[] RIPE = {0, 70, 0, 0, 0, 100, 0}, EMPTY = {-1, 0, 0, 0, 0, 100, 0}, DRY = {1, 40, 1, 0, 0, 100, 0};
    // One connection for the class: each connect leaves a 10 s watchdog behind.
    private static ServerSocket server;
    private static Socket socket;
    private static DataInputStream peer;
    /**
     * Time of the class connect, from which disconnect counts the watchdog's delay.
     */
    private static long connectedAt;
    private BaseScreen shown;
    private FarmScreen farm;
    private int me;
    /**
     * The answer payload being built; with replaces both, and sendFarm and enterOwnFarm keep
     * writing to out after it returns.
     */
    private ByteArrayOutputStream bytes;
    private DataOutputStream out;

    @BeforeClass
    public static void connect() throws Exception {
        Host.start();
        // Port 0 takes a free port, and the listening socket queues the client's connect in its
        // backlog of one.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        connectedAt = System.currentTimeMillis();
        // run is called on this thread, so the connect completes before accept, which then takes
        // the queued connection.
        new ConnectTask(NetworkClient.getInstance(), "socket://127.0.0.1:" + server.getLocalPort()).run();
        socket = server.accept();
        peer = new DataInputStream(socket.getInputStream());
    }

    @AfterClass
    public static void disconnect() throws Exception {
        NetworkClient.getInstance().disconnect();
        server.close();
        // the connect's watchdog wakes before another class connects
        Thread.sleep(Math.max(0, connectedAt + 10500 - System.currentTimeMillis()));
    }

    @Before
    public void setUp() throws Exception {
        farm = FarmScreen.getInstance();
        shown = Display.currentScreen;
        me = GameMidletNothing.player.id;
        // frames a previous test left unread
        socket.setSoTimeout(100);
        // sent(0) discards frames until none arrives within 100 ms; the timeout ends the drain and
        // restores 5 s for the test's own reads.
        try {
            while (true) {
                sent(0);
            }
        } catch (SocketTimeoutException e) {
            socket.setSoTimeout(5000);
        }
    }

    @After
    public void tearDown() throws Exception {
        Display.closeMenu();
        // Command 5 goes to the farm only while a grid is loaded; command 8 always follows, and
        // cells is cleared so the next test starts without a grid.
        if (FarmScreen.cells != null) {
            farm.handleKey(5, -1);
        }
        farm.handleKey(8, -1);
        FarmScreen.cells = null;
        GameMidletNothing.player.resetState();
        shown.show();
    }

    /**
     * Reads frames made of a type byte, an int length and that many payload bytes, skipping other
     * types, and returns the payload as big-endian ints; an 8-byte type-34 payload gives two ints
     * such as {me, 0}.
     */
    private int[] sent(int type) throws Exception {
        while (true) {
            byte t = peer.readByte();
            byte[] payload = new byte[peer.readInt()];
            peer.readFully(payload);
            if (t == type) {
                int[] ints = new int[payload.length / 4];
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = in.readInt();
                }
                return ints;
            }
        }
    }

    // An answer's payload: Integer, Short, Byte, Boolean and String fields in order.
    private DataOutputStream with(Object... fields) throws Exception {
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        for (Object f : fields) {
            // The boxed type of each field picks its width: a literal 5 is written as 4 bytes and
            // (short) 2 as 2 bytes; any other type is cast to Integer and throws if it is not one.
            if (f instanceof Short) {
                out.writeShort((Short) f);
            } else if (f instanceof Byte) {
                out.writeByte((Byte) f);
            } else if (f instanceof Boolean) {
                out.writeBoolean((Boolean) f);
            } else if (f instanceof String) {
                out.writeUTF((String) f);
            } else {
                out.writeInt((Integer) f);
            }
        }
        return out;
    }

    /**
     * The frame skips the socket: an Event of this type carries the built bytes and is handed to
     * the handler on the test thread.
     */
    private void answer(int type) {
        Event e = new Event((byte) type);
        e.data = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        NetworkPacketHandler.instance.handle(e);
    }

    private void answer(int type, Object... fields) throws Exception {
        with(fields);
        answer(type);
    }

    private void sendFarm(int id, int batch, int[][] plots, int[]... animals) throws Exception {
        // Farm answer 101: the farm id, six header bytes, the batch byte as the seventh, two more
        // bytes, then a plot count; each plot takes 10 bytes, its crop byte, minutes int and the
        // five flag bytes of the table above.
        with(id, (byte) 0, (byte) 0, (byte) 1, (byte) 1, (byte) 0, (byte) batch, (byte) 4, (byte) 3).writeByte(plots.length);
        for (int[] p : plots) {
            out.writeByte(p[0]);
            out.writeInt(p[1]);
            out.write(new byte[] {(byte) p[2], (byte) p[3], (byte) p[4], (byte) p[5], (byte) p[6]});
        }
        out.writeByte(animals.length);
        // Each animal takes 17 bytes: the id int, the type byte, the seconds int, the health, flu
        // and diarrhoea bytes plus a zero pad, then ready as an int.
        for (int[] a : animals) {
            out.writeInt(a[0]);
            out.writeByte(a[1]);
            out.writeInt(a[2]);
            out.write(new byte[] {(byte) a[3], (byte) a[4], (byte) a[5], 0});
            out.writeInt(a[6]);
        }
        answer(101);
    }

    // The world map, a tap on its farm gate (column 8, row 2), then ITEMS and FARM.
    private void enterOwnFarm(int[][] plots, int[]... animals) throws Exception {
        // Level 25 is entered here; the farm then reports level 24, and leaving brings back 25.
        MapController.getInstance().enterMap((byte) 0, 25, new short[0], (byte) 0, new Vector(), new Vector());
        FarmScreen.cells = null;
        // Taps the centre of the 24-pixel gate tile: (8 × 24 + 12, 2 × 24 + 12) is (204, 60).
        assertTrue(Display.world.onTap(8 * 24 + 12, 2 * 24 + 12));
        assertArrayEquals(new int[] {me}, sent(30));
        // Four short-counted lists of short id and int count: inventory {0: 5, 1: 3}, playerItems
        // {50: 6}, the nine stock items and an empty list.
        with((short) 2, (short) 0, 5, (short) 1, 3, (short) 1, (short) 50, 6, (short) 9);
        for (int id : new int[] {111, 112, 113, 114, 115, 116, 120, 121, 122}) {
            out.writeShort(id);
            // Stock item 114, the food thrown in the feeding test, has 9; every other stock item
            // has 2.
            out.writeInt(id == 114 ? 9 : 2);
        }
        out.writeShort(0);
        answer(102);
        sendFarm(me, 0, plots, animals);
    }

    private static String shownText() throws Exception {
        Field f = MessageBox.class.getDeclaredField("lines");
        f.setAccessible(true);
        // Arrays.toString gives "[a, b]" and the commas are dropped, so startsWith("[" + text)
        // checks the start of the first line.
        return Arrays.toString((String[]) f.get(Display.popup)).replace(",", "");
    }

    private static void press(int code) throws InterruptedException {
        Display.instance.keyPressed(code);
        Display.instance.keyReleased(code);
        // The wait lets frames run between the press and the next step.
        Thread.sleep(200);
    }

    private static Item item(Vector list, int id) {
        return Item.findById(list, id);
    }

    // The frame that ends an action also runs the next step; it is over once another frame begins.
    private static void idle() {
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean met() {
                return FarmScreen.actionMode == -1;
            }
        }));
        final int frame = Display.frameCount;
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean met() {
                return Display.frameCount > frame;
            }
        }));
    }

    private static Plot plot(int cell) {
        return (Plot) FarmScreen.cells.elementAt(cell);
    }

    // The centre action on a tile, held under the cursor as a touch press holds it.
    private void actAt(int x, int y) {
        FarmScreen.touchDragging = true;
        FarmScreen.cursorCell.x = x;
        FarmScreen.cursorCell.y = y;
        farm.handleKey(0, -1);
        FarmScreen.touchDragging = false;
    }

    private void actOn(int cell) {
        // The formula holds for the cells the tests pass to it, six to a row from column 5, row 3:
        // cell 7 is column 6, row 4. Cell 12 sits at column 11, row 3 instead, so it needs actAt.
        actAt(5 + cell % 6, 3 + cell / 6);
    }

    @Test
    public void theGateEntersTheOwnFarmItsQuestionIsAnsweredAndTheMenuLeavesIt() throws Exception {
        enterOwnFarm(new int[][] {RIPE, EMPTY});
        assertEquals(24, ObjectLists.levelIndex);
        assertEquals(51, ObjectLists.tileTypes[3 * ObjectLists.mapWidth + 6]);
        assertEquals(5, item(FarmScreen.getInventoryItems(), 0).count);
        // the server's question: option 2, then the farm is loaded again
        answer(112, "?");
        assertEquals(Strings.optionOneLabel, Display.popup.leftCommand.label);
        farm.handleKey(52, -1);
        assertArrayEquals(new int[] {me, 2}, sent(36));
        assertArrayEquals(new int[] {me}, sent(30));
        // five minutes on the farm, and it is loaded again
        Field saved = FarmScreen.class.getDeclaredField("lastSaveTime");
        saved.setAccessible(true);
        // 301000 ms puts the last save one second past 300 s.
        saved.setLong(farm, System.currentTimeMillis() - 301000);
        assertArrayEquals(new int[] {me}, sent(30));
        // the farm menu's last entry asks first; its OK is dialog command 54
        new LeaveFarmAction().run();
        assertNotNull(Display.popup);
        farm.handleKey(54, -1);
        assertSame(Game.getInstance(), Display.currentScreen);
        assertEquals(25, ObjectLists.levelIndex);
        assertEquals(24, ObjectLists.tileAt(GameMidletNothing.player.x, GameMidletNothing.player.y - 24));
    }

    @Test
    public void aFriendsFarmIsVisitedAndItsTakesAreHeldUntilLeaving() throws Exception {
        enterOwnFarm(new int[][] {EMPTY});
        farm.onCommand(20, -1);
        assertArrayEquals(new int[] {8}, sent(19));
        answer(76, FRIEND, "C\u00f4 Ba", (short) 240, (short) 84);
        // The friend's farm uses batch 2, so takes are held; its one animal has ready set.
        sendFarm(FRIEND, 2, new int[][] {RIPE, RIPE}, new int[] {3101, 50, 2500, 90, 0, 0, 1});
        assertEquals(53, ObjectLists.levelIndex);
        assertEquals(FRIEND, FarmScreen.farmId);
        actOn(0);
        actOn(0);
        assertEquals(20, plot(0).stolen);
        farm.onSlotChosen(1, 0, FarmScreen.zoneOne);
        farm.handleKey(54, -1);
        // The held takes go out only on leaving: the plot harvest as 34 and the animal product as
        // 37, both with the friend's id.
        assertArrayEquals(new int[] {FRIEND, 0}, sent(34));
        assertArrayEquals(new int[] {FRIEND, 3101}, sent(37));
    }

    @Test
    public void anEmptyPlotIsTilledThenSownAndARipeOneHarvested() throws Exception {
        enterOwnFarm(new int[][] {RIPE, EMPTY, RIPE}, new int[] {3001, 50, 2000, 80, 0, 1, 0});
        actOn(1);
        idle();
        // The first action on the empty plot tills it; once idle, its tileState is 34.
        assertEquals(34, plot(1).tileState);
        actOn(1);
        assertTrue(Display.popupMenu.visible);
        farm.onCommand(5, 1);
        // Request 35 carries cell and seed: seed 1 on cell 1, which answer 104 confirms, taking
        // seed 1 from 3 to 2.
        assertArrayEquals(new int[] {me, 1, 1}, sent(35));
        answer(104, 1, 1);
        assertEquals(1, plot(1).cropId);
        assertEquals(2, item(FarmScreen.getInventoryItems(), 1).count);
        actOn(0);
        assertArrayEquals(new int[] {me, 0}, sent(34));
        answer(106, 0, 10);
        // Answer 106 for cell 0 sets stage 6 and gives 10 of crop 0 to playerItems.
        assertEquals(6, plot(0).stage);
        assertEquals(10, item(FarmScreen.playerItems, 0).count);
        // a tapped plot is walked to and harvested, though the centre key holds the hen's cure
        Display.closeMenu();
        farm.onCommand(10, -1);
        // Screen point of tile (7, 3), which actOn's formula makes cell 2 (5 + 2, 3 + 0), hence
        // request 34 for cell 2.
        int x = 7 * 24 + 12 - Camera.getInstance().x, y = 3 * 24 + 12 - Camera.getInstance().y;
        Display.instance.pointerPressed(x, y);
        Display.instance.pointerReleased(x, y);
        assertArrayEquals(new int[] {me, 2}, sent(34));
    }

    @Test
    public void theSowMenuAndTheCropCareWalkPickPlotsAndWalkToThem() throws Exception {
        enterOwnFarm(new int[][] {RIPE, EMPTY});
        farm.onCommand(8, -1);
        Display.popupMenu.visible = false;
        farm.onCommand(7, 0);
        // 54 and 53 are the MIDP key codes of keys 6 and 5.
        press(54);
        press(53);
        assertArrayEquals(new int[] {me, 1, 0}, sent(35));
        assertEquals(34, plot(1).tileState);
        // the crop-care walk: to a picked live plot, whose care there is a harvest when ripe
        farm.handleKey(5, -1);
        farm.onCommand(9, -1);
        press(53);
        // The care walk picks ripe cell 0, so its care is a harvest.
        assertArrayEquals(new int[] {me, 0}, sent(34));
    }

    @Test
    public void aDryPlotIsWateredAndALiveCropClearedOnlyAfterTheConfirm() throws Exception {
        enterOwnFarm(new int[][] {DRY});
        actOn(0);
        // Request 32 carries the target and an item id; watering the dry cell 0 uses item 100.
        assertArrayEquals(new int[] {me, 0, 100}, sent(32));
        idle();
        assertEquals(37, plot(0).tileState);
        actOn(0);
        assertTrue(Display.popupMenu.visible);
        press(53);
        assertNotNull(Display.popup);
        // The clear needs the popup's confirm, command 53; only then does request 35 go out with
        // crop -1.
        farm.handleKey(53, -1);
        assertArrayEquals(new int[] {me, 0, -1}, sent(35));
        assertEquals(-1, plot(0).cropId);
    }

    @Test
    public void weedsAndPestsAreSprayedOneAfterTheOtherAndPoorSoilFertilised() throws Exception {
        enterOwnFarm(new int[][] {{0, 20, 0, 1, 1, 30, 0}});
        actOn(0);
        // the pesticide waits in the queue while the herbicide's animation runs
        assertArrayEquals(new int[] {me, 0, 113}, sent(32));
        // Uses arrive in the order 113, 111, 112; the third, 112, is the fertiliser for the plot's
        // fertility of 30.
        assertArrayEquals(new int[] {me, 0, 111}, sent(32));
        assertArrayEquals(new int[] {me, 0, 112}, sent(32));
        answer(105, 0, 20, false, false, false, (byte) 80);
        assertFalse(plot(0).weedy || plot(0).infested);
        assertEquals(80, plot(0).fertility);
    }

    @Test
    public void theGridMapsCellsByBlockAndTheNextCellBuysLand() throws Exception {
        int[][] plots = new int[14][];
        Arrays.fill(plots, RIPE);
        // The farm starts with 13 plots, cells 0 to 12; the full 14-plot array is sent after the
        // land is bought.
        enterOwnFarm(Arrays.copyOf(plots, 13));
        actAt(11, 3);
        assertArrayEquals(new int[] {me, 12}, sent(34));
        actOn(7);
        assertArrayEquals(new int[] {me, 7}, sent(34));
        actAt(12, 3);
        // Column 12, row 3 is past the last cell, so the action asks to buy land with request 31.
        assertArrayEquals(new int[] {me}, sent(31));
        answer(108, me, 400, (byte) 0, "ok");
        sendFarm(me, 0, plots);
        assertEquals(14, FarmScreen.cells.size());
    }

    @Test
    public void theShopSellsSeedsByQuantityAndAnimalsForEitherPrice() throws Exception {
        enterOwnFarm(new int[][] {EMPTY});
        farm.showBuyMenu();
        ShopScreen shop = ShopScreen.getInstance();
        assertSame(shop, Display.currentScreen);
        assertTrue(MenuPanel.lines.contains(Strings.PRICE_LABEL + Display.formatPrice(20, 0, false)));
        shop.handleKey(1, -1);
        assertTrue(Display.popupMenu.visible);
        press(56);
        // Key 8, then key 5, picks 50 seeds: at price 20 the left command shows 50 × 20 = 1000,
        // and the seed has no second price.
        press(53);
        assertEquals(Display.formatPrice(1000, 0, false), Display.popup.leftCommand.label);
        assertNull(Display.popup.rightCommand);
        Display.popup.leftCommand.perform();
        assertArrayEquals(new int[] {me, 0, 50}, sent(42));
        answer(103, (short) 0, 50, 0, (byte) 0);
        assertEquals(55, item(FarmScreen.getInventoryItems(), 0).count);
        shop.handleKey(8, 2);
        Display.popup.rightCommand.perform();
        // Item 52 is bought at the popup's second price; after answer 103 the grid is cleared and
        // money[1] is 7.
        assertArrayEquals(new int[] {me, 52, 1}, sent(42));
        answer(103, (short) 52, 1, 7, (byte) 1);
        assertNull(FarmScreen.cells);
        assertEquals(7, GameMidletNothing.player.money[1]);
    }

    @Test
    public void theStorageSellsAStackAndOnlyTheOwnerSeesIt() throws Exception {
        enterOwnFarm(new int[][] {EMPTY});
        farm.showSeedsMenu();
        ShopScreen shop = ShopScreen.getInstance();
        assertTrue(MenuPanel.lines.contains(Strings.COUNT_LABEL + 6));
        shop.handleKey(10, 0);
        // Command 10 sells the whole stack of item 50, count 6, with request 43.
        assertArrayEquals(new int[] {me, 50}, sent(43));
        answer(109, 36, 56, (short) 50);
        assertTrue(shownText().startsWith("[" + Strings.soldPrefix));
        assertNull(item(FarmScreen.playerItems, 50));
        assertEquals(56, GameMidletNothing.player.money[1]);
        assertTrue(Game.getInfo().endsWith(" 56" + Strings.soldSuffix));
        shop.selectTab(1);
        assertTrue(MenuPanel.lines.contains(Strings.COUNT_LABEL + 5));
        // With another farm id, the storage is refused with a popup; farmId is restored for
        // tearDown.
        FarmScreen.farmId = FRIEND;
        farm.showSeedsMenu();
        assertNotNull(Display.popup);
        FarmScreen.farmId = me;
    }

    @Test
    public void thrownFoodIsEatenTroughsAndThePondAreFilled() throws Exception {
        enterOwnFarm(new int[][] {EMPTY}, new int[] {3001, 50, 2000, 80, 0, 0, 0}, new int[] {3004, 53, 600, 70, 0, 0, 0});
        Soldier hen = FarmScreen.findAnimalById(3001);
        ObjectLists.selected = hen;
        farm.handleKey(2, -1);
        assertTrue(Display.popupMenu.visible);
        farm.onCommand(3, 3);
        assertEquals(3, FarmScreen.animalLists[0].size());
        assertArrayEquals(new int[] {me, 3001, 114}, sent(32));
        // Answer 111: id, seconds, the health byte, then the flu, diarrhoea and third flags, and
        // an int.
        answer(111, 3001, 2000, (byte) 90, false, false, false, 0);
        assertEquals(90, hen.healthPercent);
        new PondFeedAction(farm, item(FarmScreen.stockItems, 116)).run();
        int[] fed;
        do {
            // Uses for the hen may arrive first, so frames for 3001 are skipped until the pond
            // animal 3004 is fed.
            fed = sent(32);
        } while (fed[1] == 3001);
        assertArrayEquals(new int[] {me, 3004, 116}, fed);
        assertTrue(Display.world.onTap(22 * 24 + 12, 6 * 24 + 12));
        press(53);
        // Tapping tile (22, 6) and pressing key 5 fills a trough: request 32 with 2 and item 115.
        assertArrayEquals(new int[] {me, 2, 115}, sent(32));
    }

    @Test
    public void sickAnimalsAreTreatedDiarrhoeaFirstThenFluThenWeakness() throws Exception {
        enterOwnFarm(new int[][] {EMPTY}, new int[] {3001, 50, 2000, 80, 1, 1, 0}, new int[] {3002, 51, 2000, 40, 0, 0, 0});
        farm.onCommand(10, -1);
        // Each row holds the animal, the item sent, the flu flag in the answer and an unused
        // value; cure 120 leaves flu set, so the hen gets 121 next, and then the weak animal
        // (health 40) gets 122.
        int[][] cures = {{3001, 120, 1, 0}, {3001, 121, 0, 0}, {3002, 122, 0, 0}};
        for (int[] c : cures) {
            assertSame(FarmScreen.findAnimalById(c[0]), ObjectLists.selected);
            // The selection moves to the next sick animal by itself; the centre command performs
            // the cure.
            farm.centerCommand.perform();
            assertArrayEquals(new int[] {me, c[0], c[1]}, sent(32));
            answer(111, c[0], 2000, (byte) 70, c[2] == 1, false, false, 0);
            idle();
        }
        assertFalse(FarmScreen.treatingSick);
        // With no sick animal left, treatingSick is cleared and a message box opens.
        assertTrue(shownText().startsWith("[Kh\u00f4ng c\u00f3 v\u1eadt nu\u00f4i"));
    }

    @Test
    public void productsAreCollectedAndAnAnimalSold() throws Exception {
        enterOwnFarm(new int[][] {EMPTY}, new int[] {3003, 52, 4000, 90, 0, 0, 1});
        assertTrue(Display.world.onTap(19 * 24 + 12, 6 * 24 + 12));
        // Tapping tile (19, 6) collects from the ready animal 3003 with request 37.
        assertArrayEquals(new int[] {me, 3003}, sent(37));
        answer(107, 3003, 2);
        assertEquals(2, item(FarmScreen.playerItems, 52).count);
        ObjectLists.selected = FarmScreen.findAnimalById(3003);
        new SellAnimalChoice(Strings.sellLabel).run();
        assertArrayEquals(new int[] {me, 3003}, sent(44));
        // Answer 110 removes the animal and sets money[1] to the 120 received.
        answer(110, 3003, 120);
        assertNull(FarmScreen.findAnimalById(3003));
        assertEquals(120, GameMidletNothing.player.money[1]);
    }

    @Test
    public void aMissingItemSaysSo() throws Exception {
        enterOwnFarm(new int[][] {{0, 20, 0, 1, 0, 100, 0}, EMPTY});
        FarmScreen.stockItems.removeElement(item(FarmScreen.stockItems, 113));
        // Without item 113 in stock, the weedy plot gets an out-of-stock message instead of a
        // request.
        actOn(0);
        assertTrue(shownText().startsWith("[Kho c\u1ee7a b\u1ea1n \u0111\u00e3 h\u1ebft thu\u1ed1c di\u1ec7t c\u1ecf"));
        FarmScreen.getInventoryItems().removeAllElements();
        actOn(1);
        idle();
        // The second action on the tilled plot finds no seed and shows the other message.
        actOn(1);
        assertTrue(shownText().startsWith("[Kho c\u1ee7a b\u1ea1n \u0111\u00e3 h\u1ebft h\u1ea1t gi\u1ed1ng"));
    }

    @Test
    public void cropsGrowInFiveStagesRipenAndWilt() throws Exception {
        // carrots: 1 hour to ripen, wilting a day later; a plot taken to the last (100) is dead
        int[][] plots = new int[6][];
        int[] minutes = {0, 30, 60, 1500, 1501, 70};
        for (int i = 0; i < 6; i++) {
            plots[i] = new int[] {0, minutes[i], 0, 0, 0, 100, i == 5 ? 100 : 0};
        }
        enterOwnFarm(plots);
        int[] stages = new int[6];
        for (int i = 0; i < 6; i++) {
            stages[i] = plot(i).stage;
        }
        // 60 minutes ripens a plot to stage 5, and it stays there until 1500 minutes (60 + 1440, a
        // day later); at 1501 it is stage 6.
        assertArrayEquals(new int[] {0, 2, 5, 5, 6, 6}, stages);
        // 3599 s is one second short of the hour, so a later update ripens the plot.
        plot(1).ageSeconds = 3599;
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean met() {
                return plot(1).stage == 5;
            }
        }));
        assertEquals(7, FarmScreen.findItemDef(113).layer);
        assertNull(FarmScreen.findItemDef(99));
    }
}
