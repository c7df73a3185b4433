import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the shared screen parts (background, framed panels, the command bar, the room grid) and
 * runs the command bar's taps.
 */
final class ScreenRenderer {

    /**
     * Frame 0 of the splash: nothing to preload, everything is drawn with primitives.
     */
    void prepare() {
    }

    void paintBackground(Graphics g) {
        g.setColor(0x1d3b5c);
        // Fills the full height, bottom bar included, so nothing from the previous frame shows
        // through.
        g.fillRect(0, 0, Display.width, Display.fullHeight);
    }

    void paintPanel(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x2a2a44);
        g.fillRect(x, y, w, h);
        g.setColor(0xe0c060);
        // drawRect covers w+1 by h+1 pixels, so w-1 and h-1 keep the edge inside the filled area.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * The bottom bar with the left, centre and right labels; a missing item or label is skipped.
     */
    void paintCommands(Graphics g, MenuItem left, MenuItem center, MenuItem right) {
        int top = Display.fullHeight - Display.bottomBarHeight;
        g.setColor(0x10223a);
        g.fillRect(0, top, Display.width, Display.bottomBarHeight);
        // Centres the text in the bar. For example, a bar of 20 and a font of 12 give an offset of
        // 4.
        int y = top + (Display.bottomBarHeight - Display.font.getHeight()) / 2;
        if (left != null && left.label != null) {
            Display.font.drawString(g, left.label, 4, y, 0);
        }
        if (center != null && center.label != null) {
            Display.font.drawString(g, center.label, Display.centerX, y, 2);
        }
        if (right != null && right.label != null) {
            Display.font.drawString(g, right.label, Display.width - 4, y, 1);
        }
    }

    /**
     * Touch mode: a tap released in a third of the bottom bar performs that item; the soft keys
     * and FIRE do the same, so the keypad also works.
     */
    void handleCommands(MenuItem left, MenuItem center, MenuItem right) {
        MenuItem item = null;
        if (Display.pointerReleased && Display.pointerY >= Display.fullHeight - Display.bottomBarHeight) {
            // The release is consumed so that no later handler acts on the same tap.
            Display.pointerReleased = false;
            // Maps x to a third of the width. For example, width 240 and x 170 give 2, the right
            // item.
            int third = Display.pointerX * 3 / Display.width;
            item = third == 0 ? left : third == 1 ? center : right;
        } else if (Display.isKeyPressed(12)) {
            item = left;
        } else if (Display.isKeyPressed(13)) {
            item = right;
        } else if (Display.isKeyPressed(5)) {
            item = center;
        }
        if (item != null) {
            item.perform();
        }
    }

    /**
     * The room grid set up in Display.scroller: group headers (type -1) name their group,
     * spacers (type -2) are empty, and a room is a framed cell with its number.
     */
    void paintList(Graphics g, Vector items, int iconSize, int selected) {
        if (items == null) {
            return;
        }
        ScrollController s = Display.scroller;
        Display.resetGraphics(g);
        // Clips to the scroller's view so that cells lying partly outside it are cut.
        g.setClip(0, s.mapRows, Display.width, s.viewHeight);
        for (int i = 0; i < items.size(); i++) {
            ListEntry entry = (ListEntry) items.elementAt(i);
            // Entries are laid out row by row. For example, with 4 columns, entry 6 is column 2 of
            // row 1.
            int x = s.mapCols + i % s.cols * s.cellWidth - ScrollController.snapY;
            int y = s.mapRows + i / s.cols * s.cellHeight - ScrollController.snapX;
            // Rows wholly outside the view are skipped. The clip would hide them anyway, and this
            // saves drawing them.
            if (y + s.cellHeight < s.mapRows || y > s.mapRows + s.viewHeight) {
                continue;
            }
            if (entry.type == -1) {
                Display.titleFont.drawString(g, "Nhóm " + (entry.group + 1), 6, y + (s.cellHeight - Display.titleFont.getHeight()) / 2, 0);
            } else if (entry.type != -2) {
                paintPanel(g, x + 2, y + 2, s.cellWidth - 4, s.cellHeight - 4);
                if (i == selected) {
                    g.setColor(0xffe070);
                    // The selection frame sits one pixel outside the panel's own border.
                    g.drawRect(x + 1, y + 1, s.cellWidth - 3, s.cellHeight - 3);
                }
                Display.font.drawString(g, String.valueOf(entry.type), x + s.cellWidth / 2, y + (s.cellHeight - Display.font.getHeight()) / 2, 2);
            }
        }
        Display.resetGraphics(g);
    }
}
