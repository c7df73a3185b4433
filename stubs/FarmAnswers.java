import java.io.DataInputStream;
import java.io.IOException;

/** Stand-in answers for the farm. */
final class FarmAnswers implements StandInServer.Answers {
    public boolean answer(StandInServer.Client client, byte type, DataInputStream in) throws IOException {
        return false;
    }
}
