/*
 * Exercises the world map on a started host: most tests enter level 25, directly or through a
 * packet, and then drive it. They use direct calls to update, onTap, findPath and parseLevel, or
 * key and pointer input on the display, and check positions, tile types, the object lists and the
 * frames the client sends. setUp records the current screen and the player; tearDown closes menus,
 * resets the player, shows that screen again and, only when connect ran, disconnects and closes
 * the loopback server. frame reads only what the client sends over the socket that connect opened,
 * while handle feeds events straight to the packet handler with no socket. Tests that change
 * static state (FarmScreen.cells, the default time zone, private fields of ObjectLists) put it
 * back themselves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The world map: entering it, walking, the tiles' requests, the server's pushes, weather, targeting,
 * and the rules under them. The map is mostly driven by hand with another screen current.
 */
public class WorldTest {
    /**
     * Side of a map tile in pixels, as the assertions use it: tile column 6 starts at x 6 * 24 =
     * 144, and its centre is 144 + T / 2 = 156.
     */
    static final int T = 24;
    /**
     * The screen current after Host.start; the map is driven while this screen is shown, so enter
     * and tearDown show it again.
     */
    private BaseScreen shown;
    /**
     * Stays null unless connect ran, which is how tearDown knows whether there is a connection to
     * close.
     */
    private ServerSocket server;
    /**
     * The bytes the client sends, read from the accepted socket; frame reads from it.
     */
    private DataInputStream peer;
    private GameObject player;

    @Before
    public void setUp() {
        Host.start();
        shown = Display.currentScreen;
        player = GameMidletNothing.player;
    }

    @After
    public void tearDown() throws IOException {
        // Menus are closed and the player is reset before the saved screen is shown, so the next
        // test starts from the same player and screen.
        Display.closeMenu();
        player.resetState();
        shown.show();
        if (server != null) {
            NetworkClient.getInstance().disconnect();
            server.close();
        }
    }

    private void connect() throws IOException {
        // Any earlier connection is dropped before the new one is made.
        NetworkClient.getInstance().disconnect();
        // Port 0 lets the system pick a free port; a backlog of 1 on the loopback address is
        // enough for the single client.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // run() executes on this thread, so the client has connected before accept; the backlog
        // holds that connection until accept takes it.
        new ConnectTask(NetworkClient.getInstance(), "socket://127.0.0.1:" + server.getLocalPort()).run();
        Socket s = server.accept();
        // A frame that never arrives makes the read throw after 5 seconds, failing the test
        // instead of hanging it.
        s.setSoTimeout(5000);
        peer = new DataInputStream(s.getInputStream());
    }

    /**
     * Each frame is a type byte, an int length and that many payload bytes; frames of any other
     * type are read and dropped. Because of this, a test must ask for frames in the order they
     * were sent: asking for type 15 discards an unread type-10 frame that came first.
     */
    private DataInputStream frame(int type) throws IOException {
        while (true) {
            byte t = peer.readByte();
            byte[] payload = new byte[peer.readInt()];
            peer.readFully(payload);
            if (t == type) {
                return new DataInputStream(new ByteArrayInputStream(payload));
            }
        }
    }

