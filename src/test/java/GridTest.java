/*
 * Exercises the game-selection grid, its list menus, the ranking popup and the exit cell by
 * feeding key and pointer events to Display.instance and then calling the private Display.tick
 * through reflection. A Host.Gate around NetworkPacketHandler.instance is parked on a fresh
 * NetworkClient, so requests stay in that client's sendQueue and sent() renders them as text for
 * comparison. freeze saves the statics and private fields the tests change and starts from the
 * grid with no overlay, and thaw restores them, puts the real client back and releases the gate.
 * The private fields are read and written through the field, get, set and num helpers.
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
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * The game-selection grid and its list menu, driven by key and pointer events through the frame
 * loop's own tick, run on the test thread while the loop thread is parked on a queued event.
 * Requests are collected in a fresh NetworkClient's send queue.
 */
public class GridTest {
    /**
     * Parked on the fresh client in freeze and released in thaw, once the real client is back.
     */
    private final Host.Gate gate = new Host.Gate(NetworkPacketHandler.instance);
    private NetworkClient savedClient;
    private NetworkClient client;
    private BaseScreen savedScreen;
    private BaseScreen savedPrevious;
    private ListMenu savedMenu;
    private int savedSizeClass;
    private int savedIndex;
    private byte savedGame;
    private boolean savedScroller;
    private ItemGridScreen grid;
    /**
     * Labels of the menu actions in the order they ran; tests compare its toString.
     */
    private final Vector ran = new Vector();

    @Before
    public void freeze() throws Exception {
        Host.start();
        savedClient = NetworkClient.getInstance();
        client = new NetworkClient();
        // Fails at once if the gate cannot park, rather than letting requests leave through a live
        // client.
        assertTrue(gate.park(client));
        grid = ItemGridScreen.getInstance();
        savedScreen = Display.currentScreen;
        savedPrevious = Display.previousScreen;
        savedMenu = ItemGridScreen.effects;
        savedSizeClass = Display.sizeClass;
        // selectedIndex is private, so it is read here and written back in thaw.
        savedIndex = ((Integer) get(grid, "selectedIndex")).intValue();
        savedGame = LobbyState.selectedGame;
        savedScroller = Display.scroller.active;
        Display.currentScreen = grid;
        // Scroller off and every menu closed, so no overlay takes the first input of a test.
        Display.scroller.active = false;
        Display.closeMenu();
        ItemGridScreen.effects.active = false;
    }

    @After
    public void thaw() throws Exception {
        Display.closeMenu();
        ItemGridScreen.effects.active = false;
        ItemGridScreen.effects = savedMenu;
        Display.sizeClass = savedSizeClass;
        Display.currentScreen = savedScreen;
        Display.previousScreen = savedPrevious;
        Display.scroller.active = savedScroller;
        // The options case leaves pendingAction at 1, so it is cleared here.
        ItemGridScreen.pendingAction = 0;
        LobbyState.selectedGame = savedGame;
        set(grid, "selectedIndex", new Integer(savedIndex));
        set(ItemGridScreen.class, "hasSelection", Boolean.TRUE);
        Display.resetInput();
        // The real client goes back before the gate lets the loop run again.
        NetworkClient.instance = savedClient;
        gate.release();
    }

    private static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(Object o, String name) throws Exception {
        // A Class argument means a static field, read with a null receiver. Otherwise
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass is not found.
        return field(o instanceof Class ? (Class) o : o.getClass(), name).get(o instanceof Class ? null : o);
    }

    private static void set(Object o, String name, Object value) throws Exception {
        field(o instanceof Class ? (Class) o : o.getClass(), name).set(o instanceof Class ? null : o, value);
    }

    private static int num(Object o, String name) throws Exception {
        return ((Integer) get(o, name)).intValue();
    }

    /** One frame of the loop (Display.tick): update, the input layer, then the latches cleared. */
    private static void frame() throws Exception {
        // tick is private; whatever it throws comes back wrapped in InvocationTargetException,
        // which the exit case relies on.
        Method tick = Display.class.getDeclaredMethod("tick");
        tick.setAccessible(true);
        tick.invoke(null);
    }

    private static void key(int code) throws Exception {
        // Press and release both come before the frame, so one tick sees the whole key press.
        Display.instance.keyPressed(code);
        Display.instance.keyReleased(code);
        frame();
    }

    private static int game(int action) {
        // Turns a game action into this device's key code, so the tests do not depend on fixed
        // codes.
        return Display.instance.getKeyCode(action);
    }

    private static void tap(int x, int y) throws Exception {
        Display.instance.pointerPressed(x, y);
        Display.instance.pointerReleased(x, y);
        frame();
    }

