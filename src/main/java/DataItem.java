import javax.microedition.lcdui.Graphics;

/**
 * An object placed on a level by the placements table; it shows image `variant` at its cell.
 */
public final class DataItem extends WorldObject {
    public int level;
    public int variant;
    public int templateId;
    public int extra;

    public DataItem(int level, int x, int y, int variant, int templateId) {
        super(0, x, y, 0);
        this.level = level;
        this.variant = variant;
        this.templateId = templateId;
    }

    public void paint(Graphics g) {
        // Anchor 20 is TOP | LEFT, so x, y is the image's top-left corner, at unscaled position
        // times scale.
        ObjectTable.drawImage(g, variant, x * View.scale, y * View.scale, 20);
    }
}
