/**
 * Kind-1 enclosure: origin is the first product marker (tile 87).
 */
final class Garden {
    /**
     * Static fields hold one garden's level and origin at a time.
     */
    static int level;
    static Point origin;
}
