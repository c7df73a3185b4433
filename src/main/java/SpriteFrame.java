import javax.microedition.lcdui.Graphics;

public final class SpriteFrame {

    public short frameId;
    public byte layer;
    public short duration;
    public short anchorX;
    public short anchorY;
    public byte paletteIndex;
    public boolean mirrored;
    public String label;

    public final void drawFrame(Graphics gfx, int x, int y)
    {
        SpriteImage spriteImg;
        // State -1 means the sprite is not loaded; then nothing is drawn. Only frameId is used;
        // the other fields are ignored here.
        if((spriteImg = ImageCache.get(this.frameId)).state != -1) // draw the whole image centred at (x, y) when it is loaded
            gfx.drawRegion(spriteImg.image, 0, 0, spriteImg.width, spriteImg.height, 0, x, y, 3);
    }
}
