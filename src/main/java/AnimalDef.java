/**
 * Animal type from the data table. kind 1 garden, 2 pen, 3 orchard, 4 pond; growTime in
 * minutes; frameIcons holds one image id per growth frame; frames[state][animFrame] is a row of
 * that image.
 */
public final class AnimalDef {
    public String name;
    public int kind;
    public int[] prices;
    public int growTime;
    public int icon;
    public short productId;
    /**
     * Indexed by growth frame, so its length bounds the growth frames that can be drawn.
     */
    public short[] frameIcons;
    public int spriteId;
    public int frameCount;
    public int anchor;
    public byte[][] frames;
    public int level;
    public String description;
}