    /** Hands NetworkPacketHandler an event; fmt gives each value's width: b byte, s short, i int, u UTF. */
    private static void handle(int type, String fmt, Object... v) throws IOException {
        // Besides the letters named above, 'p' writes a byte array as it is, and any other letter
        // writes an int; fmt needs one letter per value. The event is handled at once on the
        // calling thread.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        for (int i = 0; i < v.length; i++) {
            char c = fmt.charAt(i);
            if (c == 'u') {
                o.writeUTF((String) v[i]);
            } else if (c == 'p') {
                o.write((byte[]) v[i]);
            } else if (c == 'b') {
                o.writeByte(((Integer) v[i]).intValue());
            } else if (c == 's') {
                o.writeShort(((Integer) v[i]).intValue());
            } else {
                o.writeInt(((Integer) v[i]).intValue());
            }
        }
        // The data carries only the payload, without the type-and-length header that frame reads
        // from the socket.
        Event e = new Event((byte) type);
        e.data = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        NetworkPacketHandler.instance.handle(e);
    }

    /** Enters level 25 afresh with this weather, then puts the test's screen back. */
    private void enter(int weather) {
        ObjectLists.levelIndex = -1;
        // The arguments follow the order of the -65 packet below: mode 0, level 25, no cells, the
        // weather, then empty item and character lists.
        MapController.getInstance().enterMap((byte) 0, 25, new short[0], (byte) weather, new Vector(), new Vector());
        // Entering makes the game screen current (the -65 test asserts this), so the saved screen
        // is shown again.
        shown.show();
    }

    private static int type(int col, int row) {
        // Reads the tile type at the centre of the tile: type(20, 4) looks up pixel (20 * 24 + 12,
        // 4 * 24 + 12) = (492, 108).
        return ObjectLists.tileAt(col * T + T / 2, row * T + T / 2);
    }

    @Test
    public void minus65EntersTheStartLevelWithItsItemsAndCharacters() throws IOException {
        // Reset so that the packet enters the level instead of finding it already loaded.
        ObjectLists.levelIndex = -1;
        // mode, map 25, no cells, weather 2, one item (101 at tile 6,5), two characters
        handle(-65, "bisbssbbbsiussiuss", 0, 25, 0, 2, 1, 101, 6, 5, 0, 2, player.id, "me", 500, 100, 2001, "Bác Tư", 300, 84);
        assertSame(Game.getInstance(), Display.currentScreen);
        shown.show();
        assertEquals(25, ObjectLists.levelIndex);
        assertEquals(48, ObjectLists.mapWidth);
        // the first entry stands the player below the exit run (row 2, columns 1-2)
        assertEquals(48, player.x);
        assertEquals(84, player.y);
        // An item's tile column becomes pixels: 6 * 24 = 144.
        assertEquals(6 * T, ((MapItem) ObjectLists.items.elementAt(0)).x);
        assertEquals("Bác Tư", ObjectLists.findMonsterById(2001).name);
        // the player's own entry is not spawned again
        assertEquals(2, ObjectLists.monsters.size());
        // layer 2: petals, on a level with a background
        assertTrue(Display.widgets.elementAt(0) instanceof WeatherEffect);
    }

    @Test
    public void keysWalkUntilBlockedTheCameraFollowsAndADragLooksAround() {
        enter(-1);
        // Key events go through Display.instance, so the game screen must be current while they
        // are sent.
        Game.getInstance().show();
        // The key stays down until x reaches 100 (waitFor fails the test if it never does), and
        // only then is it released.
        Display.instance.keyPressed(Canvas.KEY_NUM6);
        waitFor(new Host.Condition() {
            public boolean met() {
                return player.x >= 100;
            }
        });
        Display.instance.keyReleased(Canvas.KEY_NUM6);
        // the wall row above the walkway stops the player
        Display.instance.keyPressed(Canvas.KEY_NUM2);
        // Held for half a second; the wall must still keep y at 3 * T = 72 or more.
        pause(500);
        Display.instance.keyReleased(Canvas.KEY_NUM2);
        assertTrue(player.y >= 3 * T);
        // Once the player is moved, the camera is expected to settle with the player at the
        // display's horizontal centre: camera x = 600 - centerX.
        player.setPosition(600, 108);
        waitFor(new Host.Condition() {
            public boolean met() {
                return Camera.getInstance().x == 600 - Display.centerX;
            }
        });
        // a drag of 50 pixels moves the view, which then stays off the player
        Display.instance.pointerPressed(150, 200);
        pause(100);
        // Dragging from x 150 to x 100 is 50 pixels to the left, which is expected to move the
        // camera 50 pixels to the right.
        Display.instance.pointerDragged(100, 200);
        waitFor(new Host.Condition() {
            public boolean met() {
                return Camera.getInstance().x == 600 - Display.centerX + 50;
            }
        });
        Display.instance.pointerReleased(100, 200);
        // 300 ms after release the camera has still not gone back to the player, and the drag has
        // left the player in state 0 rather than the route state -5 used below.
        pause(300);
        assertEquals(600 - Display.centerX + 50, Camera.getInstance().x);
        assertEquals(0, player.state);
    }

    private static void waitFor(Host.Condition c) {
        // Host.waitFor gives false when the condition is not met, and that fails the test.
        assertTrue(Host.waitFor(c));
    }

    private static void pause(final long ms) {
        // The result is ignored: this is only a delay of at least ms.
        Host.waitFor(new Host.Condition() {
            // The deadline is fixed once, when the condition object is created.
            long end = System.currentTimeMillis() + ms;

            public boolean met() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    @Test
    public void aTapRouteGoesAroundTheTreesAndEndsOnTheTappedPoint() {
        enter(-1);
        // Tile (20, 4) is type 88, so the straight line from column 19 to column 22 on row 4 would
        // cross it.
        assertEquals(88, type(20, 4));
        player.setPosition(19 * T + 12, 4 * T + 12);
        ObjectLists.cursor.x = 22 * T + 12;
        ObjectLists.cursor.y = 4 * T + 12;
        // The route state must be set before findPath.
        player.state = -5;
        Display.world.findPath();
        // At most 200 updates; after each one, the tile under the player is checked, so any step
        // onto type 88 fails the test.
        for (int i = 0; i < 200 && player.state == -5; i++) {
            Display.world.update();
            assertFalse(type(player.x / T, player.y / T) == 88);
        }
        // The route ends in state 0, exactly on the cursor at the centre of tile (22, 4): (540,
        // 108).
        assertEquals(0, player.state);
        assertEquals(22 * T + 12, player.x);
        assertEquals(4 * T + 12, player.y);
    }

    @Test
    public void doorsWarpsAndTheOtherTilesSendTheirRequests() throws IOException {
        connect();
        enter(-1);
        // onTap gives true for a tap it acted on.
        assertTrue(Display.world.onTap(4 * T, 2 * T));
        DataInputStream f = frame(10);
        assertEquals(0, f.readInt());
        assertEquals(-1, f.readInt());
        // Each tap on row 2 is followed by a read of the frame type it must send; frame skips
        // anything else the client sent in between.
        Display.world.onTap(13 * T, 2 * T);
        assertEquals(4, frame(15).readShort());
        Display.world.onTap(28 * T, 2 * T);
        assertEquals(25, frame(11).readInt());
        Display.world.onTap(18 * T, 2 * T);
        frame(16);
        Display.world.onTap(34 * T, 2 * T);
        assertEquals(-1, frame(17).readByte());
        // the farm gate hands over to the farm, which asks for the player's own farm
        Vector cells = FarmScreen.cells;
        // The static cells list is nulled only for the tap and restored at once, so later tests
        // see it unchanged.
        FarmScreen.cells = null;
        Display.world.onTap(8 * T, 2 * T);
        FarmScreen.cells = cells;
        assertEquals(player.id, frame(30).readInt());
        // the warp offers its other end; taking it keeps the arrival point below that tile
        assertTrue(Display.world.onTap(36 * T + 5, 2 * T + 5));
        // Runs the popup's left command as if the player had chosen it.
        Display.popup.leftCommand.action.run();
        assertEquals(0, frame(10).readInt());
        assertEquals(0, Game.returnLevel);
        // Level 0 is entered directly; the player is then expected at the centre of tile (6, 3),
        // that is 6 * 24 + 12 = 156 and 3 * 24 + 12 = 84, with savedX cleared to -1.
        MapController.getInstance().enterMap((byte) 0, 0, new short[0], (byte) -1, new Vector(), new Vector());
        shown.show();
        assertEquals(6 * T + 12, player.x);
        assertEquals(3 * T + 12, player.y);
        assertEquals(-1, ObjectLists.savedX);
    }

    @Test
    public void theBuyTileOpensTheShopOnceThePlayersItemsHaveArrived() throws IOException {
        enter(-1);
        // ITEMS: one seed (id 0, 5 of it), the other three lists empty
        handle(102, "ssisss", 1, 0, 5, 0, 0, 0);
        // Tile (11, 2) must have type 28 for the tap below to reach it.
        assertEquals(28, type(11, 2));
        assertTrue(Display.world.onTap(11 * T, 2 * T));
        assertSame(ShopScreen.getInstance(), Display.currentScreen);
    }

    @Test
    public void theExitClosesTheOverlayAndGoesBackToTheRoomList() {
        Vector rooms = new Vector();
        // The room list needs one entry for the exit to return to.
        rooms.addElement(new ListEntry((byte) 21, (byte) 0));
        RoomListScreen.getInstance().setItems(rooms);
        enter(-1);
        // Pixel (24, 48) is tile (1, 2).
        Display.world.onTap(T, 2 * T);
        assertTrue(Overlay.active);
        // The overlay is given at most 20 updates to finish before the screen change is checked.
        for (int i = 0; i < 20 && Overlay.active; i++) {
            Display.world.update();
        }
        assertSame(RoomListScreen.getInstance(), Display.currentScreen);
        // Leaving the map sets levelIndex back to -1.
        assertEquals(-1, ObjectLists.levelIndex);
    }

    @Test
    public void pushesAddMoveAndRemoveWhatIsOnTheMap() throws IOException {
        connect();
        enter(-1);
        handle(76, "iuss", 2002, "Chị Hai", 120, 132);
        GameObject other = ObjectLists.findMonsterById(2002);
        assertEquals(132, other.y);
        // A second 76 push for the same id must update the existing object, not add another one.
        handle(76, "iuss", 2002, "Chị Hai", 200, 132);
        assertSame(other, ObjectLists.findMonsterById(2002));
        // One update moves x from 120 to 124, toward the new x of 200, rather than jumping there.
        other.update();
        assertEquals(124, other.x);
        handle(-46, "su", 2002, "Chào");
        assertNotNull(other.bubble);
        handle(-67, "bsib", 1, 1, 2002, 3);
        assertEquals(3, other.state);
        // -74 places item 103 by tile, so column 9 becomes x 9 * 24 = 216.
        handle(-74, "sbb", 103, 9, 3);
        assertEquals(9 * T, ((MapItem) ObjectLists.items.lastElement()).x);
        // -66 takes pixel coordinates for the same item, so x becomes exactly 100.
        handle(-66, "sbb", 103, 100, 90);
        assertEquals(100, ((MapItem) ObjectLists.items.lastElement()).x);
        handle(77, "i", 2002);
        assertNull(ObjectLists.findMonsterById(2002));
        // a tile set with 12 frames a column turns id 26 (column 38, row 2) into an exit
        byte[] png = new byte[MathUtil.openResource("/data/h1").available()];
        MathUtil.openResource("/data/h1").read(png);
        // A short, then the int length, then the raw bytes of the PNG through the 'p' format.
        handle(-73, "sip", 4, png.length, png);
        assertEquals(-1, type(38, 2));
        // After the change, the client is expected to have sent a type-10 frame whose first int is
        // 25, the current level.
        assertEquals(25, frame(10).readInt());
    }

    @Test
    public void spawnersSendProjectilesAndTargetingCyclesTheMonstersInRange() throws IOException {
        enter(-1);
        GameObject a = new GameObject();
        a.id = 2101;
        // Both monsters stand 30 and 40 pixels to the right of the player on its row.
        a.setPosition(player.x + 30, player.y);
        GameObject b = new GameObject();
        b.id = 2102;
        b.setPosition(player.x + 40, player.y);
        ObjectLists.spawnMonster(a);
        ObjectLists.spawnMonster(b);
        // at the owner, sprite 960, owner 2101, list 0, every 2nd update, by offsets, once, offset (3,0)
        handle(78, "sssibibssbss", 0, 0, 960, 2101, 0, 2, 2, 0, 1, 1, 3, 0);
        // targeting runs on frames 4n+2
        for (int i = 0; i < 50 && ObjectLists.selected == null; i++) {
            // Each try waits until the display's frame count is on 4n + 2 (20 ms at a time), then
            // updates the map only if the count is still on such a frame; there are at most 50
            // tries.
            final int frame = Display.frameCount;
            pause(frame % 4 == 2 ? 0 : 20);
            if (Display.frameCount % 4 == 2) {
                Display.world.update();
            }
        }
        Sprite first = ObjectLists.selected;
        // Running the action once more must select something other than both the first target and
        // the player.
        new SceneAction().run();
        assertTrue(ObjectLists.selected != first && ObjectLists.selected != player);
        Game.getInstance().update();
        assertSame(ObjectLists.sceneRoot, Game.getInstance().rightCommand);
        // one projectile leaves its owner flying right, and the spawner is spent
        Projectile p = null;
        // At most 5 updates; the monster list is scanned after each one, and the last Projectile
        // in it is kept.
        for (int i = 0; i < 5 && p == null; i++) {
            Display.world.update();
            for (int j = 0; j < ObjectLists.monsters.size(); j++) {
                if (ObjectLists.monsters.elementAt(j) instanceof Projectile) {
                    p = (Projectile) ObjectLists.monsters.elementAt(j);
                }
            }
        }
        // The velocity comes from the spawner's offset (3, 0).
        assertEquals(3, p.velocityX);
        // The spawner ran once, so it is gone from the list.
        assertEquals(0, ObjectLists.spawners.size());
    }

    @Test
    public void parseLevelTakesTheWidthFromTheBytesAndPlacesThePlayerOnTheEntryRun() {
        enter(-1);
        ObjectLists.levelIndex = -1;
        // The height is set before parsing; with it, the 16 bytes are expected to give a width of
        // 5.
        ObjectLists.mapHeight = 3;
        byte[] level = {12, 12, 127, 127, 12, 0, 0, 0, 0, 0, 16, 16, 16, 16, 16, 16};
        Display.world.parseLevel(new ByteArrayInputStream(level), 99, true);
        assertEquals(5, ObjectLists.mapWidth);
        // Byte 127 is expected to read back as type -1, the exit type in the other tests.
        assertEquals(-1, type(2, 0));
        assertEquals(2 * T + T, player.x);
        assertEquals(T / 2 + T, player.y);
        // outside the map, and the route-only types pass only during a route
        assertFalse(ObjectLists.isPassable(-1, 30));
        // x 30, y 3 * T = 72 is row 3, one row past a map 3 rows high.
        assertFalse(ObjectLists.isPassable(30, 3 * T));
        assertTrue(ObjectLists.isPassable(0, T));
        // Cell 6 is row 1, column 1 of the 5-wide map (1 * 5 + 1), the tile under pixel (24, 24);
        // type 79 blocks it until the player is in state -5.
        ObjectLists.tileTypes[6] = 79;
        assertFalse(ObjectLists.isPassable(T, T));
        player.state = -5;
        assertTrue(ObjectLists.isPassable(T, T));
        // an entry run that ends on the map's last cell: across the bottom row, then down column 1
        ObjectLists.mapHeight = 2;
        Display.world.parseLevel(new ByteArrayInputStream(new byte[] {0, 0, 0, 0, 0, 0, 127, 127}), 99, true);
        assertEquals(3 * T, player.x);
        assertEquals(T / 2, player.y);
        ObjectLists.mapHeight = 3;
        Display.world.parseLevel(new ByteArrayInputStream(new byte[] {0, 0, 0, 0, 127, 0, 0, 127, 0}), 99, true);
        assertEquals(T / 2, player.x);
        assertEquals(2 * T, player.y);
    }

    @Test
    public void sortByYOrdersInPlace() {
        Vector v = new Vector();
        for (int i = 0; i < 3; i++) {
            v.addElement(new Sprite());
            ((Sprite) v.lastElement()).y = 30 - (i * 20) % 30;
        }
        // The list is sorted in place and returned, giving 10, 20, 30.
        assertSame(v, ObjectLists.sortByY(v));
        assertEquals(10, ((Sprite) v.elementAt(0)).y);
        assertEquals(30, ((Sprite) v.elementAt(2)).y);
    }

    @Test
    public void eachWeatherKindHasItsParticleCountAndEndsOnceStopped() throws Exception {
        int w = Display.width;
        int h = Display.height;
        // The expected particle count for each kind 0 to 3, taken from the display size; a 240 x
        // 320 display would give 120 * 160 / 1000 + 50 = 69, 10, 38 and 76.
        int[] counts = {w / 2 * (h / 2) / 1000 + 50, 10, w * h / 2000, w * h / 1000};
        // count is private, so it is read through reflection.
        Field count = WeatherEffect.class.getDeclaredField("count");
        count.setAccessible(true);
        for (int k = 0; k < 4; k++) {
            WeatherEffect weather = new WeatherEffect((byte) k, false);
            assertEquals(counts[k], count.getInt(weather));
            // running, a particle past the bottom starts again
            for (int i = 0; i < 100; i++) {
                weather.update();
            }
            // Kind 2 is checked only at creation, since its count is not required to stay the same
            // while it runs.
            if (k != 2) {
                assertEquals(counts[k], count.getInt(weather));
            }
            Display.widgets.addElement(weather);
            weather.visible = true;
            // Once in Display.widgets and visible, each effect must remove itself from the list
            // within 2000 updates.
            for (int i = 0; i < 2000 && Display.widgets.contains(weather); i++) {
                weather.update();
            }
            assertFalse(Display.widgets.contains(weather));
        }
        // Game.effects is emptied at the end of the test.
        Game.effects.removeAllElements();
    }

    @Test
    public void nightDotsShowOnlyWhenNoWeatherIsSet() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The new zone adds (22 - hour) hours to the current offset, which makes the local hour
        // 22; at 15:00 in UTC+7, the offset becomes 7 + 7 = 14 hours.
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + (22 - hour) * 3600000, "night"));
        Field chance = ObjectLists.class.getDeclaredField("particleChance");
        Field dots = ObjectLists.class.getDeclaredField("particles");
        chance.setAccessible(true);
        dots.setAccessible(true);
        // The old chance is kept and restored in finally, together with the time zone.
        int old = chance.getInt(null);
        try {
            chance.setInt(null, 1);
            // At hour 22, timeOfDay is expected to be 1; with weather 2 set, no dots are made.
            enter(2);
            assertEquals(1, ObjectLists.timeOfDay);
            assertTrue(((Vector) dots.get(null)).isEmpty());
            // Without weather, the level is entered again up to five times, until the dots list is
            // no longer empty.
            for (int i = 0; i < 5 && ((Vector) dots.get(null)).isEmpty(); i++) {
                enter(-1);
            }
            assertFalse(((Vector) dots.get(null)).isEmpty());
        } finally {
            chance.setInt(null, old);
            TimeZone.setDefault(zone);
            // The level is entered again under the restored zone and chance, so no night state
            // from this test stays behind.
            enter(-1);
        }
    }
}
