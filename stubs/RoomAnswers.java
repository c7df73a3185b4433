import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in answers for the room lists (1 open/leave a game's list, 5 refresh, 4 info), joining
 * (7 join, 6 quick join) and the two game tables. Room types are 10 * game + k; the rooms of game
 * 2 (the world) are left to MapAnswers. Game 0 joins FarmPacketHandler's table (20, then on the
 * client's 53 the plays of rooms-table0.txt and the result); games 1 and 3 join the Lobby table
 * (-32 with the players, then LobbyPacketHandler's packets of rooms-lobby.txt). Table packets carry
 * the header (game, room type the client last sent in 7) that GameState.check accepts.
 */
final class RoomAnswers implements StandInServer.Answers {
    static final int WORLD_GAME = 2;

    /** Per client: the game whose list is open (-1 none) and the room type last sent in 7. */
    private final Map<StandInServer.Client, int[]> state = new IdentityHashMap<>();

    public boolean answer(StandInServer.Client client, byte type, DataInputStream in) throws IOException {
        int[] s = state.computeIfAbsent(client, c -> new int[] {-1, -1});
        switch (type) {
            case 1: {
                int screen = in.readInt();
                int game = in.readByte();
                if (screen == 3) {
                    s[0] = game;
                    StandInServer.log("rooms: open game " + game + "'s room list");
                    sendList(client, game);
                } else {
                    StandInServer.log("rooms: screen " + screen + " (game " + game + "): back to the grid");
                    s[0] = -1;
                }
                return true;
            }
            case 5:
                StandInServer.log("rooms: refresh game " + s[0] + "'s room list");
                sendList(client, s[0]);
                return true;
            case 4: {
                int userId = in.readInt();
                String text = info(userId);
                StandInServer.Payload p = new StandInServer.Payload();
                if (s[0] == 0) {
                    // Game 0's list is shown with FarmPacketHandler registered: its text packet 54.
                    header(p, s);
                    p.writeUTF(text);
                    StandInServer.log("rooms: info on user " + userId + " as game 0's text (54): " + text);
                    client.send(54, p);
                } else {
                    p.writeInt(userId);
                    p.writeUTF(text);
                    StandInServer.log("rooms: info on user " + userId + " (-31): " + text);
                    client.send(-31, p);
                }
                return true;
            }
            case 7:
            case 6: {
                int room;
                if (type == 7) {
                    in.mark(1);
                    room = in.readByte();
                    if (room / 10 == WORLD_GAME) {
                        in.reset();
                        return false;
                    }
                    s[1] = room;
                } else {
                    if (s[0] == WORLD_GAME) {
                        return false;
                    }
                    List<int[]> rooms = rooms(s[0]);
                    if (rooms.isEmpty()) {
                        StandInServer.log("rooms: quick join, game " + s[0] + " has no room");
                        return true;
                    }
                    room = rooms.get(0)[0];
                }
                int game = room / 10;
                if (s[0] < 0) {
                    s[0] = game;
                }
                if (!hasRoom(game, room)) {
                    StandInServer.log("rooms: join " + room + ": no such room in game " + game);
                    return true;
                }
                StandInServer.log("rooms: " + (type == 7 ? "join" : "quick join") + " room " + room + " of game "
                        + game + ", header (" + s[0] + ", " + s[1] + ")");
                if (game == 0) {
                    deal(client, s);
                } else {
                    lobby(client, s);
                }
                return true;
            }
            case 53:
                StandInServer.log("rooms: game 0 table asks 53: plays and the result");
                play(client, s);
                return true;
            default:
                return false;
        }
    }

    /** -30: byte n, n x (byte type, byte group), the rooms of the game in rooms-list.txt. */
    private void sendList(StandInServer.Client client, int game) throws IOException {
        List<int[]> rooms = rooms(game);
        StandInServer.Payload p = new StandInServer.Payload();
        p.writeByte(rooms.size());
        StringBuilder log = new StringBuilder();
        for (int[] r : rooms) {
            p.writeByte(r[0]);
            p.writeByte(r[1]);
            log.append(' ').append(r[0]).append('/').append(r[1]);
        }
        StandInServer.log("rooms: list of game " + game + " (type/group):" + log);
        client.send(-30, p);
    }

    /** The rooms of a game: lines "game type group". */
    private static List<int[]> rooms(int game) throws IOException {
        List<int[]> out = new ArrayList<>();
        for (String line : StandInServer.lines("rooms-list.txt")) {
            String[] f = line.trim().split("\\s+");
            if (Integer.parseInt(f[0]) == game) {
                out.add(new int[] {Integer.parseInt(f[1]), Integer.parseInt(f[2])});
            }
        }
        return out;
    }

    private static boolean hasRoom(int game, int room) throws IOException {
        for (int[] r : rooms(game)) {
            if (r[0] == room) {
                return true;
            }
        }
        return false;
    }

    /** The info text of a user: lines "userId text", "*" for anyone else. */
    private static String info(int userId) throws IOException {
        String any = "";
        for (String line : StandInServer.lines("rooms-info.txt")) {
            String[] f = line.trim().split("\\s+", 2);
            if (f[0].equals(String.valueOf(userId))) {
                return f[1];
            }
            if (f[0].equals("*")) {
                any = f[1];
            }
        }
        return any;
    }

    /** The header GameState.check accepts: the game picked, the room type last sent in 7. */
    private static void header(StandInServer.Payload p, int[] s) throws IOException {
        p.writeByte(s[0]);
        p.writeByte(s[1]);
    }

    /** Game 0's deal, 20: header, byte kind, 13 cells, int value (the "deal" line). */
    private void deal(StandInServer.Client client, int[] s) throws IOException {
        for (String line : StandInServer.lines("rooms-table0.txt")) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("deal")) {
                StandInServer.Payload p = new StandInServer.Payload();
                header(p, s);
                p.writeByte(Integer.parseInt(f[1]));
                for (int i = 0; i < 13; i++) {
                    p.writeByte(Integer.parseInt(f[3 + i]));
                }
                p.writeInt(Integer.parseInt(f[2]));
                client.send(20, p);
            }
        }
    }

    /** The other lines of rooms-table0.txt, in order: 21, 49, 50, 51, 53, 54 and pauses. */
    private void play(StandInServer.Client client, int[] s) throws IOException {
        for (String line : StandInServer.lines("rooms-table0.txt")) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("deal") || pause(f)) {
                continue;
            }
            int type = Integer.parseInt(f[0]);
            StandInServer.Payload p = new StandInServer.Payload();
            header(p, s);
            switch (type) {
                case 21: // int id, int extra, cells... -> int id, byte n, n bytes, int extra
                    p.writeInt(Integer.parseInt(f[1]));
                    p.writeByte(f.length - 3);
                    for (int i = 3; i < f.length; i++) {
                        p.writeByte(Integer.parseInt(f[i]));
                    }
                    p.writeInt(Integer.parseInt(f[2]));
                    break;
                case 49: // int id, int value, boolean
                    p.writeInt(Integer.parseInt(f[1]));
                    p.writeInt(Integer.parseInt(f[2]));
                    p.writeBoolean(Boolean.parseBoolean(f[3]));
                    break;
                case 50: // optional: int id, byte n, n bytes
                    if (f.length > 1) {
                        p.writeInt(Integer.parseInt(f[1]));
                        p.writeByte(f.length - 2);
                        for (int i = 2; i < f.length; i++) {
                            p.writeByte(Integer.parseInt(f[i]));
                        }
                    }
                    break;
                case 51: // int id, byte kind, int amount, int extra
                    p.writeInt(Integer.parseInt(f[1]));
                    p.writeByte(Integer.parseInt(f[2]));
                    p.writeInt(Integer.parseInt(f[3]));
                    p.writeInt(Integer.parseInt(f[4]));
                    break;
                case 53: // int id, 13 bytes
                    p.writeInt(Integer.parseInt(f[1]));
                    for (int i = 2; i < f.length; i++) {
                        p.writeByte(Integer.parseInt(f[i]));
                    }
                    break;
                case 54: // UTF text
                    p.writeUTF(line.trim().substring(3));
                    break;
                default:
                    continue;
            }
            client.send(type, p);
        }
    }

    /** The Lobby table: -32 with the players, then LobbyPacketHandler's packets of rooms-lobby.txt. */
    private void lobby(StandInServer.Client client, int[] s) throws IOException {
        List<String> lines = StandInServer.lines("rooms-lobby.txt");
        int players = 0;
        for (String line : lines) {
            String[] f = line.trim().split("\\s+");
            if (pause(f)) {
                continue;
            }
            StandInServer.Payload p = new StandInServer.Payload();
            if (f[0].equals("players")) {
                players = f.length - 1;
                p.writeByte(players);
                for (int i = 1; i < f.length; i++) {
                    p.writeUTF(f[i]);
                }
                client.send(-32, p);
                continue;
            }
            int type = Integer.parseInt(f[0]);
            header(p, s);
            // Byte fields, except 51 (one int per player) and 60's position (an int).
            for (int i = 1; i < f.length; i++) {
                int v = Integer.parseInt(f[i]);
                if (type == 51 || (type == 60 && i == 3)) {
                    p.writeInt(v);
                } else {
                    p.writeByte(v);
                }
            }
            client.send(type, p);
        }
        StandInServer.log("rooms: Lobby table of " + players + " players sent");
    }

    /** A "pause ms" line: waits, so each step can be seen on the screen. */
    private static boolean pause(String[] f) {
        if (!f[0].equals("pause")) {
            return false;
        }
        try {
            Thread.sleep(Long.parseLong(f[1]));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }
}
