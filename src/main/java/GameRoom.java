import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game-0 table: what the room's FarmManager holds, as text and boxes, with a back key.
 */
final class GameRoom extends BaseScreen {
    // The game the room list was opened for.
    static RoomInfo info;
    static GameRoom instance;

    static GameRoom getInstance() {
        if (instance == null) {
            instance = new GameRoom();
        }
        return instance;
    }

    GameRoom() {
        rightCommand = new MenuCommand(Strings.backLabel, 2);
    }

    // Back: the list's reader takes the slot again and the list is asked for and shown.
    public void handleKey(int id, int arg) {
        RoomService.getInstance().refreshList();
        RoomListScreen.getInstance().show();
    }

    public void paint(Graphics g) {
        // info must hold a FarmManager here, or the cast throws.
        FarmManager f = (FarmManager) info;
        Display.ui.paintBackground(g);
        int y = title(g);
        y = cells(g, "Bài", f.cells, null, y);
        if (f.played != null) {
            y = cells(g, f.playerId + " đánh", null, f.played, y);
        }
        y = cells(g, "Trên bàn", f.table, null, y);
        y = values(g, "Cờ ", f.flags, y);
        y = values(g, "Cập nhật ", f.updates, y);
        cells(g, Strings.RESULT_TEXT + " " + f.plotsId, null, f.plots, y);
        super.paint(g);
    }

    static int title(Graphics g) {
        Display.titleFont.drawString(g, "Phòng " + RoomListScreen.roomName, Display.centerX, 4, 2);
        // A top margin of 4, the title font's height, and 4 more below.
        return 8 + Display.titleFont.getHeight();
    }

    // A label, then one box per cell: from a Vector of Cell or from bytes; none when both are null.
    static int cells(Graphics g, String label, Vector v, byte[] b, int y) {
        Display.smallFont.drawString(g, label, 4, y, 0);
        y += View.smallLineHeight;
        int n = v != null ? v.size() : b != null ? b.length : 0;
        for (int i = 0; i < n; i++) {
            // 13 boxes per row, 18 pixels apart; rows are 20 pixels apart.
            box(g, v != null ? ((Cell) v.elementAt(i)).value : b[i], 4 + i % 13 * 18, y + i / 13 * 20);
        }
        // Rounds up to whole rows. Worked: n 13 gives 20, n 14 gives 40, n 0 gives 0; each adds 2.
        return y + (n + 12) / 13 * 20 + 2;
    }

    static void box(Graphics g, int value, int x, int y) {
        Display.ui.paintPanel(g, x, y, 17, 18);
        Display.smallFont.drawString(g, String.valueOf(value), x + 9, y + 2, 2);
    }

    // One line per player id: its values.
    static int values(Graphics g, String label, Hashtable t, int y) {
        // Hashtable order is not fixed, so lines may change order between frames.
        for (Enumeration e = t.keys(); e.hasMoreElements();) {
            Object id = e.nextElement();
            int[] v = (int[]) t.get(id);
            StringBuffer s = new StringBuffer(label).append(id).append(':');
            for (int i = 0; i < v.length; i++) {
                s.append(' ').append(v[i]);
            }
            Display.smallFont.drawString(g, s.toString(), 4, y, 0);
            y += View.smallLineHeight;
        }
        return y;
    }
}
