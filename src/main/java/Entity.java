import javax.microedition.lcdui.Graphics;

/**
 * A moving actor. state is the walk state (for the player -5 tap route, 0 idle), facing the
 * drawRegion transform (0 or facingLeft).
 */
public class Entity extends Sprite {
    /**
     * The drawRegion transform used for a left-facing sprite; 0 draws it unmirrored.
     */
    public static final byte facingLeft = 2;
    public int id;
    public byte state;
    public byte facing;
    public int targetX;
    public int targetY;
    public int speed;
    public int stride;
    public int deltaX;
    public int deltaY;
    public int startX;
    public int startY;
    public int animFrame;
    public int spriteId;
    public SpeechBubble bubble;

    public int getId() {
        return this.id;
    }

    /**
     * Current, target and start positions all move together, so no walk resumes toward an old
     * target.
     */
    public void setPosition(int x, int y) {
        this.x = this.targetX = this.startX = x;
        this.y = this.targetY = this.startY = y;
    }

    /**
     * Only the tile the step lands on is tested, not the path in between.
     */
    public boolean isBlocked(int dx, int dy) {
        return !ObjectLists.isPassable(this.x + dx, this.y + dy);
    }

    /**
     * Tries the horizontal part of a blocked step, then the vertical part, and keeps the free one
     * in deltaX/deltaY.
     */
    public boolean findDetour(int dx, int dy) {
        // The horizontal part is tried first. When both parts are blocked, both deltas end at 0
        // and false is returned.
        this.deltaX = dx;
        this.deltaY = 0;
        if (this.isBlocked(dx, 0)) {
            this.deltaX = 0;
            this.deltaY = dy;
            if (this.isBlocked(0, dy)) {
                this.deltaY = 0;
                return false;
            }
        }
        return true;
    }

    public void onSpawn() {
    }

    public void update() {
        // The ticks count down once per update; the bubble goes after the update that takes them
        // below zero.
        if (this.bubble != null && --this.bubble.ticks < 0) {
            this.bubble = null;
        }
    }

    public void paint(Graphics g) {
        // The bubble stays over the head of a walking character.
        if (this.bubble != null) {
            this.bubble.setPosition(this.x, this.y - this.height - 5);
            this.bubble.paint(g);
        }
    }
}
