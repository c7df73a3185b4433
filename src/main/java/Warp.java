import java.util.Vector;

/**
 * A warp between maps: label is shown at each of its tiles, title heads the choice, and locations
 * holds Points (x column, y row, z level + 1).
 */
public final class Warp {
    public String label;
    public String title;
    /**
     * z is the level plus one, so a location on level 0 has z 1.
     */
    public Vector locations;
}
