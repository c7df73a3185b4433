/**
 * The menu marker sheet drawn over map labels; nothing loads it, so it stays null.
 */
final class MenuState {
    private static MenuState instance;
    SpriteSheet current;

    static MenuState getInstance() {
        if (instance == null) {
            instance = new MenuState();
        }
        return instance;
    }
}
