/**
 * The chat screen; the map does not pick targets while it is current.
 */
final class ChatScreen extends BaseScreen {
    static ChatScreen instance;

    /**
     * Created on the first call and kept for the rest of the run.
     */
    static ChatScreen getInstance() {
        if (instance == null) {
            instance = new ChatScreen();
        }
        return instance;
    }
}
