import javax.microedition.lcdui.Graphics;

/**
 * Base of everything drawn on the map. x and y are world units; drawing multiplies them by the
 * scale. layer is the object kind.
 */
public class Sprite {
    public int x;
    public int y;
    public int layer;
    public short height;

    /**
     * Empty defaults; subclasses override what they need.
     */
    public void paint(Graphics g) {
    }

    public void update() {
    }
}
