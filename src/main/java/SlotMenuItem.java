/*
 * Menu cell for an inventory slot: ids below 50 draw a crop frame and higher ids draw the animal's
 * product image. When selected, the panel shows the label, count, a total value and the game info
 * line.
 */
import javax.microedition.lcdui.Graphics;

final class SlotMenuItem extends MenuItem {
    private final Item slot;
    private final int index;

    SlotMenuItem(String s, int y, Item slot, int index) {
        super(s, 10, y);
        this.slot = slot;
        this.index = index;
    }

    public final void paint(Graphics g, int x, int y) {
        if (this.slot.id < 50) {
            ObjectTable.findCrop(this.slot.id).draw(g, 7, x + MenuPanel.cellSize / 2, y + MenuPanel.cellSize / 2, 3);
        } else {
            ObjectTable.drawImage(g, ObjectTable.getAnimal(this.slot.id).productId, x + MenuPanel.cellSize / 2, y + MenuPanel.cellSize / 2, 3);
        }

    }

    public final void activate() {
        if (this.index == MenuPanel.selectedIndex) {
            MenuPanel.clear();
            MenuPanel.add(this.slot.label);
            MenuPanel.add(Strings.COUNT_LABEL + this.slot.count);
            // The value is the slot's first stat times its count; e.g. 12 each for 5 items shows
            // 60 with the unit suffix.
            MenuPanel.add(Strings.VALUE_LABEL + Display.formatNumber(this.slot.stats[0] * this.slot.count) + Strings.UNIT_SUFFIX);
            MenuPanel.add(Game.getInfo());
        }

    }
}
