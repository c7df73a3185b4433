import javax.microedition.lcdui.Graphics;

/**
 * One farm cell. stage runs 0 to 5 (5 ripe), 6 is dead; stolen is 20 when taken by a visitor and
 * 100 when harvested.
 */
public final class Plot extends WorldObject {
    public int cropId = -1;
    public short tileState;
    public int stage;
    public int ageMinutes;
    public long ageSeconds;
    public boolean needsWater;
    public boolean weedy;
    public boolean infested;
    public int fertility;
    public int stolen;
    public int gridX;
    public int gridY;
    public boolean queued;

    public Plot() {
    }

    // The crop's stage, with weeds (sheet wg) and pests (sheet m) over it.
    public void paint(Graphics g) {
        if (this.cropId != -1) {
            // Anchor 33 is HCENTER | BOTTOM, so the crop's base sits on the plot's point.
            ObjectTable.findCrop(this.cropId).draw(g, this.stage, this.x * View.scale, this.y * View.scale, 33);
            if (this.weedy) {
                FarmScreen.wgSprite.drawFrame(0, this.x * View.scale, this.y * View.scale, 0, 33, g);
            }
            if (this.infested) {
                // Pests are drawn 8 map units above the weeds.
                FarmScreen.mSprite.drawFrame(0, this.x * View.scale, (this.y - 8) * View.scale, 0, 33, g);
            }
        }
    }
}
