/**
 * A character sprite type: part i draws ObjectTable.parts[partIds[i]] at partX[i], partY[i].
 */
public final class CharacterType extends ObjectType {
    /**
     * The three arrays run in parallel and must have the same length.
     */
    public short[] partIds;
    public short[] partX;
    public short[] partY;
}
