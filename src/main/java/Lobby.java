import javax.microedition.lcdui.Graphics;

/**
 * The Lobby table (LobbyPacketHandler's): its state, six slot bytes per player, scores, the units
 * placed, the summary and the last code; its view draws them every frame, with a back key.
 */
final class Lobby extends BaseScreen {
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
        rightCommand = new MenuCommand(Strings.backLabel, 2);
    }

    // One row of six slots per player of the table.
    void reset() {
        state = 0;
        // The row count follows the player count at the time of the reset, so players who join
        // later need another reset.
        slots = new byte[GameState.players.size()][6];
        positions = new int[GameState.players.size()][6];
    }

    void setScores(int[] scores) {
        this.scores = scores;
    }

    void setSummary(byte[] summary) {
        this.summary = summary;
    }

    // The view reads the state and the slots every frame.
    void onAllPlayersChanged() {
    }

    void onStateChanged(byte state) {
    }

    void onPlayerChanged(byte player) {
    }

    void onSlotMoved(byte player, byte unit, byte oldSlot) {
    }

    void onUnitPlaced(byte player, byte unit, int pos) {
        // player must be below the row count and unit below 6, otherwise this throws.
        positions[player][unit] = pos;
    }

    void handleCode(byte code) {
        this.code = code;
    }

    // Back: the list's reader takes the slot again and the list is asked for and shown.
    public void handleKey(int id, int arg) {
        // The list is requested before it is shown.
        RoomService.getInstance().refreshList();
        RoomListScreen.getInstance().show();
    }

    // Per player: name and score, then six slot boxes with the placed position under each.
    public void paint(Graphics g) {
        Display.ui.paintBackground(g);
        int y = GameRoom.title(g);
        for (int i = 0; i < slots.length; i++) {
            // A missing score shows as 0, for example when scores arrived for fewer players than
            // there are rows.
            Display.smallFont.drawString(g, GameState.players.elementAt(i) + "  " + (scores != null && i < scores.length ? scores[i] : 0), 4, y, 0);
            y += View.smallLineHeight;
            for (int j = 0; j < 6; j++) {
                // Boxes are 36 pixels apart, and each position is drawn 9 pixels into its box and
                // 20 pixels below its top.
                GameRoom.box(g, slots[i][j], 4 + j * 36, y);
                Display.smallFont.drawString(g, String.valueOf(positions[i][j]), 13 + j * 36, y + 20, 2);
            }
            // Each player takes one text line plus 22 pixels for the boxes, then another line.
            y += 22 + View.smallLineHeight;
        }
        StringBuffer s = new StringBuffer("Trạng thái ").append(state).append("  Mã ").append(code);
        for (int i = 0; summary != null && i < summary.length; i++) {
            s.append(i == 0 ? "  Tổng " : " ").append(summary[i]);
        }
        Display.smallFont.drawString(g, s.toString(), 4, y, 0);
        super.paint(g);
    }
}
