import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in answers for the game-selection grid: the ranking (3, answered with -43 from
 * grid-ranking.txt, ten rows a page), options (-96) and exit (2), which are only logged.
 * Opening a game (1) is RoomAnswers'.
 */
final class GridAnswers implements StandInServer.Answers {
    static final int PAGE = 10;

    public boolean answer(StandInServer.Client client, byte type, DataInputStream in) throws IOException {
        switch (type) {
            case 3: {
                int page = in.readInt();
                List<String> rows = StandInServer.lines("grid-ranking.txt");
                int from = Math.max(0, (page - 1) * PAGE);
                int to = Math.min(rows.size(), from + PAGE);
                StandInServer.Payload p = new StandInServer.Payload();
                p.writeShort(Math.max(0, to - from));
                for (int i = from; i < to; i++) {
                    String[] f = rows.get(i).split("\\|");
                    p.writeUTF(f[0]);
                    p.writeInt(Integer.parseInt(f[1].trim()));
                    p.writeInt(Integer.parseInt(f[2].trim()));
                }
                StandInServer.log("grid: ranking page " + page + " -> rows " + (from + 1) + ".." + to);
                client.send(-43, p);
                return true;
            }
            case -96:
                StandInServer.log("grid: options requested (-96)");
                return true;
            case 2:
                StandInServer.log("grid: exit requested (2), the client ends");
                return true;
            default:
                return false;
        }
    }
}
