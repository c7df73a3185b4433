import java.io.DataInputStream;
import java.io.IOException;

/** Stand-in answers for the game-selection grid: ranking, options, exit. */
final class GridAnswers implements StandInServer.Answers {
    public boolean answer(StandInServer.Client client, byte type, DataInputStream in) throws IOException {
        return false;
    }
}
