import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import javax.imageio.ImageIO;

/**
 * Stand-in answers for the world map. Joining a world room (7, room types 20..29, or the quick
 * join 6 that RoomAnswers leaves for the world game), a door or warp
 * (10), a visit (11) enter a level: -65 with the level's weather, items and characters from
 * map-levels.txt, map-items.txt and map-characters.txt, then its spawners (78, map-spawners.txt),
 * then the pushes of map-pushes.txt for that level (76/77 characters, -74/-66 items, -67 states,
 * -46 texts, -73 tile sets) played in their own thread. open (15) is answered with -73 when
 * map-tilesets.txt has that id; phone (16), list (17), minigame (18) and the option tiles' choice
 * (12 with code 4 or 5) with a -46 text over the player from map-texts.txt. Lines are fields separated by '|'.
 */
final class MapAnswers implements StandInServer.Answers {
    // Per client: { current level, script generation }.
    private final Map<StandInServer.Client, int[]> state = new WeakHashMap<>();

    public boolean answer(StandInServer.Client client, byte type, DataInputStream in) throws IOException {
        int[] s;
        synchronized (this) {
            s = state.computeIfAbsent(client, c -> new int[] {-1, 0});
            if (type == 30 || type == 1) {
                // Going to a farm (30) or to a list (1) leaves the level: its pushes stop.
                s[0] = -1;
                s[1]++;
            }
        }
        switch (type) {
            case 7: {
                in.mark(1);
                byte room = in.readByte();
                if (room < 20 || room > 29) {
                    in.reset();
                    return false;
                }
                String level = field("map-rooms.txt", String.valueOf(room), 1);
                StandInServer.log("map: join world room " + room + " -> level " + level);
                enter(client, s, Integer.parseInt(level == null ? "25" : level), "room " + room);
                return true;
            }
            case 6:
                // Quick join of the world game (RoomAnswers leaves it when game 2 is open).
                StandInServer.log("map: quick join -> level 25");
                enter(client, s, 25, "quick join");
                return true;
            case 10: {
                int room = in.readInt();
                int arg = in.readInt();
                if (room == s[0]) {
                    StandInServer.log("map: requestLevel(" + room + ", " + arg + ") is the reload of the current level: nothing new to send");
                } else if (field("map-levels.txt", String.valueOf(room), 0) == null) {
                    StandInServer.log("map: requestLevel(" + room + ", " + arg + "): no level " + room + " in map-levels.txt");
                } else {
                    StandInServer.log("map: requestLevel(" + room + ", " + arg + ") from level " + s[0]);
                    enter(client, s, room, "door or warp from level " + s[0]);
                }
                return true;
            }
            case 11: {
                int level = in.readInt();
                String target = field("map-levels.txt", String.valueOf(level), 2);
                StandInServer.log("map: requestVisit(" + level + ") -> " + (target == null ? "no visit for this level" : "level " + target));
                if (target != null) {
                    enter(client, s, Integer.parseInt(target), "visit from level " + level);
                }
                return true;
            }
            case 15: {
                short id = in.readShort();
                List<String> sets = StandInServer.lines("map-tilesets.txt");
                for (String line : sets) {
                    String[] f = line.split("\\|");
                    if (Integer.parseInt(f[0].trim()) == id) {
                        byte[] png = tileSet(Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()));
                        StandInServer.Payload p = new StandInServer.Payload();
                        p.writeShort(id);
                        p.writeInt(png.length);
                        p.write(png);
                        StandInServer.log("map: open(" + id + ") -> tile set " + id + " (" + f[4].trim() + ")");
                        client.send(-73, p);
                        return true;
                    }
                }
                StandInServer.log("map: open(" + id + "): no tile set " + id + " in map-tilesets.txt");
                return true;
            }
            case 12:
            case 16:
            case 17:
            case 18: {
                String arg = "";
                if (type == 12) {
                    // The option tiles' choice (93 and 78 send request(4 or 5, index)); other codes
                    // are not the map's.
                    in.mark(8);
                    int code = in.readInt();
                    if (code != 4 && code != 5) {
                        in.reset();
                        return false;
                    }
                    arg = code + " " + in.readInt();
                } else if (type != 16) {
                    arg = String.valueOf(type == 17 ? in.readByte() : in.readInt());
                }
                String text = field("map-texts.txt", type + (arg.isEmpty() ? "" : " " + arg), 1);
                if (text == null) {
                    text = field("map-texts.txt", String.valueOf(type), 1);
                }
                int player = SessionAnswers.playerId(client);
                StandInServer.log("map: request " + type + (arg.isEmpty() ? "" : "(" + arg + ")") + " -> text over player " + player + ": " + text);
                if (text != null) {
                    StandInServer.Payload p = new StandInServer.Payload();
                    p.writeShort(player);
                    p.writeUTF(text);
                    client.send(-46, p);
                }
                return true;
            }
            default:
                return false;
        }
    }


    /** Field n of the first line whose field 0 is key, or null. */
    private static String field(String file, String key, int n) throws IOException {
        for (String line : StandInServer.lines(file)) {
            String[] f = line.split("\\|");
            if (f[0].trim().equals(key)) {
                return n < f.length ? f[n].trim() : null;
            }
        }
        return null;
    }

    private void enter(StandInServer.Client client, int[] s, int level, String why) throws IOException {
        String weather = field("map-levels.txt", String.valueOf(level), 1);
        StandInServer.Payload p = new StandInServer.Payload();
        p.writeByte(0);
        p.writeInt(level);
        p.writeShort(0);
        p.writeByte(weather == null ? -1 : Integer.parseInt(weather));
        List<String[]> items = rows("map-items.txt", level);
        p.writeShort(items.size());
        for (String[] f : items) {
            p.writeShort(Integer.parseInt(f[1]));
            p.writeByte(Integer.parseInt(f[2]));
            p.writeByte(Integer.parseInt(f[3]));
            p.writeByte(Integer.parseInt(f[4]));
        }
        List<String[]> chars = rows("map-characters.txt", level);
        p.writeShort(chars.size());
        for (String[] f : chars) {
            p.writeInt(Integer.parseInt(f[1]));
            p.writeUTF(f[2]);
            p.writeShort(Integer.parseInt(f[3]));
            p.writeShort(Integer.parseInt(f[4]));
        }
        StandInServer.log("map: enter level " + level + " (" + why + "): weather " + weather + ", " + items.size() + " items, " + chars.size() + " characters");
        client.send(-65, p);
        for (String[] f : rows("map-spawners.txt", level)) {
            client.send(78, packet(78, f, 1));
            StandInServer.log("map: spawner of sprite " + f[3] + " at " + f[1] + "," + f[2]);
        }
        int generation;
        synchronized (this) {
            s[0] = level;
            generation = ++s[1];
        }
        List<String[]> pushes = rows("map-pushes.txt", level);
        if (!pushes.isEmpty()) {
            new Thread(() -> play(client, s, generation, pushes)).start();
        }
    }

    /** Plays a level's pushes in order until the client enters another level. */
    private void play(StandInServer.Client client, int[] s, int generation, List<String[]> pushes) {
        try {
            for (String[] f : pushes) {
                Thread.sleep(Long.parseLong(f[1]));
                synchronized (this) {
                    if (s[1] != generation) {
                        return;
                    }
                }
                int type = Integer.parseInt(f[2]);
                StandInServer.log("map: push " + String.join("|", f));
                client.send(type, packet(type, f, 3));
            }
        } catch (Exception e) {
            StandInServer.log("map: pushes stopped: " + e);
        }
    }

    /** The payload of a pushed packet from fields from..end of a data line. */
    private static StandInServer.Payload packet(int type, String[] f, int from) throws IOException {
        StandInServer.Payload p = new StandInServer.Payload();
        int i = from;
        switch (type) {
            case 76:
                p.writeInt(Integer.parseInt(f[i]));
                p.writeUTF(f[i + 1]);
                p.writeShort(Integer.parseInt(f[i + 2]));
                p.writeShort(Integer.parseInt(f[i + 3]));
                break;
            case 77:
                p.writeInt(Integer.parseInt(f[i]));
                break;
            case -74:
            case -66:
                p.writeShort(Integer.parseInt(f[i]));
                p.writeByte(Integer.parseInt(f[i + 1]));
                p.writeByte(Integer.parseInt(f[i + 2]));
                break;
            case -67: {
                int flag = Integer.parseInt(f[i]);
                p.writeByte(flag);
                if (flag != 0) {
                    p.writeShort((f.length - i - 1) / 2);
                    for (int j = i + 1; j + 1 < f.length; j += 2) {
                        p.writeInt(Integer.parseInt(f[j]));
                        p.writeByte(Integer.parseInt(f[j + 1]));
                    }
                } else {
                    p.writeShort(Integer.parseInt(f[i + 1]));
                    p.writeByte(Integer.parseInt(f[i + 2]));
                }
                break;
            }
            case -46:
                p.writeShort(Integer.parseInt(f[i]));
                p.writeUTF(f[i + 1]);
                break;
            case -73: {
                byte[] png = tileSet(Integer.parseInt(f[i + 1]), Integer.parseInt(f[i + 2]), Integer.parseInt(f[i + 3]));
                p.writeShort(Integer.parseInt(f[i]));
                p.writeInt(png.length);
                p.write(png);
                break;
            }
            case 78: {
                // x, y, sprite, owner, target list, interval, pattern, spread, max, then offset pairs.
                p.writeShort(Integer.parseInt(f[i]));
                p.writeShort(Integer.parseInt(f[i + 1]));
                p.writeShort(Integer.parseInt(f[i + 2]));
                p.writeInt(Integer.parseInt(f[i + 3]));
                p.writeByte(Integer.parseInt(f[i + 4]));
                p.writeInt(Integer.parseInt(f[i + 5]));
                p.writeByte(Integer.parseInt(f[i + 6]));
                p.writeShort(Integer.parseInt(f[i + 7]));
                p.writeShort(Integer.parseInt(f[i + 8]));
                p.writeByte((f.length - i - 9) / 2);
                for (int j = i + 9; j + 1 < f.length; j += 2) {
                    p.writeShort(Integer.parseInt(f[j]));
                    p.writeShort(Integer.parseInt(f[j + 1]));
                }
                break;
            }
            default:
                throw new IOException("map: no push format for type " + type);
        }
        return p;
    }

    /** The rows of a data file whose field 0 is the level, fields trimmed. */
    private static List<String[]> rows(String file, int level) throws IOException {
        List<String[]> out = new java.util.ArrayList<>();
        for (String line : StandInServer.lines(file)) {
            String[] f = line.split("\\|");
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
            }
            if (Integer.parseInt(f[0]) == level) {
                out.add(f);
            }
        }
        return out;
    }

    /**
     * A tile sheet of 24-pixel frames, cellsPerColumn high and columns wide, numbered down each
     * column; frame f is a flat colour shifted from the base colour rgb by its number.
     */
    static byte[] tileSet(int cellsPerColumn, int columns, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(columns * 24, cellsPerColumn * 24, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                int f = x / 24 * cellsPerColumn + y / 24;
                // Walkable frames lighter, blocked ones darker, special ones yellower.
                int shade = (f < cellsPerColumn ? 32 : f < 2 * cellsPerColumn ? -48 : 24) + f % 4 * 8;
                int r = Math.max(0, Math.min(255, (rgb >> 16 & 255) + shade + (f >= 2 * cellsPerColumn ? 40 : 0)));
                int g = Math.max(0, Math.min(255, (rgb >> 8 & 255) + shade));
                int b = Math.max(0, Math.min(255, (rgb & 255) + shade));
                img.setRGB(x, y, r << 16 | g << 8 | b);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
