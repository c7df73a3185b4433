/*
 * Menu cell for one stock item: it draws the item's sprite frame centred in a MenuPanel cell and,
 * when it is the selected cell, fills the panel with the item's label and the count still
 * available.
 */
import javax.microedition.lcdui.Graphics;

final class BagItemMenuItem extends MenuItem {
    private Item slot;
    private final int index;

    BagItemMenuItem(String s, int y, int index) {
        super(s, 13, y);
        this.index = index;
        this.slot = (Item) FarmScreen.stockItems.elementAt(index);
    }

    public final void paint(Graphics g, int x, int y) {
        SpriteFrame frame = FarmScreen.findItemDef(this.slot.id);
        frame.drawFrame(g, x + MenuPanel.cellSize / 2, y + MenuPanel.cellSize / 2);
    }

    public final void activate() {
        // Selection indices list the inventory items first, so this entry matches when
        // selectedIndex minus the inventory size equals its own index; e.g. with 4 inventory
        // items, index 1 matches selectedIndex 5.
        if (MenuPanel.canSelect && this.index == MenuPanel.selectedIndex - FarmScreen.getInventoryItems().size()) {
            MenuPanel.clear();
            SpriteFrame frame = FarmScreen.findItemDef(this.slot.id);
            SpriteFrame def = null;
            MenuPanel.add(frame.label);
            def = FarmScreen.findItemDef(this.slot.id);
            int qty = this.slot.count;
            // animals already placed are not counted as available
            if (def.paletteIndex == 4) {
                qty -= FarmScreen.animalLists[1].size();
            } else if (def.paletteIndex == 1) {
                qty -= FarmScreen.animalLists[0].size();
            }

            MenuPanel.add(Strings.COUNT_LABEL + qty);
        }

    }
}
