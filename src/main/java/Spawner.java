/**
 * Emits a Projectile every interval updates (ObjectLists.update does the work). pattern 0 spawns
 * at the spawner, 1 in a random direction up to spread, 2 by the offset tables.
 */
public final class Spawner {
    public short x;
    public short y;
    public short spriteId;
    public int ownerId;
    public byte targetList;
    public int tick;
    public int interval;
    public int pattern;
    public int spread;
    public int offsetIndex;
    public int spawnCount;
    public int maxSpawns;
    /**
     * offsetsX and offsetsY pair up by index for pattern 2.
     */
    public short[] offsetsX;
    public short[] offsetsY;
}
