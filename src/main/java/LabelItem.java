/*
 * A menu row that paints an icon, a title and a subtitle at fixed offsets from the row's vertical
 * middle, and uses none of the base text when painting.
 */
import javax.microedition.lcdui.Graphics;

final class LabelItem extends MenuItem
{
    private final BuildingType badge;
    private final int rowHeight;
    private final String title;
    private final String subtitle;

    LabelItem(String text, Action action, BuildingType image, int height, String s, String s1)
    {
        super(text, action);
        badge = image;
        rowHeight = height;
        title = s;
        subtitle = s1;
    }

    public final void paint(Graphics g, int x, int y)
    {
        // Offsets from the row middle: the title sits at -lineHeight, the subtitle a further
        // smallLineHeight up, and the icon 5 more beyond that; with y 0, height 40, lineHeight 12
        // and smallLineHeight 8, that gives 8, 0 and -5.
        ObjectTable.drawImage(g, badge.icon, x, (y + rowHeight / 2) - View.lineHeight - View.smallLineHeight - 5, 33);
        Display.titleFont.drawString(g, title, x, (y + rowHeight / 2) - View.lineHeight, 2);
        Display.textFont.drawString(g, subtitle, x, (y + rowHeight / 2) - View.lineHeight - View.smallLineHeight, 2);
    }
}
