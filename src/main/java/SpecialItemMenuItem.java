/*
 * Menu cell for an item with its own sprite frame: it draws the frame centred in a cell and, when
 * selected, shows the label, the slot count and the game info line.
 */
import javax.microedition.lcdui.Graphics;

final class SpecialItemMenuItem extends MenuItem {
    private final SpriteFrame frame;
    private final int index;
    private final Item slot;

    SpecialItemMenuItem(String s, int y, SpriteFrame sprite, int index, Item slot) {
        super(s, 11, y);
        this.frame = sprite;
        this.index = index;
        this.slot = slot;
    }

    public final void paint(Graphics g, int x, int y) {
        this.frame.drawFrame(g, x + MenuPanel.cellSize / 2, y + MenuPanel.cellSize / 2);
    }

    public final void activate() {
        // Requires canSelect, and the selection index counts player items first, so their number
        // is subtracted.
        if (MenuPanel.canSelect && this.index == MenuPanel.selectedIndex - FarmScreen.playerItems.size()) {
            MenuPanel.clear();
            MenuPanel.add(this.frame.label);
            MenuPanel.add(Strings.COUNT_LABEL + this.slot.count);
            MenuPanel.add(Game.getInfo());
        }

    }
}
