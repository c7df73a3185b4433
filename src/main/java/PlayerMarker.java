/*
 * World marker for a named player: it draws a label image, an optional sheet frame and the name,
 * with the frame and name bobbing as an 8-step counter cycles. Nothing is drawn when settings
 * value 1 is 1, when a popup is open, when the marker lies outside the camera view, or when the
 * FrameClock screen is current.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayerMarker extends WorldObject {
    private String label;
    private byte frame;

    public PlayerMarker(String name, int x, int y) {
        this.x = x;
        this.y = y;
        this.label = name;
        // Random start phase, so markers do not bob in step.
        this.frame = (byte) MathUtil.random(8);
    }

    public final void update() {
        ++this.frame;
        if (this.frame >= 8) {
            this.frame = 0;
        }

    }

    public final void paint(Graphics g) {
        if (Settings.getInstance().values[1] != 1 && Display.popup == null) {
            if (this.x * View.scale >= Camera.getInstance().x && this.x * View.scale <= Camera.getInstance().x + Display.width && this.y * View.scale >= Camera.getInstance().y && this.y * View.scale <= Camera.getInstance().y + Display.height + 10 && Display.currentScreen != FrameClock.getInstance()) {
                g.drawImage(ObjectLists.labelImage, this.x * View.scale, this.y * View.scale, 3);
                if (MarkerSheet.getInstance().sheet != null) {
                    // frame / 2 ranges from 0 to 3, so the sprite and name shift by up to 3 units
                    // before scaling.
                    MarkerSheet.getInstance().sheet.drawFrame(0, this.x * View.scale, (this.y - 10 + this.frame / 2) * View.scale, 0, 33, g);
                }

                Display.nameFont.drawString(g, this.label, this.x * View.scale, (this.y - 32 + this.frame / 2) * View.scale, 2);
            }

        }
    }
}