    /** The requests sent so far, as "type:hex payload". */
    private String sent() {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < client.sendQueue.size(); i++) {
            Event e = (Event) client.sendQueue.elementAt(i);
            s.append(i > 0 ? " " : "").append(e.type).append(':');
            byte[] b = e.body.toByteArray();
            for (int j = 0; j < b.length; j++) {
                // 0x100 | (b & 0xff) always gives three hex digits, and dropping the first leaves
                // two with a leading zero: byte 3 becomes "103", then "03".
                s.append(Integer.toHexString(0x100 | b[j] & 0xff).substring(1));
            }
        }
        return s.toString();
    }

    private Vector items(int n) {
        Vector v = new Vector();
        for (int i = 0; i < n; i++) {
            // A final copy per item, since the loop variable cannot be captured by the anonymous
            // Action.
            final String label = String.valueOf(i);
            v.addElement(new MenuItem(label, new Action() {
                public void run() {
                    ran.addElement(label);
                }
            }));
        }
        return v;
    }

    @Test
    public void keypadKeysMoveClampedAndTheCentreKeyOpensTheGameWithItsIndex() throws Exception {
        Display.sizeClass = 0;
        ItemGridScreen keypad = new ItemGridScreen();
        Display.currentScreen = keypad;
        // A fresh screen starts at index 0, so LEFT there stays at 0.
        key(game(Canvas.LEFT));
        assertEquals(0, num(keypad, "selectedIndex"));
        for (int i = 0; i < 6; i++) {
            key(game(Canvas.RIGHT));
        }
        assertEquals(Strings.gameNames.length - 1, num(keypad, "selectedIndex"));
        key(game(Canvas.LEFT));
        key(game(Canvas.LEFT));
        // Moving the selection sends nothing; only FIRE sends a request.
        assertEquals("", sent());
        key(game(Canvas.FIRE));
        assertEquals(2, LobbyState.selectedGame);
        // The payload ends with the byte 02, the same value stored in selectedGame.
        assertEquals("1:0000000302", sent());
    }

    @Test
    public void aTapOpensTheTappedGameAndADragBouncesBackAtBothEnds() throws Exception {
        int x = num(grid, "gridOriginX");
        int y = num(grid, "gridOriginY");
        int cell = num(grid, "cellWidth");
        tap(x + 3 * cell, y);
        // The request may come some frames after the tap, so frames run until one is queued, at
        // most 10.
        for (int i = 0; i < 10 && client.sendQueue.size() == 0; i++) {
            frame();
        }
        assertEquals(3, LobbyState.selectedGame);
        assertEquals("1:0000000303", sent());
        client.sendQueue.removeAllElements();
        int[] dirs = {1, -1};
        // Each pass presses on cell 1 and drags 80 px in 10 px steps, first right and then left.
        for (int d = 0; d < 2; d++) {
            Display.instance.pointerPressed(x + cell, y);
            frame();
            for (int step = 1; step <= 8; step++) {
                Display.instance.pointerDragged(x + cell + dirs[d] * 10 * step, y);
                frame();
            }
            // At an edge the row follows half the drag.
            assertEquals(-dirs[d] * 40, num(ItemGridScreen.class, "scrollOffset"));
            Display.instance.pointerReleased(x + cell + dirs[d] * 80, y);
            // After release the row eases back to 0 within these 40 frames.
            for (int i = 0; i < 40; i++) {
                frame();
            }
            assertEquals(0, num(ItemGridScreen.class, "scrollOffset"));
        }
        assertEquals("", sent());
    }

    @Test
    public void keypadTitleMenuWrapsSelectsClosesAndIgnoresAnEmptyVector() throws Exception {
        Display.sizeClass = 0;
        ListMenu menu = new ListMenu();
        ItemGridScreen.effects = menu;
        // Three items with entry 0 selected: UP wraps to entry 2, and FIRE runs it and closes the
        // list.
        menu.setItems(items(3), 0);
        key(game(Canvas.UP));
        key(game(Canvas.FIRE));
        assertEquals("[2]", ran.toString());
        assertFalse(menu.active);
        menu.setItems(items(3), 0);
        for (int i = 0; i < 3; i++) {
            // Three DOWNs from entry 0 wrap back to entry 0, and key −6 runs it like FIRE.
            key(game(Canvas.DOWN));
        }
        key(-6);
        assertEquals("[2, 0]", ran.toString());
        menu.setItems(items(3), 0);
        // Key −7 closes the list without running any entry.
        key(-7);
        assertFalse(menu.active);
        // An empty vector leaves a closed list closed, and an open one open with its own items.
        menu.setItems(new Vector(), 0);
        assertFalse(menu.active);
        menu.setItems(items(3), 0);
        key(game(Canvas.DOWN));
        menu.setItems(new Vector(), 0);
        assertTrue(menu.active);
        // DOWN had moved to entry 1, and the empty vector kept it, so FIRE runs entry 1.
        key(game(Canvas.FIRE));
        assertEquals("[2, 0, 1]", ran.toString());
    }

    @Test
    public void titleMenuPointerTapsARowScrollsByDragAndClosesOnATapOutside() throws Exception {
        ListMenu menu = ItemGridScreen.effects;
        menu.setItems(items(8), 0);
        frame();
        // top and left are private and known only after a frame has laid out the open list.
        int top = num(menu, "top");
        int row = View.lineHeight;
        int x = num(menu, "left") + 10;
        // The middle of the second row, so entry 1 runs; frames continue until the list closes.
        tap(x, top + row + row / 2);
        for (int i = 0; i < 8 && menu.active; i++) {
            frame();
        }
        assertEquals("[1]", ran.toString());
        assertFalse(menu.active);
        menu.setItems(items(8), 0);
        frame();
        int y = top + 3 * row + row / 2;
        Display.instance.pointerPressed(x, y);
        frame();
        // Presses on the fourth row and drags up two rows in 4 px steps, then holds there for four
        // frames before release, so the press counts as a drag and not a tap.
        for (int step = 1; step <= 2 * row; step += 4) {
            Display.instance.pointerDragged(x, y - step);
            frame();
        }
        for (int i = 0; i < 4; i++) {
            Display.instance.pointerDragged(x, y - 2 * row);
            frame();
        }
        Display.instance.pointerReleased(x, y - 2 * row);
        frame();
        assertTrue(menu.active);
        // Scrolled by two rows, the first row shown is entry 2.
        tap(x, top + row / 2);
        for (int i = 0; i < 8 && menu.active; i++) {
            frame();
        }
        assertEquals("[1, 2]", ran.toString());
        menu.setItems(items(8), 0);
        frame();
        // A tap above the list at the right edge closes it and runs nothing.
        tap(Display.width - 3, top - 20);
        assertFalse(menu.active);
        assertEquals("[1, 2]", ran.toString());
    }

    @Test
    public void rankingSoftKeyAsksPageOneAndTheAnswerShowsItsRows() throws Exception {
        // The left third of the command bar, below the exit cell's label.
        tap(10, Display.fullHeight - Display.bottomBarHeight / 2);
        assertEquals("3:00000001", sent());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // The answer is a short row count, then per row a UTF name and two ints, shown as "rank.
        // name first second".
        d.writeShort(2);
        d.writeUTF("Minh");
        d.writeInt(15200);
        d.writeInt(12);
        d.writeUTF("Lan");
        d.writeInt(14150);
        d.writeInt(11);
        Event answer = new Event((byte) -43);
        answer.data = new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
        NetworkPacketHandler.instance.handle(answer);
        assertSame(ItemGridScreen.popupLayer, Display.popup);
        assertArrayEquals(new String[] {"1. Minh 15200 12", "2. Lan 14150 11"},
                (String[]) get(Display.popup, "lines"));
        // FIRE closes the popup.
        key(game(Canvas.FIRE));
        assertNull(Display.popup);
    }

    @Test
    public void optionsSendsMinus96AndTheExitCellSendsTwoThenEndsTheMidlet() throws Exception {
        // Key −7 sets pendingAction to 1, stops the scroller and sends type −96 with an empty
        // payload.
        key(-7);
        assertEquals(1, ItemGridScreen.pendingAction);
        assertFalse(Display.scroller.active);
        assertEquals("-96:", sent());
        client.sendQueue.removeAllElements();
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        final Vector destroyed = new Vector();
        // The proxy passes every call to the real emulator except notifyDestroyed, where it
        // records the requests queued so far and throws to end the exit there.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                        if (m.getName().equals("notifyDestroyed")) {
                            // Stops here, before the host drops the MIDlet's context.
                            destroyed.addElement(sent());
                            throw new IllegalStateException("exit");
                        }
                        return m.invoke(host, a);
                    }
                }));
        try {
            int cell = num(grid, "cellWidth");
            // The tap lands in the first column, one cell height plus a fifth of a cell below the
            // grid origin, then a quarter of cellSize further down.
            tap(num(grid, "gridOriginX"), num(grid, "gridOriginY") + cell + cell / 5 + num(grid, "cellSize") / 4);
            for (int i = 0; i < 10 && destroyed.size() == 0; i++) {
                try {
                    frame();
                } catch (InvocationTargetException e) {
                    // The exit exception reaches here wrapped by the reflective tick call.
                    assertEquals("exit", e.getCause().getMessage());
                }
            }
        } finally {
            MIDletBridge.setMicroEmulator(host);
            // MIDlet's private destroyed flag is reset so the shared MIDlet is not left marked as
            // ended.
            field(javax.microedition.midlet.MIDlet.class, "destroyed").set(GameMidletNothing.instance, Boolean.FALSE);
        }
        // Type 2 with an empty payload was queued before the MIDlet was told to end.
        assertEquals("[2:]", destroyed.toString());
    }
}
