import javax.microedition.lcdui.Graphics;

/**
 * Map object drawn as image id, standing on its point.
 */
public final class ImageTile extends WorldObject {
    public ImageTile(int id, int x, int y) {
        super(id, x, y, 0);
    }

    public final void paint(Graphics g) {
        // Map units are scaled to pixels. Anchor 33 is HCENTER | BOTTOM, so the image stands on
        // its point.
        ObjectTable.drawImage(g, this.layer, this.x * View.scale, this.y * View.scale, 33);
    }
}
