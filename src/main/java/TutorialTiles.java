/**
 * Which map tiles can be used while the tutorial runs.
 */
final class TutorialTiles {
    /**
     * Every tile is allowed; the tile number is never examined.
     */
    static boolean allows(int tile) {
        return true;
    }
}
