import javax.microedition.lcdui.Graphics;

final class EquipmentMenuItem extends MenuItem {
    private Item slot;
    private final int index;

    EquipmentMenuItem(String s, int y, int index) {
        super(s, 12, y);
        this.index = index;
        this.slot = (Item) FarmScreen.getInventoryItems().elementAt(index);
    }

    public final void paint(Graphics g, int x, int y) {
        ObjectTable.findCrop(this.slot.id).draw(g, 7, x + MenuPanel.cellSize / 2, y + MenuPanel.cellSize / 2, 3);
    }

    public final void activate() {
        // Equipment entry that shows its label and count only when its index is the selected
        // one.
        if (this.index == MenuPanel.selectedIndex) {
            MenuPanel.clear();
            MenuPanel.add(this.slot.label);
            MenuPanel.add(Strings.COUNT_LABEL + this.slot.count);
        }

    }
}
