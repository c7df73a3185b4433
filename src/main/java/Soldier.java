/*
 * A map unit that idles, picks destinations and walks to them in straight fixed-point steps.
 * update runs a two-state cycle: while not walking it may reroll a random state, waits out
 * waitTicks, then faces the target and uses computeTarget to set distance and heading before
 * switching to state 1. While walking, moveToward advances from startX/startY until the distance
 * is passed or the way is blocked, and resetPath returns the unit to state 0. A stun freezes all
 * of this for more than 10 time units. paint draws the current animation frame and, for the
 * selected unit, its health bar, growth timer and status icons.
 */
import javax.microedition.lcdui.Graphics;

public class Soldier
extends Entity {
    /**
     * Tick counter along the current path; it is multiplied into cos and sin, so the offset from
     * the start grows by about stride units per tick.
     */
    public int pathLength;
    public int heading;
    /**
     * Straight-line distance to the target when the walk began; the walk ends once the distance
     * travelled exceeds it.
     */
    public int distance;
    public int frameIndex = 0;
    public int waitTicks;
    public boolean active = false;
    /**
     * Compared against the type's growTime times 60, so growTime is counted in minutes.
     */
    public int ageSeconds;
    public int healthPercent;
    public boolean dead;
    public boolean[] statusFlags = new boolean[2];
    public byte unitType;
    /**
     * Vertical offset added to the sprite position and to every label drawn above it.
     */
    public byte labelOffset;
    /**
     * Row of the vertical sprite strip that is drawn.
     */
    public byte frame;
    public Point target;
    public int productReady = 0;
    public boolean stunned = false;
    public int stunStartTime = 0;

    public void onSpawn() {
    }

    public Soldier() {
        super.layer = 2;
    }

    public Soldier(int index, int id, byte unitType) {
        super.spriteId = ObjectTable.getAnimal(unitType).spriteId;
        super.layer = 2;
        this.setPosition(0, 0);
        this.facing = 0;
        this.state = 0;
        this.id = id;
        this.frameIndex = 0;
        this.speed = 4;
        this.deltaY = this.speed;
        this.stride = 1;
        this.unitType = unitType;
        // A random start offsets the 12-frame animation cycle between units.
        this.animFrame = MathUtil.random(12);
    }

    public void updateAi() {
    }

    public void updateMovement() {
    }

    public void update() {
        if (this.stunned) {
            // While stunned, nothing else runs, including super.update, until more than 10 units
            // of Display.getTime have passed since stunStartTime.
            if (Display.getTime() - this.stunStartTime > 10) {
                this.stunned = false;
            }
            return;
        }
        this.animFrame++;
        if (this.animFrame >= 12) {
            this.animFrame = 0;
        }
        this.updateMovement();
        if (this.state != 1) {
            // The state is rerolled once per cycle, when animFrame wraps to 0; only a roll of 2 is
            // kept, which also picks a random facing.
            if (this.animFrame == 0) {
                // The bound passed to random is 5 for unitType 50 and 10 for unitType 51.
                this.state = (byte)MathUtil.random(5 + (this.unitType - 50) * 5);
                if (this.state != 2) {
                    this.state = 0;
                } else {
                    this.facing = (byte)MathUtil.randomEither(0, Entity.facingLeft);
                }
            }
            if (this.waitTicks > 0) {
                this.waitTicks--;
                // Waiting returns early and skips super.update as well.
                return;
            }
            this.updateAi();
            // target must have been set, for example by createTarget, before this point is
            // reached.
            this.facing = this.target.x > this.x ? (byte)0 : (byte)Entity.facingLeft;
            this.computeTarget();
            this.state = 1;
        } else {
            this.moveToward();
        }
        super.update();
    }

    public void moveToward() {
        // fixed-point step along the heading (10 fractional bits)
        int stepX = (MathUtil.cos(MathUtil.normalize(this.heading)) * this.pathLength >> 10) * this.stride;
        // The sine term is negated because computeTarget measured the angle with y pointing up,
        // while screen y grows downward.
        int stepY = - this.stride * (MathUtil.sin(MathUtil.normalize(this.heading)) * this.pathLength) >> 10;
        if (this.isBlocked(stepX, stepY)) {
            // On a blocked step, findDetour may nudge the unit by deltaX/deltaY, and the walk
            // restarts from the new spot either way.
            if (this.findDetour(stepX, stepY)) {
                this.x += this.deltaX;
                this.y += this.deltaY;
            }
            this.resetPath();
            return;
        }
        this.x = this.startX + stepX;
        this.y = this.startY + stepY;
        int travelled = MathUtil.distance(this.startX, this.startY, this.x, this.y);
        this.pathLength++;
        if (travelled > this.distance) {
            this.resetPath();
        }
    }

    public void computeTarget() {
        this.distance = MathUtil.distance(this.x, this.y, this.target.x, this.target.y);
        // The target's dy is negated so the angle follows the y-up convention that moveToward
        // undoes.
        this.heading = MathUtil.angle(this.target.x - this.x, - (this.target.y - this.y));
    }

    public void createTarget() {
        // Shifting by 2 multiplies by 4, so both coordinates are multiples of 4 within the map
        // size times 24.
        this.target = new Point(MathUtil.random(ObjectLists.mapWidth * 6) << 2, MathUtil.random(ObjectLists.mapHeight * 6) << 2);
    }

    public void resetPath() {
        this.state = 0;
        this.startX = this.x;
        this.startY = this.y;
        this.deltaX = 0;
        this.deltaY = 0;
        this.pathLength = 0;
    }

    public void paint(Graphics graphics) {
        // Horizontal culling with a 30-pixel margin; no drawing happens while the current screen
        // is the FrameClock instance.
        if (this.x * View.scale + 30 >= Camera.getInstance().x && this.x * View.scale - 30 <= Camera.getInstance().x + Display.width && Display.currentScreen != FrameClock.getInstance()) {
            SpriteImage imageObject;
            AnimalDef unitDef = ObjectTable.getAnimal(this.unitType);
            if ((imageObject = ImageCache.get(unitDef.frameIcons[this.frameIndex])).state == -1) {
                return;
            }
            if (super.height == 0) {
                // The frame height is derived once, as image height divided by frameCount, because
                // the frames are stacked vertically.
                this.height = (short)(imageObject.height / unitDef.frameCount);
            }
            // On layer 7 the last chosen frame is kept instead of following state and animFrame.
            if (super.layer != 7) {
                this.frame = unitDef.frames[this.state][this.animFrame];
            }
            // Anchor 33 is HCENTER|BOTTOM and 17 is HCENTER|TOP. Type anchor 4 also lifts the
            // sprite by two thirds of its height, so a height of 30 lifts it by 20.
            graphics.drawRegion(imageObject.image, 0, this.frame * this.height, imageObject.width, this.height, this.facing, this.x * View.scale, this.y * View.scale + this.labelOffset - (unitDef.anchor == 4 ? (this.height / 3 << 1) : 0), unitDef.anchor != 4 ? 33 : 17);
            super.paint(graphics);
            int labelGap = this.height + 2;
            int screenX = this.x * View.scale;
            int screenY = this.y * View.scale;
            int gap = labelGap;
            Graphics canvas = graphics;
            Soldier unit = this;
            // the selected unit shows its health bar, remaining time and status icons
            if (ObjectLists.selected == unit) {
                int remaining = ObjectTable.getAnimal(unit.unitType).growTime * 60 - unit.ageSeconds;
                // Each frameIndex step widens the bar by 5, and the inner fill is healthPercent of
                // the inner width, so 50 percent at frameIndex 0 fills 10 times View.scale.
                int extraWidth = unit.frameIndex * 5;
                // Both branches draw the same bar; only a unit that is still growing also gets its
                // remaining time as minutes:seconds.
                if (unit.ageSeconds > ObjectTable.getAnimal(unit.unitType).growTime * 60) {
                    DrawUtil.fillRect(screenX - (extraWidth + 22) * View.scale / 2, screenY - (18 + unit.labelOffset) * View.scale - gap, (extraWidth + 22) * View.scale, 4 * View.scale, 1, canvas);
                    DrawUtil.fillRect(screenX - (extraWidth + 20) * View.scale / 2, screenY - (17 + unit.labelOffset) * View.scale - gap, unit.healthPercent * (extraWidth + 20) / 100 * View.scale, 2 * View.scale, 65280, canvas);
                } else {
                    DrawUtil.fillRect(screenX - (extraWidth + 22) * View.scale / 2, screenY - (18 + unit.labelOffset) * View.scale - gap, (extraWidth + 22) * View.scale, 4 * View.scale, 1, canvas);
                    DrawUtil.fillRect(screenX - (extraWidth + 20) * View.scale / 2, screenY - (17 + unit.labelOffset) * View.scale - gap, unit.healthPercent * (extraWidth + 20) / 100 * View.scale, 2 * View.scale, 65280, canvas);
                    // The seconds are not zero-padded, so 125 remaining seconds prints as 2:5.
                    Display.smallFont.drawString(canvas, new StringBuffer().append(remaining / 60).append(":").append(remaining - remaining / 60 * 60).toString(), screenX, screenY - (13 + unit.labelOffset) * View.scale - gap, 2);
                }
                if (super.layer == 7) {
                    // On layer 7 the status icons sit at a fixed 10 above the labels instead of
                    // height plus 2.
                    gap = 10;
                }
                // Each of the two status flags shows its own icon, on the left and on the right of
                // the unit.
                if (unit.statusFlags[0]) {
                    FarmScreen.ibSprite.drawFrame(0, screenX - 10 * View.scale, screenY - (22 + unit.labelOffset) * View.scale - gap, 0, 3, canvas);
                }
                if (unit.statusFlags[1]) {
                    FarmScreen.ibSprite.drawFrame(1, screenX + 10 * View.scale, screenY - (22 + unit.labelOffset) * View.scale - gap, 0, 3, canvas);
                }
            }
        }
    }
}
