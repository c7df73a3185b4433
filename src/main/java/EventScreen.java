/**
 * The event screen opened from the map's event tile.
 */
final class EventScreen extends BaseScreen {
    private static EventScreen instance;

    /**
     * Created on first use; every later call returns the same screen.
     */
    static EventScreen getInstance() {
        if (instance == null) {
            instance = new EventScreen();
        }
        return instance;
    }

    void open() {
    }
}
