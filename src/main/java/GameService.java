/**
 * Sends the game grid's requests: screens, exit, ranking and player info.
 */
final class GameService extends Service {
    private static GameService instance;

    static GameService getInstance() {
        if (instance == null) {
            instance = new GameService();
        }
        return instance;
    }

    /**
     * Screen 3 opens the room list of the game in LobbyState.selectedGame, 9 leaves it; the game
     * index follows the screen.
     */
    void openScreen(int screen) {
        // Sent in this order: command 1, the screen as an int, then the game byte.
        writeCommand((byte) 1);
        writeInt(screen);
        writeByte(LobbyState.selectedGame);
        send();
    }

    void requestExit() {
        writeCommand((byte) 2);
        send();
        // The MIDlet is destroyed straight after the send.
        GameMidletNothing.instance.notifyDestroyed();
    }

    void requestRanking(int page) {
        writeCommand((byte) 3);
        writeInt(page);
        send();
    }

    void requestInfo(int userId) {
        writeCommand((byte) 4);
        writeInt(userId);
        send();
    }
}
