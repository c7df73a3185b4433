import javax.microedition.lcdui.Graphics;

/**
 * Popup entry that picks plots for seed stack index (FarmScreen.onCommand 7).
 */
final class SeedListChoice extends MenuItem {
    private final Item item;

    SeedListChoice(String label, int index, Item item) {
        super(label, 7, index);
        this.item = item;
    }

    public final void paint(Graphics g, int x, int y) {
        // Offset by half a tile so that the crop lands at the centre of its cell.
        int half = ObjectLists.tileSize * View.scale / 2;
        ObjectTable.findCrop(this.item.id).draw(g, 7, x + half, y + half, 3);
    }
}
