/*
 * A menu cell for one seedTable entry. paint draws that entry centred in a MenuPanel cell, and
 * activate fills the MenuPanel info lines when this entry is the panel's selected index.
 */
import javax.microedition.lcdui.Graphics;

final class SelectedUnitItem extends MenuItem
{
    private final int unitIndex;

    SelectedUnitItem(String text, int type, int index)
    {
        super(text, 7, type);
        unitIndex = index;
    }

    public final void paint(Graphics g, int x, int y)
    {
        ObjectTable.seedTable[unitIndex].draw(g, 7, x + MenuPanel.cellSize / 2, y + MenuPanel.cellSize / 2, 3);
    }

    public final void activate()
    {
        // Does nothing unless this item is the selected one; the panel is cleared first, so the
        // four lines replace any earlier text.
        if(unitIndex == MenuPanel.selectedIndex)
        {
            MenuPanel.clear();
            MenuPanel.add((new StringBuffer()).append(ObjectTable.seedTable[unitIndex].name).append("(").append(ObjectTable.seedTable[unitIndex].count).append(Strings.SEPARATOR).append(")").toString());
            MenuPanel.add((new StringBuffer()).append(Strings.PRICE_LABEL).append(Display.formatPrice(ObjectTable.seedTable[unitIndex].prices[0], ObjectTable.seedTable[unitIndex].prices[1], false)).toString());
            // The value shown is icon times multiplier; for example, 3 and 50 give 150 before
            // formatting.
            MenuPanel.add((new StringBuffer()).append(Strings.VALUE_LABEL).append(Display.formatNumber(ObjectTable.seedTable[unitIndex].icon * ObjectTable.seedTable[unitIndex].multiplier)).append(Strings.UNIT_SUFFIX).toString());
            MenuPanel.add(Game.getStatusText());
        }
    }
}
