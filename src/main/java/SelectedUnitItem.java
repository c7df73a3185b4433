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

    public final void render(Graphics g, int x, int y)
    {
        UnitTypes.types[unitIndex].draw(g, 7, x + UnitMenu.cellSize / 2, y + UnitMenu.cellSize / 2, 3);
    }

    /**
     * Fills the info panel only when this item is already the selected index; selecting any other
     * item adds nothing.
     */
    public final void select()
    {
        if(unitIndex == UnitMenu.selectedIndex)
        {
            UnitMenu.clearInfo();
            // Shows name and count, cost as a pair, the value as baseValue times multiplier, then
            // the game status line.
            UnitMenu.addInfo((new StringBuffer()).append(UnitTypes.types[unitIndex].name).append("(").append(UnitTypes.types[unitIndex].count).append(St.countSuffix).append(")").toString());
            UnitMenu.addInfo((new StringBuffer()).append(St.costLabel).append(Display.formatPair(UnitTypes.types[unitIndex].cost[0], UnitTypes.types[unitIndex].cost[1], false)).toString());
            UnitMenu.addInfo((new StringBuffer()).append(St.valueLabel).append(Display.formatNumber(UnitTypes.types[unitIndex].baseValue * UnitTypes.types[unitIndex].multiplier)).append(St.valueSuffix).toString());
            UnitMenu.addInfo(Game.getStatusText());
        }
    }
}
