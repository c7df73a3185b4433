/**
 * A spot of the map screen: the item it holds and its index in the server's list.
 */
public final class Spot extends Sprite {
    /**
     * A short, so item ids here fit in 16 bits.
     */
    public short itemId;
    public int spotIndex;
}
