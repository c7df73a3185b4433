import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game server, which can't be had: a plain server on this machine that speaks
 * the client's framing (byte type | int length | payload, big-endian), logs every request and
 * answers from what it was sent and from the small data files in its data folder. Each area's
 * answers live in its own class; the first that takes a request answers it.
 *
 * Run: java -cp target/stubs StandInServer [port] [data folder]
 */
public final class StandInServer {
    interface Answers {
        /** Answers one request; false when the type is not this area's. */
        boolean answer(Client client, byte type, DataInputStream in) throws IOException;
    }

    static File dataDir = new File("stubs/data");
    static final FarmAnswers FARM = new FarmAnswers();
    static final Answers[] AREAS = {new SessionAnswers(), new GridAnswers(), new RoomAnswers(),
            new MapAnswers(), FARM, new FishingAnswers(), new ItemAnswers()};

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7070;
        if (args.length > 1) {
            dataDir = new File(args[1]);
        }
        try (ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress())) {
            log("listening on " + server.getLocalSocketAddress());
            while (true) {
                Client client = new Client(server.accept());
                new Thread(client::serve).start();
            }
        }
    }

    static synchronized void log(String line) {
        System.out.println("[stand-in] " + line);
        System.out.flush();
    }

    /** The lines of a data file, without blank lines and # comments. */
    static List<String> lines(String name) throws IOException {
        List<String> out = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, name).toPath())) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                out.add(line);
            }
        }
        return out;
    }

    /** A payload under construction. */
    static final class Payload extends DataOutputStream {
        Payload() {
            super(new ByteArrayOutputStream());
        }

        byte[] bytes() {
            return ((ByteArrayOutputStream) out).toByteArray();
        }
    }

    /** One connected client. */
    static final class Client {
        private final Socket socket;
        private final DataOutputStream out;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void send(int type, Payload payload) throws IOException {
            byte[] bytes = payload.bytes();
            out.writeByte(type);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
            log("sent " + type + " (" + bytes.length + " bytes)");
        }

        void serve() {
            log("client connected");
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    byte type = in.readByte();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    log("got " + type + " " + hex(payload));
                    DataInputStream body = new DataInputStream(new java.io.ByteArrayInputStream(payload));
                    boolean answered = false;
                    for (Answers area : AREAS) {
                        if (area.answer(this, type, body)) {
                            answered = true;
                            break;
                        }
                    }
                    if (!answered) {
                        log("no answer for " + type);
                    }
                }
            } catch (IOException e) {
                log("client gone: " + e);
            }
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder("[");
        for (byte b : bytes) {
            s.append(String.format(" %02x", b));
        }
        return s.append(" ]").toString();
    }
}
