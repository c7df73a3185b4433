import javax.microedition.lcdui.Graphics;

final class SelectedUnitItem extends MenuItem
{
    private final int unitIndex;

    SelectedUnitItem(String text, int type, int index)
    {
        // Passes the fixed value 7 and the type through to MenuItem; the same 7 is the draw
        // argument in render.
        super(text, 7, type);
        unitIndex = index;
    }

    public final void paint(Graphics g, int x, int y)
    {
        ObjectTable.seedTable[unitIndex].draw(g, 7, x + UnitMenu.cellSize / 2, y + UnitMenu.cellSize / 2, 3);
    }

    /**
     * Fills the info panel only when this item is already the selected index; selecting any other
     * item adds nothing.
     */
    public final void activate()
    {
        if(unitIndex == UnitMenu.itemCount)
        {
            UnitMenu.clear();
            // Shows name and count, cost as a pair, the value as baseValue times multiplier, then
            // the game status line.
            UnitMenu.add((new StringBuffer()).append(ObjectTable.seedTable[unitIndex].name).append("(").append(ObjectTable.seedTable[unitIndex].count).append(Strings.SEPARATOR).append(")").toString());
            UnitMenu.add((new StringBuffer()).append(Strings.PRICE_LABEL).append(Display.formatPrice(ObjectTable.seedTable[unitIndex].prices[0], ObjectTable.seedTable[unitIndex].prices[1], false)).toString());
            UnitMenu.add((new StringBuffer()).append(Strings.VALUE_LABEL).append(Display.formatNumber(ObjectTable.seedTable[unitIndex].icon * ObjectTable.seedTable[unitIndex].multiplier)).append(Strings.UNIT_SUFFIX).toString());
            UnitMenu.add(Game.getStatusText());
        }
    }
}
