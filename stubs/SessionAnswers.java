import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in answers for the session: the opening event (-27) signs in the next user of
 * session-users.txt (answer -28: player id, name, user id) and pushes that user's notice (-75)
 * from session-notices.txt, then the player's ITEMS (FarmAnswers), which the shop needs on the map;
 * the dispatch command (22) that confirming the notice sends is logged.
 */
final class SessionAnswers implements StandInServer.Answers {
    private int connections;
    // Per client: { player id, pending notice value }.
    private static final Map<StandInServer.Client, int[]> signedIn = new WeakHashMap<>();

    public boolean answer(StandInServer.Client client, byte type, DataInputStream in) throws IOException {
        boolean answered;
        synchronized (SessionAnswers.class) {
            answered = answerLocked(client, type, in);
        }
        if (type == -27) {
            StandInServer.FARM.sendItems(client);
        }
        return answered;
    }

    private boolean answerLocked(StandInServer.Client client, byte type, DataInputStream in) throws IOException {
        if (type == -27) {
            List<String> users = StandInServer.lines("session-users.txt");
            String[] user = users.get(connections++ % users.size()).trim().split("\\s+", 3);
            int playerId = Integer.parseInt(user[0]);
            int userId = Integer.parseInt(user[1]);
            StandInServer.Payload login = new StandInServer.Payload();
            login.writeInt(playerId);
            login.writeUTF(user[2]);
            login.writeInt(userId);
            StandInServer.log("opening event: signing in user " + userId + " as player " + playerId + " " + user[2]);
            client.send(-28, login);
            Integer value = null;
            for (String line : StandInServer.lines("session-notices.txt")) {
                String[] f = line.trim().split("\\s+");
                if (Integer.parseInt(f[0]) == userId) {
                    value = Integer.valueOf(f[1]);
                }
            }
            signedIn.put(client, new int[] {playerId, value == null ? -1 : value});
            if (value != null) {
                StandInServer.Payload notice = new StandInServer.Payload();
                notice.writeInt(value);
                StandInServer.log("notice " + value + " for user " + userId);
                client.send(-75, notice);
            }
            return true;
        }
        if (type == 22) {
            int ownerId = in.readInt();
            int actionId = in.readInt();
            int arg = in.readInt();
            int[] s = signedIn.get(client);
            boolean confirms = s != null && s[0] == ownerId && s[1] == actionId && arg == 1;
            if (confirms) {
                s[1] = -1;
            }
            StandInServer.log("dispatch owner " + ownerId + " action " + actionId + " arg " + arg
                    + (confirms ? ": notice " + actionId + " confirmed" : ": no such notice pending"));
            return true;
        }
        return false;
    }

    /** The player id this client was signed in with (-1 before the opening event). */
    static int playerId(StandInServer.Client client) {
        synchronized (SessionAnswers.class) {
            int[] s = signedIn.get(client);
            return s == null ? -1 : s[0];
        }
    }
}
