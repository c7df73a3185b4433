import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Popup list of MenuItems centred over the screen; each row has an optional icon cell drawn by
 * the item and its label. Keys 2/8 move, 5 or soft-left choose, soft-right closes; a tap on a row
 * chooses it and a tap outside closes.
 */
final class PopupMenu extends View {
    boolean visible;
    boolean dragging;
    private Vector items;
    private int selected;
    private int cellWidth;
    private int rowHeight;
    private int top;
    private int x;
    private int y;
    private int w;
    private int rows;

    /**
     * A plain list of labels.
     */
    void show(Vector items, int sel) {
        // A zero cell width means no icon cell. selected is set after showAt, because showAt
        // resets it to 0.
        showAt(items, 0, 0, 0);
        selected = sel;
    }

    /**
     * A list with an icon cell of cellW x cellH before each label. The anchor is not used: the
     * popup is always centred.
     */
    void showAt(Vector items, int anchor, int cellW, int cellH) {
        this.items = items;
        selected = 0;
        top = 0;
        cellWidth = cellW;
        // A row is at least one text line tall, and taller when the icon cell is.
        rowHeight = cellH > View.lineHeight ? cellH : View.lineHeight;
        w = 0;
        for (int i = 0; i < items.size(); i++) {
            String label = ((MenuItem) items.elementAt(i)).label;
            int lw = label != null ? Display.menuFont.stringWidth(label) : 0;
            if (lw > w) {
                w = lw;
            }
        }
        // The cell plus 16 pixels of padding, capped so 4 pixels stay free on each side. Example:
        // widest label 100 and cellW 20 give 136.
        w += cellW + 16;
        if (w > Display.width - 8) {
            w = Display.width - 8;
        }
        rows = items.size();
        // Only the rows that fit in height less 16 are shown, and the rest scroll. Example: height
        // 200 and rowHeight 20 give 9 rows.
        if (rows * rowHeight > height - 16) {
            rows = (height - 16) / rowHeight;
        }
        x = (Display.width - w) / 2;
        y = (height - rows * rowHeight) / 2;
        dragging = false;
        // An empty list has nothing to choose, so it is not shown.
        visible = rows > 0;
    }

    public void updateInput() {
        int count = items.size();
        if (Display.isKeyPressed(2)) {
            // Adding count first keeps the result non-negative, so moving up from the first entry
            // wraps to the last.
            selected = (selected + count - 1) % count;
        } else if (Display.isKeyPressed(8)) {
            selected = (selected + 1) % count;
        } else if (Display.isKeyPressed(5) || Display.isKeyPressed(12)) {
            // Returns at once, so a chosen popup does no scrolling or tap handling in this update.
            choose();
            return;
        } else if (Display.isKeyPressed(13)) {
            visible = false;
            return;
        }
        // Scrolls just enough to keep the selection on screen.
        if (selected < top) {
            top = selected;
        } else if (selected >= top + rows) {
            top = selected - rows + 1;
        }
        if (Display.pointerPressed) {
            // A press inside the rows may become a tap or a drag. A press outside makes the
            // release close the popup.
            dragging = Display.isPointerInside(x, y, w, rows * rowHeight);
        }
        if (Display.pointerReleased) {
            if (!dragging) {
                visible = false;
            } else if (Math.abs(Display.dragDistanceY()) < rowHeight / 2) {
                int row = top + (Display.pointerY - y) / rowHeight;
                // Division rounds toward zero, so a tap just above y would map to row top without
                // the first check.
                if (Display.pointerY >= y && row < top + rows && row < count) {
                    selected = row;
                    choose();
                }
            } else {
                // A drag scrolls the rows by the distance moved.
                top += Display.dragDistanceY() / rowHeight;
                // Clamped to the last full page, then to 0 when there are fewer items than rows.
                if (top > count - rows) {
                    top = count - rows;
                }
                if (top < 0) {
                    top = 0;
                }
            }
            dragging = false;
        }
    }

    private void choose() {
        // visible is cleared before the action runs, so an action that reopens the popup leaves it
        // shown.
        visible = false;
        MenuItem item = (MenuItem) items.elementAt(selected);
        if (item.action != null) {
            item.action.run();
        } else {
            // Unlike MenuItem.perform, an id goes to the current screen's onCommand.
            Display.currentScreen.onCommand(item.commandId, item.arg);
        }
    }

    public void paint(Graphics g) {
        Display.resetGraphics(g);
        Display.ui.paintPanel(g, x - 4, y - 4, w + 8, rows * rowHeight + 8);
        // The clip keeps icons and labels inside the rows.
        g.setClip(x, y, w, rows * rowHeight);
        for (int i = 0; i < rows && top + i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(top + i);
            int rowY = y + i * rowHeight;
            if (top + i == selected) {
                g.setColor(0x8991);
                g.fillRect(x, rowY, w, rowHeight);
            }
            // The vertical offset uses cellWidth, so icon cells are placed as squares.
            item.paint(g, x + 2, rowY + (rowHeight - cellWidth) / 2);
            if (item.label != null) {
                Display.menuFont.drawString(g, item.label, x + cellWidth + 6, rowY + (rowHeight - View.fontHeight) / 2, 0);
            }
        }
        // Reset again so later painting isn't clipped to the list.
        Display.resetGraphics(g);
    }
}
