/**
 * Food thrown to the farm animals, in world units; it lands at groundY.
 */
public final class FoodParticle extends Particle {
    public short itemId;
    public int width;
    public int height;
    public int speedX;
    public int speedY;
    /**
     * FarmAnimal treats y >= groundY as landed.
     */
    public int groundY;

    public FoodParticle(int x, int y) {
        super(x, y);
    }
}
