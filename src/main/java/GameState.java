import java.util.Vector;

/**
 * State of the current game table: its players and the check of each table packet's header.
 */
final class GameState {
    static int screenState;
    static boolean waitingForData;
    // The players of the current table, in session order.
    static Vector players = new Vector();

    /**
     * Clears only the waiting flag; the screen state and the player list are kept.
     */
    static void reset() {
        waitingForData = false;
    }

    // A table packet belongs to the selected game and the room last joined.
    static boolean check(byte game, byte room) {
        return game == LobbyState.selectedGame && room == RoomService.joinedRoom;
    }

    /**
     * The id is not used; only the text is shown.
     */
    static void show(int id, String text) {
        Display.showMessage(text);
    }

    // The Lobby's view reads the summary every frame.
    static void update() {
    }
}
