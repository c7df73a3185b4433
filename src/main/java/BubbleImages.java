import javax.microedition.lcdui.Image;

/**
 * Cloud images drifting above the map by day.
 */
final class BubbleImages {
    static Image[] bubbleImages = { ImageCache.loadImage("may") };
}
