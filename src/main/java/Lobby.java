/**
 * The Lobby table (PacketHandler's): its state, six slot bytes per player, scores, the units
 * placed, the summary and the last code.
 */
final class Lobby {
    static Lobby instance = new Lobby();
    byte state;
    byte[][] slots;
    boolean active;
    int[] scores;
    byte[] summary;
    // Position of each player's unit, by slot-row index.
    int[][] positions;
    byte code;

    Lobby() {
        reset();
    }

    // One row of six slots per player of the table.
    void reset() {
        state = 0;
        slots = new byte[GameState.players.size()][6];
        positions = new int[GameState.players.size()][6];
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
        positions[player][unit] = pos;
    }

    void handleCode(byte code) {
        this.code = code;
    }
}
