/**
 * A farm animal. It starts at its enclosure's point and wanders to random targets.
 */
final class Monster extends Soldier {
    int homeX;

    Monster(int index, int id, byte unitType) {
        super(index, id, unitType);
    }

    public void onSpawn() {
        Point point = null;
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
        }
        if (point != null) {
            this.setPosition(point.x, point.y);
        }
    }

    public void updateAi() {
        this.createTarget();
    }
}
