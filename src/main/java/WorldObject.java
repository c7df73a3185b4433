import javax.microedition.lcdui.Graphics;

/**
 * Static map object kept in ObjectLists.sprites; layer is its kind: -2 tool swing effect, -3
 * buy-land marker, -5 and -6 the pen and orchard troughs.
 */
public class WorldObject extends Sprite {
    private int param;
    private int frame;

    public WorldObject() {
    }

    public WorldObject(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public WorldObject(int layer, int x, int y, int param) {
        this.layer = layer;
        this.x = x;
        this.y = y;
        this.param = param;
    }

    /**
     * Only the swing effect (-2) animates; the other kinds are still.
     */
    public void update() {
        // The swing effect cycles through its param frames.
        if (this.layer == -2 && ++this.frame >= this.param) {
            this.frame = 0;
        }
    }

    public void paint(Graphics g) {
        switch (this.layer) {
            case -2:
                // Map coordinates are multiplied by View.scale; anchor 3 centres the image on the
                // point.
                FarmScreen.cutSprite.drawFrame(this.frame, this.x * View.scale, this.y * View.scale, 0, 3, g);
                break;
            case -3:
                g.drawImage(FarmScreen.buyLandImage, this.x * View.scale, this.y * View.scale, 3);
                break;
            case -5:
            case -6:
                // Layer -5 draws terrainImages[0] and -6 draws terrainImages[1].
                g.drawImage(FarmScreen.terrainImages[-5 - this.layer], this.x * View.scale, this.y * View.scale, 3);
                break;
            // Any other layer draws nothing.
            default:
                break;
        }
    }
}
