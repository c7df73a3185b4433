import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in answers for fishing. 86 (cast at the fishing spot) is answered with 86 (the player's
 * id: the line is thrown); the next line of fish-codes.txt gives the code, kept here, and the wait
 * after which a fish bites: 87 (player id, one digit image id per slot from fish-digits.txt, input
 * delay, countdown). 41 (the entered code) is checked against the kept code and answered with 88
 * (player id, the catch of fish-catch.txt for the number of missed slots); 82 (confirm) keeps the
 * catch, and 40 (cancel) drops the code (no bite comes) and the catch.
 */
final class FishingAnswers implements StandInServer.Answers {
    private int casts;
    // Per client: the kept code, and the catch waiting for a confirm.
    private final Map<StandInServer.Client, byte[]> codes = new WeakHashMap<>();
    private final Map<StandInServer.Client, Integer> catches = new WeakHashMap<>();

    public synchronized boolean answer(StandInServer.Client client, byte type, DataInputStream in) throws IOException {
        if (type == 86) {
            List<String> lines = StandInServer.lines("fish-codes.txt");
            String[] f = lines.get(casts++ % lines.size()).trim().split("\\s+");
            byte[] code = new byte[f[0].length()];
            StandInServer.Payload bite = new StandInServer.Payload();
            bite.writeInt(SessionAnswers.playerId(client));
            bite.writeByte(code.length);
            for (int i = 0; i < code.length; i++) {
                code[i] = (byte) (f[0].charAt(i) - '0');
                bite.writeShort(digitImage(code[i]));
            }
            bite.writeShort(Short.parseShort(f[1]));
            bite.writeInt(Integer.parseInt(f[2]));
            codes.put(client, code);
            catches.remove(client);
            StandInServer.Payload cast = new StandInServer.Payload();
            cast.writeInt(SessionAnswers.playerId(client));
            StandInServer.log("fishing: cast, code " + f[0] + " kept, a fish bites in " + f[3] + " ms");
            client.send(86, cast);
            long wait = Long.parseLong(f[3]);
            new Thread(() -> bite(client, code, wait, bite, f)).start();
            return true;
        }
        if (type == 41) {
            boolean done = in.readBoolean();
            byte[] entered = new byte[in.readByte()];
            in.readFully(entered);
            byte[] code = codes.remove(client);
            if (code == null) {
                StandInServer.log("fishing: code submitted with no cast, ignored");
                return true;
            }
            int missed = Math.abs(code.length - entered.length);
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < entered.length; i++) {
                s.append(entered[i]);
                if (i < code.length && entered[i] != code[i]) {
                    missed++;
                }
            }
            int item = 0;
            for (String line : StandInServer.lines("fish-catch.txt")) {
                String[] f = line.trim().split("\\s+");
                if (missed <= Integer.parseInt(f[0])) {
                    item = Integer.parseInt(f[1]);
                    break;
                }
            }
            catches.put(client, item);
            StandInServer.Payload p = new StandInServer.Payload();
            p.writeInt(SessionAnswers.playerId(client));
            p.writeShort(item);
            StandInServer.log("fishing: entered " + s + " (done " + done + ") against " + digits(code) + ", " + missed
                    + " missed: " + (item == 0 ? "the fish got away" : "caught " + item));
            client.send(88, p);
            return true;
        }
        if (type == 82) {
            byte[] code = codes.get(client);
            Integer item = catches.remove(client);
            StandInServer.log("fishing: confirm, " + (code != null ? "the line stays out, code " + digits(code) + " still running"
                    : item != null && item != 0 ? "catch " + item + " kept" : "nothing to keep"));
            return true;
        }
        if (type == 40) {
            byte[] code = codes.remove(client);
            Integer item = catches.remove(client);
            StandInServer.log("fishing: cancel, " + (code != null ? "code " + digits(code) + " dropped"
                    : item != null && item != 0 ? "catch " + item + " dropped" : "nothing to drop"));
            return true;
        }
        return false;
    }

    /** After the wait, the bite with the code, unless the cast was cancelled or replaced. */
    private void bite(StandInServer.Client client, byte[] code, long wait, StandInServer.Payload bite, String[] f) {
        try {
            Thread.sleep(wait);
            synchronized (this) {
                if (codes.get(client) != code) {
                    return;
                }
                StandInServer.log("fishing: a fish bites, code " + f[0] + ", delay " + f[1] + " ms, countdown " + f[2]);
                client.send(87, bite);
            }
        } catch (InterruptedException | IOException e) {
            StandInServer.log("fishing: no bite sent: " + e);
        }
    }

    private static int digitImage(int direction) throws IOException {
        for (String line : StandInServer.lines("fish-digits.txt")) {
            String[] f = line.trim().split("\\s+");
            if (Integer.parseInt(f[0]) == direction) {
                return Integer.parseInt(f[1]);
            }
        }
        return -1;
    }

    private static String digits(byte[] code) {
        StringBuilder s = new StringBuilder();
        for (byte b : code) {
            s.append(b);
        }
        return s.toString();
    }

}
