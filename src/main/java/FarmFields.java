/**
 * Holds shared static field state: a base height, and a selection that starts at -1.
 */
final class FarmFields {
    static int baseHeight;
    static int selection = -1;
}
