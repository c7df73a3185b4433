/**
 * Kind-3 enclosure: marker is the trough.
 */
final class Orchard {
    /**
     * Static: one orchard state is shared by all callers.
     */
    static int level;
    static Point marker;
}
