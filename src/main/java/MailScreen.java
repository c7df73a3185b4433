/**
 * The mailbox screen opened from the map's mail tile.
 */
final class MailScreen extends BaseScreen {
    private static MailScreen instance;

    /**
     * Created on first use and reused after that.
     */
    static MailScreen getInstance() {
        if (instance == null) {
            instance = new MailScreen();
        }
        return instance;
    }

    void show(boolean refresh) {
    }
}
