import java.util.Vector;

/**
 * Lane stops and their entry points (Points), filled from map tile 102.
 */
public final class Lanes {
    /**
     * Shared static lists that keep the stops apart from their entry points.
     */
    public static Vector stops = new Vector();
    public static Vector starts = new Vector();
}
