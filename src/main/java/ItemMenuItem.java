/*
 * Menu cell for a sprite frame: it draws the frame centred in its cell and, when selected, shows
 * the label and a price.
 */
import javax.microedition.lcdui.Graphics;

final class ItemMenuItem extends MenuItem {
    private final SpriteFrame item;
    private final int index;

    ItemMenuItem(String s, int y, SpriteFrame item, int index) {
        super(s, 9, y);
        this.item = item;
        this.index = index;
    }

    public final void paint(Graphics g, int x, int y) {
        this.item.drawFrame(g, x + MenuPanel.cellSize / 2, y + MenuPanel.cellSize / 2);
    }

    public final void activate() {
        // The panel is filled only when this item's index is the selected one.
        if (this.index == MenuPanel.selectedIndex) {
            MenuPanel.clear();
            MenuPanel.add(this.item.label);
            // The price is formatted from the frame's anchorY and duration fields.
            MenuPanel.add(Strings.PRICE_LABEL + Display.formatPrice(this.item.anchorY, this.item.duration, false));
        }

    }
}
