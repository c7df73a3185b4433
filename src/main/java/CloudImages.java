import javax.microedition.lcdui.Image;

/**
 * Cloud images drifting above the map by day.
 */
final class CloudImages {
    /**
     * Loaded once, when the class is first used.
     */
    static Image[] images = { ImageCache.loadImage("may") };
}
