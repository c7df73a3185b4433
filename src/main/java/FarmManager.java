import java.util.Hashtable;
import java.util.Vector;

/**
 * The game-0 table: the 13 cells dealt by packet 20, the plays, the players' flags and updates,
 * and the cells shown with the result.
 */
final class FarmManager extends RoomInfo {
    private static FarmManager farm;
    boolean extraRows;
    int value;
    byte kind;
    Vector cells;
    // The last play (packet 21) and the cells collected onto the table.
    int playerId;
    byte[] played;
    int extra;
    Vector table = new Vector();
    // By player id: { value, flag } from packet 49 and { kind, amount, extra } from packet 51.
    Hashtable flags = new Hashtable();
    Hashtable updates = new Hashtable();
    // The cells shown for plotsId (packets 50 and 53).
    int plotsId;
    byte[] plots;

    static FarmManager getFarm() {
        if (farm == null) {
            farm = new FarmManager();
        }
        return farm;
    }

    /**
     * Clears cells, plays, table and both per-player maps; value, kind, extra, plotsId and
     * extraRows are kept.
     */
    static void resetFarm() {
        FarmManager f = getFarm();
        f.cells = null;
        f.plots = null;
        f.played = null;
        f.table.removeAllElements();
        f.flags.clear();
        f.updates.clear();
    }

    static void applyUpdate(int id, byte kind, int amount, int extra) {
        // A later update for the same id replaces the earlier one.
        getFarm().updates.put(new Integer(id), new int[] { kind, amount, extra });
    }

    void loadFarm(int value, byte kind, Vector cells) {
        this.value = value;
        this.kind = kind;
        // The Vector is kept by reference, not copied.
        this.cells = cells;
    }

    void loadData(int id, byte[] data, int extra) {
        playerId = id;
        played = data;
        this.extra = extra;
    }

    // The last play goes onto the table.
    void collectPlot() {
        // Appends, so the table grows with every play until resetFarm.
        for (int i = 0; i < played.length; i++) {
            table.addElement(new Cell(played[i]));
        }
    }

    void updateFlag(int id, int value, boolean flag) {
        // The flag is stored as 1 or 0, so both maps hold int arrays that GameRoom prints alike.
        flags.put(new Integer(id), new int[] { value, flag ? 1 : 0 });
    }

    void loadPlots(int id, byte[] data) {
        plotsId = id;
        plots = data;
    }

    void showText(String text) {
        Display.showMessage(text);
    }
}
