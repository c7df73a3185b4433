/**
 * Uses the first tonic in stock (item layer 6) on the animal.
 */
final class TonicAction implements Action {
    private final FarmScreen farm;
    private final Soldier animal;

    TonicAction(FarmScreen farm, Soldier animal) {
        this.farm = farm;
        this.animal = animal;
    }

    public final void run() {
        // Stock is scanned in order and the first item whose definition has layer 6 is used, so
        // one run spends at most one tonic.
        for (int i = 0; i < FarmScreen.stockItems.size(); ++i) {
            Item item = (Item) FarmScreen.stockItems.elementAt(i);
            SpriteFrame def = FarmScreen.findItemDef(item.id);
            if (def.layer == 6) {
                FarmScreen.runStartAnimalAction(this.farm, def, item.id, this.animal);
                return;
            }
        }
        // Reached only when no stock item matched; the farm then gets command 8, the same command
        // FarmTest's tearDown sends.
        Display.showMessage("Kho c\u1ee7a b\u1ea1n \u0111\u00e3 h\u1ebft thu\u1ed1c b\u1ed5, xin v\u00e0o c\u1eeda h\u00e0ng \u0111\u1ec5 mua.");
        this.farm.handleKey(8, -1);
    }
}
