/**
 * One of the 13 cells of a game-0 deal.
 */
final class Cell {
    /**
     * Stored as a byte, so values range from -128 to 127.
     */
    byte value;

    Cell(byte value) {
        this.value = value;
    }
}
