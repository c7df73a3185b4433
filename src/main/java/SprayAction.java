/**
 * Sprays a plant item on a cell with the tool animation and sends the use.
 */
final class SprayAction implements Action {
    private final FarmScreen farm;
    private final SpriteFrame def;
    private final int cell;

    SprayAction(FarmScreen farm, SpriteFrame def, int cell) {
        this.farm = farm;
        this.def = def;
        this.cell = cell;
    }

    public final void run() {
        // The item's layer picks the animation row.
        byte row = this.def.layer;
        // Layer 7 items reuse animation row 3, as in FarmScreen.onCommand 6.
        if (row == 7) {
            row = 3;
        }
        // The animation starts first, then the use is sent. anchorX serves as the item id for
        // both.
        FarmScreen.runSelectAction(this.farm, row, this.def.anchorX);
        SessionManager.getInstance().useItem(FarmScreen.farmId, this.cell, this.def.anchorX);
    }
}
