import javax.microedition.lcdui.Graphics;

/**
 * The overlay drawn over a screen just before its soft keys, and the game-grid logo.
 */
final class Hud {

    /**
     * Shows the loading text while a level loads.
     */
    static void paint(Graphics g) {
        // Only load state 0 draws the text, raised half a font height to sit centred.
        if (Display.loadState == 0) {
            Display.textFont.drawString(g, Strings.loadingText, Display.centerX, Display.centerY - View.fontHeight / 2, 2);
        }
    }

    static void paintLogo(Graphics g, int x, int y) {
        g.drawImage(Logo.logo, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    static void reset() {
        Header.offset = 0;
    }

    static void refresh() {
        Display.refresh();
    }
}
