/**
 * Buys one animal paying with the second currency (money slot 1). The animal id is 50 plus its
 * table index.
 */
final class BuyAnimalWithGold implements Action {
    private final AnimalDef def;

    BuyAnimalWithGold(AnimalDef def) {
        this.def = def;
    }

    public final void run() {
        // The quantity is always 1; a def missing from the table sends id 49.
        SessionManager.getInstance().buyItem(FarmScreen.farmId, 50 + ObjectTable.animals.indexOf(this.def), 1, (byte) 1);
        Display.closeMenu();
    }
}
