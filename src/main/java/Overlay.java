/*
 * Draws a black frame around a square window of half-width radius, centred on origin in scaled
 * world pixels. The window grows or shrinks by a tenth of the screen width on each update. start
 * sets the direction and the starting radius. update moves the radius and, once it leaves the open
 * range, clears active and, for a closing wipe, calls exitLevel. paint fills the four strips
 * around the window.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The transition wipe: a black cover with a square window around origin. start(1) opens the
 * window on entry; start(-1) closes it on the player and then leaves the level.
 */
public final class Overlay {
    public static boolean active;
    public static Point origin;
    private byte direction;
    private int radius;

    public final void start(byte direction) {
        this.direction = direction;
        if (direction < 0) {
            // A closing wipe centres on the player's current position; an opening wipe keeps
            // whatever origin already holds.
            origin = new Point(GameMidletNothing.player.x, GameMidletNothing.player.y);
            this.radius = Display.width;
        } else {
            this.radius = 0;
        }
        active = true;
    }

    public final void update() {
        // Example: with Display.width 240 the radius changes by 24 per update, so a closing wipe
        // goes from 240 to 0 in 10 updates.
        this.radius += this.direction * Display.width / 10;
        if (this.radius <= 0 || this.radius >= Display.width) {
            active = false;
            if (this.direction < 0) {
                Game.getInstance().exitLevel();
            }
        }
    }

    public final void paint(Graphics g) {
        Camera camera = Camera.getInstance();
        int left = origin.x * View.scale - this.radius;
        int top = origin.y * View.scale - this.radius;
        int right = left + 2 * this.radius;
        int bottom = top + 2 * this.radius;
        g.setColor(0);
        g.fillRect(camera.x, camera.y, Display.width, top - camera.y);
        g.fillRect(camera.x, bottom, Display.width, camera.y + Display.height - bottom);
        // fillRect draws nothing for a negative width or height, so a window reaching past the
        // screen edge leaves that strip empty.
        g.fillRect(camera.x, top, left - camera.x, bottom - top);
        g.fillRect(right, top, camera.x + Display.width - right, bottom - top);
    }
}
