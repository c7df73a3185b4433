import java.util.Vector;

/**
 * Info panel of the shop grid: the selected cell and the text lines it shows.
 */
class MenuPanel {
    static int cellSize;
    static int selectedIndex;
    static boolean canSelect;
    static boolean pending;
    /**
     * Lines are kept in the order added, and clear() drops them all.
     */
    static Vector lines = new Vector();

    static void clear() {
        lines.removeAllElements();
    }

    static void add(String line) {
        lines.addElement(line);
    }
}
