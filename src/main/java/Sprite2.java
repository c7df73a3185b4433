/**
 * A character sprite type: part i draws ObjectTable.monsters[partIds[i]] at partX[i], partY[i].
 */
public final class Sprite2 extends Item2 {
    public short[] partIds;
    public short[] partX;
    public short[] partY;
}
