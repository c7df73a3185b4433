/**
 * Which map tiles can be used while the tutorial runs.
 */
final class IntroScene {
    static boolean allows(int tile) {
        return true;
    }
}
