import javax.microedition.lcdui.Graphics;

/**
 * The shadow image of a character, kept in ObjectLists.monsters just above its owner's y so that
 * it is drawn first.
 */
public final class Shadow extends Sprite {
    public GameObject owner;

    public Shadow(GameObject owner) {
        this.owner = owner;
        this.layer = 4;
        this.update();
    }

    /**
     * Copies the owner's position, so it must run after the owner moves.
     */
    public final void update() {
        this.x = this.owner.x;
        // One unit above the owner, so ordering by y puts the shadow before its owner.
        this.y = this.owner.y - 1;
    }

    public final void paint(Graphics g) {
        if (!this.owner.hidden) {
            // Drawn at the owner's own position, not at this sprite's x and y.
            ObjectTable.drawImage(g, this.owner.shadowId, this.owner.x * View.scale, this.owner.y * View.scale, 3);
        }
    }
}
