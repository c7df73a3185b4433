/*
 * Exercises the client against a real loopback socket: each test opens a server on a free port,
 * connect() runs ConnectTask on its own thread, and readFrame and sendFrame speak the client's
 * framing of one type byte, an int length and the payload. Handlers see server frames off the test
 * thread, so the tests poll with Host.waitFor. setUp records the client's handler and the player
 * and session fields that answers overwrite; tearDown disconnects, waits for the send thread,
 * closes both sockets and restores those fields.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The session: connecting at start (ConnectTask, NetworkClient's reader, Sender and queue thread)
 * against a loopback server the test opens, the notice and its dispatch, the connect failure path.
 * The booted MIDlet's client is reused: its own connect to the address Host gives it has failed.
 */
public class SessionTest {
    private NetworkClient client;
    private Callback savedHandler;
    private int savedId;
    private String savedName;
    private int savedUserId;
    private ServerSocket server;
    private Socket peer;
    private DataInputStream in;
    private DataOutputStream out;

    @Before
    public void setUp() throws IOException {
        Host.start();
        client = NetworkClient.getInstance();
        savedHandler = client.handler;
        savedId = GameMidletNothing.player.id;
        savedName = GameMidletNothing.player.name;
        savedUserId = GameMidletNothing.session.userId;
        // Port 0 lets the system pick a free port on loopback with a backlog of one; the 5 s
        // timeout makes accept fail instead of hanging if the client never connects.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(5000);
    }

    @After
    public void tearDown() throws Exception {
        client.disconnect();
        if (client.sendThread != null) {
            client.sendThread.join(1000);
        }
        if (peer != null) {
            peer.close();
        }
        server.close();
        Thread.sleep(50);
        client.handler = savedHandler;
        GameMidletNothing.player.id = savedId;
        GameMidletNothing.player.name = savedName;
        GameMidletNothing.session.userId = savedUserId;
    }

    /** Runs ConnectTask on the MIDlet's client against the test's server, the way startApp does. */
    private void connect() throws IOException {
        // Emptied so the first frame the server reads is the opening event, not a command left
        // from boot or an earlier test.
        client.sendQueue.removeAllElements();
        new Thread(new ConnectTask(client, "socket://127.0.0.1:" + server.getLocalPort())).start();
        peer = server.accept();
        // Reads from the client also give up after 5 s.
        peer.setSoTimeout(5000);
        in = new DataInputStream(peer.getInputStream());
        out = new DataOutputStream(peer.getOutputStream());
    }

    private byte[] readFrame(int type) throws IOException {
        // Fails unless the next frame has this type; its payload length follows as an int.
        assertEquals(type, in.readByte());
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return payload;
    }

    private void sendFrame(int type, byte[] payload) throws IOException {
        out.writeByte(type);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    /**
     * id, name and userId: An gives 4 + 2 + 2 + 4 = 12 bytes, Binh 14, the counts seen in the
     * first test.
     */
    private static byte[] login(int id, String name, int userId) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(id);
        d.writeUTF(name);
        d.writeInt(userId);
        return b.toByteArray();
    }

    private static byte[] ints(int[] values) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (int i = 0; i < values.length; i++) {
            // Each value as four big-endian bytes.
            d.writeInt(values[i]);
        }
        return b.toByteArray();
    }

    @Test
    public void connectSendsTheOpeningEventAndHandsEachFrameInOrderToTheHandler() throws Exception {
        final Vector seen = new Vector();
        final Thread test = Thread.currentThread();
        client.handler = new Callback() {
            public void handle(Event e) {
                try {
                    // Type, payload bytes left, and whether it runs off the test thread.
                    seen.addElement(e.type + ":" + e.data.available() + ":" + (Thread.currentThread() != test));
                } catch (IOException x) {
                    seen.addElement(x);
                }
                NetworkPacketHandler.instance.handle(e);
            }
        };
        connect();
        // The opening event -27 carries no payload.
        assertEquals(0, readFrame(-27).length);
        sendFrame(-28, login(1001, "An", 501));
        sendFrame(-28, login(1002, "Binh", 502));
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean met() {
                return seen.size() == 2;
            }
        }));
        // Both frames arrive in order with their whole payloads unread, on a thread other than the
        // test's.
        assertEquals("[-28:12:true, -28:14:true]", seen.toString());
        assertTrue(client.connected);
        // The login answer sets the player and the session; the later frame was handled last.
        assertEquals(1002, GameMidletNothing.player.id);
        assertEquals("Binh", GameMidletNothing.player.name);
        assertEquals(502, GameMidletNothing.session.userId);
    }

    @Test
    public void confirmingANoticeSendsTheDispatchFrameAndClosesTheBox() throws Exception {
        client.handler = NetworkPacketHandler.instance;
        // The dispatch frame carries this id first, so it is set to a known value.
        GameMidletNothing.player.id = 4321;
        connect();
        readFrame(-27);
        // A notice -75 with the int 77.
        sendFrame(-75, ints(new int[] {77}));
        try {
            assertTrue(Host.waitFor(new Host.Condition() {
                public boolean met() {
                    return Display.popup != null;
                }
            }));
            // The notice shows on the grid's popup layer with ConfirmAction on soft-left.
            assertSame(ItemGridScreen.popupLayer, Display.popup);
            assertTrue(Display.popup.leftCommand.action instanceof ConfirmAction);
            // Soft-left (OK), pressed again if the frame loop cleared the latch before reading it.
            for (int i = 0; i < 10 && Display.popup != null; i++) {
                Display.instance.keyPressed(-6);
                Display.instance.keyReleased(-6);
                Thread.sleep(200);
            }
            assertNull(Display.popup);
        } finally {
            // Closes any popup the loop left, even when an assert failed.
            Display.closeMenu();
        }
        // Dispatch frame 22: the player id, the notice's 77 and the int 1.
        assertArrayEquals(ints(new int[] {4321, 77, 1}), readFrame(22));
    }

    @Test
    public void failedConnectReportsToTheListenerUnlessStoppedAndTheCanvasRuns() throws Exception {
        final int[] calls = {0};
        // Counts listener callbacks, one per reported failure.
        client.listener = new ConnectListener();
        client.listener.callback = new Action() {
            public void run() {
                calls[0]++;
            }
        };
        // Closing the server leaves the port with nothing listening, so each connect fails.
        server.close();
        String url = "socket://127.0.0.1:" + server.getLocalPort();
        try {
            final int frames = Display.frameCount;
            Thread t = new Thread(new ConnectTask(client, url));
            t.start();
            t.join(5000);
            // The failure was reported once and the client is no longer running.
            assertEquals(1, calls[0]);
            assertFalse(client.running);
            // A stop request landing within the 500 ms wait silences the failure.
            t = new Thread(new ConnectTask(client, url));
            t.start();
            assertTrue(Host.waitFor(new Host.Condition() {
                public boolean met() {
                    return client.running;
                }
            }));
            // Set once the second task is running, so its failure is not reported and the count
            // stays 1.
            NetworkClient.stopped = true;
            t.join(5000);
            assertEquals(1, calls[0]);
            // More than five further frames show the canvas keeps running after the failure.
            assertTrue(Host.waitFor(new Host.Condition() {
                public boolean met() {
                    return Display.frameCount > frames + 5;
                }
            }));
        } finally {
            // Restores the client and the stop flag whatever the asserts did, so later tests see
            // an idle client.
            client.listener = null;
            client.connecting = false;
            client.running = false;
            NetworkClient.stopped = false;
        }
    }
}
