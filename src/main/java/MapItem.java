import javax.microedition.lcdui.Graphics;

/**
 * An item lying on the map at pixel x, y; it is drawn with the icon of its object type.
 */
public final class MapItem extends Sprite {
    public short id;
    public byte state;

    public MapItem() {
    }

    public MapItem(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics g) {
        ObjectType item = ObjectTable.get(this.id);
        if (item != null) {
            // Unknown types are not drawn. Map units are scaled to pixels, and anchor 33 is
            // HCENTER | BOTTOM.
            item.drawIcon(g, this.x * View.scale, this.y * View.scale, 0, 33);
        }
    }
}
