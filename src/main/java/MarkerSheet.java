/**
 * The menu marker sheet drawn over map labels; nothing loads it, so it stays null.
 */
final class MarkerSheet {
    private static MarkerSheet instance;
    SpriteSheet sheet;

    /**
     * Created on first use; the sheet inside it stays null.
     */
    static MarkerSheet getInstance() {
        if (instance == null) {
            instance = new MarkerSheet();
        }
        return instance;
    }
}
