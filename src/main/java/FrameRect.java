/**
 * An unscaled region of one of ObjectTable.images.
 */
public final class FrameRect {
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * Index into ObjectTable.images.
     */
    public int imageIndex;
}
