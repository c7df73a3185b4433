/**
 * Uses the first diarrhoea medicine in stock (anchorX 120) on the animal.
 */
final class TreatDiarrhoeaAction implements Action {
    private FarmScreen farm;
    private final Soldier animal;

    TreatDiarrhoeaAction(FarmScreen screen, Soldier animal) {
        this.farm = screen;
        this.animal = animal;
    }

    public final void run() {
        boolean found = false;

        // Scans the stock in order and uses the first item whose definition matches; any later
        // matching items are left untouched.
        for (int i = 0; i < FarmScreen.stockItems.size(); ++i) {
            Item item = (Item) FarmScreen.stockItems.elementAt(i);
            SpriteFrame def = FarmScreen.findItemDef(item.id);
            if (def.anchorX == 120) {
                // Hands the definition, item id and animal to FarmScreen to start the treatment,
                // then stops the scan.
                FarmScreen.runStartAnimalAction(farm, def, item.id, this.animal);
                found = true;
                break;
            }
        }

        // With no match, a message is shown and the farm screen receives key 8 with data -1.
        if (!found) {
            Display.showMessage("Kho c\u1ee7a b\u1ea1n \u0111\u00e3 h\u1ebft thu\u1ed1c ti\u00eau ch\u1ea3y, xin v\u00e0o c\u1eeda h\u00e0ng \u0111\u1ec5 mua.");
            FarmScreen.getInstance().handleKey(8, -1);
        }

    }
}
