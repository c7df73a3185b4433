/*
 * Boots the MIDlet once through Host.start, then checks store and action behaviour without a
 * server. setUp disconnects the shared client, so every command an action sends stays in
 * sendQueue, where sent(type) reads it back and empties the queue. Server answers are built as
 * byte payloads and passed straight to NetworkPacketHandler.instance on the test thread, so their
 * effects can be asserted as soon as handle returns. setUp records the screen, dialog and
 * selection that tearDown puts back, and tearDown also empties ItemStore, so each test starts from
 * the booted state.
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
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Item data of the stores (a store tile, Game.openStore, LoadItemAction, the cache of answer
 * 51 and the store it shows), and the senders' rules: SendPacketAction's byte cut, BuyAction
 * and TradeAction sending only what Game.validate and Game.canTrade accept. The client is
 * disconnected, so what the actions send stays in its send queue.
 */
public class MenuTest {
    /**
     * Pixel size of one tile as tapStore uses it: column 16, row 2 centres on x = 16*24+12 = 396,
     * y = 2*24+12 = 60.
     */
    private static final int T = 24;
    private NetworkClient client;
    private BaseScreen shown;
    private View dialog;
    private Object selection;

    @Before
    public void setUp() throws InterruptedException {
        Host.start();
        client = NetworkClient.getInstance();
        client.disconnect();
        // Waits up to a second for the send thread to end after the disconnect, so what a test
        // queues is still in sendQueue when sent() looks.
        if (client.sendThread != null) {
            client.sendThread.join(1000);
        }
        // Drops whatever boot or an earlier test left queued.
        client.sendQueue.removeAllElements();
        // Screen, dialog and selection as found; tearDown restores all three.
        shown = Display.currentScreen;
        dialog = Display.dialog;
        selection = Display.selection;
    }

    @After
    public void tearDown() {
        client.sendQueue.removeAllElements();
        Display.closeMenu();
        Display.dialog = dialog;
        Display.selection = selection;
        Display.inputPanel.visible = false;
        ItemStore.clear();
        shown.show();
    }

    /** The payload of the one queued command of this type, or null when none was queued. */
    private DataInputStream sent(int type) {
        // Every queued event is checked, so a second command of the same type fails the assert
        // instead of hiding behind the first.
        DataInputStream found = null;
        for (int i = 0; i < client.sendQueue.size(); i++) {
            Event e = (Event) client.sendQueue.elementAt(i);
            if (e.type == type) {
                assertNull("sent twice: " + type, found);
                found = new DataInputStream(new ByteArrayInputStream(e.body.toByteArray()));
            }
        }
        // Emptied even when nothing matched, so each call sees only commands queued since the
        // previous call.
        client.sendQueue.removeAllElements();
        return found;
    }

    private static void handle(int type, byte[] payload) {
        // Handled on the test thread, not through the frame loop, so the answer's effects are in
        // place when this returns.
        Event e = new Event((byte) type);
        e.data = new DataInputStream(new ByteArrayInputStream(payload));
        NetworkPacketHandler.instance.handle(e);
    }

