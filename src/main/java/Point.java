/**
 * A point with a third value z (a tag, level or colour, by use) and a parallax depth.
 */
public final class Point {
    public int x;
    public int y;
    public int z;
    /**
     * depth stays 0 unless assigned; no constructor sets it.
     */
    public int depth;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
