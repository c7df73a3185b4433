import java.util.Vector;

/**
 * A farm animal. It starts at its enclosure's point (fish in the pond) and wanders to random
 * targets; landed food of its pool is eaten on the way, and the server is told.
 */
final class FarmAnimal extends Soldier {
    int homeX;

    FarmAnimal(int index, int id, byte unitType) {
        super(index, id, unitType);
    }

    public void onSpawn() {
        Point point = null;
        // Kinds other than 1 to 4 get no point and keep their current position.
        switch (ObjectTable.getAnimal(this.unitType).kind) {
            case 1:
                point = Garden.origin;
                break;
            case 2:
                point = Pen.origin;
                break;
            case 3:
                point = Orchard.marker;
                break;
            case 4:
                // The pond: one tile below its first top-edge tile (id 14), where pond food lands.
                for (int i = 0; i < ObjectLists.tileIds.length && point == null; i++) {
                    if (ObjectLists.tileIds[i] == 14) {
                        // Worked: i 25, mapWidth 10, tileSize 16 gives column 5, x 5*16+8 = 88;
                        // row 2 plus one, y 3*16+8 = 56.
                        point = new Point(i % ObjectLists.mapWidth * ObjectLists.tileSize + ObjectLists.tileSize / 2, (i / ObjectLists.mapWidth + 1) * ObjectLists.tileSize + ObjectLists.tileSize / 2);
                    }
                }
                break;
        }
        // A map without tile 14 also leaves point null, so the position is unchanged.
        if (point != null) {
            this.setPosition(point.x, point.y);
        }
        // The frame height, as paint derives it, is known before the first paint: selling an
        // animal never drawn crops its picture with it (FarmScreen.onAnimalSold).
        AnimalDef def = ObjectTable.getAnimal(this.unitType);
        SpriteImage image = ImageCache.get(def.frameIcons[0]);
        // An image in state -1 leaves height as it was.
        if (image.state != -1) {
            // Worked: an image 96 high with 3 frames gives a height of 32.
            this.height = (short) (image.height / def.frameCount);
        }
    }

    /**
     * Food thrown for this animal's pool (kind 1: FarmScreen.animalLists[0]; the pond's kind 4:
     * animalLists[1]) that has landed is eaten: it leaves the pool, which ends its particle, the
     * animal heads for where it lay and the use is sent. Otherwise a random target (fish stay put).
     */
    public void updateAi() {
        int kind = ObjectTable.getAnimal(this.unitType).kind;
        // Kinds other than 1 and 4 have no pool and never eat.
        Vector pool = kind == 1 ? FarmScreen.animalLists[0] : kind == 4 ? FarmScreen.animalLists[1] : null;
        for (int i = 0; pool != null && i < pool.size(); i++) {
            FoodParticle food = (FoodParticle) pool.elementAt(i);
            // Food still falling is passed over; only landed food is eaten.
            if (food.y >= food.groundY) {
                // Returning right after the removal keeps the index valid; at most one food is
                // eaten per update.
                pool.removeElement(food);
                this.target = new Point(food.x, food.y);
                SessionManager.getInstance().useItem(FarmScreen.farmId, this.id, food.itemId);
                return;
            }
        }
        if (kind == 4) {
            // Fish keep to the pond.
            this.target = new Point(this.x, this.y);
            return;
        }
        this.createTarget();
    }
}
