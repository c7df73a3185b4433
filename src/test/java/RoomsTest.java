/*
 * Drives the room screens one frame at a time on the test thread: freeze parks the frame loop
 * through Host.Gate with a fresh NetworkClient made current, and frame() calls Display's private
 * tick by reflection, with key(), tap() and bar() feeding input before each frame. Server answers
 * are encoded by answer() and go through NetworkClient.dispatch to whatever handler holds the
 * client's slot, while sent() renders and clears what the client queued as text. Private fields
 * are read by reflection through get(). thaw restores every static the tests touch and releases
 * the gate only after that, so the loop resumes on the restored state.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Room lists, joining, and the two game tables. The frame loop is parked on a queued event and
 * its tick run on the test thread; answers are dispatched to whichever handler holds the slot of
 * a fresh NetworkClient, whose send queue collects the requests.
 */
public class RoomsTest {
    /**
     * Built without a fallback handler: while it holds the client's slot, events other than its
     * own are dropped.
     */
    private final Host.Gate gate = new Host.Gate(null);
    /**
     * The booted client, made current again in thaw.
     */
    private NetworkClient saved;
    private NetworkClient client;
    private BaseScreen savedScreen;
    private BaseScreen savedPrevious;
    private RoomListScreen savedList;
    private int savedSizeClass;
    private byte savedGame;

    @Before
    public void freeze() throws Exception {
        Host.start();
        saved = NetworkClient.getInstance();
        client = new NetworkClient();
        // Fails setup if the loop has not reached the gate within about five seconds, 50 waits of
        // 100 ms.
        assertTrue(gate.park(client));
        // Read after parking, so the loop cannot change these while they are recorded.
        savedScreen = Display.currentScreen;
        savedPrevious = Display.previousScreen;
        savedList = RoomListScreen.instance;
        savedSizeClass = Display.sizeClass;
        savedGame = LobbyState.selectedGame;
        Display.closeMenu();
        // Registered after park, which left the gate in the client's slot.
        NetworkPacketHandler.registerHandler();
    }

    @After
    public void thaw() {
        Display.closeMenu();
        // Closes the grid's list menu in case a test left it open.
        ItemGridScreen.effects.active = false;
        Display.sizeClass = savedSizeClass;
        // The room list cleared the grid's images: showing it again loads them.
        savedScreen.show();
        Display.previousScreen = savedPrevious;
        Display.scroller.active = false;
        RoomListScreen.instance = savedList;
        RoomListScreen.roomName = null;
        GameRoom.info = null;
        LobbyState.selectedGame = savedGame;
        RoomService.joinedRoom = -1;
        GameState.players.removeAllElements();
        Lobby.instance = new Lobby();
        LobbyPacketHandler.instance = null;
        FarmManager.resetFarm();
        Display.resetInput();
        // The booted client is current again before the loop resumes.
        NetworkClient.instance = saved;
        // Released last: the parked loop thread continues only once all state above is back.
        gate.release();
    }

    private static Object get(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there, not inherited.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void frame() throws Exception {
        // Runs one frame of the parked loop on the test thread.
        Method tick = Display.class.getDeclaredMethod("tick");
        tick.setAccessible(true);
        tick.invoke(null);
    }

    private static void key(int action) throws Exception {
        // Maps the game action to the device's key code, so the press arrives as a real key would.
        int code = Display.instance.getKeyCode(action);
        Display.instance.keyPressed(code);
        Display.instance.keyReleased(code);
        frame();
    }

    private static void tap(int x, int y) throws Exception {
        Display.instance.pointerPressed(x, y);
        Display.instance.pointerReleased(x, y);
        frame();
    }

    /** A tap in the left (0), centre (1) or right (2) third of the command bar. */
    private static void bar(int third) throws Exception {
        // x is 10 pixels into the chosen third, y the middle of the bottom bar; with a width of
        // 240 the thirds give x = 10, 90 and 170.
        tap(Display.width * third / 3 + 10, Display.fullHeight - Display.bottomBarHeight / 2);
    }

    /** The requests sent and cleared, as "type:hex payload". */
    private String sent() {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < client.sendQueue.size(); i++) {
            byte[] b = ((Event) client.sendQueue.elementAt(i)).body.toByteArray();
            s.append(i > 0 ? " " : "").append(((Event) client.sendQueue.elementAt(i)).type).append(':');
            for (int j = 0; j < b.length; j++) {
                // OR-ing 0x100 forces three hex digits and dropping the first leaves two with a
                // leading zero: byte 12 gives 10c, then 0c.
                s.append(Integer.toHexString(0x100 | b[j] & 0xff).substring(1));
            }
        }
        // Cleared, so each call shows only requests made since the previous one; an empty payload
        // shows as type and colon alone, as in 5:.
        client.sendQueue.removeAllElements();
        return s.toString();
    }

