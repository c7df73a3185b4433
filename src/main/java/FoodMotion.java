import javax.microedition.lcdui.Graphics;

/**
 * The arc of thrown food: it falls with speedY growing by one each update until groundY. The food
 * stays as long as one of FarmScreen.animalLists holds it.
 */
public final class FoodMotion extends ParticleMotion {
    public FoodMotion(FoodParticle particle) {
        super(particle, particle.x, particle.y);
    }

    public final boolean update() {
        FoodParticle food = (FoodParticle) this.particle;
        if (food.y < food.groundY) {
            food.x += food.speedX;
            // The post-increment moves by the old speed, then speeds up. Worked: speedY 0, 1, 2
            // moves y by 0, then 1, then 2.
            food.y += food.speedY++;
            if (food.y > food.groundY) {
                // Clamped so landed food rests exactly at groundY, which FarmAnimal tests with >=.
                food.y = food.groundY;
            }
        }
        // False once the food has left both lists, which ends the particle.
        return FarmScreen.animalLists[0].contains(food) || FarmScreen.animalLists[1].contains(food);
    }

    public final void paint(Graphics g) {
        FoodParticle food = (FoodParticle) this.particle;
        g.setColor(9127187);
        g.fillRect(food.x * View.scale, food.y * View.scale, food.width * View.scale, food.height * View.scale);
    }
}
