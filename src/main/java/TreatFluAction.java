/**
 * Uses the first flu medicine in stock (item 121) on the animal.
 */
final class TreatFluAction implements Action {
    private final FarmScreen farm;
    private final Soldier animal;

    TreatFluAction(FarmScreen farm, Soldier animal) {
        this.farm = farm;
        this.animal = animal;
    }

    public final void run() {
        for (int i = 0; i < FarmScreen.stockItems.size(); ++i) {
            Item item = (Item) FarmScreen.stockItems.elementAt(i);
            SpriteFrame def = FarmScreen.findItemDef(item.id);
            // anchorX is compared as the item id, as SprayAction also sends def.anchorX as the
            // item it uses; the first matching stock item is used.
            if (def.anchorX == 121) {
                FarmScreen.runStartAnimalAction(this.farm, def, item.id, this.animal);
                return;
            }
        }
        // Reached only when no stock item matched; the farm then gets command 8, as in
        // TonicAction.
        Display.showMessage("Kho c\u1ee7a b\u1ea1n \u0111\u00e3 h\u1ebft thu\u1ed1c c\u00fam, xin v\u00e0o c\u1eeda h\u00e0ng \u0111\u1ec5 mua.");
        this.farm.handleKey(8, -1);
    }
}
