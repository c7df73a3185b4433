/**
 * A room-list entry: a room type (-1 a group header, -2 a spacer) and its group.
 */
final class ListEntry {
    byte type;
    byte group;

    /**
     * Negative types mark headers and spacers rather than rooms.
     */
    ListEntry(byte type, byte group) {
        this.type = type;
        this.group = group;
    }
}
