/*
 * Socket client for framed messages: each frame is a type byte, an int payload length, then the
 * payload. write() sends one frame built from an event's body. run() is the reader loop, which
 * wraps each payload in a DataInputStream on a new Event and appends it to the queue of the
 * MessageQueueRunner that createReader starts, so createReader must run first. send() only queues
 * outgoing events on sendQueue, and dispatch hands a decoded event to the handler. The static
 * helpers decode character packets into GameObjects and apply them to ObjectLists.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.io.SocketConnection;

/**
 * The socket client: frames are byte type, int length, then the payload. run() is the reader.
 */
final class NetworkClient implements Runnable {
    static NetworkClient instance;
    static boolean stopped;
    boolean running;
    boolean connecting;
    // Counts connect attempts, so that only the latest attempt's watchdog acts.
    int attempts;
    boolean connected;
    private SocketConnection socket;
    private DataOutputStream output;
    DataInputStream input;
    Thread sendThread;
    long lastActivity;
    ConnectListener listener;
    Callback handler;
    final Vector sendQueue = new Vector();
    private MessageQueueRunner receiver;

    static NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    static void setSocket(NetworkClient c, SocketConnection s) {
        c.socket = s;
    }

    static SocketConnection getSocket(NetworkClient c) {
        return c.socket;
    }

    static void setOutput(NetworkClient c, DataOutputStream out) {
        c.output = out;
    }

    /**
     * The receiver is created and its thread started before the client is returned as the reader,
     * because run() appends to receiver.queue on its first frame.
     */
    static Runnable createReader(NetworkClient c) {
        c.receiver = new MessageQueueRunner(c);
        new Thread(c.receiver).start();
        return c;
    }

    /**
     * Nothing is written here; the event only joins sendQueue.
     */
    static void send(NetworkClient c, Event e) {
        c.sendQueue.addElement(e);
    }

    /**
     * With no handler set, the event is dropped.
     */
    static void dispatch(NetworkClient c, Event e) {
        if (c.handler != null) {
            c.handler.handle(e);
        }
    }

    /**
     * The wire order of type, length, then payload matches what run() reads; a 3-byte body goes
     * out as 1 + 4 + 3 = 8 bytes, and flush pushes them out at once.
     */
    void write(Event e) throws IOException {
        byte[] payload = e.body.toByteArray();
        output.writeByte(e.type);
        output.writeInt(payload.length);
        output.write(payload);
        output.flush();
    }

    /**
     * readFully blocks until the whole payload has arrived, so a frame is never queued half-read;
     * running is only checked between frames.
     */
    public void run() {
        connected = true;
        try {
            while (running) {
                Event ev = new Event(input.readByte());
                byte[] payload = new byte[input.readInt()];
                input.readFully(payload);
                ev.data = new DataInputStream(new ByteArrayInputStream(payload));
                // Stamped once per complete frame, not per byte.
                lastActivity = System.currentTimeMillis();
                receiver.queue.addElement(ev);
            }
        } catch (IOException e) {
            // A read failure tears the connection down only while the client still means to run;
            // once running is false or stopped is set, the loop ends quietly.
            if (running && !stopped) {
                disconnect();
            }
        }
    }

    /**
     * Each close has its own try, so a failing or missing stream still lets the others close.
     */
    void disconnect() {
        running = connected = false;
        try {
            input.close();
        } catch (Exception e) {
        }
        try {
            output.close();
        } catch (Exception e) {
        }
        try {
            socket.close();
        } catch (Exception e) {
        }
    }

    // Characters: short n, then n x (int id, UTF name, short x, short y).
    static Vector readObjects(Event e) throws IOException {
        Vector objects = new Vector();
        // The count is a signed short; zero or a negative count gives an empty list.
        for (int n = e.data.readShort(); n > 0; n--) {
            objects.addElement(readObject(e.data, new GameObject()));
        }
        return objects;
    }

    // A character joins the map, or walks to the point if it is already there: int id, UTF name,
    // short x, short y.
    static void handleUpdate(Event e) throws IOException {
        GameObject obj = new GameObject();
        readObject(e.data, obj);
        GameObject old = ObjectLists.findMonsterById(obj.id);
        // An unknown id joins the map where it was read; a known one keeps its object, takes the
        // new name and walks toward the point with pose 1.
        if (old == null) {
            ObjectLists.spawnMonster(obj);
        } else {
            old.name = obj.name;
            old.walkTo(obj.x, obj.y);
            old.pose = 1;
        }
    }

    // A character leaves the map: int id.
    static void handleRemove(Event e) throws IOException {
        GameObject obj = ObjectLists.findMonsterById(e.data.readInt());
        if (obj != null) {
            ObjectLists.removeMonster(obj);
        }
    }

    /**
     * Fields are read in wire order: int id, UTF name, short x, short y.
     */
    private static GameObject readObject(DataInputStream in, GameObject obj) throws IOException {
        obj.id = in.readInt();
        obj.name = in.readUTF();
        int x = in.readShort();
        obj.setPosition(x, in.readShort());
        return obj;
    }
}
