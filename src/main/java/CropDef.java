import javax.microedition.lcdui.Graphics;

/**
 * Crop type from the data table. Times are in hours; wiltTime -1 never wilts. frameIds index
 * ObjectTable.frames: 0 to 4 growth, 5 ripe, 6 dead, 7 menu picture.
 */
public final class CropDef {
    public String name;
    public int[] prices;
    public int growTime;
    public int wiltTime;
    public int icon;
    public int count;
    public int baseValue;
    public int multiplier;
    public short[] frameIds;

    public final void draw(Graphics g, int frame, int x, int y, int anchor) {
        FrameRect rect = ObjectTable.frames[this.frameIds[frame]];
        // Frame rectangles are stored unscaled and multiplied by View.scale. x and y are in screen
        // pixels, and frame 5 draws the ripe picture.
        g.drawRegion(ObjectTable.images[rect.imageIndex], rect.x * View.scale, rect.y * View.scale, rect.width * View.scale, rect.height * View.scale, 0, x, y, anchor);
    }
}
