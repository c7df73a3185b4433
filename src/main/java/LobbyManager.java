/**
 * Singleton that sends bare lobby commands and shows the game table.
 */
final class LobbyManager extends Service {
    private static LobbyManager instance;

    static LobbyManager getInstance() {
        if (instance == null) {
            instance = new LobbyManager();
        }
        return instance;
    }

    // Sends command t with no payload.
    void sendRequest(byte t) {
        writeCommand(t);
        send();
    }

    // After the deal: the table's view is shown (it repaints every frame).
    void refresh() {
        GameRoom.getInstance().show();
    }
}