    /** The answer -65 entering level 25 with nothing on it. */
    private void enterStartLevel() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeByte(0);
        o.writeInt(25);
        o.writeShort(0);
        o.writeByte(-1);
        o.writeShort(0);
        o.writeShort(0);
        // Reset before every entry, including the second entry of level 25 in
        // theCacheIsKeptPerTypeAndEmptiedWhenAMapIsEntered.
        ObjectLists.levelIndex = -1;
        handle(-65, b.toByteArray());
        // Puts back the screen the test started on after the level answer.
        shown.show();
    }

    private static void answerItems(int type, byte[] data) throws IOException {
        // Answer 51 carries the store type byte, the data length as an int and the data:
        // answerItems(1, {0, 101}) yields 01 00000002 00 65.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeByte(type);
        o.writeInt(data.length);
        o.write(data);
        handle(51, b.toByteArray());
    }

    /** FIRE at the store of level 25 (tile type 57 at column 16, row 2). */
    private static void tapStore() {
        // Checks the tile first, so a change to level 25's layout fails here instead of as a
        // missing request.
        assertEquals(57, ObjectLists.tileAt(16 * T + T / 2, 2 * T + T / 2));
        Display.world.onTap(16 * T + T / 2, 2 * T + T / 2);
    }

    @Test
    public void aStoreAsksForItsItemDataOnceAndThenLoadsItFromTheCache() throws IOException {
        enterStartLevel();
        tapStore();
        // The first tap asks for type 1's data with command 45 and leaves the store in state 1.
        assertEquals(1, sent(45).readByte());
        assertEquals(1, ItemStore.getInstance().state);
        byte[] data = {0, 101};
        answerItems(1, data);
        assertArrayEquals(data, ItemStore.cache.loaded);
        // Clearing loaded and state shows that the second tap sets both again, now from the cache.
        ItemStore.cache.loaded = null;
        ItemStore.getInstance().state = 0;
        tapStore();
        // The cached type 1 data is used, so no second request goes out.
        assertNull(sent(45));
        assertArrayEquals(data, ItemStore.cache.loaded);
        assertEquals(1, ItemStore.getInstance().state);
    }

    @Test
    public void aStoresDataShowsItsItemsAndChoosingOneSendsItsId() throws IOException {
        enterStartLevel();
        Game.getInstance().show();
        // Answering while Game is shown opens ShopScreen on the entries 0,102 and 0,101.
        answerItems(1, new byte[] {0, 102, 0, 101});
        ShopScreen shop = ShopScreen.getInstance();
        assertSame(shop, Display.currentScreen);
        assertTrue(MenuPanel.lines.contains(Strings.categoryLabel40 + "Cá chép"));
        // Key 1 chooses the first entry; its id goes out as the int of command 13.
        shop.handleKey(1, -1);
        assertEquals(102, sent(13).readInt());
        // Key 2 leaves the shop: state back to 0 and Game shown again.
        shop.handleKey(2, -1);
        assertEquals(0, ItemStore.getInstance().state);
        assertSame(Game.getInstance(), Display.currentScreen);
    }

    @Test
    public void theCacheIsKeptPerTypeAndEmptiedWhenAMapIsEntered() throws IOException {
        enterStartLevel();
        // Type 1's data arrives without a request; type 2 is still unknown, so opening it sends a
        // request.
        answerItems(1, new byte[] {1});
        Game.openStore((byte) 2);
        assertEquals(2, sent(45).readByte());
        answerItems(2, new byte[] {2});
        Game.openStore((byte) 1);
        assertNull(sent(45));
        assertArrayEquals(new byte[] {1}, ItemStore.cache.loaded);
        // Entering a map empties the cache, so type 1 must be asked for again.
        enterStartLevel();
        Game.openStore((byte) 1);
        assertEquals(1, sent(45).readByte());
    }

    @Test
    public void sendPacketActionCutsTheValueToAByte() throws IOException {
        // Set so the assert below shows run() clears it.
        MenuPanel.pending = true;
        new SendPacketAction(7, 300).run();
        DataInputStream d = sent(24);
        assertEquals(7, d.readShort());
        // 300 does not fit a byte: the low eight bits remain, 300 - 256 = 44.
        assertEquals(44, d.readByte());
        assertEquals(2, d.readInt());
        assertFalse(MenuPanel.pending);
    }

    private static FormField field(String value) {
        FormField f = new FormField();
        f.value = value;
        return f;
    }

    @Test
    public void buyActionSendsOnlyAFormThatValidates() throws IOException {
        View form = new View() {
        };
        Display.dialog = form;
        Display.inputPanel.visible = true;
        // Three forms fail validation: an empty second value, a null one, and only one field.
        new BuyAction(new FormField[] {field("5"), field("")}).run();
        new BuyAction(new FormField[] {field("5"), field(null)}).run();
        new BuyAction(new FormField[] {field("5")}).run();
        assertNull(sent(46));
        assertSame(form, Display.dialog);
        assertTrue(Display.inputPanel.visible);
        // Two non-empty values validate: both go out as UTF strings in command 46, and the dialog
        // and input panel close.
        new BuyAction(new FormField[] {field("5"), field("abc")}).run();
        DataInputStream d = sent(46);
        assertEquals("5", d.readUTF());
        assertEquals("abc", d.readUTF());
        assertNull(Display.dialog);
        assertFalse(Display.inputPanel.visible);
    }

    private static TradeItem item(int id) {
        TradeItem t = new TradeItem();
        t.id = id;
        return t;
    }

    @Test
    public void tradeActionSendsOnlyTwoItems() throws IOException {
        Object chosen = new Object();
        Display.selection = chosen;
        // A null second item and a single item are both refused.
        new TradeAction(new TradeItem[] {item(4), null}).run();
        new TradeAction(new TradeItem[] {item(4)}).run();
        assertNull(sent(47));
        assertSame(chosen, Display.selection);
        // Two items go out as their ids, 4 then 9, and the selection is cleared.
        new TradeAction(new TradeItem[] {item(4), item(9)}).run();
        DataInputStream d = sent(47);
        assertEquals(4, d.readInt());
        assertEquals(9, d.readInt());
        assertNull(Display.selection);
    }
}
