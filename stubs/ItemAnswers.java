import java.io.DataInputStream;
import java.io.IOException;

/** Stand-in answers for item data, buying, trading and menu commands. */
final class ItemAnswers implements StandInServer.Answers {
    public boolean answer(StandInServer.Client client, byte type, DataInputStream in) throws IOException {
        return false;
    }
}
