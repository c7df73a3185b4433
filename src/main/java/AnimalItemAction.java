/**
 * Uses an item on an animal: holds the animal still, walks to it with the tool animation and
 * sends the use.
 */
final class AnimalItemAction implements Action {
    private final FarmScreen farm;
    private final SpriteFrame def;
    private final short itemId;
    private final Soldier animal;

    AnimalItemAction(FarmScreen farm, SpriteFrame def, short itemId, Soldier animal) {
        this.farm = farm;
        this.def = def;
        this.itemId = itemId;
        this.animal = animal;
    }

    public final void run() {
        ObjectLists.selected = this.animal;
        // The stun start is stored in whole seconds, the unit Display.getTime returns.
        this.animal.stunned = true;
        this.animal.stunStartTime = Display.getTime();
        this.farm.activeAnimal = this.animal;
        FarmScreen.runSelectAction(this.farm, (byte) 4, this.def.anchorX);
        // Sent last, after the selection, the stun and the walk are already set locally.
        SessionManager.getInstance().useItem(FarmScreen.farmId, this.animal.id, this.itemId);
    }
}
