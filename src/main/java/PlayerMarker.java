import javax.microedition.lcdui.Graphics;

/**
 * Map marker showing a name over a point; the bob frame starts random so markers do not move in
 * step.
 */
public final class PlayerMarker extends WorldObject {
    private String label;
    private byte frame;

    public PlayerMarker(String name, int x, int y) {
        this.x = x;
        this.y = y;
        this.label = name;
        this.frame = (byte) MathUtil.random(8);
    }

    /**
     * Frame runs 0 to 7 and then wraps to 0.
     */
    public final void nextFrame() {
        ++this.frame;
        if (this.frame >= 8) {
            this.frame = 0;
        }

    }

    public final void paint(Graphics g) {
        // Nothing is drawn while settings flag 1 equals 1 or a popup is open.
        if (Settings.getInstance().flags[1] != 1 && Display.popup == null) {
            // Drawn only inside the camera view, with 10 extra pixels of height below it.
            if (this.x * Sprite.scale >= Camera.getInstance().viewX && this.x * Sprite.scale <= Camera.getInstance().viewX + Display.width && this.y * Sprite.scale >= Camera.getInstance().viewY && this.y * Sprite.scale <= Camera.getInstance().viewY + Display.height + 10 && Display.input != FrameClock.tick()) {
                g.drawImage(ObjectLists.markerImage, this.x * Sprite.scale, this.y * Sprite.scale, 3);
                if (MenuState.getInstance().current != null) {
                    // frame / 2 gives a bob of 0 to 3 units, scaled with the marker position.
                    MenuState.getInstance().current.drawAt(0, this.x * Sprite.scale, (this.y - 10 + this.frame / 2) * Sprite.scale, 0, 33, g);
                }

                Display.nameFont.drawText(g, this.label, this.x * Sprite.scale, (this.y - 32 + this.frame / 2) * Sprite.scale, 2);
            }

        }
    }
}
