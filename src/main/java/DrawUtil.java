/*
 * Fills a rectangle in one color; it leaves that color set on the Graphics for later drawing.
 */
import javax.microedition.lcdui.Graphics;

final class DrawUtil {

    static void fillRect(int x, int y, int w, int h, int color, Graphics g) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }
}
