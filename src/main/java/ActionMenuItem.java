/*
 * A menu entry bound to one item: it paints that item's level icon and, when activated while it is
 * the selected entry, fills the menu panel with the item's details.
 */
import javax.microedition.lcdui.Graphics;

final class ActionMenuItem extends MenuItem {
    private final Item item;
    private final int actionType;

    ActionMenuItem(String string, Action action, Item item, int actionType) {
        super(string, action);
        this.item = item;
        this.actionType = actionType;
    }

    public final void paint(Graphics graphics, int x, int y) {
        // The icon is centred in the cell, half a cell in from the given corner.
        ObjectTable.icons[item.level].drawFrame(graphics, x + MenuPanel.cellSize / 2, y + MenuPanel.cellSize / 2);
    }

    public final void activate() {
        // It acts only when actionType equals MenuPanel.selectedIndex, and then replaces the panel
        // contents with the label, the formatted first stat and the player's money.
        if (actionType == MenuPanel.selectedIndex) {
            MenuPanel.clear();
            MenuPanel.add(item.label);
            MenuPanel.add(new StringBuffer().append(Strings.statPrefix).append(Display.formatNumber(item.stats[0])).append(Strings.statSuffix).toString());
            MenuPanel.add(new StringBuffer().append(Strings.moneyPrefix).append(GameMidletNothing.player.money).toString());
        }
    }
}
