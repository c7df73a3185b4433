/**
 * Holds the room selection mode in a static field; MODE_ONE equals 1.
 */
final class RoomSelectScreen {
    static final int MODE_ONE = 1;
    static int mode;
}
