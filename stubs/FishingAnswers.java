import java.io.DataInputStream;
import java.io.IOException;

/** Stand-in answers for fishing. */
final class FishingAnswers implements StandInServer.Answers {
    public boolean answer(StandInServer.Client client, byte type, DataInputStream in) throws IOException {
        return false;
    }
}
