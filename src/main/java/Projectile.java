import javax.microedition.lcdui.Graphics;

/**
 * A moving image sent out by a Spawner. It lives for a fixed number of updates and then leaves
 * the list chosen by targetList: 0 monsters, 1 sprites, 2 explosions, 3 projectiles.
 */
public final class Projectile extends Sprite {
    public short spriteId;
    public int ownerId;
    public byte targetList;
    public short velocityX;
    public short velocityY;
    private int age;

    public Projectile() {
        this.layer = 6;
    }

    /**
     * Moves by its velocity every update. On the 21st update it removes itself from the list
     * chosen by targetList.
     */
    public final void update() {
        this.x += this.velocityX;
        this.y += this.velocityY;
        if (++this.age > 20) {
            switch (this.targetList) {
                case 0:
                    ObjectLists.monsters.removeElement(this);
                    break;
                case 1:
                    ObjectLists.sprites.removeElement(this);
                    break;
                case 2:
                    ObjectLists.explosions.removeElement(this);
                    break;
                // Any value other than 0 to 2, not only 3, removes it from projectiles.
                default:
                    ObjectLists.projectiles.removeElement(this);
                    break;
            }
        }
    }

    public final void paint(Graphics g) {
        // Map units are scaled to pixels, and anchor 3 is HCENTER | VCENTER, so the image is
        // centred.
        ObjectTable.drawImage(g, this.spriteId, this.x * View.scale, this.y * View.scale, 3);
    }
}
