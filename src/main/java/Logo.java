import javax.microedition.lcdui.Image;

/**
 * Holds the logo drawn above the game grid.
 */
final class Logo {
    /**
     * Static field that holds null until it is assigned.
     */
    static Image logo;
}
