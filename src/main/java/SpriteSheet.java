/*
 * Cuts one image into a grid of equal frames and draws a frame by its index; indices run down a
 * column before moving to the next column, and load only pairs an ImageCache image with the frame
 * size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into equal frames, numbered down each column first.
 */
public final class SpriteSheet {
    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int cellsPerColumn;
    public int frames;

    public SpriteSheet(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Integer division drops partial cells: a 50 by 70 image with 16 by 16 frames has 4 cells
        // per column and 3 columns, so 12 frames.
        cellsPerColumn = image.getHeight() / frameHeight;
        frames = image.getWidth() / frameWidth * cellsPerColumn;
    }

    public static SpriteSheet load(String key, int frameWidth, int frameHeight) {
        return new SpriteSheet(ImageCache.loadImage(key), frameWidth, frameHeight);
    }

    public void drawFrame(int frame, int x, int y, int transform, int anchor, Graphics g) {
        // The column is frame / cellsPerColumn and the row is the remainder: frame 5 with 4 per
        // column and 16-pixel frames reads from (16, 16).
        g.drawRegion(image, frame / cellsPerColumn * frameWidth, frame % cellsPerColumn * frameHeight, frameWidth, frameHeight, transform, x, y, anchor);
    }

    public void drawFrame(int frame, int x, int y, int transform, Graphics g) {
        drawFrame(frame, x, y, transform, 0, g);
    }
}
