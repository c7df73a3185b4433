import javax.microedition.lcdui.Graphics;

/**
 * Text in a box over a map point, shown for ticks updates.
 */
public final class SpeechBubble {
    int ticks;
    private final String text;
    private int x;
    private int y;

    public SpeechBubble(int ticks, String text, byte kind) {
        this.ticks = ticks;
        this.text = text;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics g) {
        // The padding is 3 on each side and 2 above and below the text.
        int w = Display.smallFont.stringWidth(this.text) + 6;
        int h = Display.smallFont.getHeight() + 4;
        // Centred on x with its bottom edge at y. For example, width 40 at x 50 with scale 2 gives
        // left 80.
        int left = this.x * View.scale - w / 2;
        int top = this.y * View.scale - h;
        // A dark box with a light edge, as the font draws in white.
        g.setColor(3355443);
        g.fillRoundRect(left, top, w, h, 6, 6);
        g.setColor(16777215);
        g.drawRoundRect(left, top, w, h, 6, 6);
        Display.smallFont.drawString(g, this.text, this.x * View.scale, top + 2, 2);
    }
}
