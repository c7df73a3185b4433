/**
 * The lobby game's table: its state and six slot bytes per player.
 */
final class Lobby {
    static Lobby instance = new Lobby();
    byte state;
    byte[][] slots;
    boolean active;
    int[] scores;
    byte[] summary;

    Lobby() {
        reset();
    }

    // One row of six slots per player of the table.
    void reset() {
        state = 0;
        slots = new byte[GameState.players.size()][6];
    }

    void setScores(int[] scores) {
        this.scores = scores;
    }

    void setSummary(byte[] summary) {
        this.summary = summary;
    }

    void onAllPlayersChanged() {
    }

    void onStateChanged(byte state) {
    }

    void onPlayerChanged(byte player) {
    }

    void onSlotMoved(byte player, byte unit, byte oldSlot) {
    }

    void onUnitPlaced(byte player, byte unit, int pos) {
    }

    void handleCode(byte code) {
    }
}
