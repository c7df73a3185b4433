import javax.microedition.lcdui.Graphics;

/**
 * A full-screen effect over the map, kept in Display.widgets; visible set means it is stopping.
 */
abstract class Widget {
    boolean visible;

    void removeFromScreen() {
        // No equals override, so removal is by identity; a widget not in the list is ignored.
        Display.widgets.removeElement(this);
    }

    abstract void render(Graphics g);

    void renderOverlay(Graphics g) {
    }

    void update() {
    }
}