    /** Dispatches an answer to the registered handler: Integer as int, String as UTF, int[] as bytes. */
    private void answer(int type, Object... fields) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (Object f : fields) {
            // Integer writes four bytes, String a two-byte length and its UTF bytes, and int[] one
            // byte per value, keeping the low eight bits.
            if (f instanceof String) {
                d.writeUTF((String) f);
            } else if (f instanceof Integer) {
                d.writeInt((Integer) f);
            } else {
                for (int v : (int[]) f) {
                    d.writeByte(v);
                }
            }
        }
        Event e = new Event((byte) type);
        e.data = new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
        // Goes to whichever handler the client holds, as a frame from the network would.
        NetworkClient.dispatch(client, e);
    }

    private void roomList(int game, int... typeGroup) throws Exception {
        LobbyState.selectedGame = (byte) game;
        // One count byte of pairs, then a type byte and a group byte per room: roomList(1, 13, 1,
        // 11, 0, 12, 0) sends 03 0d 01 0b 00 0c 00.
        answer(-30, new int[] {typeGroup.length / 2}, typeGroup);
    }

    /** The list as "type/group" entries. */
    private static String items(RoomListScreen list) throws Exception {
        Vector v = (Vector) get(list, "items");
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < v.size(); i++) {
            ListEntry e = (ListEntry) v.elementAt(i);
            // Headers show as type -1 and padding as -2, each with the group it sits in.
            s.append(i > 0 ? " " : "").append(e.type).append('/').append(e.group);
        }
        return s.toString();
    }

    private static String shown() throws Exception {
        StringBuffer s = new StringBuffer();
        // The popup's lines, joined by spaces.
        String[] lines = (String[]) get(Display.popup, "lines");
        for (int i = 0; i < lines.length; i++) {
            s.append(i > 0 ? " " : "").append(lines[i]);
        }
        return s.toString();
    }

    /** The texts the current screen draws, each followed by "|". */
    private static String painted() {
        final StringBuffer s = new StringBuffer();
        // Only drawString is recorded; other drawing goes to the Graphics defaults.
        Display.currentScreen.paint(new Graphics() {
            public void drawString(String text, int x, int y, int anchor) {
                s.append(text).append('|');
            }
        });
        return s.toString();
    }

    /** The table's back asks for the list with its reader in the slot and shows the list. */
    private void back() throws Exception {
        Display.closeMenu();
        // The right third of the bar is back.
        bar(2);
        assertEquals("5:", sent());
        assertSame(NetworkPacketHandler.instance, client.handler);
        assertSame(RoomListScreen.getInstance(), Display.currentScreen);
    }

    @Test
    public void theAnswerShowsTheListWhichKeysAndTapsMoveOverAndASecondTapJoins() throws Exception {
        // With three columns the list reads -1/0 -2/0 -2/0 11/0 12/0 -2/1 -1/1 -2/1 -2/1 13/1, so
        // the first room, 11, is index 3.
        roomList(1, 13, 1, 11, 0, 12, 0);
        RoomListScreen list = RoomListScreen.getInstance();
        assertSame(list, Display.currentScreen);
        assertSame(NetworkPacketHandler.instance, client.handler);
        assertEquals("Câu cá", RoomListScreen.roomName);
        assertEquals(3, Display.scroller.position);
        key(Canvas.RIGHT);
        assertEquals(4, get(list, "selectedIndex"));
        // Down moves a row of three: 4 to 7, then 10, past the last index 9.
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        // Clamped to the last entry.
        assertEquals(9, get(list, "selectedIndex"));
        assertEquals("", sent());
        // Up twice from 9: 6, then 3.
        key(Canvas.UP);
        key(Canvas.UP);
        assertEquals(3, get(list, "selectedIndex"));
        // Ten frames run first; the tap points below are computed from the scroller's fields after
        // them.
        for (int i = 0; i < 10; i++) {
            frame();
        }
        ScrollController s = Display.scroller;
        // The spacer beside the first header (index 1) is selected, but a second tap joins nothing.
        int spacerX = s.mapCols + s.cellWidth * 3 / 2 - ScrollController.snapY;
        int spacerY = s.mapRows + s.cellHeight / 2 - ScrollController.snapX;
        tap(spacerX, spacerY);
        tap(spacerX, spacerY);
        assertEquals(1, get(list, "selectedIndex"));
        assertEquals("", sent());
        // A tap selects room 12 (index 4), a second tap on it joins it.
        int x = s.mapCols + s.cellWidth * 3 / 2 - ScrollController.snapY;
        // Row 1, column 1 is index 3 + 1 = 4, room 12.
        int y = s.mapRows + s.cellHeight * 3 / 2 - ScrollController.snapX;
        tap(x, y);
        assertEquals(4, get(list, "selectedIndex"));
        assertEquals("", sent());
        tap(x, y);
        // Join request 7 with the room as one byte, 0c.
        assertEquals("7:0c", sent());
        assertEquals(12, RoomService.joinedRoom);
    }

    @Test
    public void setItemsSortsByGroupPutsHeadersAndPadsRowsOnThreeColumns() throws Exception {
        Vector v = new Vector();
        // Type and group pairs: 7/2, 5/0, 8/1, 6/0, 9/1.
        int[] rooms = {7, 2, 5, 0, 8, 1, 6, 0, 9, 1};
        for (int i = 0; i < rooms.length; i += 2) {
            v.addElement(new ListEntry((byte) rooms[i], (byte) rooms[i + 1]));
        }
        // sizeClass 0 gives one column: entries sorted by group with one header each and no
        // padding.
        Display.sizeClass = 0;
        RoomListScreen one = new RoomListScreen();
        // A copy, so the three-column list starts from the same unsorted entries whatever setItems
        // does to its argument.
        one.setItems((Vector) v.clone());
        assertEquals("-1/0 5/0 6/0 -1/1 8/1 9/1 -1/2 7/2", items(one));
        Display.sizeClass = 1;
        RoomListScreen three = new RoomListScreen();
        assertEquals(3, get(three, "columns"));
        three.setItems(v);
        // Each header fills a row with two pads, and group 0's two rooms get one pad to end their
        // row; that pad already carries group 1.
        assertEquals("-1/0 -2/0 -2/0 5/0 6/0 -2/1 -1/1 -2/1 -2/1 8/1 9/1 -2/2 -1/2 -2/2 -2/2 7/2", items(three));
    }

    @Test
    public void theMenuKeyOpensEnterListInfoAndBackReturnsToTheGrid() throws Exception {
        int user = GameMidletNothing.session.userId;
        // 501 is 1f5 in hex, the payload expected from Info.
        GameMidletNothing.session.userId = 501;
        roomList(1, 11, 0);
        ListMenu menu = ItemGridScreen.effects;
        String[] labels = {Strings.enterText, Strings.listText, Strings.infoText};
        String[] requests = {"5:", "6:", "4:000001f5"};
        for (int row = 0; row < 3; row++) {
            // The left third of the bar opens the grid's menu with Enter, List and Info.
            bar(0);
            frame();
            assertTrue(menu.active);
            Vector entries = (Vector) get(menu, "items");
            assertEquals(3, entries.size());
            assertEquals(labels[row], ((MenuItem) entries.elementAt(row)).label);
            int top = ((Integer) get(menu, "top")).intValue();
            // Taps the middle of the row: top + lineHeight * row + lineHeight / 2.
            tap(20, top + View.lineHeight * row + View.lineHeight / 2);
            // Up to eight frames for the menu to close after the choice.
            for (int i = 0; i < 8 && menu.active; i++) {
                frame();
            }
            assertFalse(menu.active);
            assertEquals(requests[row], sent());
        }
        // An answer -31 for user 501 shows its text in the popup.
        answer(-31, 501, "Nông Dân - cấp 7");
        assertEquals("Nông Dân - cấp 7", shown());
        Display.closeMenu();
        // Emptied, so the assert below shows the back action puts NetworkPacketHandler.instance in
        // the slot.
        client.handler = null;
        GameMidletNothing.session.userId = user;
        bar(2);
        // Back to the grid sends request 1 with the int 9 and the byte 1.
        assertEquals("1:0000000901", sent());
        assertSame(ItemGridScreen.getInstance(), Display.currentScreen);
        assertSame(NetworkPacketHandler.instance, client.handler);
    }

    @Test
    public void gameZeroListRunsItsTableWhichDealsAsks53AndShowsTheResult() throws Exception {
        // Game 0 lists rooms 2 and 1 in group 0 and hands the slot to FarmPacketHandler.
        roomList(0, 2, 0, 1, 0);
        assertTrue(client.handler instanceof FarmPacketHandler);
        assertEquals(Strings.gameNames[0], RoomListScreen.roomName);
        assertSame(FarmManager.getFarm(), GameRoom.info);
        // Refreshing hands the slot to the list's reader; the new list runs initialize again.
        RoomService.getInstance().refreshList();
        assertSame(NetworkPacketHandler.instance, client.handler);
        roomList(0, 2, 0, 1, 0);
        assertTrue(client.handler instanceof FarmPacketHandler);
        RoomService.getInstance().join((byte) 2);
        // The refresh queued 5 and the join queued 7 with room 2.
        assertEquals("5: 7:02", sent());
        // Each table packet starts with game 0 and room 2;
        // aTablePacketWhoseHeaderFailsTheCheckIsDropped shows other pairs are dropped.
        int[] h = {0, 2};
        Display.showMessage("old");
        // After the header: kind 1, thirteen cell bytes, then 500 as an int; the old message is
        // cleared and 53 is asked for.
        answer(20, h, new int[] {1, 3, 7, 12, 18, 22, 25, 29, 33, 38, 41, 44, 47, 51}, 500);
        FarmManager farm = FarmManager.getFarm();
        assertNull(Display.popup);
        assertEquals(13, farm.cells.size());
        assertEquals(51, ((Cell) farm.cells.elementAt(12)).value);
        assertEquals(500, farm.value);
        assertEquals(1, farm.kind);
        assertEquals("53:", sent());
        // Player 7, a count of 2 with 5 and 6 for the table, then the int 1.
        answer(21, h, 7, new int[] {2, 5, 6}, 1);
        assertEquals(7, farm.playerId);
        assertEquals(2, farm.table.size());
        assertTrue(GameState.waitingForData);
        // Flags of player 7: the int 3 and the byte 1.
        answer(49, h, 7, 3, new int[] {1});
        assertArrayEquals(new int[] {3, 1}, (int[]) farm.flags.get(7));
        // Updates of player 7: the byte 2, then -200 and 0 as ints.
        answer(51, h, 7, new int[] {2}, -200, 0);
        assertArrayEquals(new int[] {2, -200, 0}, (int[]) farm.updates.get(7));
        assertSame(GameRoom.instance, Display.currentScreen);
        assertTrue(painted().contains("|Bài|3|7|12|18|22|25|29|33|38|41|44|47|51|7 đánh|5|6|Trên bàn|5|6|Cờ 7: 3 1|Cập nhật 7: 2 -200 0|"));
        answer(54, h, "Đến lượt bạn");
        assertEquals("Đến lượt bạn", shown());
        farm.extraRows = true;
        // Answer 50 clears the extra rows, cells and table and sets plotsId from its int.
        answer(50, h, 8, new int[] {1, 4});
        assertFalse(farm.extraRows);
        assertNull(farm.cells);
        assertEquals(0, farm.table.size());
        assertEquals(8, farm.plotsId);
        // Result: plotsId 9 and thirteen plot bytes, shown with RESULT_TEXT.
        answer(53, h, 9, new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13});
        assertEquals(9, farm.plotsId);
        assertEquals(13, farm.plots[12]);
        assertEquals(Strings.RESULT_TEXT, shown());
        assertTrue(painted().contains("|Bài|Trên bàn|Kết quả 9|1|2|3|4|5|6|7|8|9|10|11|12|13|"));
        back();
    }

    @Test
    public void aTablePacketWhoseHeaderFailsTheCheckIsDropped() throws Exception {
        LobbyState.selectedGame = 0;
        // Joins room 2 of game 0 and starts the table reader directly, without a list.
        RoomService.getInstance().join((byte) 2);
        FarmPacketHandler.initialize();
        // Room 3 and game 1 miss the check, so neither shows a popup.
        answer(54, new int[] {0, 3}, "other room");
        answer(54, new int[] {1, 2}, "other game");
        assertNull(Display.popup);
        answer(54, new int[] {0, 2}, "this table");
        assertEquals("this table", shown());
    }

    private Lobby lobbyTable() throws Exception {
        LobbyState.selectedGame = 1;
        RoomService.getInstance().join((byte) 12);
        assertEquals("7:0c", sent());
        // A count byte and two names give the players An and Ba.
        answer(-32, new int[] {2}, "An", "Ba");
        assertSame(LobbyPacketHandler.instance, client.handler);
        assertEquals(2, GameState.players.size());
        return Lobby.instance;
    }

    @Test
    public void joiningALobbyRoomRegistersPacketHandlerWhosePacketsUpdateTheLobby() throws Exception {
        Lobby lobby = lobbyTable();
        assertTrue(lobby.active);
        // Lobby packets carry game 1 and room 12 first.
        int[] h = {1, 12};
        // State byte 1, then six slot bytes for each of the two players.
        answer(62, h, new int[] {1, 1, 2, 3, 0, 0, 0, 4, 5, 6, 0, 0, 0});
        assertEquals(1, lobby.state);
        assertArrayEquals(new byte[] {4, 5, 6, 0, 0, 0}, lobby.slots[1]);
        answer(20, h, new int[] {2});
        assertEquals(2, lobby.state);
        answer(51, h, 1200, 800);
        assertArrayEquals(new int[] {1200, 800}, lobby.scores);
        // Player 1's six slot bytes replace that row.
        answer(21, h, new int[] {1, 7, 7, 7, 7, 0, 0});
        assertArrayEquals(new byte[] {7, 7, 7, 7, 0, 0}, lobby.slots[1]);
        // The bytes 0, 1, 3, 9 put 9 at slots[0][3].
        answer(65, h, new int[] {0, 1, 3, 9});
        assertEquals(9, lobby.slots[0][3]);
        // Bytes 1 and 2 pick positions[1][2]; the int 42 fills it.
        answer(60, h, new int[] {1, 2}, 42);
        assertEquals(42, lobby.positions[1][2]);
        answer(37, h, new int[] {1, 0, 2});
        assertArrayEquals(new byte[] {1, 0, 2}, lobby.summary);
        answer(100, h, new int[] {7});
        assertEquals(7, lobby.code);
        assertSame(lobby, Display.currentScreen);
        assertTrue(painted().contains("|An  1200|1|0|2|0|3|0|9|0|0|0|0|0|Ba  800|7|0|7|0|7|42|7|0|0|0|0|0|Trạng thái 2  Mã 7  Tổng 1 0 2|"));
        // Player -1 ends the lobby: inactive, state 0.
        answer(21, h, new int[] {-1});
        assertFalse(lobby.active);
        assertEquals(0, lobby.state);
        // Room 13 misses the header check, so state stays 0.
        answer(20, new int[] {1, 13, 5});
        assertEquals(0, lobby.state);
        back();
    }

    @Test
    public void theLobbyDropsOutOfRangePlayersAndSlotMoves() throws Exception {
        Lobby lobby = lobbyTable();
        int[] h = {1, 12};
        // Player 2 and player -2 are out of range for two players, so both rows are dropped.
        answer(21, h, new int[] {2, 9, 9, 9, 9, 9, 9});
        answer(21, h, new int[] {-2, 9, 9, 9, 9, 9, 9});
        // Player out of range, old slot out of range either way, unit = old slot, new slot <= 0.
        int[][] moves = {{2, 1, 3, 9}, {0, 1, 6, 9}, {0, 1, -1, 9}, {0, 3, 3, 9}, {0, 1, 3, 0}};
        for (int[] m : moves) {
            answer(65, h, m);
        }
        // No move landed: both rows stay all zero.
        assertArrayEquals(new byte[6], lobby.slots[0]);
        assertArrayEquals(new byte[6], lobby.slots[1]);
        // A move with every field in range writes 9 at slots[1][5].
        answer(65, h, new int[] {1, 1, 5, 9});
        assertEquals(9, lobby.slots[1][5]);
    }
}
