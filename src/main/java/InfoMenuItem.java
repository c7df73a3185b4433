/*
 * Menu cell for an animal definition: it draws the icon centred in a cell and, when selected,
 * shows name and level, price, description and the game info line.
 */
import javax.microedition.lcdui.Graphics;

final class InfoMenuItem extends MenuItem {
    private final AnimalDef entry;
    private final int index;

    InfoMenuItem(String s, int y, AnimalDef entry, int index) {
        super(s, 8, y);
        this.entry = entry;
        this.index = index;
    }

    public final void paint(Graphics g, int x, int y) {
        ObjectTable.drawImage(g, this.entry.icon, x + MenuPanel.cellSize / 2, y + MenuPanel.cellSize / 2, 3);
    }

    public final void activate() {
        // Seed entries come first in the selection, so the seed table length is subtracted.
        if (this.index == MenuPanel.selectedIndex - ObjectTable.seedTable.length) {
            MenuPanel.clear();
            MenuPanel.add(this.entry.name + "(" + this.entry.level + Strings.SEPARATOR + ")");
            MenuPanel.add(Strings.PRICE_LABEL + Display.formatPrice(this.entry.prices[0], this.entry.prices[1], false));
            MenuPanel.add(this.entry.description);
            MenuPanel.add(Game.getInfo());
        }

    }
}
