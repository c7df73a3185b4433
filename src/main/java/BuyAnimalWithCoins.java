/**
 * Buys one animal paying with the first currency (money slot 0). The animal id is 50 plus its
 * table index.
 */
final class BuyAnimalWithCoins implements Action {
    private final AnimalDef def;

    BuyAnimalWithCoins(AnimalDef def) {
        this.def = def;
    }

    public final void run() {
        // indexOf gives -1 for a def that is not in the table, which sends id 49.
        SessionManager.getInstance().buyItem(FarmScreen.farmId, 50 + ObjectTable.animals.indexOf(this.def), 1, (byte) 0);
        Display.closeMenu();
    }
}
