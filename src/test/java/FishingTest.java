/*
 * Drives fishing through the real client: the client is connected to a loopback ServerSocket, the
 * requests it writes are read back as frames (a type byte, an int length, then the payload), and
 * server answers are handed straight to NetworkPacketHandler as built Events. The shared
 * CodeEntryScreen singleton and its Rope are checked after each answer. The later tests skip the
 * network and drive a separate CodeEntryScreen or Rope by calling recordInput and update directly.
 * setUp saves the shown screens and the player's place, and tearDown puts them back, clears the
 * ropes and stops the client.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Fishing: the cast from the fishing spot, the pull on the code-entry screen, confirm / skip /
 * leave, and the rules under them (recordInput, the countdown, Rope's links and ripples).
 */
public class FishingTest {
    private BaseScreen shown;
    private BaseScreen previous;
    private ServerSocket server;
    private DataInputStream peer;
    private GameObject player;
    /**
     * Player x, y and facing as saved in setUp; tearDown writes them back because the leave case
     * moves the player.
     */
    private int[] place;
    private CodeEntryScreen screen;

    @Before
    public void setUp() {
        Host.start();
        screen = CodeEntryScreen.getInstance();
        player = GameMidletNothing.player;
        shown = Display.currentScreen;
        previous = Display.previousScreen;
        place = new int[] {player.x, player.y, player.facing};
    }

    @After
    public void tearDown() throws IOException {
        // The singleton screen's rope is reset here because several tests leave it pulling or in
        // Game.ropes.
        Game.ropes.removeAllElements();
        screen.sequence.pulling = false;
        player.resetState();
        player.setPosition(place[0], place[1]);
        player.facing = (byte) place[2];
        shown.show();
        Display.previousScreen = previous;
        // server stays null when a test never connects, so only connected tests stop the client
        // and close the socket.
        if (server != null) {
            stopClient();
            server.close();
        }
    }

