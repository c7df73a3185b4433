import javax.microedition.lcdui.Graphics;

/**
 * An object type that can be caught and shown over the catcher.
 */
final class CaughtItem extends ObjectType {

    void draw(Graphics g, int x, int y, int anchor) {
        // Always draws frame 0, whatever the item's state.
        drawIcon(g, x, y, 0, anchor);
    }
}
