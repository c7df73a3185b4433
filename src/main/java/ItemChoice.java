/*
 * A menu entry that also holds a sprite frame and draws it centred in its square cell, whose side
 * is the tile size times the view scale.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Popup entry showing an item definition's picture.
 */
final class ItemChoice extends MenuItem {
    private final SpriteFrame def;

    ItemChoice(String label, Action action, SpriteFrame def) {
        super(label, action);
        this.def = def;
    }

    ItemChoice(String label, int id, int index, SpriteFrame def) {
        super(label, id, index);
        this.def = def;
    }

    public final void paint(Graphics g, int x, int y) {
        // Half the cell side, so the frame lands in the cell's centre; with tileSize 16 and scale
        // 2, half is 16 and the frame goes at (x + 16, y + 16).
        int half = ObjectLists.tileSize * View.scale / 2;
        this.def.drawFrame(g, x + half, y + half);
    }
}
