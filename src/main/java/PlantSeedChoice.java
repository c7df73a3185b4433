import javax.microedition.lcdui.Graphics;

/**
 * Popup entry that plants seed stack index at the cursor (FarmScreen.onCommand 5).
 */
final class PlantSeedChoice extends MenuItem {
    private final Item item;

    PlantSeedChoice(String label, int index, Item item) {
        // Sends command 5 with the stack index as arg. The item is kept only to draw its crop.
        super(label, 5, index);
        this.item = item;
    }

    public final void paint(Graphics g, int x, int y) {
        int half = ObjectLists.tileSize * View.scale / 2;
        // Centres crop frame 7 in a cell one tile wide at the current scale.
        ObjectTable.findCrop(this.item.id).draw(g, 7, x + half, y + half, 3);
    }
}
