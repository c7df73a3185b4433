/**
 * Kind-2 enclosure: origin is the first product marker (tile 86), marker the trough.
 */
final class Pen {
    /**
     * Static: one pen state is shared by all callers.
     */
    static int level;
    static Point origin;
    static Point marker;
}
