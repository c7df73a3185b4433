import java.io.DataInputStream;
import java.io.IOException;

/** Stand-in answers for the session: the opening event (-27) and notices. */
final class SessionAnswers implements StandInServer.Answers {
    public boolean answer(StandInServer.Client client, byte type, DataInputStream in) throws IOException {
        return false;
    }
}
