/*
 * Holds an image and caches its size as shorts; state is -1 when empty and 0 once an image is set.
 */
import javax.microedition.lcdui.Image;

public final class SpriteImage
{
    public Image image;
    public short width;
    public short height;
    public int state;

    public SpriteImage()
    {
        state = -1;
    }

    public SpriteImage(Image img)
    {
        state = -1;
        image = img;
        state = 0;
        width = (short) img.getWidth();
        height = (short) img.getHeight();
    }
}
