/**
 * Holds one shared static base width, which starts at zero until assigned.
 */
final class FarmLayout {
    static int baseWidth;
}
