/*
 * Menu entry that draws a single ObjectTable image, chosen by id, offset by one from the given
 * cell origin.
 */
import javax.microedition.lcdui.Graphics;

final class ImageMenuItem extends MenuItem {
    private final int imageId;

    ImageMenuItem(String s, int y, int imageId) {
        super(s, 17, y);
        this.imageId = imageId;
    }

    public final void paint(Graphics g, int x, int y) {
        ObjectTable.drawImage(g, imageId, x + 1, y + 1, 3);
    }
}
