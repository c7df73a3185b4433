/**
 * Player settings.
 */
final class Settings {
    private static Settings instance;
    static boolean dirty;
    int[] values = new int[8];
    boolean showLabels;

    /**
     * Lazily created single shared instance.
     */
    static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    /**
     * True while connected to the server.
     */
    boolean isOnline() {
        // Reads the flag on the NetworkClient singleton at each call, so nothing is cached here.
        return NetworkClient.getInstance().connected;
    }
}
