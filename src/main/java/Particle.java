/**
 * One particle: a weather particle (positions times 10) or an entry of Game.effects, which its
 * motion moves and draws.
 */
public class Particle {
    public int x;
    public int y;
    /**
     * counter is the frame the plain motion draws. frame counts updates against step.
     */
    public int counter;
    public int dx;
    public int frame;
    public int kind;
    public int layer;
    public int step;
    public ParticleMotion motion;

    public Particle(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