    /** Stops the client's threads (they poll running every 10 ms). */
    private static void stopClient() {
        NetworkClient.getInstance().disconnect();
        // The condition ignores the client and only lets 100 ms pass, ten of the client's 10 ms
        // polls, so its threads see the disconnect.
        Host.waitFor(new Host.Condition() {
            long end = System.currentTimeMillis() + 100;

            public boolean met() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** Connects the client to a loopback server of this test; frames are read from peer. */
    private void connect() throws IOException {
        stopClient();
        // Port 0 lets the system pick a free port, and the backlog of 1 is enough because only
        // this client connects.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // ConnectTask runs on the test thread, so the connection is made before accept is called.
        new ConnectTask(NetworkClient.getInstance(), "socket://127.0.0.1:" + server.getLocalPort()).run();
        Socket s = server.accept();
        // With the timeout, a frame that never comes makes the read throw instead of hanging the
        // test.
        s.setSoTimeout(5000);
        peer = new DataInputStream(s.getInputStream());
    }

    /** The payload of the next frame of this type the client sends. */
    private byte[] frame(int type) throws IOException {
        // Frames of other types are read and dropped, so frame(86) skips whatever the client sent
        // before the cast.
        while (true) {
            byte t = peer.readByte();
            byte[] payload = new byte[peer.readInt()];
            peer.readFully(payload);
            if (t == type) {
                return payload;
            }
        }
    }

    /** Hands the client an answer: 86 cast (id), 87 bite (id, digit image ids, delay, countdown), 88 catch (id, item). */
    private static void handle(int type, int id, int... rest) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Every answer begins with the player's id as an int.
        out.writeInt(id);
        // For a bite the count byte is rest.length minus 2, and every value except the last goes
        // out as a short, so the delay is written as a short after the digit ids. With rest {1201,
        // 1202, 1203, 1204, 30000, 4}: count 4, five shorts, then the int 4.
        if (type == 87) {
            out.writeByte(rest.length - 2);
            for (int i = 0; i < rest.length - 1; i++) {
                out.writeShort(rest[i]);
            }
            out.writeInt(rest[rest.length - 1]);
        } else if (type == 88) {
            out.writeShort(rest[0]);
        }
        Event e = new Event((byte) type);
        e.data = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // The answer is handled on the test thread, so its effects can be asserted right after
        // this call returns.
        NetworkPacketHandler.instance.handle(e);
    }

    private static void waitFor(Host.Condition c) {
        // Fails the test when the condition is still unmet once Host.waitFor gives up.
        assertTrue(Host.waitFor(c));
    }

    private void pressKey(int code, final int filled) {
        Display.instance.keyPressed(code);
        Display.instance.keyReleased(code);
        waitFor(new Host.Condition() {
            public boolean met() {
                // The key counts as taken only once it has filled one more slot, so each call
                // waits for exactly one input.
                return screen.inputIndex == filled;
            }
        });
    }

    @Test
    public void tapOnTheFishingSpotCastsTheLineWhichLands() throws IOException {
        connect();
        // the start level: fishing spot (tile 54) at column 43, row 4, water on its right
        MapController.getInstance().enterMap((byte) 0, 25, new short[0], (byte) 0, new Vector(), new Vector());
        int size = ObjectLists.tileSize;
        // Taps the centre pixel of tile column 43, row 4: half a tile past that tile's corner on
        // each axis.
        assertTrue(Display.world.onTap(43 * size + size / 2, 4 * size + size / 2));
        // The cast request is type 86 with an empty payload.
        assertEquals(0, frame(86).length);
        assertSame(screen, Display.currentScreen);
        assertEquals(0, player.facing);
        handle(86, player.id);
        final Rope rope = screen.sequence;
        assertSame(rope, CodeEntryScreen.findSequenceById(player.id));
        assertSame(screen.confirmButton, screen.leftCommand);
        assertFalse(rope.pulling);
        // thrown in poses 2/13, released, flies and lands on the water, then sags
        waitFor(new Host.Condition() {
            public boolean met() {
                // The throw animates over frames, so the three values are polled together until
                // all have settled.
                return rope.throwTimer == -1 && rope.hooked == 1 && rope.speed == 7;
            }
        });
        assertEquals(13, player.pose);
    }

    @Test
    public void biteThenPullEntersTheCodeAndTheCatchComesBack() throws IOException {
        connect();
        Game.getInstance().show();
        handle(86, player.id);
        handle(87, player.id, 1201, 1202, 1203, 1204, 30000, 4);
        assertSame(screen, Display.currentScreen);
        assertTrue(screen.sequence.pulling);
        // Four slots, matching the count byte written by handle.
        assertEquals(4, screen.expectedCode.length);
        assertNotNull(screen.digitImages[3]);
        // Key codes 50, 52, 54 and 56 are the characters '2', '4', '6' and '8'; each press must
        // fill the next slot.
        pressKey(50, 1);
        pressKey(52, 2);
        pressKey(54, 3);
        pressKey(56, 4);
        // keys 2, 4, 6, 8 are the directions up 2, left 1, right 3, down 4
        assertArrayEquals(new byte[] {1, 4, 2, 1, 3, 4}, frame(41));
        // Filling the last slot releases the line and returns to the game screen.
        assertTrue(screen.sequence.released);
        assertSame(Game.getInstance(), Display.currentScreen);
        handle(88, player.id, 103);
        // The catch answer stores item 103 on the rope and shows the code screen again.
        assertEquals(103, screen.sequence.targetId);
        assertSame(screen, Display.currentScreen);
    }

    @Test
    public void confirmSkipAndLeave() throws IOException {
        connect();
        Game.getInstance().show();
        screen.show();
        handle(86, player.id);
        handle(88, player.id, 103);
        // Set to 2 so the check below shows that confirm resets the pose.
        player.pose = 2;
        screen.handleKey(screen.leftCommand.commandId, 0);
        // Confirm sends type 82 with no payload and clears the left command.
        assertEquals(0, frame(82).length);
        assertSame(Game.getInstance(), Display.currentScreen);
        assertEquals(null, screen.leftCommand);
        // out of the fishing pose, the line and its catch dropped: the next cast or walk goes through
        assertEquals(0, player.pose);
        assertFalse(Game.ropes.contains(screen.sequence));

        Game.getInstance().show();
        screen.show();
        screen.handleKey(screen.centerCommand.commandId, 0);
        // The centre command sends type 40 with no payload.
        assertEquals(0, frame(40).length);
        assertSame(Game.getInstance(), Display.currentScreen);

        Game.getInstance().show();
        screen.show();
        handle(86, player.id);
        // A known position and facing, so the move caused by leaving can be checked: from (100,
        // 100) to (82, 90).
        player.setPosition(100, 100);
        player.facing = 0;
        screen.handleKey(screen.rightCommand.commandId, 0);
        assertEquals(0, frame(40).length);
        assertEquals(82, player.x);
        assertEquals(90, player.y);
        assertEquals(0, player.pose);
        assertFalse(Game.ropes.contains(screen.sequence));
        assertSame(Game.getInstance(), Display.currentScreen);
    }

    /** A code screen of its own, off screen, pulling a rope held by the player. */
    private CodeEntryScreen pulling(int slots) {
        CodeEntryScreen s = new CodeEntryScreen();
        s.sequence.attach(player);
        s.sequence.pulling = true;
        s.expectedCode = new byte[slots];
        // A 30 s delay started now keeps update from timing out an input until a test lowers these
        // values.
        s.inputDelay = 30000;
        s.lastInputTime = System.currentTimeMillis();
        Display.previousScreen = Display.currentScreen;
        return s;
    }

    @Test
    public void recordInputFillsTheSlotsThenReleases() {
        CodeEntryScreen s = pulling(3);
        s.recordInput(3);
        s.inputDelay = 0;
        // With no delay and the last input 10 ms old, the next update counts as a timed-out slot.
        s.lastInputTime -= 10;
        // no key within the delay: an empty input
        s.update();
        assertEquals(2, s.inputIndex);
        assertFalse(s.sequence.released);
        s.recordInput(4);
        // Slot 0 holds the key, slot 1 the timed-out 0, slot 2 the key that filled the code.
        assertArrayEquals(new byte[] {3, 0, 4}, s.expectedCode);
        assertTrue(s.sequence.released);
        assertEquals(2, player.pose);
        // released: later updates take no input
        s.update();
        assertEquals(3, s.inputIndex);
    }

    @Test
    public void countdownRunsOnlyInPose2() {
        CodeEntryScreen s = pulling(5);
        player.pose = 13;
        s.timeoutTicks = 1;
        s.update();
        // In pose 13 the countdown does not move, so it stays at 1.
        assertEquals(1, s.timeoutTicks);
        // an input outside pose 2 jerks the rod to pose 2 and restarts a 2-tick countdown
        s.recordInput(1);
        assertEquals(2, player.pose);
        assertEquals(2, s.timeoutTicks);
        s.update();
        s.update();
        assertEquals(2, player.pose);
        // On the third update the countdown reaches 0 and the rod drops back to pose 13.
        s.update();
        assertEquals(0, s.timeoutTicks);
        assertEquals(13, player.pose);
    }

    @Test
    public void linksAreKeptWithinSpeedPlusOneThenTheLineLands() {
        Rope rope = new Rope();
        rope.attach(player);
        rope.release();
        // Sets released directly, since release() alone is not relied on to set the flag.
        rope.released = true;
        for (int i = 0; i < rope.segmentCount; i++) {
            rope.segments[i].x = player.x + 40 * i;
            // Links are 40 px apart with y alternating by 30, far beyond speed + 1, so a single
            // update must pull every link in.
            rope.segments[i].y = player.y + player.offsetY + 10 + (i % 2) * 30;
        }
        rope.update();
        for (int i = 1; i < rope.segmentCount; i++) {
            Point a = rope.segments[i - 1];
            Point b = rope.segments[i];
            assertTrue("link " + i, MathUtil.distance(a.x, a.y, b.x, b.y) <= rope.speed + 1);
        }
        assertEquals(0, rope.hooked);
        // The line is not hooked on the update that pulls the links in, only on the one after.
        rope.update();
        assertEquals(1, rope.hooked);
    }

    @Test
    public void ripplesGrowTo25OrTo35WhilePullingThenRestart() throws Exception {
        Rope rope = new Rope();
        rope.attach(player);
        rope.hooked = 1;
        // dots is private, so the first ripple is reached by reflection.
        Field f = Rope.class.getDeclaredField("dots");
        f.setAccessible(true);
        Point dot = ((Point[]) f.get(rope))[0];
        dot.x = 5;
        dot.z = 1;
        for (int i = 0; i < 24; i++) {
            rope.update();
        }
        // Starting from 1 and growing by 1, 24 updates reach 25; the next update restarts it at 0.
        assertEquals(25, dot.z);
        rope.update();
        assertEquals(0, dot.z);
        // restarts at the bobber, growing by 2 while pulling
        rope.pulling = true;
        // The bobber is the render point before the last one; a restart while pulling moves the
        // ripple there.
        int bobberX = rope.renderPoints[rope.segmentCount - 2].x;
        rope.update();
        assertEquals(bobberX, dot.x);
        for (int i = 0; i < 16; i++) {
            rope.update();
        }
        // Growing by 2 while pulling, the ripple is at 34 after these updates; one more step would
        // pass 35, so the next update restarts it at 0.
        assertEquals(34, dot.z);
        rope.update();
        assertEquals(0, dot.z);
    }
}
