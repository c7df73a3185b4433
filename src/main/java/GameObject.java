import javax.microedition.lcdui.Graphics;

/**
 * A character on the map, the player included. pose is the drawn action: 0 stand, 1 walk, 2 and
 * 13 the fishing throw, 6 the tool swing.
 */
public class GameObject extends Entity {
    public byte pose;
    public byte lastFacing;
    public int typeId;
    public int offsetY;
    public int shadowId = -1;
    public boolean hidden;
    public Object profile;
    public String name;
    public int nameId;
    public int[] money = new int[2];
    public boolean finalStep;
    public int actionTarget = -1;
    public int targetObject = -1;
    public int targetTile = -1;

    public GameObject() {
        // Moves at most 4 units per axis each update; height 40 places the speech bubble.
        this.speed = 4;
        this.height = 40;
    }

    public void loadName(int nameId) {
        this.name = String.valueOf(nameId);
    }

    public void walkTo(int x, int y) {
        this.targetX = x;
        this.targetY = y;
        if (x != this.x) {
            // Facing changes only on a horizontal move; a vertical move keeps the old facing.
            this.facing = x < this.x ? Entity.facingLeft : 0;
        }
    }

    public void stopWalking() {
        this.targetX = this.x;
        this.targetY = this.y;
        this.pose = 0;
    }

    public boolean occupiedAt(int dx, int dy) {
        // Never occupied at any offset.
        return false;
    }

    public void setPose(byte pose) {
        this.pose = pose;
        // The new pose starts from its first frame.
        this.animFrame = 0;
    }

    public void resetState() {
        this.state = 0;
        this.pose = 0;
    }

    /**
     * Keyboard walking: while idle, a held key 2/4/6/8 steps by speed unless the way is blocked.
     */
    public void idle() {
        if (this.state == 0) {
            int dx = 0;
            int dy = 0;
            // One axis at a time: left wins, then right, then up, then down.
            if (Display.keyHeld[4]) {
                dx = -this.speed;
            } else if (Display.keyHeld[6]) {
                dx = this.speed;
            } else if (Display.keyHeld[2]) {
                dy = -this.speed;
            } else if (Display.keyHeld[8]) {
                dy = this.speed;
            }
            // The full step is tested; a blocked key press does not walk.
            if ((dx != 0 || dy != 0) && !this.isBlocked(dx, dy)) {
                this.walkTo(this.x + dx, this.y + dy);
                this.pose = 1;
            }
        }
    }

    /**
     * A tap route ends by bumping the tile it was sent to: the first blocked step of the player's
     * route is handled as a tap on that point.
     */
    public boolean isBlocked(int dx, int dy) {
        boolean blocked = super.isBlocked(dx, dy);
        if (blocked && this.state == -5 && this == GameMidletNothing.player) {
            Display.world.onTap(this.x + dx, this.y + dy);
        }
        return blocked;
    }

    public void onSpawn() {
        ObjectLists.addShadow(this);
    }

    /**
     * Walks toward the target while a walk runs: a route or scripted walk (state not 0) or a step
     * (pose 1). A position set directly does not make the character walk back.
     */
    public void update() {
        if ((this.state != 0 || this.pose == 1) && (this.x != this.targetX || this.y != this.targetY)) {
            // Both axes step at once, so a diagonal covers up to speed on each axis.
            this.x += step(this.targetX - this.x);
            this.y += step(this.targetY - this.y);
            this.pose = 1;
        } else if (this.pose == 1) {
            this.pose = 0;
        }
        super.update();
    }

    private int step(int d) {
        // Clamps to plus or minus speed. Worked with speed 4: d 10 gives 4, d -2 gives -2.
        return d > this.speed ? this.speed : (d < -this.speed ? -this.speed : d);
    }

    /**
     * Draws the body parts of the character type, mirrored by facing.
     */
    public void paint(Graphics g) {
        if (!this.hidden) {
            ObjectType item = ObjectTable.find(this.typeId, 70);
            // A linked type is drawn in place of the found one.
            if (item != null && item.linkedId >= 0) {
                item = ObjectTable.get(item.linkedId);
            }
            if (item instanceof CharacterType) {
                CharacterType sprite = (CharacterType) item;
                // dir mirrors only the x offsets; y offsets stay the same for both facings.
                int dir = this.facing == 0 ? 1 : -1;
                for (int i = 0; i < sprite.partIds.length; ++i) {
                    SpriteFrame part = ObjectTable.parts[sprite.partIds[i]];
                    // offsetY is added after scaling, so it is in screen pixels.
                    part.drawFrame(g, this.x * View.scale + dir * (sprite.partX[i] + part.anchorX) * View.scale, this.y * View.scale + this.offsetY + sprite.partY[i] * View.scale);
                }
            }
        }
        // The bubble is drawn even while the character is hidden.
        super.paint(g);
    }
}
