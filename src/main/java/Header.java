/**
 * Vertical offset of the room-list title panel.
 */
final class Header {
    /**
     * Static, so every room-list title panel shares one offset.
     */
    static int offset;
}
