import javax.microedition.lcdui.Graphics;

/**
 * An object type from the objects table: id, category, a value pair, a linked type and an icon.
 */
public class ObjectType {
    public short id;
    public int category;
    /**
     * Always two values, filled in file order by ObjectTable.
     */
    public int[] amounts = new int[2];
    public short linkedId = -1;
    public int icon;
    public String name;
    public String description;

    /**
     * Draws the whole icon image with the given transform. Nothing is drawn while its state is -1.
     */
    public void drawIcon(Graphics g, int x, int y, int transform, int anchor) {
        SpriteImage img = ImageCache.get(icon);
        if (img.state != -1) {
            g.drawRegion(img.image, 0, 0, img.width, img.height, transform, x, y, anchor);
        }
    }
}
