import java.util.Vector;

/**
 * The game-0 table: 13 cells dealt by packet 20 and the results that follow.
 */
final class FarmManager extends RoomInfo {
    private static FarmManager farm;
    boolean extraRows;
    int value;
    byte kind;
    Vector cells;
    byte[] plots;

    static FarmManager getFarm() {
        if (farm == null) {
            farm = new FarmManager();
        }
        return farm;
    }

    static void resetFarm() {
        getFarm().cells = null;
        getFarm().plots = null;
    }

    static void applyUpdate(int id, byte kind, int amount, int extra) {
    }

    void loadFarm(int value, byte kind, Vector cells) {
        this.value = value;
        this.kind = kind;
        this.cells = cells;
    }

    void loadData(int id, byte[] data, int extra) {
    }

    void collectPlot() {
    }

    void updateFlag(int id, int value, boolean flag) {
    }

    void loadPlots(int id, byte[] data) {
        plots = data;
    }

    void showText(String text) {
        Display.showMessage(text);
    }
}
