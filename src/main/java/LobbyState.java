/**
 * The game picked on the grid, and the extra entry of the room menu on keypad phones.
 */
final class LobbyState {
    private static LobbyState instance;
    /**
     * Compared with each table packet's game byte in GameState.check.
     */
    static byte selectedGame;
    MenuCommand extraCommand = new MenuCommand(Strings.selectLabel, 4);

    static LobbyState getInstance() {
        if (instance == null) {
            instance = new LobbyState();
        }
        return instance;
    }
}
