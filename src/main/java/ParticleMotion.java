import javax.microedition.lcdui.Graphics;

/**
 * Moves and draws one entry of Game.effects. The plain motion is a landed weather particle: it
 * lies for step updates showing frame counter.
 */
public class ParticleMotion {
    protected final Particle particle;

    /**
     * x and y are not used by the plain motion.
     */
    public ParticleMotion(Particle particle, int x, int y) {
        this.particle = particle;
    }

    /**
     * Returns false once the particle is finished.
     */
    public boolean update() {
        // Pre-increment: with step 3 the particle gets three updates, returning true, true, false.
        return ++this.particle.frame < this.particle.step;
    }

    public void paint(Graphics g) {
        // Drawn at the particle's own x and y, with anchor 3.
        WeatherEffect.cobaySprite.drawFrame(this.particle.counter, this.particle.x, this.particle.y, 0, 3, g);
    }
}
