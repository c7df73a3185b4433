/**
 * Animal popup entry that sells the selected animal.
 */
final class SellAnimalChoice extends MenuItem implements Action {
    SellAnimalChoice(String label) {
        super(label, 0);
        // The entry is its own action.
        this.action = this;
    }

    public final void run() {
        // ObjectLists.selected must be an Entity here, or the cast throws.
        SessionManager.getInstance().sellAnimal(FarmScreen.farmId, ((Entity) ObjectLists.selected).id);
    }
}
