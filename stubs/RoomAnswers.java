import java.io.DataInputStream;
import java.io.IOException;

/** Stand-in answers for room lists, joining, and the game tables. */
final class RoomAnswers implements StandInServer.Answers {
    public boolean answer(StandInServer.Client client, byte type, DataInputStream in) throws IOException {
        return false;
    }
}
